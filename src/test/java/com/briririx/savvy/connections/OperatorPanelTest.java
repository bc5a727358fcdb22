package com.briririx.savvy.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.PageSwitchItem;
import com.briririx.savvy.ui.WindowFrame;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * File > Panel opens the operator panel; its alarm button opens the alarm page, and
 * Panel > Home panel view leaves it only with the panel's home password.
 */
class OperatorPanelTest {
    private static final String KEY = "password-panel-home";

    @Test
    void alarmPageIsLeftOnlyWithTheHomePassword() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        String saved = Toolbox.prefs.get(KEY, null);
        Toolbox.prefs.put(KEY, Capabilities.encodePassword("home-40"));
        try {
            click(w, "open_panel");
            OperatorPanel panel = (OperatorPanel) w.getCurrentView();
            SwingUtilities.invokeAndWait(() -> ProgramFixture.components(w, AbstractButton.class).stream()
                .filter(b -> "alarm-button".equals(b.getActionCommand())).findFirst().get().doClick());
            assertEquals(255, panel.getPageNumber());
            home(w, "wrong");
            assertEquals(255, panel.getPageNumber());
            home(w, "home-40");
            assertEquals(0, panel.getPageNumber());
        } finally {
            if (saved == null) Toolbox.prefs.remove(KEY); else Toolbox.prefs.put(KEY, saved);
            click(w, "open_dir");
        }
    }

    private static void click(WindowFrame w, String command) throws Exception {
        JMenuItem item = ProgramFixture.menuItems(w.getJMenuBar(), i -> command.equals(i.getActionCommand())).get(0);
        SwingUtilities.invokeAndWait(item::doClick);
    }

    private static void home(WindowFrame w, String password) throws Exception {
        JMenu menu = w.getJMenuBar().getMenu(1);
        SwingUtilities.invokeAndWait(() -> { menu.setSelected(true); menu.setSelected(false); });
        JMenuItem item = ProgramFixture.menuItems(menu, i -> i instanceof PageSwitchItem).get(0);
        SwingUtilities.invokeLater(item::doClick);
        JDialog d = ProgramFixture.waitForDialog(5000);
        assertNotNull(d, "home password");
        SwingUtilities.invokeAndWait(() -> ProgramFixture.components(d, JPasswordField.class).get(0).setText(password));
        ProgramFixture.press(d, "OK");
        for (int i = 0; i < 50 && d.isShowing(); i++) Thread.sleep(100);
        Thread.sleep(200);
    }
}
