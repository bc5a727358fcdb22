/*
 * Protection level whose parameters follow the usual view and edit rights for reading and writing,
 * but are never exported, are left out of lists and cannot be renamed.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AboutInfo;

public class NoExportProtection extends ProtectionBase {

    NoExportProtection() {
        super("PROT_NO_EXPORT");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AboutInfo.canView();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return AboutInfo.canEdit();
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

}
