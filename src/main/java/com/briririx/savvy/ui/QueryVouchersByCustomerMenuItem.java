/*
 * Asks for a customer code and shows the vouchers linked to it, as returned by the ECommerce
 * query, in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * A subclass of DMenuItem that will query vouchers linked to the specified customer code;
 * and display the results.
 */

public class QueryVouchersByCustomerMenuItem extends DMenuItem {

    public QueryVouchersByCustomerMenuItem() {
        super( "Query Vouchers by Customer..." );
        setIcon( Toolbox.getIcon("ecomm.gif") );
    }

    @Override
    void performAction() throws IOException {
        String customerCode = (String)JOptionPane.showInputDialog( null, "Customer Code",
            "Query Vouchers by Customer", JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"),
            null, null
        );
        // Null means the dialog was cancelled or closed; any other text, even empty, goes to the
        // query, and an IOException from it propagates out.
        if ( customerCode != null ) {
            String results = ECommerce.queryByCustomer(customerCode);
            InfoWindow.show( "Query Vouchers by Customer", results );
        }
    }

}
