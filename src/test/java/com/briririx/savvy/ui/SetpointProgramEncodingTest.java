package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Setpoint program editor (ParameterEditorDialog2): command encoding and step durations. */
class SetpointProgramEncodingTest {

    private static byte[] encode(SequenceItem item) {
        byte[] buf = new byte[item.encodedLength()];
        assertEquals(buf.length, item.writeTo(buf, 0));
        return buf;
    }

    @Test
    void commandsEncodeOpcodeAndOperands() {
        // set parameter 16 + 4 to 0x1234, low byte first
        assertArrayEquals(new byte[] { (byte) 0xC4, 0x34, 0x12 }, encode(SequenceItem.createBitWrite(null, 4, 0x1234)));
        // preset (3) counter 2
        assertArrayEquals(new byte[] { (byte) 0xEE }, encode(SequenceItem.createIndexed(null, 3, 2)));
    }

    @Test
    void rampTimeStoresTenthsOfASecond() {
        // 2.5 minutes = 150 s = 1500 tenths = 0x0005DC; units 1 in bits 3-4, multiplier 2 in bits 0-2
        assertArrayEquals(new byte[] { (byte) 0x8A, (byte) 0xDC, 0x05, 0 },
            encode(SequenceItem.createRampTime(null, "2.5", 1, 2)));
        assertNull(SequenceItem.createRampTime(null, "fast", 0, 0));
    }

    @Test
    void durationsRoundTrip() throws Exception {
        assertEquals(1500, ParameterEditorDialog2.parseDuration("2.5", 1, false));
        StringBuffer text = new StringBuffer();
        ParameterEditorDialog2.appendDurationWithUnit(text, false, new byte[] { 0x08, (byte) 0xDC, 0x05, 0 }, true);
        assertEquals("2.5 mins", text.toString());
        // a rate is the reciprocal: 5 s per unit is 0.2 per sec
        text.setLength(0);
        ParameterEditorDialog2.appendDuration(text, true, new byte[] { 0, 0x32, 0, 0 });
        assertEquals("0.200 per sec", text.toString());
    }
}
