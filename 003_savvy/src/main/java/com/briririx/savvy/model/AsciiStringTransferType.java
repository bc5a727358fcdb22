/*
 * Handles a byte-array transfer whose bytes are US-ASCII text, turning strings into bytes for
 * sending and bytes back into XML-escaped text for output.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class AsciiStringTransferType extends ByteArrayTransfer {
    public AsciiStringTransferType() {
        super( "XFER_ASCII_STRING" );
    }

    @Override
    public void printValue( PrintWriter p, byte[] buf, Parameter p2 )
            throws UnsupportedEncodingException {
        // The bytes are decoded as US-ASCII text and printed as they are; the parameter p2 is not
        // used here.
        XmlUtil.printEscaped( p, new String( buf, "US-ASCII" ) );
    }


    @Override
    protected byte[] encodeString( String str ) throws UnsupportedEncodingException {
        return str.getBytes( "US-ASCII" );
    }
}
