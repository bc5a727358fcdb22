package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** File > Save image file writes the current view as a PNG picture (a name without extension takes the filter's ".png"); File > Print preview shows it. */
class SaveImageTest {
    @Test
    void viewIsSavedAsPng() throws Exception {
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            File dir = Files.createTempDirectory("image").toFile(), png = new File(dir, "view.png");
            png.deleteOnExit();
            MenuDriver.clickLater(MenuDriver.item(w, x -> "toImageFile".equals(x.getActionCommand())));
            MenuDriver.choose(new File(dir, "view"));
            for (long end = System.currentTimeMillis() + 10000; !png.exists() && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            Thread.sleep(300);
            assertNotNull(ImageIO.read(png), "a PNG picture");
            MenuDriver.click(MenuDriver.item(w, x -> "preview".equals(x.getActionCommand())));
            PrintPreview preview = ProgramFixture.waitFor(PrintPreview.class, 5000);
            assertNotNull(preview, "print preview");
            MenuDriver.ui(() -> { preview.dispose(); return null; });
        }
    }
}
