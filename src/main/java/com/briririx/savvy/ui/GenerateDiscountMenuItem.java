package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Asks the vendor server to generate a discount for a customer and shows the result.
 */
public class GenerateDiscountMenuItem extends DMenuItem {

    public GenerateDiscountMenuItem() {
        super(Toolbox.getString("MENU_GENERATE_DISCOUNT"));
    }

    @Override
    void performAction() throws IOException {
        // Null means the dialog was cancelled, so nothing is generated.
        String customer = (String) JOptionPane.showInputDialog(null, "Customer Code", getText(),
            JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
        if (customer != null)
            InfoWindow.show(getText(), ECommerce.generate("discount", customer));
    }
}
