/*
 * Shows the disassembled program of a parameter in an info window titled with the parameter's
 * name.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * context menu item: show the program listing of a parameter<br>
 */

public class ProgramListingMenuItem extends DMenuItem {
	
	private Parameter parameter;

	public ProgramListingMenuItem(Parameter parameter, boolean enabled) {

		super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));

		this.parameter = parameter;
		setEnabled(enabled);
	}

	@Override
	void performAction() throws IOException {
		// An IOException from disassemble propagates out of performAction and no window opens.
		InfoWindow.show(parameter.getName(),
				CalculatorDialog.disassemble(parameter));
	}

}
