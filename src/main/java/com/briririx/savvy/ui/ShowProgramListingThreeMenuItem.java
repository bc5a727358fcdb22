package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * A subclass of DMenuItem that will retrieve and display the text-based program listing
 * for the specified parameter.
 */

public class ShowProgramListingThreeMenuItem extends DMenuItem {

    private Parameter parameter;

    public ShowProgramListingThreeMenuItem(Parameter p, boolean enable) {
        super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
        this.parameter = p;
        // The caller decides whether a listing exists; this item does no check of its own.
        setEnabled(enable);
    }

    @Override
    void performAction() {
        String title = parameter.getName();
        // The logic editor dialog builds the listing for this parameter.
        String listing = LogicEditorDialog.truthTableText(parameter);
        InfoWindow.show( title, listing );
    }

}
