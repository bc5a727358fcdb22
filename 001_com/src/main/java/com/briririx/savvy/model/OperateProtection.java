/*
 * Protection level that allows reading when the user may view and writing when the user may edit.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AboutInfo;

public class OperateProtection extends ProtectionBase {

    OperateProtection() {
        super("PROT_OPERATE");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AboutInfo.canView();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return AboutInfo.canEdit();
    }

}
