/*
 * Command button whose run hands its command string to Launcher.launch instead of browseUrl.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Launcher;

import java.io.IOException;

public class ExecuteButton extends CommandButton
{
    public ExecuteButton(String text, String command) {
        super(text, command);
    }

    @Override
    void run() throws IOException
    {
        Launcher.launch(command);
    }

}
