package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;

import org.junit.jupiter.api.Test;

/** Job 16: device popup > Change name and Set group store what the user types in the device. */
class DeviceNameTest {
    @Test
    void popupRenamesAndGroupsTheDevice() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = JobsA.phantom(w, "127.0.0.16");
        JobsA.clickLater(JobsB.popupItem(w, d, ChangeDeviceNameMenuItem.class));
        JobsB.type("Pump 16");
        JobsA.clickLater(JobsB.popupItem(w, d, SetGroupMenuItem.class));
        JobsA.answer("Line 2");
        JobsA.ui(() -> null);
        assertEquals("Pump 16", d.getFirmware2().getName());
        assertEquals("Line 2", d.getFirmware2().getGroup());
    }
}
