/*
 * A solid colour strip 50 pixels high that asks for a wide preferred width but may shrink to zero
 * width.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

class ColorBar extends JPanel {

    private static final Dimension minimumSizeValue = new Dimension(0, 50);
    private static final Dimension preferredSizeValue = new Dimension(1024, 50);

    ColorBar(Color color) {
        // Opaque, so Swing paints the whole area in the given colour.
        setOpaque(true);
        setBackground(color);
    }

    @Override
    public Dimension getMinimumSize() {
        return minimumSizeValue;
    }

    @Override
    public Dimension getPreferredSize() {
        return preferredSizeValue;
    }

}
