/*
 * Factory menu item, enabled only when the caller passes available as true, that warns about
 * interrupted flashing and then flashes the bundled boot firmware into the model.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import javax.swing.JOptionPane;

public class LoadBootFirmwareMenuItem extends DMenuItem {
	
	private final Firmware model;
	
    public LoadBootFirmwareMenuItem(Firmware device, boolean available) {
        super("Load Boot Firmware");
        setIcon(Toolbox.getIcon("factory.gif"));
        model = device;
        setEnabled(available);
    }

    @Override
	void performAction() {
    	String[] buttons = new String[] {
    			Toolbox.getString("BUTTON_PROCEED"), Toolbox.getString("BUTTON_CANCEL"), };
    	int choice = JOptionPane.showOptionDialog(
        		null,
                "If power or comms fails, the device will have to be ERASE'd",
                Toolbox.getString("WARNING"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon("wrenchWarn.jpg"),
                buttons,
                buttons[1]);
        // Index 0 is Proceed. Cancel, the default button, gives 1 and closing the dialog gives
        // CLOSED_OPTION (-1), so both skip flashing.
        if (choice == 0)
        	model.flashBundledFirmware();

    }
    
}
