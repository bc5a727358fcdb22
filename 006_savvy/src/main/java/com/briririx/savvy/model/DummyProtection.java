package com.briririx.savvy.model;

/**
 * A placeholder entry of the parameter file: never read, written, exported, saved, copied,
 * loaded or displayed.
 */
public class DummyProtection extends ProtectionLevel {

    DummyProtection() {
        super("PROT_DUMMY");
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

    @Override
    public boolean isLoadable() {
        return false;
    }

    @Override
    public boolean isDisplayed() {
        return false;
    }
}
