package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

/**
 * Open a dialog for the user to enter a Panel Key to be kept in memory, which unlocks the panels
 * of devices that declare it.
 */
public class AddPanelKeyMenuItem extends DMenuItem
{
	/** The owner */
	private AbstractFrame owner;

	public AddPanelKeyMenuItem(AbstractFrame theOwner)
	{
		super(Toolbox.getString("MENU_ADD_PANEL_KEY"));
		owner = theOwner;
	}

	@Override
	void performAction()
	{
		String pw = PasswordDialog.promptPasswordTitled(owner,
							Toolbox.getString("DIALOG_ADD_PANEL_KEY_TITLE"));
		// Returns quietly on cancel or an empty entry; a key that is already known is kept as is.
		if ((pw == null) || (pw.length() == 0))
			return;
		PanelData.addPanelKey(pw);
	}
}
