package com.briririx.savvy.model;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box of the firmware ids that a device type supports, shown in hex; the last id is
 * preselected.
 */
public class FirmwareSelector extends JComboBox {

    public FirmwareSelector(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            addItem(Integer.valueOf(ids[i]));
        }
        if (ids.length > 0) {
            setSelectedIndex(ids.length - 1);
        }
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                String text = value == null ? "" : "0x" + Integer.toHexString(((Integer) value).intValue()).toUpperCase();
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }

    /** The selected firmware id, or 0 if none. */
    public int getSelectedFirmware() {
        Object id = getSelectedItem();
        return id == null ? 0 : ((Integer) id).intValue();
    }

    /** Selects the given id; an id that is not listed leaves the selection unchanged. */
    public void setSelectedFirmware(int id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (((Integer) getItemAt(i)).intValue() == id) {
                setSelectedIndex(i);
                return;
            }
        }
    }
}
