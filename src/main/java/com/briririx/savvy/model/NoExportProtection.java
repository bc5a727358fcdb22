/*
 * A protection level that lets operators and above read while only engineers and above can write.
 * The parameter is never exported, saved or copied, though it is still loaded and displayed by
 * default.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;

public class NoExportProtection extends ProtectionLevel {

    NoExportProtection() {
        super("PROT_NO_EXPORT");
    }

    @Override
    public boolean canRead(Parameter p) {
        return Capabilities.isOperatorOrAbove();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return Capabilities.isEngineerOrAbove();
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
}
