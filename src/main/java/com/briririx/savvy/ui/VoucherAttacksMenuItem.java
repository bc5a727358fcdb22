/*
 * Fetches the text returned by ECommerce.fetchAttacks and shows it unchanged in an info window; an
 * IOException from the fetch propagates out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * A subclass of DMenuItem that will display all voucher attacks.
 */

public class VoucherAttacksMenuItem extends DMenuItem {

    public VoucherAttacksMenuItem() {
        super( "Show Voucher Attacks" );
        setIcon( Toolbox.getIcon("ecomm.gif") );
    }

    @Override
    void performAction() throws IOException {
        String details = ECommerce.fetchAttacks();
        InfoWindow.show( "Voucher Attacks", details );
    }

}
