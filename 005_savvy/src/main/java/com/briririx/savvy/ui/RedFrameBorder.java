/*
 * Draws a one-pixel red rectangle at a component's edge, restoring the previous colour afterwards,
 * and reserves insets of 3 pixels top and bottom and 4 pixels left and right.
 */
package com.briririx.savvy.ui;

import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A thin red frame border.
 */
 
public class RedFrameBorder implements Border {
 		public Insets getBorderInsets(java.awt.Component c) {
 			return new Insets(3,4,3,4);
 		}
 		public boolean isBorderOpaque() { return true; }
 		public void paintBorder(java.awt.Component c, 
														 java.awt.Graphics g, 
														 int x, int y, int w, int h) {
 			java.awt.Color old = g.getColor();
 			g.setColor(java.awt.Color.RED);
 			// drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep the right and bottom lines
 			// inside the area.
 			g.drawRect(x, y, w-1, h-1);
 			g.setColor(old);
 		}
 	}
