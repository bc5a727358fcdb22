/*
 * Protection level whose parameters can be read only when AboutInfo reports both factory mode and
 * internal. They can never be written or exported, are left out of lists, and cannot be renamed or
 * deleted.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AboutInfo;

public class HiddenProtection extends ProtectionBase {

    HiddenProtection() {
        super("PROT_HIDDEN");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AboutInfo.isFactoryMode() && AboutInfo.isInternal();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return false;
    }

    @Override
    public boolean canExport(Parameter p) {
        return false;
    }

    @Override
    public boolean isVisibleInList() {
        return false;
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
