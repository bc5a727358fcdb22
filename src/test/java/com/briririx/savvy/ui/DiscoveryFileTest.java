package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Directory > Create discovery set saves the directory's addresses; Directory > File > Choose reads them back. */
class DiscoveryFileTest {
    @Test
    void savedSetFindsTheAddressAgain() throws Exception {
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            Device phantom = MenuDriver.phantom(w, "127.0.0.13");
            File set = new File(Files.createTempDirectory("discovery").toFile(), "set.discover");
            set.deleteOnExit();
            MenuDriver.clickLater(MenuDriver.item(w, CreateDiscoveryMenuItem.class));
            MenuDriver.choose(set);
            for (long end = System.currentTimeMillis() + 5000; !set.exists() && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            MenuDriver.click(PopupDriver.popupItem(w, phantom, DeviceMenuItem.class));
            assertTrue(!Directory.getDeviceList().contains(phantom), "phantom removed");
            MenuDriver.clickLater(MenuDriver.item(w, ChooseDiscoveryFileMenuItem.class));
            MenuDriver.choose(set);
            Device found = null;
            for (long end = System.currentTimeMillis() + 5000; found == null && System.currentTimeMillis() < end; Thread.sleep(100))
                for (Object o : Directory.getDeviceList())
                    if (((Device) o).getAddress().toString().startsWith("127.0.0.13")) found = (Device) o;
            assertTrue(found != null, "address from the set is in the directory: " + Directory.getDeviceList());
        }
    }

    /** Sort > by MAC orders the directory by serial number, which a phantom does not have. */
    @Test
    void sortByMacTakesPhantoms() throws Exception {
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            MenuDriver.phantom(w, "127.0.0.11");
            MenuDriver.phantom(w, "127.0.0.12");
            MenuDriver.click(MenuDriver.item(w, x -> "sort-mac".equals(x.getActionCommand())));
            assertTrue(Directory.getSortComparator() == Device.SERIAL_ORDER);
        }
    }
}
