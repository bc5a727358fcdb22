/*
 * Menu entry that shows a Parameter's listing, built by ParameterListingFormatter, in an
 * InfoWindow titled with the parameter's name; the caller's enabled flag decides whether the entry
 * can be chosen.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * Menu item to display a {@link com.briririx.savvy.model.Parameter}'s program listing.
 */
public class ParameterBuilderListingMenuItem extends DMenuItem
{

    private Parameter parameter;
    
    public ParameterBuilderListingMenuItem(Parameter parameter, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	setEnabled(enabled);
    }
    
    @Override
    void performAction()
    {
        InfoWindow.show(parameter.getName(),
			ParameterListingFormatter.getListing(parameter));
    }
    
}
