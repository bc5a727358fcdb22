/*
 * Boolean kind that keeps BooleanType's behaviour but edits through a momentary panel instead of
 * radio buttons; the value type stays BOOLEAN.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.MomentaryParameterPanel;
import com.briririx.savvy.ui.ParameterEditorPanel;

public class AutoResetMomentaryType extends BooleanType {
    
    AutoResetMomentaryType() {
        super("TYPE_AUTO_RESET_MOMENTARY");
    }
       
    public ParameterEditorPanel createEditor(Parameter param) {
        return new MomentaryParameterPanel(param);
    }
    
    public DObject getValueType() {
        return DObject.BOOLEAN;
    }
}
