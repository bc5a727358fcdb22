/*
 * Decodes an Integer sensor status word into a semicolon-separated description. The low 16 bits
 * hold four 4-bit fields, and the text lists them in the reverse of their bit order: peripheral,
 * that peripheral's state, event, then comms state. Bits above 15 are ignored, and a value that no
 * switch names gives an "unknown" label for that field instead of failing.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class SensorStateFormat extends Format {
    /**
     * The position argument is not used. Text is appended straight to the given buffer, which is
     * returned.
     */
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition position) {
        if(value instanceof Integer) {
            int code = ((Integer)value).intValue();
            // nibbles: comms state, event, peripheral, peripheral state
            int commsState = code & 15;
            // Each mask keeps one nibble and the shift moves it down, so every field lies in 0 to
            // 15 whatever the sign of the code. Masking before the shift on the top nibble keeps
            // sign bits out.
            int event = (code & 240) >> 4;
            int peripheral = (code & 3840) >> 8;
            int peripheralState = (code & '\uf000') >> 12;
            // Worked example: 0x9123 gives peripheral 1, peripheral state 9, event 2 and comms
            // state 3, and prints "KXTJ3; poll; transmit ready; transmit last".
            switch(peripheral) {
                case 0:
                    buffer.append("BME280; ");
                    // BME280 states 7 and 8 have no label and print as unknown, unlike KXTJ3,
                    // which names every state from 0 to 9.
                    switch(peripheralState) {
                        case 0:
                            buffer.append("init; ");
                            break;
                        case 1:
                            buffer.append("read id; ");
                            break;
                        case 2:
                            buffer.append("read cal1; ");
                            break;
                        case 3:
                            buffer.append("read cal2; ");
                            break;
                        case 4:
                            buffer.append("read cal3; ");
                            break;
                        case 5:
                            buffer.append("config hum; ");
                            break;
                        case 6:
                            buffer.append("config meas; ");
                            break;
                        case 9:
                            buffer.append("poll; ");
                            break;
                        default:
                            buffer.append("unknown peripheral state; ");
                    }
                    // The break after the inner switch keeps the BME280 case from falling through
                    // into the KXTJ3 labels.
                    break;
                case 1:
                    buffer.append("KXTJ3; ");
                    switch(peripheralState) {
                        case 0:
                            buffer.append("init; ");
                            break;
                        case 1:
                            buffer.append("init flip; ");
                            break;
                        case 2:
                            buffer.append("check addr; ");
                            break;
                        case 3:
                            buffer.append("check addr flip; ");
                            break;
                        case 4:
                            buffer.append("reset; ");
                            break;
                        case 5:
                            buffer.append("whoami; ");
                            break;
                        case 6:
                            buffer.append("dcst_resp; ");
                            break;
                        case 7:
                            buffer.append("data_ctrl; ");
                            break;
                        case 8:
                            buffer.append("ctrl1; ");
                            break;
                        case 9:
                            buffer.append("poll; ");
                            break;
                        default:
                            buffer.append("unknown peripheral state; ");
                    }
                    break;
                // For an unknown peripheral, the peripheral-state nibble is not printed at all.
                default:
                    buffer.append("unknown peripheral; ");
            }

            // Events 11 to 13 and 15 fall to the unknown label.
            switch(event) {
                case 0:
                    buffer.append("info; ");
                    break;
                case 1:
                    buffer.append("transmit dma; ");
                    break;
                case 2:
                    buffer.append("transmit ready; ");
                    break;
                case 3:
                    buffer.append("transmit complete; ");
                    break;
                case 4:
                    buffer.append("receive dma; ");
                    break;
                case 5:
                    buffer.append("receive ready; ");
                    break;
                case 6:
                    buffer.append("timeout; ");
                    break;
                case 7:
                    buffer.append("bad state machine id; ");
                    break;
                case 8:
                    buffer.append("bad state machine input; ");
                    break;
                case 9:
                    buffer.append("bad state machine state; ");
                    break;
                case 10:
                    buffer.append("unexpected value; ");
                    break;
                // Event 14 is labelled nack, and comms state 7 also prints nack, so the word can
                // appear twice in one result.
                case 14:
                    buffer.append("nack; ");
                    break;
                default:
                    buffer.append("unknown event; ");
            }

            // Only values 0 to 7 are named. This last segment has no trailing semicolon or space,
            // so the result of an Integer always ends with the comms-state label.
            switch(commsState) {
                case 0:
                    buffer.append("comms done");
                    break;
                case 1:
                    buffer.append("transmit bulk");
                    break;
                case 2:
                    buffer.append("transmit wait last");
                    break;
                case 3:
                    buffer.append("transmit last");
                    break;
                case 4:
                    buffer.append("receive bulk");
                    break;
                case 5:
                    buffer.append("receive penultimate");
                    break;
                case 6:
                    buffer.append("receive last");
                    break;
                case 7:
                    buffer.append("nack");
                    break;
                default:
                    buffer.append("unknown comms state");
            }
        }

        // A non-Integer value returns the buffer unchanged.
        return buffer;
    }

    /**
     * Parsing is not supported, so this format can only render values.
     */
    public Object parseObject(String source, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
