package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ui.ShowManualMenuItem;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Help > Show manual builds the manual from data/manual.zip and opens it in a browser (none
 * here: its error is closed); Alt + Show manual rebuilds it even when it was opened before.
 */
class ManualTest {
    private static boolean built(File version) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200))
            if (ManualGenerator.ready && version.isFile() && Files.readString(version.toPath())
                    .contains("build.number=" + Toolbox.getBuildInfo().buildNumber + System.lineSeparator())) {
                Dialog noBrowser = ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 3000);
                if (noBrowser != null) SwingUtilities.invokeAndWait(noBrowser::dispose);
                return true;
            }
        return false;
    }

    @Test
    void manualIsBuiltAndRebuiltOnRequest() throws Exception {
        ShowManualMenuItem item = (ShowManualMenuItem) ProgramFixture.menuItems(ProgramFixture.window().getJMenuBar(),
            i -> i instanceof ShowManualMenuItem).get(0);
        File dir = new File(ManualGenerator.getManualUrl().toURI());
        SwingUtilities.invokeLater(item::doClick);
        assertTrue(built(new File(dir, "version.txt")), "manual built");
        assertTrue(new File(dir, "en.html").isFile() && new File(dir, "en_fbe_index.html").isFile(), "pages");
        SwingUtilities.invokeLater(() -> item.actionPerformed(
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "", ActionEvent.ALT_MASK)));
        Dialog confirm = ProgramFixture.waitForDialog("Confirm", 10000);
        assertNotNull(confirm, "rebuild is confirmed first");
        SwingUtilities.invokeAndWait(() -> ProgramFixture.components(confirm, JOptionPane.class).get(0)
            .setValue(JOptionPane.OK_OPTION));
        Thread.sleep(500);
        assertTrue(built(new File(dir, "version.txt")), "manual rebuilt");
    }
}
