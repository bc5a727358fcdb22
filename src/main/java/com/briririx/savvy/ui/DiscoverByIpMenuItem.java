/*
 * Prompts for a host name or IP address, resolves it and validates it as a device host. It then
 * adds it to the directory as a placeholder IP device address.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.IpDeviceAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DiscoverByIpMenuItem extends DMenuItem {

	private JFrame frame;
	
	public DiscoverByIpMenuItem(JFrame frame) {
		super(Toolbox.getString("MENU_DIR_DISC_IP"));
		this.frame = frame;
	}

	@Override
	void performAction() throws UnknownHostException {
		String targetHostString = (String)JOptionPane.showInputDialog(frame,
				Toolbox.getString("LABEL_DIR_DISC_IP"),
				Toolbox.getString("TITLE_DIR_DISC_IP"),
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"), null, null);
		// A null string means the input dialog was cancelled, so no lookup is done.
		if (targetHostString != null) {
			// A name that cannot be resolved throws UnknownHostException, which leaves the method
			// before validation, so no placeholder is added.
			InetAddress targetHost = InetAddress.getByName(targetHostString);
			Device.validateHostAddress(targetHost);
			IpDeviceAddress address = new IpDeviceAddress(targetHost);
			Directory.addPlaceholder(address);
		}
	}

}
