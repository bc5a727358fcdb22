package com.briririx.savvy.model;

/**
 * Enumerated parameter of a drive model whose default depends on the model (see subclasses).
 */
public class EnumParameterType extends EnumeratedType {

    EnumParameterType() {
        super("TYPE_ENUMERATED");
    }

    /** Whether the value is fixed by the device's configuration (then it is read-only). */
    public boolean isFixed(Parameter p) {
        return false;
    }

    public boolean isReadOnly(Parameter param) {
        return isFixed(param) || super.isReadOnly(param);
    }
}
