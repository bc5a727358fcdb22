/*
 * Menu item labelled with a capability's name that prompts for a password and sets it for that
 * capability.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

/**
 * Menu item to set password for a capability profile
 */
public class SetCapabilityPasswordMenuItem extends DMenuItem
{
	/** The capability whose password is set */
	private int capabilityId;
	
	private AbstractFrame owner;

    public SetCapabilityPasswordMenuItem(int anId, AbstractFrame theOwner)
    {
        // The label is the localized prefix with the capability name appended directly.
        super(Toolbox.getString("MENU_SET_CAPABILITY_PSWD")
        		+ Capabilities.capabilityNameFor(anId));
        capabilityId = anId;
        owner = theOwner;
    }

    @Override
    void performAction()
    {
    	String password = PasswordDialog.promptPasswordDefault(owner, 
    			Toolbox.getString("DIALOG_SET_PASSWORD_TITLE"));		
		// A null result from the dialog means it was cancelled, and the existing password is left
		// as it was.
		if (password != null)
			Capabilities.setPasswordForLevel(capabilityId, password);
    }

}
