/*
 * A protection level that refuses every read and write, and therefore every edit, and blocks
 * copying; export, saving, loading and display keep their defaults.
 */
package com.briririx.savvy.model;

public class ImportProtection extends ProtectionLevel {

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
    public boolean isCopyable() {
        return false;
    }
}
