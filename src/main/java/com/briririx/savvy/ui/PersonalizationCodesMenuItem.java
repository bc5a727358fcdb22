/*
 * Menu entry, marked with the ecomm.gif icon, that shows the value of
 * Capabilities.getPersonalizationCode in a Toolbox message.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

/**
 * Menu item that displays the personalization codes.
 */
public class PersonalizationCodesMenuItem extends DMenuItem
{

    public PersonalizationCodesMenuItem()
    {
	super("Show Personalization Codes");
	setIcon(Toolbox.getIcon("ecomm.gif"));
    }

    @Override
    void performAction()
    {
	Toolbox.showMessage(Capabilities.getPersonalizationCode());
    }

}
