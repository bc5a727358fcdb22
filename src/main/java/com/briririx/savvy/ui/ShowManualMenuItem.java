/*
 * The normal action opens the user manual. The alternate action asks for confirmation and, only
 * after OK, runs ManualGenerator.initialize before opening the manual.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JOptionPane;

public class ShowManualMenuItem extends DMenuItem
{
    public ShowManualMenuItem()
    {
	super( Toolbox.getString("MENU_SHOW_MANUAL") );
    }

    @Override
    void performAction()
        throws IOException, URISyntaxException
    {
        ManualGenerator.openManual();
    }

    @Override
    void performAltAction()
        throws IOException, URISyntaxException
    {
        // Choosing Cancel or closing the dialog returns without rebuilding or opening anything.
        int answer = JOptionPane.showConfirmDialog(null,
                "Rebuild user manual?",
                "Confirm",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"));
        if (answer == JOptionPane.OK_OPTION) {
            ManualGenerator.initialize();
            ManualGenerator.openManual();
        }
    }
}
