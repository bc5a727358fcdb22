/*
 * A row in the device list: a checkbox named after the device, with a red warning icon before it
 * when the device is offline. The checkbox starts checked and enabled only for devices that are
 * online and not locked. Every other device shows an unchecked, disabled box that setChecked
 * leaves alone. getDevice hands back the device the row was built for.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/** Represents a device in the device list. */
public class DeviceEntryPanel extends Box implements ActionListener {
	protected JCheckBox checkBox = null;
	protected Device device = null;
	
	// ----------------------------------------------------
	// * CONSTRUCTOR
	
	public DeviceEntryPanel(Device d) {
		super(BoxLayout.X_AXIS);
		device = d;
		buildUi();
	}

	// ----------------------------------------------------
	// * buildUi

	protected void buildUi() {
		// True means the device can be chosen, that is, online and unlocked. For example, an
		// online but locked device gives false, so its box is unchecked and disabled, yet no icon
		// is added because it is online.
		boolean warnIfChecked = !device.isLocked() && device.isOnline();
		checkBox = new JCheckBox(device.getName());
		checkBox.setSelected(warnIfChecked);
		checkBox.setEnabled(warnIfChecked);
		checkBox.setBackground(ViewUtils.PANEL_BG);
		checkBox.addActionListener(this);
		setBackground(ViewUtils.PANEL_BG);
		if (warnIfChecked) {
			add(checkBox);
		} else {
			// Only offline devices get the warning icon; locked devices that are online show just
			// the greyed checkbox.
			if (!device.isOnline()) {
				add(new JLabel(Toolbox.getIcon("warn-red.gif")));
			}
			add(checkBox);
		}
		// The glue takes up the spare width so the checkbox stays at the left edge.
		add(Box.createHorizontalGlue());
	}
	
	// ----------------------------------------------------
	// * actionPerformed
	
	public void actionPerformed(ActionEvent e) {
		// The panel is registered on its own checkbox but does nothing when it is clicked.
		;
	}
	
	// -----------------------------------------------------------------
	// * isChecked
	
	public boolean isChecked() {
		return checkBox.isSelected();
	}

	// -----------------------------------------------------------------
	// * setChecked
	
	public void setChecked(boolean checked) {
		// Disabled checkboxes keep their state, so select-all and deselect-all never check a
		// device that can't be chosen.
		if (checkBox.isEnabled()) {
			checkBox.setSelected(checked);
		}
	}
	
	// -----------------------------------------------------------------
	// * disableCheckBox

	/** Disable the checkbox on this panel so the item is unselectable. */
	private void disableCheckBox() {
		checkBox.setEnabled(false);
	}
	
	// -----------------------------------------------------------------
	// * getDevice

	public Device getDevice() {
		return device;
	}
}
