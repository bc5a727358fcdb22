/*
 * When the firmware supports groups, any entered text is stored as the group. Otherwise the entry
 * must be a whole number from 0 to 255, and anything else shows the WARN_GROUP_RANGE warning
 * instead. A null from the input dialog means Cancel and changes nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Open a dialog to set the group number for a display module.
 */

public class SetGroupMenuItem extends DMenuItem {

	private Component parent;
	private Device device;

	public SetGroupMenuItem(Device device, Component parent, boolean enabled) {
		super(Toolbox.getString("MENU_DEV_SET_GROUP"), parent);
		this.device = device;
		this.parent = parent;
		setEnabled(enabled);
	}

	@Override
	void performAction() throws IOException {
		Firmware f2 = device.getFirmware2();
		if (f2.supportsGroups()) {
			String s = (String)JOptionPane.showInputDialog(
					parent,
					Toolbox.getString("LABEL_SET_GROUP_EXT"),
					Toolbox.getString("TITLE_SET_GROUP"),
					JOptionPane.QUESTION_MESSAGE,
					Toolbox.getIcon("wrenchQuery.jpg"),
					null,
					null);
			if (s != null) {
				f2.setGroup(s);
			}
		} else {
			String s = (String)JOptionPane.showInputDialog(
					parent,
					Toolbox.getString("LABEL_SET_GROUP"),
					Toolbox.getString("TITLE_SET_GROUP"),
					JOptionPane.QUESTION_MESSAGE,
					Toolbox.getIcon("wrenchQuery.jpg"),
					null,
					null);
			if (s != null) {
				try {
					int sNum;
					sNum = Integer.parseInt(s);
					// Storing Integer.toString of the parsed value normalises the text, so "007"
					// is stored as "7". "256" or "-1" fails this range test and "abc" reaches the
					// catch below; both give the same warning.
					if (sNum>=0 && sNum<=255) {
						f2.setGroup(Integer.toString(sNum));
					} else {
						Toolbox.showWarning(Toolbox.getString("WARN_GROUP_RANGE"));
						runOnEventThread();
					}
				}
				catch (NumberFormatException ex) {
					Toolbox.showWarning(Toolbox.getString("WARN_GROUP_RANGE"));
					runOnEventThread();
				}
			}
		}
	}	
}
