/*
 * A plain spinner for positions 0 to 4000. Unlike the IntSpinnerBase spinners, it does not commit
 * on each valid edit.
 */
package com.briririx.savvy.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class PositionSpinner extends JSpinner {

    PositionSpinner(int v) {
        super(new SpinnerNumberModel(v, 0, 4000, 1));
    }

    public int getIntValue() {
        return ((Number)getValue()).intValue();
    }

}
