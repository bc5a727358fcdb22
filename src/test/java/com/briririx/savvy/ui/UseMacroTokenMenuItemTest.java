package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * File > Utilities > Create macro use token asks for the savvy ID; making the token needs
 * the master key, so without a licence it is refused before anything is sent.
 */
class UseMacroTokenMenuItemTest {
    @Test
    void macroTokenIsRefusedWithoutTheMasterKey() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        JMenuItem item = ProgramFixture.menuItems(w.getJMenuBar(), i -> i instanceof UseMacroTokenMenuItem).get(0);
        SwingUtilities.invokeLater(item::doClick);
        JDialog d = ProgramFixture.waitForDialog(5000);
        assertNotNull(d, "token dialog");
        SwingUtilities.invokeAndWait(() -> ProgramFixture.components(d, JTextField.class).get(0).setText("1F"));
        ProgramFixture.press(d, "OK");
        JDialog error = ProgramFixture.nextDialog(d, 5000);
        assertNotNull(error, "refusal");
        JOptionPane pane = ProgramFixture.components(error, JOptionPane.class).get(0);
        assertTrue(pane.getMessageType() == JOptionPane.ERROR_MESSAGE, "error: " + pane.getMessage());
        SwingUtilities.invokeAndWait(error::dispose);
    }
}
