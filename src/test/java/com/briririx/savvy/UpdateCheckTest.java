package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A newer release is offered in the update prompt, and declining it changes nothing.
 * The remote version file lives on the vendor's server at a fixed address (no setting), so it is not fetched.
 */
class UpdateCheckTest {
    @Test
    void newerReleaseIsOfferedAndCanBeDeclined() throws Exception {
        ProgramFixture.window();
        VersionInfo current = VersionInfo.current();
        VersionInfo remote = new VersionInfo(new ByteArrayInputStream(("build.number=" + (current.buildNumber + 1)
            + "\nversion=next\nbuild.time=now\nbuild.type=release\nbuild.serial=1\n").getBytes()));
        VersionChecker.promptUpdate(remote);
        Dialog prompt = ProgramFixture.waitForDialog(Toolbox.getString("UPDATE_TITLE"), 10000);
        assertNotNull(prompt, "update prompt");
        SwingUtilities.invokeAndWait(() -> ProgramFixture.components(prompt, JOptionPane.class).get(0)
            .setValue(JOptionPane.NO_OPTION));
        Thread.sleep(300);
        assertFalse(prompt.isShowing(), "declined");
        assertTrue(ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 500) == null, "nothing opened");
    }
}
