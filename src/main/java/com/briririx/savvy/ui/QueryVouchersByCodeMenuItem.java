/*
 * Asks for a voucher code and shows the ECommerce query result for it in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * A subclass of DMenuItem that will query vouchers matching the specified voucher code;
 * and display the results.
 */

public class QueryVouchersByCodeMenuItem extends DMenuItem {

    public QueryVouchersByCodeMenuItem() {
        super( "Query Vouchers by Code..." );
        setIcon( Toolbox.getIcon("ecomm.gif") );
    }

    @Override
    void performAction() throws IOException {
        String voucherCode = (String)JOptionPane.showInputDialog( null, "Voucher Code",
            "Query Vouchers by Code", JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"),
            null, null
        );
        // showInputDialog returns null on cancel or close, so nothing is queried; an empty entry
        // is still sent as an empty code.
        if ( voucherCode != null ) {
            String results = ECommerce.queryByCode(voucherCode);
            InfoWindow.show( "Query Vouchers by Code", results );
        }
    }
}
