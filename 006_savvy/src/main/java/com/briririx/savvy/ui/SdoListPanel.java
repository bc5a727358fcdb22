package com.briririx.savvy.ui;

import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Vertical list of the CAN master's SDO rows, decoded from the program bytes (4 bytes a row).
 */
class SdoListPanel extends Box {

    final CanMasterDialog owner;
    ArrayList<ObjectDictionaryRow> rows = new ArrayList<ObjectDictionaryRow>();

    SdoListPanel(CanMasterDialog owner, int count, byte[] data, int offset) {
        super(BoxLayout.Y_AXIS);
        this.owner = owner;
        for (int i = 0; i < count; i++) {
            rows.add(new ObjectDictionaryRow(owner, data, offset));
            offset += 4;
        }
        rebuild();
    }

    void addRow(ObjectDictionaryRow row) {
        rows.add(row);
        rebuild();
    }

    void removeRow(ObjectDictionaryRow row) {
        rows.remove(row);
        rebuild();
    }

    private void rebuild() {
        removeAll();
        for (ObjectDictionaryRow row : rows)
            add(row);
        add(Box.createVerticalGlue());
        revalidate();
        repaint();
    }
}
