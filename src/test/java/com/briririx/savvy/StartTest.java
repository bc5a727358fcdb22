package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ui.WindowFrame;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** Runs the program's start path and waits for the main window. */
class StartTest {
    @Test
    void mainWindowComesUp() throws Exception {
        Toolbox.main(new String[0]);

        WindowFrame window = null;
        for (long end = System.currentTimeMillis() + 30000; window == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            for (Frame f : Frame.getFrames())
                if (f instanceof WindowFrame && f.isShowing()) window = (WindowFrame) f;
        }
        assertNotNull(window, "main window");
        assertNotNull(window.getJMenuBar(), "menu bar");
        assertTrue(window.getJMenuBar().getMenuCount() > 0, "menus");
    }
}
