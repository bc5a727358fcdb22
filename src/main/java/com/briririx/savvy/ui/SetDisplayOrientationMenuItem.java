/*
 * Asks for one of four display orientations in a confirm dialog with a red warning and sends the
 * chosen list index to the Firmware model; Cancel or closing the dialog sends nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SetDisplayOrientationMenuItem extends DMenuItem {

	Firmware model;

	public SetDisplayOrientationMenuItem(Firmware model, boolean enabled) {
		super(Toolbox.getString("MENU_SET_DISPLAY_ORIENTATION"));
		this.model = model;
		setEnabled(enabled);
	}
	
	@Override
	void performAction() {
		// Create a combo box with the allowed orientations
		JComboBox orientationChoice = new JComboBox(new String[] {
				Toolbox.getString("SET_DISPLAY_ORIENTATION_0"),
				Toolbox.getString("SET_DISPLAY_ORIENTATION_1"),
				Toolbox.getString("SET_DISPLAY_ORIENTATION_2"),
				Toolbox.getString("SET_DISPLAY_ORIENTATION_3") });
		JLabel warning = new JLabel(Toolbox.getString("SET_ORIENTATION_WARNING"));
		warning.setForeground(Color.RED);
		// The combo box starts on its first item, so OK without a change sends orientation 0. The
		// index follows the order of the four SET_DISPLAY_ORIENTATION strings; for example, the
		// third entry sends 2.
		if (JOptionPane.showConfirmDialog(null, new Object[] {
				orientationChoice,
				warning,
			}, Toolbox.getString("SET_DISPLAY_ORIENTATION_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg")) == 
				JOptionPane.OK_OPTION) {
			int config = orientationChoice.getSelectedIndex();	// the selected index is passed as the setting, 0, 1, 2, 3
			model.setDisplayOrientation(config);
		}
	}
}
