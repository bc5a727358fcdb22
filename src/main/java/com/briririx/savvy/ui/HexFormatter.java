package com.briririx.savvy.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * Reads and writes int values as hexadecimal, shown in upper case, for example 255 as "FF". Bad
 * input becomes a ParseException, so the field refuses it. Given a bit length, it reads and writes
 * Long values zero-padded with a 0x prefix instead.
 */
class HexFormatter extends DefaultFormatter {

    private String format;

    HexFormatter() {
    }

    HexFormatter(int bitLength) {
        // Four bits per digit, at least two digits: 16 bits give "0x%04X", 4 bits "0x%02X".
        format = "0x%0" + Math.max(2, bitLength / 4) + "X";
        setValueClass(Long.class);
    }

    @Override
    public Object stringToValue(String s) throws ParseException {
        try {
            if (format != null)
                // Long.decode understands the 0x prefix; text without it is still base 16.
                return s.startsWith("0x") ? Long.decode(s) : Long.valueOf(s, 16);
            return Integer.valueOf(s, 16);
        }
        catch (NumberFormatException e) {
            throw new ParseException(s, 0);
        }
    }

    @Override
    public String valueToString(Object value) {
        if (format != null)
            return String.format(format, ((Long)value).longValue());
        return Integer.toHexString(((Integer)value).intValue()).toUpperCase();
    }

}
