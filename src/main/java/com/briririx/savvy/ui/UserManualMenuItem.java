package com.briririx.savvy.ui;

import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JOptionPane;

/**
 * Menu item to show the user manual.
 */
public class UserManualMenuItem extends DMenuItem
{
    
    public UserManualMenuItem()
    {
	super(Toolbox.getString("MENU_SHOW_MANUAL"));
    }

    void performAction() throws IOException, URISyntaxException
    {
	ManualGenerator.openManual();
    }

    /** Asks whether to rebuild the user manual, then rebuilds and shows it. */
    @Override
    void performAltAction() throws IOException, URISyntaxException
    {
	int ok = JOptionPane.showConfirmDialog(null,
					       "Rebuild user manual?",
					       "Confirm",
					       JOptionPane.OK_CANCEL_OPTION,
					       JOptionPane.WARNING_MESSAGE,
					       Toolbox.getIcon("wrenchQuery.jpg"));
	// OK_OPTION and YES_OPTION share the same value, so only OK goes on.
	if (ok != JOptionPane.YES_OPTION)
	    { return; }
	
	// Rebuilds first so the manual shown next is the rebuilt one.
	ManualGenerator.initialize();
	ManualGenerator.openManual();

    }

}
