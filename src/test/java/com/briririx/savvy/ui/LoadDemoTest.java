package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import org.junit.jupiter.api.Test;

/** File > Demo > Load demo phantoms / Load demo internet devices fill the directory from the demo sets. */
class LoadDemoTest {
    static Device at(String ip) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
            for (Object o : Directory.getDeviceList().toArray())
                if (((Device) o).getAddress().toString().equals(ip)) return (Device) o;
        throw new AssertionError("no device at " + ip + ": " + Directory.getDeviceList());
    }

    @Test
    void loadDemoPhantoms() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.directory(w);
        MenuDriver.click(MenuDriver.item(w, LoadDemoPhantomsMenuItem.class));
        for (String ip : new String[] {"127.0.0.101", "127.0.0.102"}) {
            Device d = at(ip);
            // the address holds a placeholder until the phantom replaces it
            for (long end = System.currentTimeMillis() + 10000; !d.isPhantom() && System.currentTimeMillis() < end; d = at(ip))
                Thread.sleep(100);
            assertTrue(d.isPhantom(), ip + " is a phantom");
            assertEquals("M7S", d.getTypeName());
        }
        Device d = at("127.0.0.101");
        for (long end = System.currentTimeMillis() + 10000; !"Type M7S GYURR2".equals(d.getFirmware2().getPanelName())
                && System.currentTimeMillis() < end; ) Thread.sleep(100);
        assertEquals("Type M7S GYURR2", d.getFirmware2().getPanelName(), "the record's settings are imported");
    }

    @Test
    void loadDemoInternetDevices() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.directory(w);
        MenuDriver.click(MenuDriver.item(w, LoadDemoInternetDevicesMenuItem.class));
        at("127.0.0.111");
        at("127.0.0.112");
    }
}
