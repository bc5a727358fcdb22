/*
 * Lays out a horizontal footer row from components owned by the ValueEditor, so it adds and places
 * them but creates none of its own.
 */
package com.briririx.savvy.ui;

import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class ButtonBar extends JPanel {
	final ValueEditor owner;
	ButtonBar(ValueEditor owner) {
		this.owner = owner;
		setOpaque(true);
		setBorder(ValueEditor.ROW_BORDER);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(owner.newValueLabel);
		add(owner.newValueField);
		add(Box.createHorizontalStrut(5));
		add(owner.newTextField);
		// Glue pushes the add button to the right edge.
		add(Box.createHorizontalGlue());
		add(owner.addButton);
	}
	/**
	 * Returns the fixed row insets.
	 *
	 * @return	virtual insets
	 */
	@Override
	public Insets getInsets() {
		return ValueEditor.ROW_INSETS;
	}
}
