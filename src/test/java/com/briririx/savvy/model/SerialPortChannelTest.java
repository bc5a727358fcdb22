package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SerialPortChannelTest {

    @Test
    void modbusCrcOfReadHoldingRegisterRequest() {
        byte[] frame = { 0x01, 0x03, 0x00, 0x00, 0x00, 0x01, 0, 0 };
        SerialPortChannel.addCrc(frame);
        assertArrayEquals(new byte[] { 0x01, 0x03, 0x00, 0x00, 0x00, 0x01, (byte) 0x84, 0x0A }, frame);
        assertTrue(SerialPortChannel.checkCrc(frame));
        frame[3] = 1;
        assertFalse(SerialPortChannel.checkCrc(frame));
    }

    @Test
    void checkCrcOverReceivedLength() {
        byte[] buf = new byte[16];
        byte[] reply = { 0x01, 0x03, 0x02, 0x00, 0x2A, 0, 0 };
        SerialPortChannel.addCrc(reply);
        System.arraycopy(reply, 0, buf, 0, reply.length);
        assertTrue(SerialPortChannel.checkCrc(buf, reply.length));
    }

    @Test
    void baudRateIndexRoundTrip() {
        assertEquals(BaudRate.B9600, BaudRate.fromIndex(BaudRate.B9600.index));
        assertEquals(9600, BaudRate.B9600.bitsPerSecond);
        assertNull(BaudRate.fromIndex(BaudRate.ALL.length));
        assertEquals(Parity.EVEN, Parity.fromIndex(Parity.EVEN.index));
    }
}
