/*
 * The plain action opens a SetAddressDialog. The Alt action asks for an address as text and
 * converts it with Device.parseMacToInt. It then shows the value back, formatted, for a second
 * confirmation, and only after that calls Firmware.loadFirmwareImage with it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SetIpAddressMenuItem extends DMenuItem {

	public SetIpAddressMenuItem() {
		super(Toolbox.getString("MENU_SET_IP_ADDRESS"));
	}
	
	@Override
	void performAction() {
		new SetAddressDialog();
	}
	
	@Override
	void performAltAction() {
		JTextField ipString = new JTextField("0-4-bb-",20);
		//Build a dialog
		if (JOptionPane.showOptionDialog(null, new Object[]{
			new JLabel(Toolbox.getString("DIALOG_MAC_ADDR")),
			ipString, 
		}, Toolbox.getString("DIALOG_RESET_ADDR"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
			Toolbox.getIcon("wrenchQuery.jpg"), null, ipString) == JOptionPane.YES_OPTION) 
		{ // only reset if they take affirmative action
			// Any exception from parsing, the confirmation or the load is shown in an error dialog
			// over parentComponent rather than thrown on. The first dialog's OK counts as
			// YES_OPTION, since both are 0.
			try 
			{
				int mac_int = Device.parseMacToInt(ipString.getText());
				if (JOptionPane.showConfirmDialog(null, new String[] {
						Toolbox.getString("DIALOG_RESET_ADDR_CONF1") + Device.formatSerial(mac_int),
						Toolbox.getString("DIALOG_RESET_ADDR_CONF2"),
					}, Toolbox.getString("DIALOG_RESET_ADDR_CONF_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, 
						Toolbox.getIcon("wrenchWarn.jpg")) == JOptionPane.YES_OPTION) 
				{
					Firmware.loadFirmwareImage(mac_int);
				}
			} catch (Exception e) {
				Toolbox.showErrorDialog(e, parentComponent);
			}
		}
	}

}
