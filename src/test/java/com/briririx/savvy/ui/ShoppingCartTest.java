package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import paypal.payflow.BaseTransaction;

/** Commerce > Shopping cart; a card payment the gateway declines keeps the cart, a paid one makes coupons. */
class ShoppingCartTest {
    @Test
    void declinedPaymentKeepsTheCartAndPaidOneMakesCoupons() throws Exception {
        WindowFrame w = ProgramFixture.window();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Preload")) t.join(30000); // it restores the saved cart
        SwingUtilities.invokeAndWait(() -> {
            ECommerce.loadCart("DeviceOption:FB library 1|132.0|4660|2|0\n");
            ProgramFixture.menuItems(w.getJMenuBar(), i -> i instanceof ShoppingCartMenuItem).get(0).doClick();
        });
        CartWindow cart = ProgramFixture.waitFor(CartWindow.class, 5000);
        assertNotNull(cart, "cart window");
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (JComboBox<?> c : ProgramFixture.components(cart.paymentPanel, JComboBox.class))
                    c.setSelectedItem(CartWindow.cardType);
                for (JTextField f : ProgramFixture.components(cart.paymentPanel, JTextField.class))
                    f.setText("4111111111111111");
            });
            JButton buy = ProgramFixture.components(cart.paymentPanel, JButton.class).stream()
                .filter(b -> "buy".equals(b.getActionCommand())).findFirst().get();
            assertTrue(buy.isEnabled(), "a cart with a price can be paid");
            SwingUtilities.invokeLater(buy::doClick);
            Dialog error = ProgramFixture.waitForDialog(Toolbox.getString("TITLE_ERROR"), 10000);
            assertNotNull(error, "the declined payment is reported");
            assertEquals("Declined", ProgramFixture.components(error, JOptionPane.class).get(0).getMessage());
            SwingUtilities.invokeAndWait(error::dispose);
            assertFalse(ECommerce.isCartEmpty(), "an unpaid cart is kept");
            assertTrue(ECommerce.isSavedEmpty(), "nothing unpaid becomes a coupon");
            BaseTransaction.setResponse("RESULT=0&RESPMSG=Approved");
            SwingUtilities.invokeLater(buy::doClick);
            assertNotNull(ProgramFixture.waitFor(CouponManagerFrame.class, 5000), "shown in the coupon manager");
            assertTrue(ECommerce.isCartEmpty() && !ECommerce.isSavedEmpty(), "a paid cart becomes coupons");
        } finally {
            BaseTransaction.setResponse("RESULT=12&RESPMSG=Declined");
            SwingUtilities.invokeAndWait(() -> {
                ECommerce.loadCart("");
                ECommerce.loadSaved(null);
                CouponManagerFrame.refresh();
                for (Frame f : Frame.getFrames())
                    if (f instanceof CouponManagerFrame) f.dispose();
                CartWindow.refresh();
                CartWindow.hideCart();
            });
        }
    }
}
