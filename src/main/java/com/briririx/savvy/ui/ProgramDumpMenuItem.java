package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Menu item to display a Parameter's program dump listing.
 */
public class ProgramDumpMenuItem extends DMenuItem
{
    private Parameter parameter;

    /** Makes a new program dump menu item.
     * @param parameter Parameter whose program is listed
     * @param enabled Whether the item is enabled
     */
    public ProgramDumpMenuItem(Parameter parameter, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	setEnabled(enabled);
    }

    @Override
    void performAction() throws IOException, InterruptedException
    {
	// Listing from ParameterEditorDialog.describe; errors and interruption go to the caller.
	InfoWindow.show(parameter.getName(), ParameterEditorDialog.describe(parameter));
    }

}
