package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Prompt the user for a parameter # and display the resultant parameter.
 */
public class ChooseParameterIdMenuItem extends DMenuItem {
    private AddressField addressField;
    private Component parent;
    
    /**
     * Creates a menu item which prompts the user for a parameter number
     * @param addressField The AddressField which holds the value to be set
     * @param parent The parent component for the dialog
     */
    public ChooseParameterIdMenuItem(AddressField addressField, Component parent) {
        super(Toolbox.getString("TITLE_CHOOSE_PARM_ID"));
        this.addressField = addressField;
        this.parent = parent;
    }
    
    @Override
    void performAction() {
        // Prompt user for a parameter number
        Object reply = JOptionPane.showInputDialog(
            parent, 
            Toolbox.getString("LABEL_ENTER_PARM_ID"), 
            Toolbox.getString("TITLE_CHOOSE_PARM_ID"), 
            JOptionPane.QUESTION_MESSAGE, 
            Toolbox.getIcon("wrenchQuery.jpg"), 
            null, null);
        if (reply != null) {
            // is it a valid parameter number?
            int parmNo = 0;
            try {
                // Text that does not parse leaves parmNo at 0, which is then looked up like any
                // other number.
                parmNo = Integer.parseInt((String)reply);
            }
            catch (NumberFormatException e) {
                // do nothing
            }
            Parameter newValue = addressField.findParameter(parmNo);
            if (newValue == null) {
                Toolbox.showWarning("Parameter " + parmNo + " not found or invalid");
                // On a bad entry the item runs again, so the user is reprompted until a suitable
                // parameter or a cancel.
                runOnEventThread();
            }
            else if (!addressField.isSuitable(newValue)) {
                Toolbox.showWarning("Parameter " + parmNo + " is not suitable");
                runOnEventThread();
            }
            else {
                // yes, apply it
                addressField.setValue(newValue);
            }
        }
    }

    
}
