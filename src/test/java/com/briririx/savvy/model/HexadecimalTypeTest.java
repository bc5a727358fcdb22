package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Parameter values of the hexadecimal kinds are shown and entered in hex. */
class HexadecimalTypeTest {

    @Test
    void formatsAndParsesHex() throws Exception {
        assertEquals("0xFF", ParamType.HEXADECIMAL.format2(null, 255, false, false));
        assertEquals(26.0, ParamType.HEXADECIMAL.parse2(null, "0x1a"));
        assertEquals(4096.0, ParamType.PADDED_HEXADECIMAL.parse2(null, "1000"));
    }
}
