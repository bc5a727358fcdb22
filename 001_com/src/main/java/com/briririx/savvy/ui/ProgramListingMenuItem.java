/*
 * Menu entry that shows a Parameter's listing from TrailingListingFormatter through
 * ResultsDialog.showText, titled by getTitle; it overrides perform, not performAction, and the
 * caller sets whether it is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Menu item to display a Parameter's program listing.
 */
public class ProgramListingMenuItem extends DMenuItem
{

    private Parameter parameter;
    
    public ProgramListingMenuItem(Parameter parameter, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	setEnabled(enabled);
    }
    

    @Override
    void perform() throws IOException, InterruptedException
    {
	ResultsDialog.showText(parameter.getTitle(),
			TrailingListingFormatter.getListing(parameter));
    }
    

}
