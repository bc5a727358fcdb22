package com.briririx.savvy.ui;

import com.briririx.savvy.ManualGenerator;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Menu item that runs one fixed command in the user manual.
 */
public class CommandMenuItem extends DMenuItem
{
    private String command;

    /** Creates new menu item to execute a particular command in the {@link ManualGenerator}.
     * @param label Menu string for this item
     * @param command Command for this item
     */
    public CommandMenuItem(String label, String command)
    {
	super(label);
	this.command = command;
    }


    @Override
    void performAction() throws IOException, URISyntaxException
    {
	// The command is passed exactly as stored.
	ManualGenerator.openPage(command);
    }
    

}
