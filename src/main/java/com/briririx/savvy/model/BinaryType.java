/*
 * Parameter kind that shows and reads values as base-2 text, offering a value label instead where
 * one matches.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.NumberParameterPanel;
import com.briririx.savvy.ui.ParameterEditorPanel;

public class BinaryType extends ParamType {
    
    BinaryType() {
        super("TYPE_BINARY");
    }

    public DObject getValueType() {
        return DObject.BINARY;
    }
    
    public String format2(Parameter param, double value, boolean withUnit, boolean withLabels) {
        String result = null;
        if (withLabels) {
        	String label = param.labelFor(value);
	        if (label != null) {
	        	return label;
	        }
	    }
        // Rounds, then keeps the low 16 bits: 5.6 gives 6, shown as "110", and -1 gives sixteen
        // 1s.
        return Integer.toBinaryString(((int) Math.round(value)) & 0x0000FFFF).toUpperCase();
    }
    
    public ParameterEditorPanel createEditor(Parameter param) {
    	return new NumberParameterPanel(param);
    }
    
    /** Accepts a value label, or else a number in base 2.
     */
    public double parse2(Parameter parameter, String value) {
    	double result = Double.NaN;
        double d = parameter.parseValue(value);
        if (!Double.isNaN(d)) return d;

        // No scale is applied, unlike ParamType.parse2; "110" gives 6, and text that is not base 2
        // throws NumberFormatException.
        return Integer.parseInt(value, 2);
    }
    
    public boolean isBitwise(Parameter param) {
        return true;
    }
    
    public boolean isAnalog() {
        return true;
    }
}
