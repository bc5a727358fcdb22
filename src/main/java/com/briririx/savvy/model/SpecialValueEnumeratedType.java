package com.briririx.savvy.model;

/**
 * Numeric value of which the first few values are named special values (e.g. 0..4 are modes and
 * 5 and above are plain numbers).
 */
public class SpecialValueEnumeratedType extends EnumeratedType {

    /** Number of named special values at the bottom of the range. */
    final int specialCount;

    SpecialValueEnumeratedType(int specialCount) {
        super("TYPE_SPECIAL_VALUE_ENUMERATED");
        this.specialCount = specialCount;
    }

    public boolean isSpecialValueAllowed(Parameter p) {
        return true;
    }

    public boolean isNumeric(Parameter unused) {
        return true;
    }
}
