/*
 * Listener that selects the given radio button every time an action it is registered on fires.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

final class RadioSelectAction implements ActionListener {

	final JRadioButton button;

	RadioSelectAction(JRadioButton btn) {
		button = btn;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		button.setSelected(true);
	}
	
}
