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
        try (AutoCloseable prefs = JobsA.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            Device phantom = JobsA.phantom(w, "127.0.0.13");
            File set = new File(Files.createTempDirectory("discovery").toFile(), "set.discover");
            set.deleteOnExit();
            JobsA.clickLater(JobsA.item(w, CreateDiscoveryMenuItem.class));
            JobsA.choose(set);
            for (long end = System.currentTimeMillis() + 5000; !set.exists() && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            JobsA.click(JobsB.popupItem(w, phantom, DeviceMenuItem.class));
            assertTrue(!Directory.getDeviceList().contains(phantom), "phantom removed");
            JobsA.clickLater(JobsA.item(w, ChooseDiscoveryFileMenuItem.class));
            JobsA.choose(set);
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
        try (AutoCloseable prefs = JobsA.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            JobsA.phantom(w, "127.0.0.11");
            JobsA.phantom(w, "127.0.0.12");
            JobsA.click(JobsA.item(w, x -> "sort-mac".equals(x.getActionCommand())));
            assertTrue(Directory.getSortComparator() == Device.SERIAL_ORDER);
        }
    }
}
