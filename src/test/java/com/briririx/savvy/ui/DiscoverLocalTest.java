package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Directory;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** Directory > Discover local finds the LAN device stand-in (stubs/landevice) and identifies it as an M7S. */
class DiscoverLocalTest {
    @Test
    void discoverLocalFindsTheDevice() throws Exception {
        landevice.LanDevice.start("127.0.0.2", System.getProperty("savvy.multicast-address", "127.0.0.1"));
        WindowFrame w = ProgramFixture.window();
        MenuDriver.directory(w);
        MenuDriver.click(MenuDriver.item(w, DiscoverLocalMenuItem.class));
        InetAddress at = InetAddress.getByName("127.0.0.2");
        Device found = null;
        for (long end = System.currentTimeMillis() + 15000; found == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (Object o : Directory.getDeviceList())
                if (at.equals(((Device) o).getAddress().getInetAddress()) && ((Device) o).type == DeviceType.M7S) found = (Device) o;
        assertTrue(found != null && !found.isPhantom(), "M7S at 127.0.0.2: " + Directory.getDeviceList());
    }
}
