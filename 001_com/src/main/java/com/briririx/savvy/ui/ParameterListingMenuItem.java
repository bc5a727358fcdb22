/*
 * Menu entry showing a Parameter's listing, built by ParameterListingBuilder, in an InfoWindow
 * titled by the parameter's name; the caller sets whether it is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Menu item to display a Parameter's program listing.
 */
public class ParameterListingMenuItem extends DMenuItem
{

    private Parameter parameter;

    public ParameterListingMenuItem(Parameter parameter, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	setEnabled(enabled);
    }


    @Override
    void performAction() throws IOException, InterruptedException
    {
	// Checked exceptions are not caught here; performAction declares them for its caller.
	InfoWindow.show(parameter.getName(),
			ParameterListingBuilder.getListing(parameter));
    }
    

}
