package com.briririx.savvy.model;

/**
 * Enumerated value that is only written (a toggle command); it is not read back.
 */
public class WriteOnlyEnumeratedType extends EnumeratedType {

    WriteOnlyEnumeratedType() {
        super("TYPE_BOOLEAN_TOGGLE");
    }

    public boolean isReadable() {
        return false;
    }

    public boolean isToggle(Parameter param) {
        return true;
    }
}
