/*
 * Parameter kind whose value is an index into the device's program of function blocks, picked from
 * a list panel.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ListChoicePanel;
import com.briririx.savvy.ui.ParameterEditorPanel;

public class AssociationType extends ParamType {
    
    AssociationType() {
        super("TYPE_ASSOCIATION");
    }

    AssociationType(String s) {
        super(s);
    }

    public ParameterEditorPanel createEditor(Parameter param) {
    	return new ListChoicePanel(param);
    }

    public DObject getValueType() {
        return DObject.ASSOCIATION;
    }

	public String getNoneLabel() {
		return Toolbox.getString("ASSOC_NONE");
	}
	
	/** Shows the program item that the value refers to, or the "none" label.
	 */
    public String format2(Parameter param, double value, boolean unused2, boolean unused3) {
    	final BlockContainer program = param.device.getProgram();
    	// The value is truncated to an int index; an index with no item yields null and so the
    	// none label.
    	final FunctionBlock block = program.itemAt((int) value);
    	return (block == null) ? getNoneLabel() : block.toString();
    }

	public void refresh(Parameter param) throws InterruptedException {
		// Refreshing resyncs the firmware view with the device, which may wait and be interrupted.
		param.device.getFirmware2().syncWithDevice();
	}
	
	public boolean isNumeric(Parameter unused) {
        return false;
    }
}
