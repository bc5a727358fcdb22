/*
 * Menu entry that shows a Parameter's table, built by ProgramTableFormatter, in an InfoWindow
 * named after the parameter; it uses the program-listing menu label, and the caller sets its
 * enabled state.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Menu item to display a Parameter's program table.
 */
public class ProgramTableMenuItem extends DMenuItem
{

    private Parameter parameter;

    public ProgramTableMenuItem(Parameter parameter, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	setEnabled(enabled);
    }


    @Override
    void performAction() throws IOException, InterruptedException
    {
	InfoWindow.show(parameter.getName(),
			ProgramTableFormatter.getListing(parameter));
    }
    

}
