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
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            WindowFrame w = ProgramFixture.window();
            boolean before = Toolbox.prefs.getBoolean("confirm-quit", true);
            toggleConfirmQuit(w);
            assertEquals(!before, Toolbox.prefs.getBoolean("confirm-quit", true));
            File backup = new File(Files.createTempDirectory("prefs").toFile(), "backup.xml");
            backup.deleteOnExit();
            MenuDriver.clickLater(MenuDriver.item(w, BackupPrefsMenuItem.class));
            MenuDriver.choose(backup);
            for (long end = System.currentTimeMillis() + 5000; !backup.exists() && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            toggleConfirmQuit(w);
            MenuDriver.clickLater(MenuDriver.item(w, RestorePrefsMenuItem.class));
            MenuDriver.answer(Toolbox.getString("BUTTON_PROCEED"));
            MenuDriver.choose(backup);
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && Toolbox.prefs.getBoolean("confirm-quit", true) == before; )
                Thread.sleep(100);
            assertEquals(!before, Toolbox.prefs.getBoolean("confirm-quit", true));
        }
    }

    /** File > Preferences: flips "confirm quit" and presses OK. */
    private static void toggleConfirmQuit(WindowFrame w) throws Exception {
        MenuDriver.clickLater(MenuDriver.item(w, x -> "prefs".equals(x.getActionCommand())));
        PrefsDialog d = (PrefsDialog) javax.swing.SwingUtilities.getWindowAncestor(ProgramFixture.inDialog(JCheckBox.class, 10000));
        MenuDriver.ui(() -> {
            for (AbstractButton b : ProgramFixture.components(d, AbstractButton.class))
                if (b.getText().equals(Toolbox.getString("PREFS_CONFIRM_QUIT"))) b.doClick();
            for (AbstractButton b : ProgramFixture.components(d, AbstractButton.class))
                if (b.getText().equals(Toolbox.getString("BUTTON_OK"))) b.doClick();
            return null;
        });
    }
}
