/*
 * Maps a format-element name from commons-lang3's extended message formatting to a new instance of
 * the matching Format in this package. Matching is exact and case-sensitive, the arguments and
 * locale are ignored, and every call builds a fresh instance.
 */
package com.briririx.savvy.model;

import java.text.Format;
import java.util.Locale;

class FormatFactory implements org.apache.commons.lang3.text.FormatFactory {
    public Format getFormat(String name, String arguments, Locale locale) {
        if(name.equals("ipv4")) {
            return new Ipv4Format();
        } else if(name.equals("hex")) {
            return new HexFormat();
        } else if(name.equals("hex4")) {
            return new Hex4Format();
        } else if(name.equals("sn")) {
            return new SerialNumberFormat();
        } else if(name.equals("ptp")) {
            return new PtpPriorityFormat();
        } else if(name.equals("CANabort")) {
            return new AddressFormat();
        } else if(name.equals("bytes2")) {
            // "bytes2" and "bytes4" differ only in the width passed to the same formatter.
            return new HexBytesFormat(2);
        } else if(name.equals("bytes4")) {
            return new HexBytesFormat(4);
        } else if(name.equals("sensor")) {
            return new SensorStateFormat();
        } else if(name.equals("accel")) {
            return new GramFormat();
        } else {
            // Any other name yields null.
            return name.equals("radioError")?new RadioErrorFormat():null;
        }
    }
}
