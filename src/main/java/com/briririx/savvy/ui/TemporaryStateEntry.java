/*
 * A row with a red thick border and an arrow label set 5 pixels in from the left, with glue
 * holding the label to that side.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;

class TemporaryStateEntry extends StyledBox {
    public TemporaryStateEntry() {
	setBorder(Palette.RED_THICK_BORDER);
	JLabel arrow = new JLabel("->");
	add(Box.createRigidArea(new Dimension(5, 0)));
	add(arrow);
	add(Box.createHorizontalGlue());
    }
    @Override
    public String toString() {
	// A fixed name, the same for every instance.
	return "TemporaryStateEntry";
    }
}
