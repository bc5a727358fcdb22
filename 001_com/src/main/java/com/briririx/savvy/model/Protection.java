/*
 * Base of the protection levels. It holds a resource key whose localized string is the display
 * name, and by default answers editable and visible.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public abstract class Protection {

    private final String key;

    Protection(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Toolbox.getString(key);
    }

    public boolean isEditable() {
        return true;
    }

    public boolean isVisible() {
        return true;
    }

}
