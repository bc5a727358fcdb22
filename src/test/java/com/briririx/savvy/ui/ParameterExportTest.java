package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 22: device popup > Export to text file > a template writes the device and its parameters to the chosen file
 * (phantoms have no parameter table: the device type parameter files are not in the tree). */
class ParameterExportTest {
    @Test
    void templateExportWritesTheParameters() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = JobsA.phantom(w, "127.0.0.22");
        File f = File.createTempFile("params", ".txt");
        f.delete();
        try (AutoCloseable prefs = JobsB.keepPrefs("Export-dir")) {
            JobsA.clickLater(JobsB.popupItem(w, d, DeviceDataExportAction.class));
            JobsA.choose(f);
            for (long end = System.currentTimeMillis() + 10000; !f.exists() && System.currentTimeMillis() < end; ) Thread.sleep(100);
            Thread.sleep(500);
            String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            f.delete();
            assertTrue(text.startsWith(d.getDisplayName() + "\r\n"), text);
        }
    }
}
