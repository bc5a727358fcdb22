package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import org.junit.jupiter.api.Test;

/** Directory > System (CreatePhantomDialog) adds an offline phantom device to the directory; nothing keeps querying its address. */
class PhantomTest {
    @Test
    void systemMenuCreatesAPhantom() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device phantom = MenuDriver.phantom(w, "127.0.0.14");
        assertTrue(Directory.getDeviceList().contains(phantom));
        assertTrue(phantom.isPhantom());
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith(" factory")));
    }

    @Test
    void operatorStationPhantomTakesItsDefaultSettings() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device station = MenuDriver.phantom(w, "127.0.0.16", "opstn", "dw230-070");
        assertEquals("dw230-070", station.getModel().getName());
    }
}
