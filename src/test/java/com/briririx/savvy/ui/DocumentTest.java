package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

/** File > Open… loads a .dvg file into the window and lists it under Open Recent. */
class DocumentTest {
    @Test
    void openShowsTheFileAndRemembersIt() throws Exception {
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            File doc = File.createTempFile("opened", ".dvg");
            doc.deleteOnExit();
            try (InputStream in = Toolbox.graphicsUrl("panel.dvg").openStream()) {
                Files.copy(in, doc.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            MenuDriver.clickLater(MenuDriver.item(w, x -> "open_file".equals(x.getActionCommand())));
            MenuDriver.choose(doc);
            try {
                assertTrue(SingleInstanceTest.showing(w, doc), "opened file is shown");
                MenuDriver.ui(() -> { w.updateMenuState(); return null; });
                assertTrue(w.openRecentMenu.isEnabled(), "Open Recent lists it");
                assertEquals(doc.getName(), w.openRecentMenu.getItem(0).getText());
            } finally {
                XmlUtil.removeRecentFile(doc.toURI().toURL());
            }
        }
    }
}
