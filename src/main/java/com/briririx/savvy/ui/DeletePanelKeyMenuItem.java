package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

/**
 * Open a dialog for the user to enter a Panel Key to be removed from memory.
 */
public class DeletePanelKeyMenuItem extends DMenuItem
{
	/** The owner */
	private AbstractFrame owner;
	
	/**
     * Create a DeletePanelKeyMenuItem context.
     */
    public DeletePanelKeyMenuItem(AbstractFrame theOwner)
    {
        super(Toolbox.getString("MENU_DEL_PANEL_KEY"));
        owner = theOwner;
    }

    @Override
    void performAction()
    {
        String pw = PasswordDialog.promptPasswordTitled(owner, 
        					Toolbox.getString("DIALOG_DEL_PANEL_KEY_TITLE"));
        // Returns quietly on cancel, on an empty entry, or when the key was removed; only a failed
        // removal shows a message.
        if ((pw == null) || (pw.length() == 0)
               || PanelData.removePanelKey(pw))
        	return;
        Toolbox.showMessage(Toolbox.getString("INFO_DEL_PANEL_KEY_FAIL"));
    }
}
