/*
 * Formats an Integer that packs a serial number into its low 24 bits and a priority into its top 8
 * bits, with -1 meaning no master. For example, 0xFE000123 prints the formatted serial 0x123
 * followed by " (default priority)".
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class PtpPriorityFormat extends Format {
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition position) {
        if(value instanceof Integer) {
            int number = ((Integer)value).intValue();
            // This check comes first because -1 also has a top byte of 255, which would otherwise
            // print as a serial followed by " (disabled)".
            if(number == -1) {
                buffer.append("No Master (disabled)");
            } else {
                buffer.append(Device.formatSerial(number & 16777215));
                int priority = number >>> 24;
                if(priority == 255) {
                    buffer.append(" (disabled)");
                } else if(priority == 254) {
                    buffer.append(" (default priority)");
                } else {
                    buffer.append(" (priority ");
                    buffer.append(priority);
                    buffer.append(")");
                }
            }
        }

        return buffer;
    }

    public Object parseObject(String source, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
