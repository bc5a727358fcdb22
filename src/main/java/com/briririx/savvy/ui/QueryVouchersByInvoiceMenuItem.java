package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * A subclass of DMenuItem that will query vouchers linked to the specified invoice
 * number; and display the results.
 */

public class QueryVouchersByInvoiceMenuItem extends DMenuItem {

    public QueryVouchersByInvoiceMenuItem() {
        super( "Query Vouchers by Invoice..." );
        setIcon( Toolbox.getIcon("ecomm.gif") );
    }

    @Override
    void performAction() throws IOException {
        // Returns null when the dialog is cancelled; the number is sent as typed, with no numeric
        // check.
        String invoice = (String)JOptionPane.showInputDialog( null, "Invoice Number",
            "Query Vouchers by Invoice", JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"),
            null, null
        );
        // Null means the dialog was cancelled, so no query is made.
        if ( invoice != null ) {
            String results = ECommerce.queryByInvoice(invoice);
            InfoWindow.show( "Query Vouchers by Invoice", results );
        }
    }

}
