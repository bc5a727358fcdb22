package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Device popup > Export to text file > a template (here a serial PL phantom's PLX Menu List)
 * writes the device and its parameters to the chosen file. */
class ParameterExportTest {
    @Test
    void templateExportWritesTheParameters() throws Exception {
        Device d = DrivePhantomTest.create("pl", "serial-pl", DeviceType.DRIVE_PL);
        WindowFrame w = com.briririx.savvy.ProgramFixture.window();
        File f = File.createTempFile("params", ".txt");
        f.delete();
        try (AutoCloseable prefs = PopupDriver.keepPrefs("Export-dir")) {
            MenuDriver.clickLater(PopupDriver.popupItem(w, d, x -> x instanceof DeviceDataExportAction && x.getText().equals("PLX Menu List")));
            MenuDriver.choose(f);
            for (long end = System.currentTimeMillis() + 10000; !f.exists() && System.currentTimeMillis() < end; ) Thread.sleep(100);
            Thread.sleep(500);
            String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            f.delete();
            assertTrue(text.startsWith(d.getDisplayName() + "\r\n"), text);
            assertTrue(text.contains("\r\n789 Software version = "), text);
        }
    }
}
