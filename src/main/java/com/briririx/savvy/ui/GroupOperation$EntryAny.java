/*
 * A device check-box row that starts ticked, shows the device's display name on white, and uses
 * glue to keep the box at the left.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import javax.swing.Box;
import javax.swing.JCheckBox;

@SuppressWarnings("serial")
public class GroupOperation$EntryAny extends DeviceCheckBox {

	public GroupOperation$EntryAny(Device d){
		super(d);
	}


	@Override
	protected void build() {

		checkBox = new JCheckBox(device.getDisplayName());
		checkBox.setSelected(true);
		checkBox.setBackground(Palette.WHITE);
		checkBox.addActionListener(this);
		
		setBackground(Palette.WHITE);
		this.add(checkBox);
		this.add(Box.createHorizontalGlue());
		
	}

}
