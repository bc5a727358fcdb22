/*
 * Two-state parameter kind edited with radio buttons; it answers true for bitwise, boolean-like
 * and toggle, and its range is fixed at 2.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ParameterEditorPanel;
import com.briririx.savvy.ui.RadioParameterPanel;

public class BooleanType extends ParamType {

    BooleanType() {
        super("TYPE_BOOLEAN");
    }

    /**
     * Lets subclasses keep this behaviour under their own name key.
     */
    BooleanType(String s) {
        super(s);
    }

    public ParameterEditorPanel createEditor(Parameter param) {
        return new RadioParameterPanel(param);
    }

    public DObject getValueType() {
        return DObject.BOOLEAN;
    }
    
    public boolean isBitwise(Parameter param) {
        return true;
    }
    
    public boolean isBooleanLike(Parameter param) {
        return true;
    }

    public boolean isToggle(Parameter param) {
    	return true;
    }

    public double getRange(Parameter unused) {
        return 2;
    }
}
