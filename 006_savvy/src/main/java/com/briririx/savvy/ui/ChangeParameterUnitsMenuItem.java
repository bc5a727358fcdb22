/*
 * Menu item that passes a parameter to its device's controller so the units can be changed. It is
 * enabled only when the device allows its user data to be set.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * Open a dialog to change parameter units.
 */
public class ChangeParameterUnitsMenuItem extends DMenuItem
{
	private Parameter parameter;

    public ChangeParameterUnitsMenuItem(Parameter theParameter,
									boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_PARM_CHANGE_UNITS"));
		parameter = theParameter;
        setEnabled(devCanSetUserData);
    }

	@Override
	 void performAction() {
	 	// The controller is reached through the parameter's own device, so the parameter must be
	 	// attached to a device that has a controller.
	 	parameter.device.controller.changeUnits(parameter);
	 }

}
