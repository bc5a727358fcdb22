/*
 * A protection level allowing reading and writing only for engineers and above, and only on a
 * device whose isPhantom is true; such parameters are never loaded.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;

public class PhantomProtection extends ProtectionLevel {

    PhantomProtection() {
        super("PROT_PHANTOM");
    }

    @Override
    public boolean canRead(Parameter p) {
        return Capabilities.isEngineerOrAbove() && p.device.isPhantom();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return Capabilities.isEngineerOrAbove() && p.device.isPhantom();
    }

    @Override
    public boolean isLoadable() {
        return false;
    }
}
