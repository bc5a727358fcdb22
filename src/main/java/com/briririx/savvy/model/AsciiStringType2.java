/*
 * Keeps the block read and write packets of its parent and changes only text conversion: values
 * print as XML-escaped US-ASCII text, and imported text is encoded as US-ASCII bytes rather than
 * parsed as hex.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * A byte array that is printed and parsed as US-ASCII text.
 */
public class AsciiStringType2 extends ByteArrayType {
    public AsciiStringType2() {
        super("XFER_ASCII_STRING");
    }

    @Override
    public void printValue(PrintWriter w, byte[] data, Parameter p) throws UnsupportedEncodingException {
        XmlUtil.printEscaped(w, new String(data, "US-ASCII"));
    }
    
    @Override
    protected byte[] encodeText(String text) throws UnsupportedEncodingException {
        return text.getBytes("US-ASCII");
    }
}
