/*
 * Adds a GroupEntryRow variant whose content is a single checkbox labelled with the device's
 * display name and selected at the start, followed by glue that keeps it at the left edge.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import javax.swing.Box;
import javax.swing.JCheckBox;

public class GroupOperation$EntryAny
	extends GroupEntryRow
{
	public GroupOperation$EntryAny(Device d)
	{
		super(d);
	}

	@Override
	protected void buildContents()
	{
		checkBox = new JCheckBox(device.getDisplayName());
		checkBox.setSelected(true);
		checkBox.setBackground(UiTheme.entryBackground);
		checkBox.addActionListener(this);

		setBackground(UiTheme.entryBackground);
		add(checkBox);
		add(Box.createHorizontalGlue());
	}
}
