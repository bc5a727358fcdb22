package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.awt.Dialog;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Help > Contact information shows the vendor's contact (the web links need a browser). */
class HelpContactTest {
    @Test
    void contactInfoShowsTheVendorContact() throws Exception {
        WindowFrame w = ProgramFixture.window();
        SwingUtilities.invokeLater(() ->
            ProgramFixture.menuItems(w.getJMenuBar(), i -> i instanceof ContactInfoAction).get(0).doClick());
        Dialog d = ProgramFixture.waitForDialog(Toolbox.getString("DIALOG_CONTACT_TITLE"), 10000);
        assertNotNull(d, "contact dialog");
        try {
            assertEquals(Capabilities.getContactInfo(), ProgramFixture.components(d, JOptionPane.class).get(0).getMessage());
        } finally {
            SwingUtilities.invokeAndWait(d::dispose);
        }
    }
}
