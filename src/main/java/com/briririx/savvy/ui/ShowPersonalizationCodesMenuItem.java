/*
 * Menu item with its own icon and fixed label that shows the panel created by
 * Capabilities.createVendorInfoPanel in a message dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

/**
 * Displays the personalization codes.
 */
public class ShowPersonalizationCodesMenuItem extends DMenuItem {
    public ShowPersonalizationCodesMenuItem() {
        super("Show Personalization Codes");
        setIcon(Toolbox.getIcon("ecomm.gif"));
    }
    
    @Override
    void performAction() {
        Toolbox.showMessage(Capabilities.createVendorInfoPanel());
    }

}
