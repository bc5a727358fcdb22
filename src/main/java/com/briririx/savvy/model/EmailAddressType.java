package com.briririx.savvy.model;

/**
 * Text parameter holding an e-mail address.
 */
public class EmailAddressType extends AsciiStringType {

    EmailAddressType() {
        super("TYPE_EMAIL_ADDRESS");
    }
}
