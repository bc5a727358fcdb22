package com.briririx.savvy.model;

import com.briririx.savvy.AccessControl;

/**
 * Admin with demo capability only. Never copied or displayed.
 */
public class FactoryProtection extends ProtectionLevel {

    FactoryProtection() {
        super("PROT_FACTORY");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AccessControl.isAdmin() && AccessControl.hasDemoCapability();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return AccessControl.isAdmin() && AccessControl.hasDemoCapability();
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
