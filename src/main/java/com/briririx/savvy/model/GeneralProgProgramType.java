package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ShowParameterListingMenuItem;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

/**
 * Parameter type for a general (state machine) program: an opaque byte block shown by name.
 */
public class GeneralProgProgramType extends ParamType {

    GeneralProgProgramType() {
        super("TYPE_GENERAL_PROG_PROGRAM");
    }

    GeneralProgProgramType(String s) {
        super(s);
    }

    /** The program listing, as the other program types offer theirs. */
    @Override
    public JMenuItem createMenuItem(Parameter p, MouseEvent m, boolean b) {
        return new ShowParameterListingMenuItem(p, b);
    }

    public DObject getValueType() {
        return DObject.PROGRAM;
    }

    public boolean isAnalog() {
        return false;
    }

    public boolean isWritable() {
        return false;
    }

    public boolean isDisplayable() {
        return false;
    }

    public boolean isNumeric(Parameter p) {
        return false;
    }

    public String format2(Parameter p, double v, boolean showUnit, boolean withLabels) {
        return Toolbox.getString("TYPE_GENERAL_PROG_PROGRAM");
    }

    public double parse2(Parameter p, String s) {
        return Double.NaN;
    }
}
