package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Commerce > Coupon manager; a coupon code that the master key can't open is refused. */
class CouponManagerTest {
    @Test
    void couponWithoutTheMasterKeyIsRefusedAndKeptForCorrection() throws Exception {
        WindowFrame w = ProgramFixture.window();
        SwingUtilities.invokeAndWait(() ->
            ProgramFixture.menuItems(w.getJMenuBar(), i -> i instanceof CouponManagerMenuItem).get(0).doClick());
        CouponManagerFrame frame = ProgramFixture.waitFor(CouponManagerFrame.class, 5000);
        assertNotNull(frame, "coupon manager window");
        try {
            JTextArea input = ProgramFixture.components(frame, JTextArea.class).stream()
                .filter(JTextArea::isEditable).findFirst().get();
            SwingUtilities.invokeAndWait(() -> input.setText("QUJDREVGR0g="));
            JButton add = ProgramFixture.components(frame, JButton.class).stream()
                .filter(b -> "add".equals(b.getActionCommand())).findFirst().get();
            SwingUtilities.invokeLater(add::doClick);
            Dialog error = ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 10000);
            assertNotNull(error, "the refused coupon is reported");
            SwingUtilities.invokeAndWait(error::dispose);
            assertEquals("QUJDREVGR0g=", input.getText(), "a refused code stays for correction");
            assertTrue(ECommerce.isSavedEmpty(), "no coupon is saved");
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void applyKeepsACouponWhoseDeviceIsAbsent() throws Exception {
        WindowFrame w = ProgramFixture.window();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Preload")) t.join(30000); // it restores the saved coupons
        SwingUtilities.invokeAndWait(() -> {
            ECommerce.loadSaved(new byte[] {8, 'E', 0x00, 0x12, 0x34, 0, 2, 0, 0}); // device option, serial 0x1234
            ProgramFixture.menuItems(w.getJMenuBar(), i -> i instanceof CouponManagerMenuItem).get(0).doClick();
        });
        CouponManagerFrame frame = ProgramFixture.waitFor(CouponManagerFrame.class, 5000);
        try {
            JButton apply = ProgramFixture.components(frame, JButton.class).stream()
                .filter(b -> "apply".equals(b.getActionCommand())).findFirst().get();
            SwingUtilities.invokeAndWait(apply::doClick);
            assertFalse(ECommerce.isSavedEmpty(), "a paid coupon waits for its device");
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                ECommerce.loadSaved(null);
                frame.dispose();
            });
        }
    }
}
