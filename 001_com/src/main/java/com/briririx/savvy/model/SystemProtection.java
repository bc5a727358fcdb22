/*
 * Protection level that reports not editable and otherwise keeps Protection's defaults.
 */
package com.briririx.savvy.model;

public class SystemProtection extends Protection {

    SystemProtection() {
        super("PROT_SYSTEM");
    }

    @Override
    public boolean isEditable() {
        return false;
    }

}
