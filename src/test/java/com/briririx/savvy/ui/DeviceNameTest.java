package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import org.junit.jupiter.api.Test;

/** Device popup > Change name and Set group store what the user types in the device. */
class DeviceNameTest {
    @Test
    void popupRenamesAndGroupsTheDevice() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.16");
        MenuDriver.clickLater(PopupDriver.popupItem(w, d, ChangeDeviceNameMenuItem.class));
        PopupDriver.type("Pump 16");
        MenuDriver.clickLater(PopupDriver.popupItem(w, d, SetGroupMenuItem.class));
        MenuDriver.answer("Line 2");
        MenuDriver.ui(() -> null);
        assertEquals("Pump 16", d.getFirmware2().getName());
        assertEquals("Line 2", d.getFirmware2().getGroup());
    }

    /** A serial-firmware device (as the LAN stand-in's) keeps group 300, not its low byte 44. */
    @Test
    void serialFirmwareKeepsGroupAbove255() throws Exception {
        Device d = MenuDriver.phantom(ProgramFixture.window(), "127.0.0.17");
        Firmware fw = Firmware.createForVersion(d, 0x0100, null);
        MenuDriver.ui(() -> { fw.setGroup("300"); return null; });
        assertEquals("300", fw.getGroup());
    }
}
