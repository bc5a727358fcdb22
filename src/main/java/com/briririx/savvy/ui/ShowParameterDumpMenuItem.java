package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * Menu item which generates a multiline report of parameter contents
 */
public class ShowParameterDumpMenuItem extends DMenuItem {
    private Parameter parameter;

    /**
     * Create a menu item, associating it with a specific parameter.
     */
    public ShowParameterDumpMenuItem(Parameter parameter, boolean enabled) {
        super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
        this.parameter = parameter;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        // Shares the listing menu label with the other listing items but shows the editor dialog's
        // description of the parameter.
        InfoWindow.show(parameter.getName(), ParameterEditorDialog.describe(parameter));
    }

}
