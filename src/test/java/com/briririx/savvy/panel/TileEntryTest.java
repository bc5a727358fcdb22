package com.briririx.savvy.panel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ui.ColorUtil;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * A login tile entry is stored as [name length][UTF-8 name][passcode hi][lo][page], the layout that
 * SensorTile.deserialize reads; stored tile colours are palette indexes.
 */
class TileEntryTest {

    @Test
    void encodesInTheLoginTileLayout() throws Exception {
        TileEntry entry = new TileEntry("op", 0x1234, 3);
        byte[] b = new byte[entry.getEncodedLength()];
        assertEquals(b.length, entry.encode(b, 0));
        assertArrayEquals(new byte[] {2, 'o', 'p', 0x12, 0x34, 3}, b);
        assertEquals("op", entry.toString());
    }

    @Test
    void paletteIndexRoundTrips() {
        for (int i = 0; i < 16; i++) {
            assertEquals(i, ColorUtil.toInt(ColorUtil.fromIndex(i)));
        }
        assertEquals(new Color(0x102030), ColorUtil.toColor(0x102030));
    }
}
