package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * Number panel without the keypad button and with a larger fast step.
 */
public class LargeStepNumberPanel extends NumberSpinnerPanel {

    public LargeStepNumberPanel(Parameter parameter) {
        super(parameter, false, true);
    }

    @Override
    protected double getStep()
    {
        // Fast stepping moves by 16 steps instead of 10.
        return 16;
    }
}
