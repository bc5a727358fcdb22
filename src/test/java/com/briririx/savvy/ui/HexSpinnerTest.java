package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/** CAN master rows: object indexes shown as 0x-hex, values kept to the range of their bit width. */
class HexSpinnerTest {

    private static String text(JSpinner s) {
        return ((JSpinner.DefaultEditor) s.getEditor()).getTextField().getText();
    }

    @Test
    void hexIndexRoundTrips() throws Exception {
        HexSpinner s = new HexSpinner(16, true, true, 6);
        s.setValue(0x2001);
        assertEquals("0x2001", text(s));
        ((JSpinner.DefaultEditor) s.getEditor()).getTextField().setText("1a00");
        s.commitEdit();
        assertEquals(0x1A00, s.getLongValue());
    }

    @Test
    void updateKeepsTheValueInTheNewRange() {
        HexSpinner s = new HexSpinner(16, false, false, 10);
        s.setValue(300L);
        s.update(8, false, false);
        assertEquals(127, s.getLongValue());
        s.update(8, true, true);
        assertEquals("0x7F", text(s));
    }
}
