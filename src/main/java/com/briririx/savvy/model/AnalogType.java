/*
 * Analog parameter kind edited with a value spinner, answering true for indexed, bitwise, analog
 * and signed on every parameter.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ParameterEditorPanel;
import com.briririx.savvy.ui.ValueSpinnerPanel;

public class AnalogType extends ParamType { 
    
    AnalogType() {
        super("TYPE_ANALOG");
    }
    
    /**
     * Lets subclasses supply their own name key, as AnalogWriteOnlyType does.
     */
    AnalogType(String s) {
    	super(s);
    }
    
    public ParameterEditorPanel createEditor(Parameter param) {
    	return new ValueSpinnerPanel(param);
    }

    public DObject getValueType() {
        return DObject.ANALOG;
    }
    
    public boolean isIndexed(Parameter param) {
        return true;
    }

    public boolean isBitwise(Parameter param) {
        return true;
    }
    
    public boolean isAnalog() {
        return true;
    }
    
    public boolean isSigned() {
    	return true;
    }
}
