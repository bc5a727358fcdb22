/*
 * Menu item that asks for an LED signal time in seconds, offering 5, and has the firmware model
 * signal its LED for that long.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;

import javax.swing.JOptionPane;

public class LedSignalMenuItem extends DMenuItem {
    
    private Firmware model;
    private Component parent;
    
	public LedSignalMenuItem(Firmware device, Component parentComponent) {
		super(Toolbox.getString("MENU_LED_SIGNAL"));
        model = device;
        parent = parentComponent;
	}

    /** Prompt for duration in seconds. If entered and in range, signal the LED
     */
    @Override
	void performAction() {
        String s = (String) JOptionPane.showInputDialog(
                parent,
                Toolbox.getString("DIALOG_LED_SIGNAL_MSG"), 
                Toolbox.getString("DIALOG_LED_SIGNAL_TITLE"),
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"),
                null,
                "5"
                );

        // Cancel returns null and skips both the signal and the warning.
        if (s != null) {
            try {
                int value = Integer.parseInt(s);
                // A non-number such as "abc" and an out-of-range value such as 0 or 121 both land
                // in the catch below, while 1 and 120 pass; an exception from signalLed also shows
                // this range warning.
                if (value < 1 || value > 120)
                    throw new Exception();
                model.signalLed(value);
            } catch (Exception e) {
                Toolbox.showWarning("range is 1s to 120s");
                runOnEventThread();
            }
            
        } 

    }
    
}
