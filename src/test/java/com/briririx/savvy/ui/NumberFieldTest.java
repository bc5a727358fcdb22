package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** CAN master rows: numbers shown as 0x-hex or decimal and fitted to their bit width. */
class NumberFieldTest {

    @Test
    void hexIndexRoundTrips() {
        NumberField f = new NumberField(16, true, true, 6);
        f.setValue(0x2001);
        assertEquals("0x2001", f.getText());
        f.setText("1a00");
        assertEquals(0x1A00, f.getNumber());
    }

    @Test
    void signedValueIsSignExtendedFromItsWidth() {
        NumberField f = new NumberField(16, false, false, 10);
        f.setFormat(8, false, false);
        f.setText("255");
        assertEquals(-1, f.getNumber());
        f.setFormat(8, true, true);
        assertEquals("0xFF", f.getText());
    }
}
