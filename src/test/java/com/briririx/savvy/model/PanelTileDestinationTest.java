package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** A tile's link destination is one byte in the panel record: setDestination refuses a value that does not fit. */
class PanelTileDestinationTest {

    @Test
    void destinationOutsideOneByteIsRefusedAndKeepsTheOldLink() throws Exception {
        PanelTile tile = new PanelTile(null, 1, 0, 2, 3, 0, 0x1234, 5, 0, 0, 0, null);
        tile.setDestination(9);
        assertEquals(9, tile.getDestination());
        assertThrows(Exception.class, () -> tile.setDestination(0x100));
        assertThrows(Exception.class, () -> tile.setDestination(-1));
        assertEquals(9, tile.getDestination());
    }
}
