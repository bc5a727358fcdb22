package com.briririx.savvy.model;

/**
 * Hexadecimal value padded with zeros to the full width of its transfer type, e.g. "0x00FF".
 */
public class PaddedHexadecimalType extends HexadecimalType {

    PaddedHexadecimalType() {
        super("TYPE_PADDED_HEXADECIMAL");
    }

    protected String toHex(Parameter param, long value) {
        StringBuilder s = new StringBuilder(super.toHex(param, value));
        while (s.length() < 2 * param.info.range.getSize())
            s.insert(0, '0');
        return s.toString();
    }
}
