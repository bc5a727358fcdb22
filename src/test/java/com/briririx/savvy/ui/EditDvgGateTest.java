package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the closed factory gate (canEditDvg), File > Edit DVG built as AbstractFrame's open gate
 * builds it: New Editor opens an editor window, Open DVG file opens a chosen .dvg in one (reloaded when it
 * changes on disk), Live HTML editor shows the typed HTML in the info window.
 */
class EditDvgGateTest {
    @Test
    void editDvgItemsRunBehindTheGate(@TempDir File dir) throws Exception {
        WindowFrame w = ProgramFixture.window();
        JMenu editDvgMenu = MenuDriver.ui(() -> {
            JMenu menu = new JMenu("Edit DVG");
            JMenuItem editItem = new JMenuItem(Toolbox.getString("NEW_EDITOR"));
            editItem.setActionCommand("editor");
            editItem.addActionListener(WindowManager.get());
            menu.add(editItem);
            menu.add(new OpenDvgFileMenuItem());
            menu.addSeparator();
            menu.add(new LiveHtmlEditorMenuItem(w));
            return menu;
        });
        File dvg = new File(dir, "mine.dvg");
        Files.copy(Toolbox.graphicsUrl("dock.dvg").openStream(), dvg.toPath());
        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            MenuDriver.click(editDvgMenu.getItem(0));
            FileEditorFrame empty = ProgramFixture.waitFor(FileEditorFrame.class, 5000);
            assertNotNull(empty, "New Editor");
            MenuDriver.clickLater(editDvgMenu.getItem(1));
            MenuDriver.choose(dvg);
            FileEditorFrame opened = null;
            for (long end = System.currentTimeMillis() + 5000; opened == null && System.currentTimeMillis() < end; Thread.sleep(100))
                for (java.awt.Frame f : java.awt.Frame.getFrames())
                    if (f instanceof FileEditorFrame && f.isShowing() && dvg.equals(((FileEditorFrame) f).file)) opened = (FileEditorFrame) f;
            assertNotNull(opened, "Open DVG file");
            FileEditorFrame editor = opened;
            String title = MenuDriver.ui(editor::getTitle); // after the load that the event thread is running
            assertTrue(title.endsWith("Dock"), title);
            Files.writeString(dvg.toPath(), Files.readString(dvg.toPath()).replace("title=\"Dock\"", "title=\"Changed\""));
            for (long end = System.currentTimeMillis() + 5000; !opened.getTitle().endsWith("Changed") && System.currentTimeMillis() < end; )
                Thread.sleep(100);
            assertTrue(opened.getTitle().endsWith("Changed"), "reloaded when changed on disk: " + opened.getTitle());
            for (FileEditorFrame f : new FileEditorFrame[] {empty, opened}) MenuDriver.ui(() -> { f.closeWindow(); return null; });

            MenuDriver.clickLater(editDvgMenu.getItem(3));
            JTextArea source = ProgramFixture.inDialog(JTextArea.class, 5000);
            MenuDriver.ui(() -> { source.setText("<p>typed <b>live</b></p>"); return null; });
            String shown = "";
            for (long end = System.currentTimeMillis() + 5000; !shown.contains("typed <b>live</b>") && System.currentTimeMillis() < end; Thread.sleep(100))
                shown = MenuDriver.ui(() -> InfoWindow.instance.editorPane.getText());
            assertTrue(shown.contains("typed <b>live</b>"), shown);
            MenuDriver.ui(() -> { java.awt.Window d = javax.swing.SwingUtilities.getWindowAncestor(source);
                d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)); return null; });
        }
    }
}
