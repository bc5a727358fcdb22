package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** File > Admin sets a level's password; the mode menu then asks for it before going up. */
class SetCapabilityMenuItemTest {
    private static final String KEY = "capability-password-" + Capabilities.LEVEL_ENGINEER;

    @Test
    void engineerPasswordGuardsTheEngineerLevel() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        String saved = Toolbox.prefs.get(KEY, null);
        int level = Capabilities.getLevel();
        try {
            click(w, SetCapabilityPasswordMenuItem.class, "Engineer");
            answer("eng-pw");
            click(w, SetCapabilityMenuItem.class, "View");
            assertEquals(Capabilities.LEVEL_VIEW, Capabilities.getLevel());
            click(w, SetCapabilityMenuItem.class, "Engineer");
            answer("wrong");
            JDialog refused = ProgramFixture.waitForDialog(5000);
            assertNotNull(refused, "wrong password is refused");
            SwingUtilities.invokeAndWait(refused::dispose);
            assertEquals(Capabilities.LEVEL_VIEW, Capabilities.getLevel());
            click(w, SetCapabilityMenuItem.class, "Engineer");
            answer("eng-pw");
            for (int i = 0; i < 20 && Capabilities.getLevel() != Capabilities.LEVEL_ENGINEER; i++) Thread.sleep(100);
            assertEquals(Capabilities.LEVEL_ENGINEER, Capabilities.getLevel());
        } finally {
            if (saved == null) Toolbox.prefs.remove(KEY); else Toolbox.prefs.put(KEY, saved);
            Capabilities.requestLevelChange(level, null);
        }
    }

    private static void click(WindowFrame w, Class<?> type, String level) throws Exception {
        JMenuItem item = ProgramFixture.menuItems(w.getJMenuBar(),
            i -> type == i.getClass() && i.getText().endsWith(level)).get(0);
        SwingUtilities.invokeLater(item::doClick);
        Thread.sleep(300);
    }

    /** Types the password into every field of the password dialog and presses OK. */
    private static void answer(String password) throws Exception {
        JDialog d = ProgramFixture.waitForDialog(5000);
        assertNotNull(d, "password dialog");
        SwingUtilities.invokeAndWait(() -> {
            for (JPasswordField f : ProgramFixture.components(d, JPasswordField.class)) f.setText(password);
        });
        ProgramFixture.press(d, "OK");
        for (int i = 0; i < 50 && d.isShowing(); i++) Thread.sleep(100);
    }
}
