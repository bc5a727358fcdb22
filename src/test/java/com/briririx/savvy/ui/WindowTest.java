package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** File > New Viewer adds a window that the Window menu lists; Window > Info Window opens the log window; File > Close closes it. */
class WindowTest {
    @Test
    void newViewerIsListedAndInfoWindowOpens() throws Exception {
        WindowFrame w = ProgramFixture.window();
        for (long end = System.currentTimeMillis() + 5000; windows(w) == 0 && System.currentTimeMillis() < end; ) Thread.sleep(100);
        int listed = windows(w); // once the main window itself is listed
        java.util.List<Frame> before = java.util.Arrays.asList(Frame.getFrames());
        MenuDriver.click(MenuDriver.item(w, x -> "viewer".equals(x.getActionCommand())));
        AbstractFrame viewer = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof AbstractFrame && !before.contains(f) && f.isShowing()) viewer = (AbstractFrame) f;
        AbstractFrame shown = viewer;
        try {
            assertEquals(listed + 1, windows(w));
            assertNotNull(shown, "new viewer");
            MenuDriver.click(MenuDriver.item(w, x -> "info".equals(x.getActionCommand())));
            Frame info = ProgramFixture.waitFor(InfoWindow.class, 5000);
            assertNotNull(info, "info window");
            MenuDriver.ui(() -> { info.dispose(); return null; });
            MenuDriver.click(MenuDriver.item((WindowFrame) shown, x -> "close".equals(x.getActionCommand())));
            assertFalse(shown.isShowing(), "File > Close closes the viewer");
        } finally {
            if (shown != null) MenuDriver.ui(() -> { shown.dispose(); return null; });
        }
    }

    static int windows(WindowFrame w) throws Exception {
        return MenuDriver.ui(() -> ProgramFixture.menuItems(ProgramFixture.select(w.windowMenu), x -> x instanceof WindowMenuItem).size());
    }
}
