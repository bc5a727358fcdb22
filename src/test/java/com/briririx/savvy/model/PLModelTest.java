package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.*;

import com.briririx.savvy.Toolbox;
import org.junit.jupiter.api.Test;

/** PLModel: ratings per supply voltage drive the PL model dialog's filters and labels. */
class PLModelTest {

    @Test
    void threeRatingModelHasNo750VRating() {
        PLModel m = new PLModel(0, "PLX 5", "3", "5", "7.5", true, true);
        assertEquals(0, m.getId());
        assertTrue(m.is240V());
        assertFalse(m.is750V());
        assertTrue(m.isRegenerative());
        assertEquals("7.5 hp", m.getDisplayName(500));
        assertEquals("?", m.getDisplayName(750));
    }

    @Test
    void largeModelsHaveNo240VRating() {
        PLModel m = new PLModel(40, "PL 275", null, "275", "400", "600", false, true);
        assertFalse(m.is240V());
        assertTrue(m.is750V());
        assertFalse(m.isRegenerative());
        assertEquals("275 kW", m.getDisplayName(460));
        assertEquals("?", m.getDisplayName(380));
    }

    @Test
    void dVariantsShowTheExtStackMessage() {
        PLModel m = new PLModel(13, "PLXD 3kA", null, null, null, null, true, true, true);
        assertFalse(m.is240V() || m.is750V());
        assertEquals(Toolbox.getString("STRING_EXT_STACK"), m.getDisplayName(240));
        assertEquals("PLXD 3kA", m.toString());
    }
}
