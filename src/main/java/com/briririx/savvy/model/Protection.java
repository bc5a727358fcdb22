/*
 * Base protection level whose name is a resource key translated on each toString. It reports
 * readable and modifiable unless a subclass says otherwise.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public abstract class Protection {

    private final String name;

    Protection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return Toolbox.getString(this.name);
    }

    public boolean isModifiable() {
        return true;
    }

    public boolean isReadable() {
        return true;
    }
}
