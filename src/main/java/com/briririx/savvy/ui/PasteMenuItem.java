/*
 * Builds a Paste menu item for one page, column and row of an operator panel by checking the
 * system clipboard once, at construction. A parameter flavor takes precedence over a device
 * flavor, and the item keeps the matching object and relabels itself to say which kind it holds.
 * Choosing the item hands that object and the stored position to the panel's matching dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

public class PasteMenuItem extends DMenuItem {
	
    private OperatorPanel operatorPanel;
    private int page;
    private int col;
    private int row; 
	private Parameter copiedParameter = null;
	private Device copiedDevice = null;
    
    public PasteMenuItem(OperatorPanel operatorPanel, int page, int col, int row) {
        super(Toolbox.getString("MENU_PASTE"));
        // Starts disabled, so an empty clipboard, an unsupported flavor or any clipboard error
        // leaves it unusable.
        setEnabled(false);
        this.operatorPanel = operatorPanel;
        this.page = page;
        this.col = col;
        this.row = row;
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(null);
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
        // The constructor sets at most one copied field, so only one dialog opens.
        if (copiedParameter != null)
            operatorPanel.openParameterDialog(copiedParameter, page, col, row);
        else if (copiedDevice != null)
            operatorPanel.openDeviceDialog(copiedDevice, page, col, row);
    }
}
