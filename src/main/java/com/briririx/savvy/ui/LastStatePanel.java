package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;

// an empty filler panel placed after the state entries.

class LastStatePanel extends StyledBox {

    public LastStatePanel() {
        setBackground(Color.WHITE);
        add(Box.createHorizontalGlue());
    }

    // large preferred size so this panel takes up the free space
    @Override
    public Dimension getPreferredSize() {
        // The height of 1000 makes this panel claim the leftover vertical space in the box layout.
        return new Dimension(100, 1000);
    }

    @Override
    public String toString() {
        return "LastStateEntry";
    }
}
