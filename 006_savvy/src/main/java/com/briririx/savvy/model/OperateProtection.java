package com.briririx.savvy.model;

import com.briririx.savvy.AccessControl;

/**
 * Operators and above read; only engineers and above write.
 */
public class OperateProtection extends ProtectionLevel {

    OperateProtection() {
        super("PROT_OPERATE");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AccessControl.isOperatorOrAbove();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return AccessControl.isEngineerOrAbove();
    }
}
