package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * Just like a ValueSpinnerPanel, without the keypad button, and with the
 * Fast track buttons stepping faster.
 */
public class WideStepNumericPanel extends ValueSpinnerPanel {
    public WideStepNumericPanel(Parameter p) {
        super(p, false, true);
    }

    @Override
    protected double getStep() {
        // The fast buttons step 16 times the normal step instead of 10.
        return 16.0;
    }
}
