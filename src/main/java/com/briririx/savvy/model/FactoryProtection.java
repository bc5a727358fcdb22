/*
 * A protection level that lets a parameter be read and written only by an admin who also has the
 * demo capability. Such parameters are never copied and are not displayed, while export, saving
 * and loading keep the defaults.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;

public class FactoryProtection extends ProtectionLevel {

    FactoryProtection() {
        super("PROT_FACTORY");
    }

    @Override
    public boolean canRead(Parameter p) {
        return Capabilities.isAdmin() && Capabilities.hasDemoCapability();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return Capabilities.isAdmin() && Capabilities.hasDemoCapability();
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
