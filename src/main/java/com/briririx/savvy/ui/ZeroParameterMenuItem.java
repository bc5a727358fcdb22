/*
 * Debug menu action that asks for two integers, prefilled with 4096 and 5119, and on OK passes
 * them as first and last to the firmware model's zeroParameters.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ZeroParameterMenuItem extends DMenuItem {
    private Firmware model;
 
    public ZeroParameterMenuItem(Firmware model){
        super("Zero Parameter Values");
        this.setIcon(Toolbox.getIcon("debug.gif"));
        this.model = model;
    }

    @Override
    void performAction(){
        JTextField field1 = new JTextField("" + 4096);
        JTextField field2 = new JTextField("" + 5119);
        Object[] fields = {field1, field2};
        // With null options the dialog shows the standard OK and Cancel buttons, and the null
        // parent places it on a default frame.
        int result = JOptionPane.showOptionDialog(null, 
                                                  fields, 
                                                  "Zero Parameter Values", 
                                                  JOptionPane.OK_CANCEL_OPTION, 
                                                  JOptionPane.QUESTION_MESSAGE, 
                                                  Toolbox.getIcon("wrenchQuery.jpg"), 
                                                  null, 
                                                  null);
        // OK returns 0, the same value as YES_OPTION; text that is not a whole number makes
        // parseInt throw NumberFormatException before zeroParameters runs.
        if (result == JOptionPane.YES_OPTION){
            int first = Integer.parseInt(field1.getText());
            int last = Integer.parseInt(field2.getText());
            model.zeroParameters(first, last);
        }
    }
}
