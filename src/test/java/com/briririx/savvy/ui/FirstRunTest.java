package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** The first start of a copy never set up runs the first-run setup before the main window. */
class FirstRunTest {
    @Test
    void firstStartAsksForPasswordsThenOpensTheWindow() throws Exception {
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            for (int i = 0; i < 4; i++) Toolbox.prefs.remove("capability-password-" + i);
            Toolbox.prefs.putBoolean("check-version", false);
            new Thread(() -> Toolbox.main(new String[0]), "main").start();
            JDialog setup = (JDialog) ProgramFixture.waitForDialog(Toolbox.getString("FIRST_RUN"), 30000);
            assertNotNull(setup, "first-run dialog");
            FirstRunDialog dialog = (FirstRunDialog) setup;

            MenuDriver.ui(() -> { dialog.adminField.setText("secret"); dialog.adminConfirmField.setText("secrte"); return null; });
            ProgramFixture.press(setup, Toolbox.getString("BUTTON_ACCEPT"));
            JDialog message = ProgramFixture.nextDialog(setup, 10000);
            assertNotNull(message, "mismatch message");
            assertEquals(Toolbox.getString("PASSWORD_MISMATCH"),
                ProgramFixture.components(message, JOptionPane.class).get(0).getMessage());
            ProgramFixture.press(message, UIManager.getString("OptionPane.okButtonText"));
            Thread.sleep(500);
            assertTrue(setup.isShowing(), "setup stays open");
            assertFalse(Capabilities.isSetUp(), "nothing stored");
            assertEquals(null, ProgramFixture.waitFor(WindowFrame.class, 1), "no window yet");

            MenuDriver.ui(() -> { dialog.adminConfirmField.setText("secret"); return null; });
            ProgramFixture.press(setup, Toolbox.getString("BUTTON_ACCEPT"));
            assertNotNull(ProgramFixture.waitFor(WindowFrame.class, 30000), "main window after accept");
            assertTrue(Capabilities.isSetUp(), "setup done");
            assertEquals(Capabilities.LEVEL_ENGINEER, Capabilities.getLevel(), "admin closed, engineer open");
        }
    }
}
