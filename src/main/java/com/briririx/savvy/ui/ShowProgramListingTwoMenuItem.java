package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * A subclass of DMenuItem that will retrieve and display the text-based program listing
 * for the specified parameter.
 */

public class ShowProgramListingTwoMenuItem extends DMenuItem {

    private Parameter parameter;

    public ShowProgramListingTwoMenuItem(Parameter p, boolean enable) {
        super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
        this.parameter = p;
        // The caller decides whether a listing exists; this item does no check of its own.
        setEnabled(enable);
    }

    @Override
    void performAction() {
        String title = parameter.getName();
        // The CAN master dialog builds the listing for this parameter.
        String listing = CanMasterDialog.describe(parameter);
        InfoWindow.show( title, listing );
    }

}
