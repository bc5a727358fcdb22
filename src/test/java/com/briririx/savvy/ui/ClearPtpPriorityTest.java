package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;

import org.junit.jupiter.api.Test;

/**
 * Directory > Group > Clear PTP priority and Start / Stop soak test need the vendor's factory
 * capability: demo mode alone doesn't offer them.
 */
class ClearPtpPriorityTest {
    @Test
    void groupMenuHoldsNoFactoryItemsInDemoMode() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.directory(w);
        boolean demo = Capabilities.isDemoMode();
        Capabilities.setDemoMode(true);
        try {
            assertTrue(MenuDriver.ui(() -> ProgramFixture.menuItems(ProgramFixture.select(w.getCurrentView().getMenu()),
                x -> x instanceof ClearPtpPriorityMenuItem || x instanceof StartSoakTestMenuItem).isEmpty()));
        } finally {
            Capabilities.setDemoMode(demo);
        }
    }
}
