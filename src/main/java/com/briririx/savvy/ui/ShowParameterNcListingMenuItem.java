package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Display a program listing for a parameter.
 */
public class ShowParameterNcListingMenuItem extends DMenuItem {
    private Parameter parameter;

	/**
	 * Create an object representing a menu item to show
	 * a program listing for the specified parameter.
	 * @param parameter The parameter to list
	 * @param enabled Whether menu item is to be enabled
	 */
	public ShowParameterNcListingMenuItem(Parameter parameter, boolean enabled) {
		super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
		this.parameter = parameter;
        setEnabled(enabled);
	}
	
    
    @Override
    void performAction() throws IOException {
        // Shows the recipe listing, titled with the parameter name.
        InfoWindow.show(parameter.getName(), RecipeEditorDialog.buildRecipeText(parameter));
    }

    
}
