/*
 * A protection level that limits read and write to admins, without the demo capability check that
 * the factory and hidden levels add, and marks the parameter as not loadable.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;

public class ReservedProtection extends ProtectionLevel {

    ReservedProtection() {
        super("PROT_RESERVED");
    }

    @Override
    public boolean canRead(Parameter p) {
        return Capabilities.isAdmin();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return Capabilities.isAdmin();
    }

    @Override
    public boolean isLoadable() {
        return false;
    }
}
