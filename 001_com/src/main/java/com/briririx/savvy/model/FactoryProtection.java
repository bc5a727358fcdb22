/*
 * Protection level whose parameters can be read and written only when AboutInfo reports both
 * factory mode and internal, and which can be neither renamed nor deleted.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AboutInfo;

public class FactoryProtection extends ProtectionBase {

    FactoryProtection() {
        super("PROT_FACTORY");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AboutInfo.isFactoryMode() && AboutInfo.isInternal();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return AboutInfo.isFactoryMode() && AboutInfo.isInternal();
    }

    @Override
    public boolean canRename() {
        return false;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

}
