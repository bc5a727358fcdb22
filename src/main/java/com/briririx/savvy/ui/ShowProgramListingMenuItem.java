/*
 * Shows the listing that ParamAccessFilter.listingFor builds for the parameter, titled with the
 * parameter's full name. The enabled flag is set once, at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * shows the program listing of a parameter in a text dialog
 */

public class ShowProgramListingMenuItem extends DMenuItem
{
    private Parameter parameter;

    public ShowProgramListingMenuItem( Parameter parameter, boolean enabled )
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));

	this.parameter = parameter;
	setEnabled(enabled);
    }

    @Override
    void performAction()
    {
	InfoWindow.show(parameter.getFullName(),
                                      ParamAccessFilter.listingFor(parameter));
    }
}
