package com.briririx.savvy.model;

import java.text.ParseException;

/**
 * Integer value shown and entered in hexadecimal, e.g. 255 as "0xFF".
 */
public class HexadecimalType extends AnalogType {

    HexadecimalType() {
        super("TYPE_HEXADECIMAL");
    }

    HexadecimalType(String s) {
        super(s);
    }

    /** Hex digits of the value, without prefix. */
    protected String toHex(Parameter param, long value) {
        return Long.toHexString(value).toUpperCase();
    }

    public String format2(Parameter param, double value, boolean withUnit, boolean withLabels) {
        if (Double.isNaN(value))
            return "";
        return "0x" + toHex(param, (long) value);
    }

    public double parse2(Parameter parameter, String value) throws ParseException {
        String s = value.trim();
        if (s.startsWith("0x") || s.startsWith("0X"))
            s = s.substring(2);
        try {
            return Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            throw new ParseException(value, 0);
        }
    }

    public boolean isSigned() {
        return false;
    }
}
