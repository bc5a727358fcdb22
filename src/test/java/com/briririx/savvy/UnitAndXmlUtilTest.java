package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Units dialog data (Unit, UnitCategory) and the XML escaping used when documents are saved. */
class UnitAndXmlUtilTest {

    @Test
    void categoryListsBaseUnitFirst() {
        UnitCategory length = Unit.lengthUnits;
        Unit[] all = length.getAllUnits();
        assertSame(Unit.meter, all[0]);
        assertSame(Unit.meter, length.getUnit(0));
        assertSame(all[2], length.getUnit(2));
        assertEquals(length.units.length + 1, all.length);
    }

    @Test
    void categoryRejectsUnitOfOtherBase() {
        assertThrows(RuntimeException.class,
            () -> new UnitCategory("Mixed", Unit.meter, new Unit[] { Unit.pound }));
    }

    @Test
    void escapesXmlSpecialCharacters() {
        assertEquals("a&lt;b &amp; &quot;c&quot;&gt;&apos;", XmlUtil.escapeXml("a<b & \"c\">'"));
        assertEquals("plain", XmlUtil.escapeXml("plain"));
    }
}
