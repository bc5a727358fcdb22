package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * A subclass of DMenuItem that will query vouchers linked to the specified e-mail
 * address; and display the results.
 */

public class QueryVouchersByEmailMenuItem extends DMenuItem {

    public QueryVouchersByEmailMenuItem() {
        super( "Query Vouchers by E-mail Address..." );
        setIcon( Toolbox.getIcon("ecomm.gif") );
    }

    @Override
    void performAction() throws IOException {
        // Returns null when the dialog is cancelled; the address is sent as typed, with no format
        // check.
        String email = (String)JOptionPane.showInputDialog( null, "E-mail Address",
            "Query Vouchers by E-mail Address", JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"),
            null, null
        );
        // Null means the dialog was cancelled, so no query is made.
        if ( email != null ) {
            String results = ECommerce.queryByEmail(email);
            InfoWindow.show( "Query Vouchers by E-mail Address", results );
        }
    }

}
