/*
 * Formats an Integer as a serial number by passing the whole 32-bit value to Device.formatSerial,
 * unlike PtpPriorityFormat, which passes only the low 24 bits. Non-Integer values append nothing.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class SerialNumberFormat extends Format {
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition position) {
        if(value instanceof Integer) {
            int number = ((Integer)value).intValue();
            buffer.append(Device.formatSerial(number));
        }

        return buffer;
    }

    public Object parseObject(String source, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
