/*
 * Fetches the credit card log as a list and shows it in an info window, one entry per line.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A subclass of DMenuItem that will display the credit card log.
 */

public class ShowCreditCardLogMenuItem extends DMenuItem {

    public ShowCreditCardLogMenuItem() {
        super( "Show Credit Card Log" );
        setIcon( Toolbox.getIcon("ecomm.gif") );
    }

    @Override
    void performAction() throws IOException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Entries are appended through their string form, each followed by a newline, so a null
        // entry shows as the text null and an empty log shows an empty window; cryptographic and
        // I/O exceptions from the fetch propagate out.
        ArrayList<?> history = ECommerce.fetchLog();
        StringBuffer string = new StringBuffer();
        for (Object anHistory : history) {
            string.append(anHistory);
            string.append("\n");
        }
        InfoWindow.show("Credit Card Log", string.toString());
    }

}
