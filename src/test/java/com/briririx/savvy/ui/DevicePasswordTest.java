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
        Device d = JobsA.phantom(w, "127.0.0.18");
        JobsA.clickLater(JobsB.popupItem(w, d, SetDevicePasswordMenuItem.class));
        JobsB.password("secret18");
        JobsA.click(JobsB.popupItem(w, d, DeviceLockMenuItem.class));
        assertTrue(d.isLocked(), "locked");
        JobsA.clickLater(JobsB.popupItem(w, d, UnlockDeviceMenuItem.class));
        JobsB.password("wrong");
        assertTrue(JobsA.ui(d::isLocked), "wrong password refused");
        JobsA.clickLater(JobsB.popupItem(w, d, UnlockDeviceMenuItem.class));
        JobsB.password("secret18");
        assertFalse(JobsA.ui(d::isLocked), "unlocked");
    }
}
