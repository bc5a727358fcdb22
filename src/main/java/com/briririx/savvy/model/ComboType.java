/*
 * An enumerated type that always accepts special values and never treats a parameter as a toggle.
 */
package com.briririx.savvy.model;

public class ComboType extends EnumeratedType {

    ComboType() {
        super("TYPE_COMBO");
    }

    @Override
    public boolean isSpecialValueAllowed(Parameter p) {
        return true;
    }

    @Override
    public boolean isToggle(Parameter p) {
        return false;
    }
}
