package com.briririx.savvy.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * Reads and writes int values as hexadecimal, shown in upper case, for example 255 as "FF". Bad
 * input becomes a ParseException, so the field refuses it.
 */
class HexFormatter extends DefaultFormatter {

    @Override
    public Object stringToValue(String s) throws ParseException {
        try {
            return Integer.valueOf(s, 16);
        }
        catch (NumberFormatException e) {
            throw new ParseException(s, 0);
        }
    }

    @Override
    public String valueToString(Object value) {
        return Integer.toHexString(((Integer)value).intValue()).toUpperCase();
    }

}
