/*
 * Shows the listing that ParameterEditorDialog2.listingFor builds for the parameter, in an
 * InfoWindow titled with the parameter's full name; an IOException while building it propagates.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

public class ShowProgramListingAltMenuItem extends DMenuItem
{
    private Parameter parameter;

    public ShowProgramListingAltMenuItem( Parameter parameter, boolean enabled )
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));

	this.parameter = parameter;
	setEnabled(enabled);
    }

    @Override
    void performAction() throws IOException
    {
	InfoWindow.show(parameter.getFullName(),
                                      ParameterEditorDialog2.listingFor(parameter));
    }
}
