/*
 * Fetches the full voucher dump from ECommerce and shows it unchanged in an info window; an
 * IOException from the fetch propagates out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * A subclass of DMenuItem that will display all vouchers.
 */

public class ShowAllVouchersMenuItem extends DMenuItem {

    public ShowAllVouchersMenuItem() {
        super( "Show All Vouchers" );
        setIcon( Toolbox.getIcon("ecomm.gif") );
    }

    @Override
    void performAction() throws IOException {
        String details = ECommerce.fetchDump();
        InfoWindow.show( "Show All Vouchers", details );
    }

}
