/*
 * A spinner for register addresses that takes and returns zero-based values.
 */
package com.briririx.savvy.ui;

import java.text.DecimalFormat;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

// Shows addresses one-based while the stored value is zero-based
class AddressSpinner extends JSpinner {

    AddressSpinner(int v) {
        // Zero-based 0 to 65535 is shown as 1 to 65536, so a stored 0 appears as 1. The model
        // throws IllegalArgumentException if v + 1 falls outside that range.
        super(new SpinnerNumberModel(v + 1, 1, 65536, 1));
        JSpinner.NumberEditor f = (JSpinner.NumberEditor)getEditor();
        DecimalFormat format = f.getFormat();
        // The "#0" pattern drops grouping separators, so 1234 shows as 1234. The stateChanged call
        // makes the editor redraw its text with the new pattern.
        format.applyPattern("#0");
        ChangeEvent e = new ChangeEvent(this);
        f.stateChanged(e);
    }

    public int getAddress() {
        return ((Number)getValue()).intValue() - 1;
    }

}
