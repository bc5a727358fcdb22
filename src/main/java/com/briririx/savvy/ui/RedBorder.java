/*
 * Paints a one-pixel red rectangle around its component, leaving 3 pixels top and bottom and 4 on
 * each side.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/** A red border for the apply warning */
class RedBorder implements Border {

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(3, 4, 3, 4);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color previous = g.getColor();
        g.setColor(Color.RED);
        // drawRect covers width + 1 by height + 1 pixels, so 1 is taken off to keep the outline
        // inside the component.
        g.drawRect(x, y, width - 1, height - 1);
        // Restoring the previous color keeps later painting on this Graphics unaffected.
        g.setColor(previous);

    }

}
