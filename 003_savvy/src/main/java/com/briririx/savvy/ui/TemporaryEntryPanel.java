/*
 * A placeholder entry row showing an arrow after a 5-pixel gap, with glue filling the rest.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;

/** A temporary state entry showing an arrow. */
class TemporaryEntryPanel extends SelectablePanel {
	
	public TemporaryEntryPanel () {
		super();
		setBorder(ViewUtils.ENTRY_BORDER);
		JLabel label = new JLabel("->");
		add(Box.createRigidArea(new Dimension(5, 0)));
		add(label);
		add(Box.createHorizontalGlue());
	}
	
	/**
	 * A fixed name, the same for every instance.
	 */
	public String toString() {
		return "TemporaryStateEntry";
	}
	
}
