package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;

public class SelectionMenuItem extends AbstractCheckMenuItem {

    /** Constructs a menu item for one restriction level; it is checked
     *  while that level is the current one. */
    public SelectionMenuItem(String title, int level) {
        super(title, level == Capabilities.getRestrictionLevel());
        channel = level;
    }

    void onPlainClick() {
        // Only the level is changed here; the check marks follow on refresh.
        Capabilities.setRestrictionLevel(channel);
    }

    /**
     * Keeps the check mark in step when the level is changed elsewhere.
     */
    public void refresh() {
        setState(channel == Capabilities.getRestrictionLevel());
    }

    private int channel;
    
}
