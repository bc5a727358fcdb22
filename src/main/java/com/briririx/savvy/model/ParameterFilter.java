package com.briririx.savvy.model;

/**
 * The control modes (the drive's A1-02 value, 0 to 3) in which a Yaskawa parameter is
 * available: bit n of the mode mask stands for mode n. One line of the type availability file.
 */
public class ParameterFilter {

    final int parameterId;
    final int modeMask;

    public ParameterFilter(int parameterId, int modeMask) {
        this.parameterId = parameterId;
        this.modeMask = modeMask;
    }

    public boolean allowsMode(double mode) {
        int m = (int) mode;
        return m >= 0 && m < 32 && (modeMask & (1 << m)) != 0;
    }

    /** Whether the value may be written in the mode; here, whenever the parameter is available. */
    public boolean allowsValue(double mode, double value) {
        return allowsMode(mode);
    }
}
