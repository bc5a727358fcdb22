/*
 * Protection level whose parameters can always be written but never read, are not read-only, and
 * cannot be deleted, whatever the user's rights.
 */
package com.briririx.savvy.model;

public class OpaqueProtection extends ProtectionBase {

    OpaqueProtection() {
        super("PROT_OPAQUE");
    }

    @Override
    public boolean canRead(Parameter p) {
        return false;
    }

    @Override
    public boolean canWrite(Parameter p) {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

}
