/*
 * Device entry row whose check box starts selected, is labeled with the device's display name,
 * reports clicks to this panel and sits on the theme background followed by trailing glue.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Include all entries.
 */
public class GroupOperation$EntryAny extends DeviceEntryPanel {

    public GroupOperation$EntryAny(Device device) {
        super(device);
    }

    protected void createControls() {
        checkBox = new JCheckBox(device.getDisplayName());
        checkBox.setSelected(true);
        checkBox.setBackground(Theme.panelBackground);
        checkBox.addActionListener(this);
        setBackground(Theme.panelBackground);
        add(checkBox);
        add(Box.createHorizontalGlue());
    }

}
