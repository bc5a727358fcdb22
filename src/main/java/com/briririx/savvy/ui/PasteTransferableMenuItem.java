package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class PasteTransferableMenuItem extends DMenuItem {

    private UserData userData;
    private UserGraphicPoint target;
    private Transferable transferable;
    
    /**
     * Paste a copied Parameter into user data
     * @param transferable
     * @param userData
     * @param target
     */
    public PasteTransferableMenuItem(Transferable transferable, UserData userData, UserGraphicPoint target) {
        super(Toolbox.getString("MENU_PASTE_PARM"));
        // Data is read when the action runs, not when the item is built, so it reflects the
        // transferable at that moment.
        this.transferable = transferable;                            // the Parameter is fetched from it at action time
        this.userData = userData;
        this.target = target;
    }

    /* Bind the pasted parameter if it belongs to the same device, else beep
     */
    @Override
	void performAction() throws UnsupportedFlavorException, IOException {
        // Throws UnsupportedFlavorException if the transferable offers no parameter flavor.
        Parameter parameter = (Parameter) transferable.getTransferData(Parameter.parameterFlavor);
        // Binding is allowed only to a parameter of the same device as the user data; anything
        // else beeps.
        if (parameter != null && parameter.device.equals(userData.getDevice())) {
            userData.setPlacement(parameter, target, UserData.DEFAULT_ORIENTATION);
            // Commit follows the bind so the new link is saved.
            userData.commit();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

}
