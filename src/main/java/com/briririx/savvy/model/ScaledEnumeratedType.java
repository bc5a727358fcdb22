package com.briririx.savvy.model;

/**
 * Enumerated value whose unnamed values are shown scaled, like an analog value.
 */
public class ScaledEnumeratedType extends EnumeratedType {

    ScaledEnumeratedType() {
        super("TYPE_SCALED_ENUMERATED");
    }

    public boolean isSpecialValueAllowed(Parameter p) {
        return true;
    }

    public boolean isNumeric(Parameter unused) {
        return true;
    }
}
