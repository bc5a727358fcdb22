package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.EnumParameterPanel;
import com.briririx.savvy.ui.ParameterEditorPanel;

/**
 * Value chosen from the parameter's list of named values.
 */
public class EnumeratedType extends ParamType {

    EnumeratedType() {
        super("TYPE_ENUMERATED");
    }

    EnumeratedType(String s) {
        super(s);
    }

    public ParameterEditorPanel createEditor(Parameter param) {
        return new EnumParameterPanel(param, isSpecialValueAllowed(param));
    }

    public DObject getValueType() {
        return DObject.ENUM;
    }

    public boolean isMultiChoice(Parameter param) {
        return true;
    }

    /** Whether values that have no name in the list may be entered. */
    public boolean isSpecialValueAllowed(Parameter p) {
        return false;
    }
}
