/*
 * Restriction-level menu item: it is checked when its value equals the current level, and choosing
 * it sets the level to that value. Example: with items for 0, 1 and 2 and the level at 1, only
 * item 1 starts checked.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;

public class ValueMenuItem extends ToggleMenuItem {
    private int value;
    public ValueMenuItem(String label, int value) {
        super(label, value == Capabilities.getRestrictionLevel());
        this.value = value;
    }

    @Override
    void runAction() {
        Capabilities.setRestrictionLevel(value);
    }

    @Override
    public void refresh() {
        // Recomputes the check mark, so after another item changes the level this one can be
        // brought back in line.
        setState(value == Capabilities.getRestrictionLevel());
    }

}
