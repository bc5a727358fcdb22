package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import org.junit.jupiter.api.Test;

/**
 * Directory > USB > By IP checks the address before probing it through the USB receiver
 * (the native dwUSB port is not here: a valid address is probed silently). Loopback is refused.
 */
class UsbDiscoveryTest {
    @Test
    void loopbackAddressIsRefused() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.directory(w);
        MenuDriver.clickLater(MenuDriver.item(w, DiscoverUsbByIpMenuItem.class));
        MenuDriver.answer("127.0.0.1");
        assertEquals(Toolbox.getString("ERR_LOOPBACK_IP"), MenuDriver.answer(javax.swing.JOptionPane.OK_OPTION));
    }
}
