/*
 * Fills the attribute dialog's text fields from a clipboard device: each press reloads that
 * device's source file and, for each named index, copies the device's value into the field at that
 * index, which the editor saves only if the dialog is accepted.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.connections.Symbol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JTextField;

class ClipboardDefaultsListener implements ActionListener {
	
	final AttributeEditor owner;
	final Device device;
	final JTextField[] fields;

	ClipboardDefaultsListener(AttributeEditor owner, Device device, JTextField[] fields) {
		this.owner = owner;
		this.device = device;
		this.fields = fields;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		UserData t = device.getUserData();
		URL url_dvg = t.getSourceUrl();
		if (url_dvg != null) {
			Symbol dvg = Toolbox.loadDvg(url_dvg);
			if (dvg != null) {
				String[] names = dvg.getNames();
				if (names != null) {
					for (int i = 0; i < names.length; i++) {
						// Unnamed indexes keep their current text.
						if (names[i] != null) {
							fields[i].setText(t.getAttributeValue(i));
						}
					}
				}
			}
		}
	}
	
}
