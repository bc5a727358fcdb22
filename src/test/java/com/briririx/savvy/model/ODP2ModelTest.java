package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The ODP2 model selector filters and labels the drive models by their part number
 * "P2-FVPPP-NEF..": frame, voltage, power digits, phases, kW or hp.
 */
class ODP2ModelTest {

    @Test
    void decodesThePartNumber() {
        ODP2Model m = new ODP2Model(0, "P2-22075-1KF42", 8768);
        assertEquals(2, m.frameSize);
        assertEquals(8768, m.modelId);
        assertTrue(m.is230V());
        assertFalse(m.is460V());
        assertTrue(m.isSinglePhase());
        assertFalse(m.isThreePhase());
        assertEquals("0.75 kW", m.getDisplayName(false));
    }

    @Test
    void threePhaseModelShowsHalfPowerOnSinglePhaseSupply() {
        ODP2Model m = new ODP2Model(13, "P2-32050-3HF42", 12817);
        assertTrue(m.isThreePhase());
        assertEquals("5.0 hp", m.getDisplayName(false));
        assertEquals("2.5 hp (derated)", m.getDisplayName(true));
    }
}
