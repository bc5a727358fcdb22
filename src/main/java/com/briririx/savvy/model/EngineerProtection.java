/*
 * A protection level granting read and write only when Capabilities reports engineer rank or
 * above; editing follows writing, and every other check keeps the ProtectionLevel default.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;

public class EngineerProtection extends ProtectionLevel {

    EngineerProtection() {
        super("PROT_ENGINEER");
    }

    @Override
    public boolean canRead(Parameter p) {
        return Capabilities.isEngineerOrAbove();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return Capabilities.isEngineerOrAbove();
    }
}
