/*
 * Renders each RatingLabel in the PL model list using the text from ratingLabel for the voltage
 * currently selected in the dialog. Colors, font, enabled state and focus border are taken from
 * the list.
 */
package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

import com.briririx.savvy.model.RatingLabel;

/**
 * List cell renderer used in the model list box
 */

class PLModelCellRenderer extends DefaultListCellRenderer {

	final PLModelDialog dialog;

	public PLModelCellRenderer(PLModelDialog d) {
		super();
		dialog = d;
	}

	public Component getListCellRendererComponent(JList list, Object value,
												int index, boolean isSelected, boolean cellHasFocus)
	{
		// Get the label text
		RatingLabel address = (RatingLabel)value;
		// Because the text depends on dialog.selectedVoltage(), changing the voltage radio changes
		// every row's text. The value must be a RatingLabel, or the cast throws.
		setText(address.ratingLabel(dialog.selectedVoltage()));

		// Set remaining display properties
		setIcon(null);
		// Clears any icon and mirrors the list's orientation, selection colors, font and enabled
		// state.
		setComponentOrientation(list.getComponentOrientation());
		if (isSelected) {
		  setBackground(list.getSelectionBackground());
		  setForeground(list.getSelectionForeground());
		}
		else {
		  setBackground(list.getBackground());
		  setForeground(list.getForeground());
		}

		setEnabled(list.isEnabled());
		setFont(list.getFont());
		setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

		return this;
	}
}
