package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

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

    @Test
    void tileWithoutPasswordOrAuxIsReadBackFromItsXml() throws Exception {
        StringWriter xml = new StringWriter();
        new PanelTile(null, 2, 1, 4, 5, 3, 0, 7, 0, 0, 0, null).writeXml(new PrintWriter(xml, true));
        PanelTile read = new PanelTile(null, DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.toString().trim().getBytes("UTF-8"))).getDocumentElement());
        assertEquals(7, read.getDestination());
        assertEquals(0, read.getPassword());
    }
}
