package com.briririx.savvy.model;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a device in a list by its icon and display name.
 */
public class DeviceCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Device) {
            Device device = (Device) value;
            setText(device.getDisplayName());
            setIcon(device.getExecuteIcon());
        }
        return this;
    }
}
