/*
 * An integer spinner from 1 to 2000 in steps of 1; the start value must lie in that range.
 */
package com.briririx.savvy.ui;

import javax.swing.SpinnerNumberModel;

class LargeIntSpinner extends IntSpinnerBase {

    LargeIntSpinner(int v) {
        super(new SpinnerNumberModel(v, 1, 2000, 1));
    }

    @Override
    public int getIntValue() {
        return ((Number)getValue()).intValue();
    }

}
