/*
 * Protection level whose parameters are never readable or writable through these checks and cannot
 * be renamed.
 */
package com.briririx.savvy.model;

public class ImportProtection extends ProtectionBase {

    ImportProtection() {
        super("PROT_IMPORT");
    }

    @Override
    public boolean canRead(Parameter p) {
        return false;
    }

    @Override
    public boolean canWrite(Parameter p) {
        return false;
    }

    @Override
    public boolean canRename() {
        return false;
    }

}
