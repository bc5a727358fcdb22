package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;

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
