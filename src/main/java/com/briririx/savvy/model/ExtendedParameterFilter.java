package com.briririx.savvy.model;

/**
 * A parameter filter that also lists, for each control mode 0 to 3, the values allowed in it
 * (a null list allows every value).
 */
public class ExtendedParameterFilter extends ParameterFilter {

    private final int[][] valuesByMode;

    public ExtendedParameterFilter(int parameterId, int modeMask, int[] mode0, int[] mode1,
            int[] mode2, int[] mode3) {
        super(parameterId, modeMask);
        valuesByMode = new int[][] { mode0, mode1, mode2, mode3 };
    }

    @Override
    public boolean allowsValue(double mode, double value) {
        if (!allowsMode(mode)) {
            return false;
        }
        int[] allowed = valuesByMode[(int) mode < valuesByMode.length ? (int) mode : 0];
        if (allowed == null) {
            return true;
        }
        for (int v : allowed) {
            if (v == (int) value) {
                return true;
            }
        }
        return false;
    }
}
