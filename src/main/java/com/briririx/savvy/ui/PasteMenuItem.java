package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

/**
 * Paste item whose label and enabled state are decided at construction from the system clipboard
 * contents.
 */
public class PasteMenuItem extends DMenuItem {
	
    private OperatorPanel action;
    private int x;
    private int y;
    private int z; 
	private Parameter copiedParameter = null;
	private Device copiedDevice = null;
    
    public PasteMenuItem(OperatorPanel action, int x, int y, int z) {
        super(Toolbox.getString("MENU_PASTE"));
        // Starts disabled so an empty clipboard, unsupported contents or any read failure leaves
        // it unusable.
        setEnabled(false);
        this.action = action;
        this.x = x;
        this.y = y;
        this.z = z;
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(null);
            // Parameter is checked before Device, so contents offering both flavors paste as a
            // parameter.
            if (contents.isDataFlavorSupported(Parameter.parameterFlavor)) {         
                copiedParameter = (Parameter) contents.getTransferData(Parameter.parameterFlavor);
                setText(Toolbox.getString("MENU_PASTE_PARM"));
                setEnabled(true);
            } else if (contents.isDataFlavorSupported(Device.deviceFlavor)) {         
                copiedDevice = (Device) contents.getTransferData(Device.deviceFlavor);
                setText(Toolbox.getString("MENU_PASTE_DEV"));
                setEnabled(true);
            }
        } catch (Exception e) {
            // leave menu item disabled
        }

    }

    /** Paste the copied parameter or device at the stored position
     */
    @Override
	void performAction() {
        // At most one of the two copied fields is set; the parameter is the one tried first.
        if (copiedParameter != null)
            action.openParameterDialog(copiedParameter, x, y, z);
        else if (copiedDevice != null)
            action.openDeviceDialog(copiedDevice, x, y, z);
    }
}
