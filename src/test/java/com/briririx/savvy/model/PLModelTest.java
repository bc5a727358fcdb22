package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.*;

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
        assertEquals("PLX 5 (7.5 @ 500V)", m.getDisplayName(500));
        assertEquals("PLX 5", m.getDisplayName(750));
    }

    @Test
    void largeModelsHaveNo240VRating() {
        PLModel m = new PLModel(40, "PL 275", null, "275", "400", "600", false, true);
        assertFalse(m.is240V());
        assertTrue(m.is750V());
        assertFalse(m.isRegenerative());
        assertEquals("600", m.getRating(750));
        assertNull(m.getRating(380));
    }

    @Test
    void dVariantsCarryNoRatings() {
        PLModel m = new PLModel(13, "PLXD 3kA", null, null, null, null, true, true, true);
        assertTrue(m.isDVariant());
        assertFalse(m.is240V() || m.is460V() || m.is500V() || m.is750V());
        assertEquals("PLXD 3kA", m.toString());
    }
}
