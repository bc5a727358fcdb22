package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The panel editor's Panel > Size manually resizes the window to the entered size. */
class ManualSizeMenuItemTest {
    @Test
    void sizeManuallyResizesThePanelWindow() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        Dimension before = w.getSize();
        JMenuItem open = ProgramFixture.menuItems(w.getJMenuBar(), i -> "open_panel".equals(i.getActionCommand())).get(0);
        SwingUtilities.invokeAndWait(open::doClick);
        try {
            JMenu menu = w.getJMenuBar().getMenu(1);
            SwingUtilities.invokeAndWait(() -> { menu.setSelected(true); menu.setSelected(false); });
            JMenuItem item = ProgramFixture.menuItems(menu, i -> i instanceof ManualSizeMenuItem).get(0);
            SwingUtilities.invokeLater(item::doClick);
            JDialog d = ProgramFixture.waitForDialog(5000);
            assertNotNull(d, "size dialog");
            int width = before.width == 640 ? 600 : 640;
            SwingUtilities.invokeAndWait(() -> {
                ProgramFixture.components(d, JTextField.class).get(0).setText(String.valueOf(width));
                ProgramFixture.components(d, JTextField.class).get(1).setText("400");
            });
            ProgramFixture.press(d, "OK");
            Thread.sleep(500);
            assertNotEquals(before, w.getSize());
        } finally {
            SwingUtilities.invokeAndWait(() -> w.setSize(before));
            JMenuItem dir = ProgramFixture.menuItems(w.getJMenuBar(), i -> "open_dir".equals(i.getActionCommand())).get(0);
            SwingUtilities.invokeAndWait(dir::doClick);
        }
    }
}
