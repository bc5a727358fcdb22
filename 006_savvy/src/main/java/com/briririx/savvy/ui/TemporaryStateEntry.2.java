package com.briririx.savvy.ui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 Display a Box to represent a temporary state transition.
 */
class TemporaryStateEntry extends BackgroundBox {

	/** Build an entry for a temporary State containing only an arrow */
	public TemporaryStateEntry() {

		// A thick red border sets a temporary state apart from other state entries.
		setBorder (Palette.RED_THICK_BORDER);

		JLabel arr = new JLabel ("->");

		// A 5-pixel strut keeps the arrow off the left edge, and glue takes the remaining width.
		add (Box.createRigidArea (new Dimension (5, 0)));
		add (arr);
		add (Box.createHorizontalGlue());
	}

	/////  overrides 			/////

	/** return human-readable Entry name */
	@Override
	public String toString() {
		return "TemporaryStateEntry";
	}

}
