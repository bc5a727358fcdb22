/*
 * Turns an Integer radio error code into text. Codes below 4096 name a single error, and codes
 * with bit 4096 set are read as a set of flags, each adding its own label followed by a space.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class RadioErrorFormat extends Format {
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition position) {
        if(value instanceof Integer) {
            int code = ((Integer)value).intValue();
            // This branch also catches negative codes, which fall to the default "unknown" label.
            if(code < 4096) {
                switch(code) {
                    case 1:
                        buffer.append("timeout");
                        break;
                    case 2:
                        buffer.append("unexpected data");
                        break;
                    case 3:
                        buffer.append("UART error");
                        break;
                    case 4:
                        buffer.append("unexpected state in comms handler");
                        break;
                    case 5:
                        buffer.append("unexpected state in DMA handler");
                        break;
                    case 6:
                        buffer.append("bad magic number");
                        break;
                    case 7:
                        buffer.append("bad data length");
                        break;
                    case 8:
                        buffer.append("bad data type");
                        break;
                    default:
                        buffer.append("unknown " + code);
                }
            } else if((code & 4123) == 4096) {
                // UART status flags
                if((code & 4) != 0) {
                    // Reached only when bit 4096 is set and the bits worth 1, 2, 8 and 16 are
                    // clear, as the 4123 mask requires. For example, 4132 (4096 + 32 + 4) gives
                    // "break received overrun error " with a trailing space. A flag code with none
                    // of 4, 32, 64 or 128 set appends nothing.
                    buffer.append("break received ");
                }

                if((code & 32) != 0) {
                    buffer.append("overrun error ");
                }

                if((code & 64) != 0) {
                    buffer.append("framing error ");
                }

                if((code & 128) != 0) {
                    buffer.append("parity error ");
                }
            } else {
                // Covers codes of 4096 or more that set any of the bits excluded by the mask.
                buffer.append("unknown " + code);
            }
        }

        return buffer;
    }

    public Object parseObject(String source, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
