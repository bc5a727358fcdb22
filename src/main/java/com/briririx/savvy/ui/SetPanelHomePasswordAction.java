package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import java.awt.Component;
import java.awt.Toolkit;

/**
*	Menu item to set the operator panel Home password.
*/


public class SetPanelHomePasswordAction extends DMenuItem
{
	private Component parent;

	public SetPanelHomePasswordAction( Component parent)
	{
		super( Toolbox.getString( "TITLE_SET_PANEL_HOME_PASSWORD"), parent);
		this.parent = parent;
	}

	@Override
	void performAction()
	{
		// The stored value is encoded. When no preference exists, the built-in default is decoded
		// instead.
		String panelHomePassword = Capabilities.decodePassword( Toolbox.prefs.get( "password-panel-home", "3wp8vdwn4zpgro"));

		//  It's not a new password, make sure user knows
		//  existing password. If it's a new password, the
		//  empty string always passes this test
		
		String existing = "";
		// The prompt appears only when the current password is non-empty.
		if ( ! panelHomePassword.equals( existing))
		{
			existing = PasswordDialog.promptPasswordTitled( parent, Toolbox.getString( "TITLE_ENTER_EXISTING_PASSWORD"));
		}
		// null means the user cancelled the prompt, and nothing changes.
		if ( existing != null)
		{
			if ( existing.equals( panelHomePassword))
			{
				//  Existing passwords match, let user specify a
				//  new password. If new password is accepted by
				//  the user, store it encoded in the preferences
	
				String newPassword = PasswordDialog.promptNewPassword( parent, Toolbox.getString( "TITLE_SET_PANEL_HOME_PASSWORD"), null);
				if ( newPassword != null)
				{
					// Stored encoded, and only after the new password is accepted. Cancelling
					// leaves the old one.
					Toolbox.prefs.put( "password-panel-home", Capabilities.encodePassword( newPassword));
				}
			}
			else
			{
				//  Entered password does not match.
				
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
	
	@Override
	void performAltAction()
	{
		// Shows the stored encoded form in upper case, not the decoded password.
		Toolbox.showMessage( "Encoded operator panel Home password:", Toolbox.prefs.get( "password-panel-home", "3wp8vdwn4zpgro").toUpperCase());
	}
	
}
