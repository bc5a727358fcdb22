package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import org.junit.jupiter.api.Test;

/** Directory > Group > Show all logs lists the devices that keep a log and shows their logs (phantoms keep none: needs a device). */
class DeviceLogsTest {
    @Test
    void showAllLogsOpensTheLogWindow() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.phantom(w, "127.0.0.19");
        try (AutoCloseable prefs = PopupDriver.keepPrefs("InfoFrame-x", "InfoFrame-y", "InfoFrame-width", "InfoFrame-height")) {
            MenuDriver.clickLater(MenuDriver.item(w, ShowAllLogsMenuItem.class));
            MenuDriver.answer(javax.swing.JOptionPane.OK_OPTION);
            InfoWindow logs = ProgramFixture.waitFor(InfoWindow.class, 10000);
            assertNotNull(logs);
            MenuDriver.ui(() -> { logs.dispose(); return null; });
        }
    }
}
