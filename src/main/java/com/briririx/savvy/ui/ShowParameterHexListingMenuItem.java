package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.UnsupportedEncodingException;

/**
 * Display a listing of a parameter's content.
 */
public class ShowParameterHexListingMenuItem extends DMenuItem {
    private Parameter parameter;

	/**
	 * Create an object representing a menu item to show
	 * a program listing for the specified parameter.
	 * @param parameter The parameter to list
	 * @param enabled Whether menu item is to be enabled
	 */
	public ShowParameterHexListingMenuItem(Parameter parameter, boolean enabled) {
		super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
		this.parameter = parameter;
        setEnabled(enabled);
	}
	
    
    @Override
    void performAction() throws UnsupportedEncodingException {
            // The parameter name titles the dialog; disassembly may throw an encoding exception,
            // which goes up to the caller of performAction.
            InfoWindow.show(parameter.getName(), FpCalculatorDialog.disassemble(parameter));
	}

    
}
