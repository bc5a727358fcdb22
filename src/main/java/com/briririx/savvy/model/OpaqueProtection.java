/*
 * A protection level for write-only parameters: nobody can read them, any user can write and so
 * edit them, and they are neither loaded nor displayed.
 */
package com.briririx.savvy.model;

public class OpaqueProtection extends ProtectionLevel {

    OpaqueProtection() {
        super("PROT_OPAQUE");
    }

    @Override
    public boolean canRead(Parameter p) {
        return false;
    }

    @Override
    public boolean canWrite(Parameter p) {
        return true;
    }

    @Override
    public boolean isLoadable() {
        return false;
    }

    @Override
    public boolean isDisplayed() {
        return false;
    }
}
