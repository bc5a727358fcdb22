package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * Just like a NumericEntryPanel, without the keypad button, and with the
 * Fast track buttons stepping faster.
 */
public class WideStepNumericPanel extends NumericEntryPanel {
    public WideStepNumericPanel(Parameter p) {
        super(p, false, true);
    }

    @Override
    protected double getStepFactor() {
        // The fast buttons step 16 times the normal step instead of 10.
        return 16.0;
    }
}
