/*
 * Debug menu item that prompts for a parameter id and a value, then writes the value to the target
 * device through setValue.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AbstractDevice;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Opens up a dialog that allows the user to set the value of a specific parameter.
 * Debug only.
 */
public class ForceParameterMenuItem extends DMenuItem {
    private AbstractDevice target;

    public ForceParameterMenuItem(AbstractDevice device) {
        super("Force Parameter Value");
        setIcon(Toolbox.getIcon("debug.gif"));
        target = device;
    }

    @Override
    void performAction() {
        JTextField pID = new JTextField();
        JTextField pValue = new JTextField();
        Object[] fields = new Object[2];
        fields[0] = pID;
        fields[1] = pValue;
        // The two fields carry no labels: the first is read as the id and the second as the value.
        // Only OK applies; cancelling or closing the dialog does nothing.
        if (JOptionPane.showOptionDialog(null, fields, "Force Parameter", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null) == JOptionPane.OK_OPTION) {
            // Blank or non-numeric text makes parseInt or parseDouble throw NumberFormatException,
            // so no value is set.
            target.setValue(Integer.parseInt(pID.getText()), Double.parseDouble(pValue.getText()));
        }
    }
}
