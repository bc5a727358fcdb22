/*
 * When the dialog's package-visible expression field gains focus, this calls selectAll on it and
 * then puts the caret at the end of its document.
 */
package com.briririx.savvy.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusSelector extends FocusAdapter {
	final FpCalculatorDialog dialog;

	FocusSelector(FpCalculatorDialog dlg) {
		dialog = dlg;
	}

	public void focusGained(FocusEvent e) {
		dialog.expressionField.selectAll();
		dialog.expressionField.setCaretPosition(dialog.expressionField.getDocument().getLength());
	}
}
