/*
 * Menu item labelled with the CLEAR_PRESET_ON_INIT string that, when its action runs, calls
 * clearPresetOnInit on the Parameter it was built with.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

public class ClearPresetOnInitMenuItem extends DMenuItem {
    private Parameter parameter;
    
    public ClearPresetOnInitMenuItem(Parameter p) {
        super(Toolbox.getString("CLEAR_PRESET_ON_INIT"));
        parameter = p;
    }
    
    @Override
    void performAction() {
        parameter.clearPresetOnInit();
    }
}
