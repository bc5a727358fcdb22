/*
 * Draws a one-pixel red rectangle on the component's outer edge, with insets of 3 pixels top and
 * bottom and 4 at each side.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class RedBorder implements Border {

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(3,4,3,4);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y,
			int width, int height) {
		// Restores the previous color so later painting is not red.
		Color saved = g.getColor();
		g.setColor(Color.RED);
		g.drawRect(x,y,width-1,height-1);
		g.setColor(saved);
	}

}
