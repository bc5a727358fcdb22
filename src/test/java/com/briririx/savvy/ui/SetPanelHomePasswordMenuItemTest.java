package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Panel > Set panel home password stores a new one; changing it again asks for the old one. */
class SetPanelHomePasswordMenuItemTest {
    private static final String KEY = "password-panel-home";

    @Test
    void homePasswordIsSetAndThenGuardsItsChange() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        String saved = Toolbox.prefs.get(KEY, null);
        Toolbox.prefs.remove(KEY);
        JMenuItem open = ProgramFixture.menuItems(w.getJMenuBar(), i -> "open_panel".equals(i.getActionCommand())).get(0);
        SwingUtilities.invokeAndWait(open::doClick);
        try {
            JMenu menu = w.getJMenuBar().getMenu(1);
            SwingUtilities.invokeAndWait(() -> { menu.setSelected(true); menu.setSelected(false); });
            JMenuItem item = ProgramFixture.menuItems(menu, i -> i instanceof SetPanelHomePasswordMenuItem).get(0);
            SwingUtilities.invokeLater(item::doClick);
            answer("home-1");
            assertEquals("home-1", Capabilities.decodePassword(Toolbox.prefs.get(KEY, "")));
            SwingUtilities.invokeLater(item::doClick);
            answer("not-it");
            Thread.sleep(300);
            assertEquals("home-1", Capabilities.decodePassword(Toolbox.prefs.get(KEY, "")));
        } finally {
            if (saved == null) Toolbox.prefs.remove(KEY); else Toolbox.prefs.put(KEY, saved);
            JMenuItem dir = ProgramFixture.menuItems(w.getJMenuBar(), i -> "open_dir".equals(i.getActionCommand())).get(0);
            SwingUtilities.invokeAndWait(dir::doClick);
        }
    }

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
