/*
 * Menu entry that shows a Parameter's listing from SimpleListingFormatter in an InfoWindow titled
 * by its name; the caller decides whether it is enabled, and checked exceptions pass to the
 * caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Menu item to display a Parameter's simple program listing.
 */
public class SimpleListingMenuItem extends DMenuItem
{

    private Parameter parameter;

    public SimpleListingMenuItem(Parameter parameter, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	setEnabled(enabled);
    }


    @Override
    void performAction() throws IOException, InterruptedException
    {
	InfoWindow.show(parameter.getName(),
			SimpleListingFormatter.getListing(parameter));
    }
    

}
