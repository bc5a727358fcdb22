package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Help > About shows the build's version and closes with OK. */
class AboutTest {
    @Test
    void aboutShowsTheVersionAndClosesWithOk() throws Exception {
        WindowFrame w = ProgramFixture.window();
        SwingUtilities.invokeLater(() -> ProgramFixture.menuItems(w.getJMenuBar(),
            i -> "about".equals(i.getActionCommand())).get(0).doClick());
        Dialog about = ProgramFixture.waitForDialog(Toolbox.getString("ABOUT_TITLE"), 10000);
        assertNotNull(about, "about dialog");
        assertTrue(ProgramFixture.components(about, JLabel.class).stream()
            .anyMatch(l -> String.valueOf(l.getText()).contains(Toolbox.getBuildInfo().version)), "version shown");
        JButton ok = ProgramFixture.components(about, JButton.class).stream()
            .filter(b -> Toolbox.getString("BUTTON_OK").equals(b.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(ok::doClick);
        assertTrue(!about.isShowing(), "OK closes the dialog");
    }
}
