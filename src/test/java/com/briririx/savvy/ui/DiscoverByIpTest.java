package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import org.junit.jupiter.api.Test;

/**
 * Directory > Discover by IP adds the address to the directory and asks it who it is
 * (no device answers here: the entry stays unidentified). Discover local: DiscoverLocalTest.
 */
class DiscoverByIpTest {
    @Test
    void addressIsAddedForDiscovery() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.directory(w);
        MenuDriver.clickLater(MenuDriver.item(w, DiscoverByIpMenuItem.class));
        MenuDriver.answer("127.0.0.10");
        Device found = null;
        for (long end = System.currentTimeMillis() + 5000; found == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (Object o : Directory.getDeviceList())
                if (((Device) o).getAddress().toString().startsWith("127.0.0.10")) found = (Device) o;
        assertTrue(found != null && !found.isPhantom(), "placeholder for 127.0.0.10: " + Directory.getDeviceList());
    }
}
