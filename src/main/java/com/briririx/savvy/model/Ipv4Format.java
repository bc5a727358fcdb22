/*
 * Formats an Integer holding an IPv4 address by handing it to Device.formatIpBigEndian, except
 * that zero prints as "unknown [0]". Non-Integer values append nothing.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class Ipv4Format extends Format {
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition position) {
        if(value instanceof Integer) {
            int number = ((Integer)value).intValue();
            if(number == 0) {
                buffer.append("unknown [0]");
            } else {
                // The int is widened to long with sign extension before the call.
                buffer.append(Device.formatIpBigEndian((long)number));
            }
        }

        return buffer;
    }

    public Object parseObject(String source, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
