package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** DeviceModel: an LTP-B model is rated by the ODP-2 drive inside it (LTP-B model dialog filters and labels). */
class DeviceModelTest {

    @Test
    void singlePhase230VModel() {
        DeviceModel m = new DeviceModel(0, "MC LTP-B-0008-2B1-4", "ODP-2-22075-1KF42", 0x2240);
        assertEquals(0, m.getId());
        assertEquals(0x2240, m.driveId);
        assertEquals(2, m.group);
        assertTrue(m.isSinglePhase() && !m.isThreePhase());
        assertTrue(m.is230V() && !m.is460V() && !m.is600V());
        assertEquals("MC LTP-B-0008-2B1-4  0.75 kW", m.getLabel(false));
    }

    @Test
    void threePhaseModelOnOnePhaseHasHalfPower() {
        DeviceModel m = new DeviceModel(14, "MC LTP-B-0008-5A3-4", "ODP-2-24075-3KF42", 0x2403);
        assertTrue(m.isThreePhase() && m.is460V());
        assertEquals("MC LTP-B-0008-5A3-4  0.375 kW (derated)", m.getLabel(true));
    }

    @Test
    void hpRated600VModelShowsHp() {
        DeviceModel m = new DeviceModel(95, "MC LTP-B-0150-603-4 (60Hz)", "ODP-2-46200-3HF4N", 0x4617);
        assertTrue(m.is600V());
        assertEquals(4, m.group);
        assertEquals("MC LTP-B-0150-603-4 (60Hz)  20.0 hp", m.getLabel(false));
    }
}
