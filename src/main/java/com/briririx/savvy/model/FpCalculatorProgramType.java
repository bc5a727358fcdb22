package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.FpCalculatorDialog;

import java.awt.event.MouseEvent;

/**
 * Parameter type for a floating-point calculator program, edited in the FP calculator dialog.
 */
public class FpCalculatorProgramType extends GeneralProgProgramType {

    FpCalculatorProgramType() {
        super("TYPE_FP_CALCULATOR_PROGRAM");
    }

    public String format2(Parameter p, double v, boolean showUnit, boolean withLabels) {
        return Toolbox.getString("TYPE_FP_CALCULATOR_PROGRAM");
    }

    public boolean isEditable() {
        return true;
    }

    public void edit(MouseEvent e, Parameter p) {
        FpCalculatorDialog.show(e, p);
    }

    public String getText(Parameter p) {
        return FpCalculatorDialog.describe(p);
    }
}
