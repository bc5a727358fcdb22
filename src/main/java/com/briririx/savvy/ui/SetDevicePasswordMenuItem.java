/*
 * Prompts for a new password for one device's firmware and writes it as either the modify or the
 * access password, chosen by two radio buttons shown inside the prompt. Cancelling the prompt
 * returns null and writes nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Set a password in a display module.
 */

public class SetDevicePasswordMenuItem extends DMenuItem {

	private Component parent;
	private Device device;

	public SetDevicePasswordMenuItem(Device device, Component parent) {
		super(Toolbox.getString("MENU_DEV_SET_PSWD"), parent);
		this.device = device;
		this.parent = parent;
	}

	@Override
	void performAction() throws IOException {
		Firmware model = device.getFirmware2();
		JPanel optionPanel = new JPanel();
		ButtonGroup group = new ButtonGroup();
		JRadioButton accessPassword = new JRadioButton(Toolbox.getString("RADIO_BUTTON_ACCESS"), false);
		// The access choice is offered only when the firmware reports an access password. Modify
		// starts selected and the ButtonGroup keeps the two exclusive, so a disabled access button
		// leaves modify in effect.
		accessPassword.setEnabled(model.hasAccessPassword());
		JRadioButton modifyPassword = new JRadioButton(Toolbox.getString("RADIO_BUTTON_MODIFY"), true);
		group.add(modifyPassword);
		optionPanel.add(modifyPassword);
		group.add(accessPassword);
		optionPanel.add(accessPassword);
		String newPassword = PasswordDialog.promptNewPassword(parent,
				Toolbox.getString("DIALOG_SET_PASSWORD_TITLE"), optionPanel);
		if (newPassword != null) {
			model.setPassword(newPassword, accessPassword.isSelected());
		}
	}
}
