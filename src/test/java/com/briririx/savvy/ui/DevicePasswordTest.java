package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;

import org.junit.jupiter.api.Test;

/** Device popup > Set password, Lock, Unlock: a wrong password leaves the device locked, the right one opens it. */
class DevicePasswordTest {
    @Test
    void passwordLocksAndOnlyItUnlocks() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.18");
        MenuDriver.clickLater(PopupDriver.popupItem(w, d, SetDevicePasswordMenuItem.class));
        PopupDriver.password("secret18");
        MenuDriver.click(PopupDriver.popupItem(w, d, DeviceLockMenuItem.class));
        assertTrue(d.isLocked(), "locked");
        MenuDriver.clickLater(PopupDriver.popupItem(w, d, UnlockDeviceMenuItem.class));
        PopupDriver.password("wrong");
        assertTrue(MenuDriver.ui(d::isLocked), "wrong password refused");
        MenuDriver.clickLater(PopupDriver.popupItem(w, d, UnlockDeviceMenuItem.class));
        PopupDriver.password("secret18");
        assertFalse(MenuDriver.ui(d::isLocked), "unlocked");
    }
}
