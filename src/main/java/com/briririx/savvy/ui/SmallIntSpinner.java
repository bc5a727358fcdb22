/*
 * An integer spinner from 1 to 16; a start value outside that range makes the model throw.
 */
package com.briririx.savvy.ui;

import javax.swing.SpinnerNumberModel;

class SmallIntSpinner extends IntSpinnerBase {

    SmallIntSpinner(int v) {
        super(new SpinnerNumberModel(v, 1, 16, 1));
    }

    @Override
    public int getIntValue() {
        return ((Number)getValue()).intValue();
    }

}
