package com.briririx.savvy.ui;

import javax.swing.JTextField;

/**
 * Text field for an integer of a given bit width, shown in decimal or as 0x-prefixed hex; signed
 * values are sign-extended from that width.
 */
class NumberField extends JTextField {

    private int bits;
    private boolean unsigned;
    private boolean hex;

    NumberField(int bits, boolean unsigned, boolean hex, int columns) {
        super(columns);
        this.bits = bits;
        this.unsigned = unsigned;
        this.hex = hex;
        setValue(0);
    }

    /**
     * Changes width, signedness and base; the current number is shown again in the new format.
     */
    public void setFormat(int bits, boolean unsigned, boolean hex) {
        long value;
        try {
            value = getNumber();
        } catch (NumberFormatException e) {
            value = 0;
        }
        this.bits = bits;
        this.unsigned = unsigned;
        this.hex = hex;
        setValue(value);
    }

    public void setValue(long value) {
        long v = fit(value);
        setText(hex ? "0x" + Long.toHexString(v & mask()).toUpperCase() : Long.toString(v));
    }

    /**
     * Parses the text (decimal, or hex with or without 0x) and fits it to the field's width.
     *
     * @throws NumberFormatException if the text is not a number
     */
    public long getNumber() {
        String s = getText().trim();
        long value;
        if (s.startsWith("0x") || s.startsWith("0X"))
            value = Long.parseLong(s.substring(2), 16);
        else if (hex)
            value = Long.parseLong(s, 16);
        else
            value = Long.parseLong(s);
        return fit(value);
    }

    private long mask() {
        return bits >= 64 ? -1L : (1L << bits) - 1;
    }

    private long fit(long value) {
        long v = value & mask();
        // signed: the top bit of the width is the sign, e.g. 0xFF in 8 bits is -1
        if (!unsigned && bits < 64 && (v & (1L << (bits - 1))) != 0)
            v -= (1L << bits);
        return v;
    }
}
