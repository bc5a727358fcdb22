/*
 * Border that draws a one-pixel red rectangle along the component's outer edge and reserves
 * 3-pixel insets top and bottom and 4-pixel insets at the sides. The previous colour is restored
 * afterwards, so later painting with the same Graphics is unaffected.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

class RedFrameBorder implements Border {

        @Override
        public Insets getBorderInsets(Component c)       {
            return new Insets(3, 4, 3, 4);
        }

        @Override
        public boolean isBorderOpaque() {
            return true;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Color oldColor = g.getColor();
            g.setColor(Color.RED);
            // drawRect covers width+1 by height+1 pixels, so one is subtracted to keep the outline
            // inside the bounds.
            g.drawRect(x, y, width-1, height-1);
            g.setColor(oldColor);
        }

    }
