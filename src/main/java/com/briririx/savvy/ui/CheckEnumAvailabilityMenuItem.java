/*
 * Debug menu item with a fixed English label that runs verifyAll on its ParameterVerifier; an
 * InterruptedException from that call passes out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ParameterVerifier;

public class CheckEnumAvailabilityMenuItem extends DMenuItem {
    private ParameterVerifier enumeration;
    
    public CheckEnumAvailabilityMenuItem(ParameterVerifier e) {
        super("Check Enumeration Availability");
        enumeration = e;
        setIcon(Toolbox.getIcon("debug.gif"));
    }
    
    @Override
    void performAction() throws InterruptedException {
       enumeration.verifyAll();
    }
}
