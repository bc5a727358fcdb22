package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

/**
 * Jobs 48, 49, 57, 58: the vendor (E-Commerce, Factory) and debug menus stay closed without
 * licence, factory or debug data, in the File menu and in a device's popup.
 */
class GatedMenusTest {
    private static boolean hasMenu(javax.swing.MenuElement root, String text) {
        return !ProgramFixture.menuItems(root, i -> i instanceof JMenu && text.equals(i.getText())).isEmpty();
    }

    @Test
    void fileMenuHoldsNoVendorOrDebugMenu() throws Exception {
        WindowFrame w = ProgramFixture.window();
        assertTrue(hasMenu(w.getJMenuBar(), Toolbox.getString("MENU_DEMO")), "File menu built");
        for (String gated : new String[] {"E-Commerce", "Factory", "Debug"})
            assertFalse(hasMenu(w.getJMenuBar(), gated), gated);
    }

    @Test
    void devicePopupHoldsNoDebugMenu() throws Exception {
        WindowFrame w = ProgramFixture.window();
        JPopupMenu popup = JobsB.popup(w, JobsA.phantom(w, "127.0.0.57"));
        assertTrue(popup.getComponentCount() > 0, "popup built");
        assertFalse(hasMenu(popup, "Debug"));
    }
}
