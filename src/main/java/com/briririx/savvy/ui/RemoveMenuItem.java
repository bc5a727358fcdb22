package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

// This is a popup menu item which displays information about a selected Parameter.

public class RemoveMenuItem extends DMenuItem
{
    private Parameter parameter;
   
    public RemoveMenuItem(Parameter parameter)
    {
        super(Toolbox.getString("MENU_PARM_INFO"));
	this.parameter = parameter;
    }

    @Override
    void performAction()
    {
        // The info is shown as HTML, titled by the parameter's toString, with no icon.
        InfoWindow.show(parameter.toString(), parameter.getInfoHtml(), null, "text/html");
    }
}
