package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ui.WindowFrame;

import org.junit.jupiter.api.Test;

/** Runs the program's start path (Toolbox.main) and waits for the main window. */
class StartTest {
    @Test
    void mainWindowComesUp() throws Exception {
        WindowFrame window = ProgramFixture.window();
        assertNotNull(window, "main window");
        assertNotNull(window.getJMenuBar(), "menu bar");
        assertTrue(window.getJMenuBar().getMenuCount() > 0, "menus");
    }
}
