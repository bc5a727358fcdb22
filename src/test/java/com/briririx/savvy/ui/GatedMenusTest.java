package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The Edit DVG, vendor (E-Commerce, Factory) and debug menus stay closed without licence, factory or
 * debug data; behind the gates, items built as AbstractFrame.buildFileMenu builds them run.
 */
class GatedMenusTest {
    private static boolean hasMenu(javax.swing.MenuElement root, String text) {
        return !ProgramFixture.menuItems(root, i -> i instanceof JMenu && text.equals(i.getText())).isEmpty();
    }

    @Test
    void gatesStayClosed() throws Exception {
        WindowFrame w = ProgramFixture.window();
        JMenu file = MenuDriver.ui(() -> ProgramFixture.select(w.fileMenu));
        assertTrue(hasMenu(file, Toolbox.getString("MENU_DEMO")), "File menu built");
        for (String gated : new String[] {"Edit DVG", "E-Commerce", "Factory", "Debug"})
            assertFalse(hasMenu(file, gated), gated);
        JPopupMenu popup = PopupDriver.popup(w, MenuDriver.phantom(w, "127.0.0.59"));
        assertTrue(popup.getComponentCount() > 0, "popup built");
        assertFalse(hasMenu(popup, "Debug"), "device Debug menu");
        MenuDriver.ui(() -> { popup.setVisible(false); return null; });
    }

    /** The info window's shown entry (its title line, then its text). */
    private static String shownInfo() throws Exception {
        return MenuDriver.ui(() -> ProgramFixture.components(InfoWindow.instance, JComboBox.class).get(0).getSelectedItem()
            + "\n" + InfoWindow.instance.editorPane.getText());
    }

    /** Chooses an item; the info window's entry that it shows, the error that it shows, or the entry shown before. */
    private static String choose(JMenuItem item) throws Exception {
        String before = shownInfo();
        MenuDriver.clickLater(item);
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            if (ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 100) != null) return "error: " + errorText();
            if (!shownInfo().equals(before)) return shownInfo();
        }
        return before;
    }

    @Test
    void debugItemsShowTheirResults() throws Exception {
        WindowFrame w = ProgramFixture.window();
        MenuDriver.phantom(w, "127.0.0.58");
        MenuDriver.ui(() -> { w.toFront(); return null; });
        for (long end = System.currentTimeMillis() + 5000; WindowManager.get().getFrontFrame() != w && System.currentTimeMillis() < end; )
            Thread.sleep(100);
        List<JMenuItem> debugMenu = MenuDriver.ui(() -> List.of(new ShowKeyboardFocusMenuItem(), new RepaintFrontWindowMenuItem(),
            new ShowPollingPeriodsMenuItem(), new ShowPollingListMenuItem(), new ShowGraphicTargetsMenuItem(w),
            new ShowGraphicsTreeMenuItem(w), new ShowSelectionListMenuItem(w)));
        String[][] expected = {{"Keyboard Focus", "Front Frame is AbstractFrame: DVGPanel: Directory"}, {"Keyboard Focus", ""},
            {"Polling Periods", "127.0.0.58 : "}, {"Polling List", "127.0.0.58 [127.0.0.58]"},
            {"Graphic Targets", "127.0.0.58"}, {"Graphics Tree", "DString: 127.0.0.58"}, {"Selection List", ""}};
        ProgramFixture.closeDialogs();
        for (int i = 0; i < debugMenu.size(); i++) {
            String info = choose(debugMenu.get(i));
            assertTrue(info.startsWith(expected[i][0] + " [") && info.contains(expected[i][1]), debugMenu.get(i).getText() + ": " + info);
        }

        try (AutoCloseable prefs = MenuDriver.keepPrefs()) {
            MenuDriver.clickLater(MenuDriver.ui(SetPreferenceMenuItem::new));
            Dialog d = ProgramFixture.waitForDialog("Set A Preference", 5000);
            assertNotNull(d, "Set Preference");
            List<JTextField> fields = ProgramFixture.components(d, JTextField.class);
            MenuDriver.ui(() -> { fields.get(0).setText("gated-menus-test"); fields.get(1).setText("58"); return null; });
            MenuDriver.answer(JOptionPane.OK_OPTION);
            assertEquals("58", MenuDriver.ui(() -> Toolbox.prefs.get("gated-menus-test", null))); // once the item's action ends
        }
    }

    /** The message of the error that the program shows. */
    private static String errorText() throws Exception {
        Dialog error = ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 5000);
        assertNotNull(error, "error shown");
        String text = String.valueOf(ProgramFixture.components(error, JOptionPane.class).get(0).getMessage());
        ProgramFixture.closeDialogs();
        return text;
    }

    @Test
    void vendorItemsEndAtTheProgramsOwnMessages() throws Exception {
        ProgramFixture.window();
        ProgramFixture.closeDialogs();
        MenuDriver.clickLater(MenuDriver.ui(GenerateSavvyCouponMenuItem::new));
        assertEquals("no master key", errorText());
        MenuDriver.clickLater(MenuDriver.ui(ShowCreditCardLogMenuItem::new));
        assertEquals("The vendor server is not available (log)", errorText());
    }
}
