/*
 * Debug menu item that reports the front frame and its keyboard focus owner in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

/**
 * Displays a report describing the current keyboard focus.
 */
public class ShowKeyboardFocusMenuItem extends DMenuItem {
    public ShowKeyboardFocusMenuItem() {
        super("Show Keyboard Focus");
        setIcon(Toolbox.getIcon("debug.gif"));
    }
    
    @Override
    void performAction() {
        StringBuffer report = new StringBuffer();
        AbstractFrame frame = WindowManager.get().getFrontFrame();
        report.append("Front Frame is " + frame + "\n");
        // When no component in the frame currently holds focus, the report names the frame's most
        // recent focus owner instead.
        Component c = frame.getFocusOwner();
        if (c != null) {
            report.append("Current focus is " + c + "\n");
        }
        else {
            report.append("No current focus found, most recent focus was " + frame.getMostRecentFocusOwner() + "\n");
        }
        InfoWindow.show("Keyboard Focus", report.toString());
    }

}
