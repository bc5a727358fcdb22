package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Display a program listing for a range of values within a parameter.
 */
public class ShowParameterRangeListingMenuItem extends DMenuItem {
    private Parameter parameter;
    private int start;
    private int end;

	/**
	 * Create an object representing a menu item to show
	 * a program listing for the specified program.
	 * @param start First command number to list
     * @param end Last command number to list
	 * @param enabled Whether menu item is to be enabled
	 */
	public ShowParameterRangeListingMenuItem(Parameter parameter, int start, int end, boolean enabled) {
		super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
		this.parameter = parameter;
        this.start = start;
        this.end = end;
        setEnabled(enabled);
	}
	
    
    @Override
    void performAction() throws IOException {
            // Lists commands from start to end as given; no ordering or bounds are checked here.
            InfoWindow.show(parameter.getName(), MooreMachineDialog.describeMachine(parameter, start, end));
	}

    
}
