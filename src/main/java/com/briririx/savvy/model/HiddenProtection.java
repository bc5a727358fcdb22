/*
 * A protection level where only an admin with the demo capability can read. Nobody can write, and
 * so nobody can edit, since canEdit follows canWrite. The parameter is excluded from export,
 * saving, copying and display, and only loading keeps its default.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;

public class HiddenProtection extends ProtectionLevel {

    HiddenProtection() {
        super("PROT_HIDDEN");
    }

    @Override
    public boolean canRead(Parameter p) {
        return Capabilities.isAdmin() && Capabilities.hasDemoCapability();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return false;
    }

    @Override
    public boolean canExport(Parameter p) {
        return false;
    }

    @Override
    public boolean isSavable() {
        return false;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public boolean isDisplayed() {
        return false;
    }
}
