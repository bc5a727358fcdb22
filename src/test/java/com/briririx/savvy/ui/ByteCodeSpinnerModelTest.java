package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** PTP priority spinner: the names it shows are taken back, other text is refused. */
class ByteCodeSpinnerModelTest {

    @Test
    void namesAreTakenAndOtherTextRefused() {
        ByteCodeSpinnerModel m = new ByteCodeSpinnerModel((byte) 0);
        m.setValue("Disabled");
        assertEquals((byte) 0xff, m.getByteValue());
        m.setValue("Lowest");
        assertEquals((byte) 0xfe, m.getByteValue());
        assertThrows(IllegalArgumentException.class, () -> m.setValue("Disbled"));
        assertEquals((byte) 0xfe, m.getByteValue());
    }
}
