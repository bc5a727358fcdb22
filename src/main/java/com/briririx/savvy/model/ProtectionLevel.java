/*
 * Base for the access rules attached to parameters: subclasses must answer canRead and canWrite
 * and may narrow the other checks, which all default to permissive. toString localizes the key
 * each subclass supplies.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public abstract class ProtectionLevel {

    private final String key;

    ProtectionLevel(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Toolbox.getString(key);
    }

    public abstract boolean canRead(Parameter p);

    public abstract boolean canWrite(Parameter p);

    public boolean canExport(Parameter p) {
        return true;
    }

    /**
     * Editing follows writing unless a subclass overrides this, so narrowing canWrite also narrows
     * canEdit.
     */
    public boolean canEdit(Parameter p) {
        return canWrite(p);
    }

    public boolean isSavable() {
        return true;
    }

    public boolean isCopyable() {
        return true;
    }

    public boolean isLoadable() {
        return true;
    }

    public boolean isDisplayed() {
        return true;
    }
}
