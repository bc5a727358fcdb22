package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/** Device popup > Clear device, with "clear name" ticked, clears the device's name. */
class DeviceClearTest {
    @Test
    void clearDialogClearsTheName() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = MenuDriver.phantom(w, "127.0.0.20");
        d.getFirmware2().setName("Old name");
        try (AutoCloseable prefs = PopupDriver.keepPrefs("DeviceClearDialog-x", "DeviceClearDialog-y")) {
            MenuDriver.clickLater(PopupDriver.popupItem(w, d, ClearDeviceMenuItem.class));
            DeviceClearDialog dialog = (DeviceClearDialog) ProgramFixture.waitForDialog(10000);
            MenuDriver.ui(() -> {
                for (JCheckBox b : ProgramFixture.components(dialog, JCheckBox.class))
                    if (b.getText().equals(Toolbox.getString("CB_CLEAR_NAME"))) b.doClick();
                return null;
            });
            ProgramFixture.press(dialog, Toolbox.getString("BUTTON_OK"));
            for (long end = System.currentTimeMillis() + 10000; d.getFirmware2().getName() != null && System.currentTimeMillis() < end; ) Thread.sleep(100);
            assertNull(d.getFirmware2().getName());
        }
    }
}
