package com.briririx.savvy.model;

import com.briririx.savvy.AccessControl;

/**
 * Read and write both need engineer or higher.
 */
public class EngineerProtection extends ProtectionLevel {

    EngineerProtection() {
        super("PROT_ENGINEER");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AccessControl.isEngineerOrAbove();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return AccessControl.isEngineerOrAbove();
    }
}
