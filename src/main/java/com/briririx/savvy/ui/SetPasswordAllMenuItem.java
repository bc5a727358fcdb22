/*
 * Sets the same new password on every device selected in a GroupOperation list built with
 * HasModuleFilter, shown with a modify/access radio pair inside one PasswordDialog prompt. A null
 * result, from cancelling, writes nothing; otherwise each selected device's firmware gets
 * setPassword with the access choice.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SetPasswordAllMenuItem extends DMenuItem {
	
	private AbstractFrame devices;

	public SetPasswordAllMenuItem(AbstractFrame devices, boolean enabled) {
		super(Toolbox.getString("MENU_DEV_SET_PSWD_ALL"));
		setEnabled(enabled);
		this.devices = devices;
	}

	@Override
	void performAction() 
	throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		JPanel optionPanel = new JPanel();
		ButtonGroup group = new ButtonGroup();
		// Unlike the single-device item, the access button here is always enabled, since no one
		// device's firmware is checked. Modify starts selected and the ButtonGroup keeps the pair
		// exclusive.
		JRadioButton accessPassword = new JRadioButton(Toolbox.getString("RADIO_BUTTON_ACCESS"), false);
		JRadioButton modifyPassword = new JRadioButton(Toolbox.getString("RADIO_BUTTON_MODIFY"), true);
		group.add(modifyPassword);
		optionPanel.add(modifyPassword);
		group.add(accessPassword);
		optionPanel.add(accessPassword);
		GroupOperation op = new GroupOperation(new HasModuleFilter());
		JComponent selectionList = op.createView(400, 250);
		JPanel combinedPanel = new JPanel(new BorderLayout());
		combinedPanel.add(selectionList, BorderLayout.CENTER);
		String newPassword = PasswordDialog.promptNewPasswordWithExtra(devices,
				Toolbox.getString("DIALOG_SET_PASSWORD_TITLE"), combinedPanel, optionPanel);
		if (newPassword != null) {
			for (Device device: op.getSelectedDevices()) {
				device.getFirmware2().setPassword(newPassword, accessPassword.isSelected());
			}
		}
	}
}
