/*
 * Formats an Integer as uppercase hex of all 32 bits with no padding, so negative values show
 * their two's-complement digits: -1 gives FFFFFFFF. Non-Integer values append nothing.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class HexFormat extends Format {
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition position) {
        if(value instanceof Integer) {
            int number = ((Integer)value).intValue();
            buffer.append(Integer.toHexString(number).toUpperCase());
        }

        return buffer;
    }

    public Object parseObject(String source, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
