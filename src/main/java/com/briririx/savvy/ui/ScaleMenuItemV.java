package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Directory;

/**
 *	Menu item to lock the device directory.
 **/

public class ScaleMenuItemV extends DMenuItem
{
	/**
	*	Constructs the menu item.  
	**/
	
	public ScaleMenuItemV( boolean enabled)
	{
		super( Toolbox.getString( "MENU_DIR_LOCK"));
		setEnabled( enabled);
	}

	/**
	*
	*	Performs the action.
	*
	**/
	
	@Override
	void performAction()
	{
		// Locks every device in the directory, not just the selected one.
		Directory.refreshAll();
	}
}
