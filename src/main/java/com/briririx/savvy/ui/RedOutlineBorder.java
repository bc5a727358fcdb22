package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Border that draws a thin red rectangle around the component,
 * with small insets inside it.
 */
public class RedOutlineBorder
    implements Border
{

    public Insets getBorderInsets(Component c)
    {
        // The insets keep the warning text clear of the outline.
        return new Insets(3, 4, 3, 4);
    }

    public boolean isBorderOpaque()
    {
        return true;
    }

    public void paintBorder(
        Component c, Graphics g, int x, int y, int w, int h)
    {
        Color previousColor = g.getColor();
        g.setColor(Color.RED);
        // Width and height are reduced by one so the right and bottom edges are drawn inside the
        // component's bounds.
        g.drawRect(x, y, w - 1, h - 1);
        // The Graphics object is used for the rest of the painting, so its colour is restored.
        g.setColor(previousColor);
    }

}
