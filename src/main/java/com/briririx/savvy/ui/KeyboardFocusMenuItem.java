/*
 * Debug menu entry that reports the WindowManager's front frame and its current focus owner in an
 * InfoWindow, or its most recent focus owner when nothing holds focus.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

/**
 * Menu item that displays the keyboard focus of the front frame.
 */
public class KeyboardFocusMenuItem extends DMenuItem
{

    public KeyboardFocusMenuItem()
    {
	super("Show Keyboard Focus");
	setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction()
    {
	StringBuffer buf = new StringBuffer();

	// Where's the keyboard focus?
	AbstractFrame frontFrame = WindowManager.get().getFrontFrame();
        buf.append("Front Frame is " + frontFrame + "\n");
        Component focused = frontFrame.getFocusOwner();
        // getFocusOwner returns null when the frame is not the focused window, so the most recent
        // focus owner is reported instead.
        if (focused != null)
            { buf.append("Current focus is ").append(focused).append("\n"); }
        else
	{
	    Component recent = frontFrame.getMostRecentFocusOwner();
	    buf.append("No current focus found, most recent focus was " + recent + "\n");
	}

	InfoWindow.show("Keyboard Focus", buf.toString());
    }

}
