package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * One transmit or receive PDO of the CAN master set-up: four mapped parameter ids and their
 * scalers, 5 bytes (ids, then the scaler flags with entry j at bits 2j+1..2j).
 */
class PdoRowPanel extends Box {

    static final int ENTRIES = 4;

    private final NodeIdField[] ids = new NodeIdField[ENTRIES];
    private final JComboBox[] scalers = new JComboBox[ENTRIES];

    /** A negative offset builds an empty row (no source bytes). */
    PdoRowPanel(CanMasterDialog owner, int index, boolean transmit, byte[] blob, int offset) {
        super(BoxLayout.X_AXIS);
        add(new JLabel((transmit ? "TXPDO" : "RXPDO") + (index + 1) + "  "));
        int flags = offset < 0 ? 0 : blob[offset + ENTRIES] & 0xFF;
        for (int j = 0; j < ENTRIES; j++) {
            int id = offset < 0 ? NodeIdField.FIRST_ID : blob[offset + j] & 0xFF;
            ids[j] = new NodeIdField(owner.parameter.device, id, !transmit);
            scalers[j] = new JComboBox(CanMasterDialog.SCALER_NAMES);
            scalers[j].setSelectedIndex((flags >> (2 * j)) & 0x03);
            add(ids[j]);
            add(scalers[j]);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int j = 0; j < ENTRIES; j++) {
            ids[j].setEnabled(enabled);
            scalers[j].setEnabled(enabled);
        }
    }

    /** Writes the row's 5 bytes at the offset; returns the offset after them. */
    int write(byte[] data, int offset) {
        int flags = 0;
        for (int j = 0; j < ENTRIES; j++) {
            data[offset++] = (byte) ids[j].getParameterId();
            flags |= (scalers[j].getSelectedIndex() & 0x03) << (2 * j);
        }
        data[offset++] = (byte) flags;
        return offset;
    }
}
