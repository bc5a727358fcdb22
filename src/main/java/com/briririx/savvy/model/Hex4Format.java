/*
 * Formats an Integer as uppercase hex of its low 16 bits with no zero padding, so -1 gives FFFF
 * and 10 gives A. Non-Integer values append nothing.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class Hex4Format extends Format {
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition position) {
        if(value instanceof Integer) {
            int number = ((Integer)value).intValue();
            buffer.append(Integer.toHexString(number & '\uffff').toUpperCase());
        }

        return buffer;
    }

    public Object parseObject(String source, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
