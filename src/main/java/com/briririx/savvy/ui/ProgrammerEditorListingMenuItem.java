/*
 * Menu entry that shows the program listing GeneralProgrammerEditor builds for a Parameter in an
 * InfoWindow titled by the parameter's name; the caller sets whether it is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Menu item to display a Parameter's program listing from the general programmer editor.
 */
public class ProgrammerEditorListingMenuItem extends DMenuItem
{

    private Parameter parameter;
    
    public ProgrammerEditorListingMenuItem(Parameter parameter, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	setEnabled(enabled);
    }


    @Override
    void performAction() throws IOException, InterruptedException
    {
    	// Checked exceptions are left to the caller of performAction.
    	InfoWindow.show(parameter.getName(),
		    GeneralProgrammerEditor.getProgramListing(parameter));
    }
    

}
