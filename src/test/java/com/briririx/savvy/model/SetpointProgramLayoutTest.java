package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** SetpointProgramType.getText writes the program bytes as a byte array, which setText reads back. */
class SetpointProgramLayoutTest {

    @Test
    void programBytesReadBackBeforeTheNextField() {
        byte[] program = {5, 0, 3, (byte) 0xff};
        ExportBuffer out = new ExportBuffer(64);
        out.writeByteArray(program);
        out.writeUByte(42);

        ExportBuffer in = new ExportBuffer(Arrays.copyOf(out.bytes, out.pos));
        assertArrayEquals(program, in.readByteArray());
        assertEquals(42, in.readUByte());
    }
}
