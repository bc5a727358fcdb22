/*
 * Button that acts on its command string when clicked. actionPerformed calls run, which here opens
 * the string through Toolbox.browseUrl and can be overridden. Any exception from run is shown in
 * an error dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;

public class CommandButton extends JButton implements ActionListener
{
    String command;

    public CommandButton(String text, String command)
    {
        super(text);

        this.command = command;

        addActionListener(this);
    }

    public CommandButton(String command)
    {
        // The label and the command are the same string.
        this(command, command);
    }

    void run() throws IOException
    {
        Toolbox.browseUrl(command);
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try {
            run();
        } catch (Exception e) {
            Toolbox.showErrorDialog(e);
        }
    }
}
