/*
 * Protection level that allows reading and writing only when the user may edit and the parameter's
 * owner shows phantom parameters. It never reports read-only.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AboutInfo;

public class PhantomProtection extends ProtectionBase {

    PhantomProtection() {
        super("PROT_PHANTOM");
    }

    @Override
    public boolean canRead(Parameter p) {
        return AboutInfo.canEdit() && p.owner.isPhantomVisible();
    }

    @Override
    public boolean canWrite(Parameter p) {
        return AboutInfo.canEdit() && p.owner.isPhantomVisible();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

}
