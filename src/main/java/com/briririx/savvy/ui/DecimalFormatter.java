/*
 * Converts a formatted field's text to and from Integer in base 10.
 */
package com.briririx.savvy.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

class DecimalFormatter extends DefaultFormatter {

    @Override
    public Object stringToValue(String s) throws ParseException {
        try {
            return Integer.valueOf(s, 10);
        }
        catch (NumberFormatException e) {
            // Turning a bad number into ParseException makes the formatted field refuse the edit;
            // for example "12a" is rejected.
            throw new ParseException(s, 0);
        }
    }

    @Override
    public String valueToString(Object value) {
        return Integer.toString(((Integer)value).intValue());
    }

}
