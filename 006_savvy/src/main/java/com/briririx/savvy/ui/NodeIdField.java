package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import javax.swing.JComboBox;

/**
 * Chooser for one of a device's parameters 1 to 168, listed by id and name, as used by the CAN
 * master rows.
 */
class NodeIdField extends JComboBox {

    static final int FIRST_ID = 1;
    static final int LAST_ID = 168;

    /**
     * The flag tells whether the parameter receives the value (upload) or supplies it; both list the
     * same parameters.
     */
    NodeIdField(Device device, int parameterId, boolean target) {
        for (int id = FIRST_ID; id <= LAST_ID; id++) {
            Parameter p = (device == null) ? null : device.getParameter(id);
            addItem(p == null ? Integer.toString(id) : id + " " + p.getName());
        }
        setSelectedIndex(parameterId - FIRST_ID);
    }

    public int getParameterId() {
        return getSelectedIndex() + FIRST_ID;
    }
}
