package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/** File > Preferences edits a setting; Utilities > Backup / Restore preferences bring a saved setting back. */
class PrefsBackupTest {
    @Test
    void editedSettingIsBackedUpAndRestored() throws Exception {
        try (AutoCloseable prefs = JobsA.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            boolean before = Toolbox.prefs.getBoolean("confirm-quit", true);
            toggleConfirmQuit(w);
            assertEquals(!before, Toolbox.prefs.getBoolean("confirm-quit", true));
            File backup = new File(Files.createTempDirectory("prefs").toFile(), "backup.xml");
            backup.deleteOnExit();
            JobsA.clickLater(JobsA.item(w, BackupPrefsMenuItem.class));
            JobsA.choose(backup);
            for (long end = System.currentTimeMillis() + 5000; !backup.exists() && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            toggleConfirmQuit(w);
            JobsA.clickLater(JobsA.item(w, RestorePrefsMenuItem.class));
            JobsA.answer(Toolbox.getString("BUTTON_PROCEED"));
            JobsA.choose(backup);
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && Toolbox.prefs.getBoolean("confirm-quit", true) == before; )
                Thread.sleep(100);
            assertEquals(!before, Toolbox.prefs.getBoolean("confirm-quit", true));
        }
    }

    /** File > Preferences: flips "confirm quit" and presses OK. */
    private static void toggleConfirmQuit(WindowFrame w) throws Exception {
        JobsA.clickLater(JobsA.item(w, x -> "prefs".equals(x.getActionCommand())));
        PrefsDialog d = (PrefsDialog) javax.swing.SwingUtilities.getWindowAncestor(ProgramFixture.inDialog(JCheckBox.class, 10000));
        JobsA.ui(() -> {
            for (AbstractButton b : ProgramFixture.components(d, AbstractButton.class))
                if (b.getText().equals(Toolbox.getString("PREFS_CONFIRM_QUIT"))) b.doClick();
            for (AbstractButton b : ProgramFixture.components(d, AbstractButton.class))
                if (b.getText().equals(Toolbox.getString("BUTTON_OK"))) b.doClick();
            return null;
        });
    }
}
