/*
 * A protection level where operators and above may read but only engineers and above may write or
 * edit, with every other check left at the defaults.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;

public class OperateProtection extends ProtectionLevel {

    OperateProtection() {
        super("PROT_OPERATE");
    }

    @Override
    public boolean canRead(Parameter p) {
        return Capabilities.isOperatorOrAbove();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return Capabilities.isEngineerOrAbove();
    }
}
