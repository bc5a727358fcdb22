package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.Device;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Prompts for a host name or IP address, resolves and validates it, then probes that one address
 * for devices through AddressUtils.
 */
public class DiscoverUsbByIpMenuItem extends DMenuItem {

	JFrame frame;
	
	public DiscoverUsbByIpMenuItem(JFrame frame) {
		super(Toolbox.getString("MENU_DIR_DISC_USB_IP"));
		this.frame = frame;
	}

	@Override
	void performAction() throws UnknownHostException {
		String targetHostString = (String)JOptionPane.showInputDialog(frame,
				Toolbox.getString("LABEL_DIR_DISC_IP"),
				Toolbox.getString("TITLE_DIR_DISC_IP"),
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"), null, null);
		// A null string means the input dialog was cancelled, so nothing is probed.
		if (targetHostString != null) {
			// If resolution fails, UnknownHostException leaves the method before the probe.
			InetAddress targetHost = InetAddress.getByName(targetHostString);
			Device.validateHostAddress(targetHost);
			AddressUtils.probeAddress(targetHost);
		}
	}

}
