package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * Display a program listing for a parameter.
 */
public class ShowParameterListingMenuItem extends DMenuItem {
    private Parameter parameter;

	/**
	 * Create an object representing a menu item to show
	 * a program listing for the specified parameter.
	 * @param parameter The parameter to list
	 * @param enabled Whether menu item is to be enabled
	 */
	public ShowParameterListingMenuItem(Parameter parameter, boolean enabled) {
		super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
		this.parameter = parameter;
        setEnabled(enabled);
	}
	
    
    @Override
    void performAction() {
            // Shows the general programmer listing for the parameter, titled with the parameter
            // name.
            InfoWindow.show(parameter.getName(), GeneralProgrammerEditor.getProgramListing(parameter));
	}

    
}
