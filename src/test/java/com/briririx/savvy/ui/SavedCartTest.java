package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A cart saved by an earlier session is shown, with its total, by Commerce > Shopping cart. */
class SavedCartTest {
    private static List<String> texts(Container c) {
        List<String> found = new ArrayList<>();
        for (JLabel l : ProgramFixture.components(c, JLabel.class)) found.add(String.valueOf(l.getText()));
        return found;
    }

    @Test
    void savedCartIsShownWithItsTotal() throws Exception {
        String old = Toolbox.prefs.get("ShoppingCart-contents", null);
        Toolbox.prefs.put("ShoppingCart-contents", "DeviceOption:FB library 1|132.0|4660|2|0\n");
        try {
            WindowFrame w = ProgramFixture.window();
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("Preload")) t.join(30000); // it restores the saved cart
            MenuDriver.click(MenuDriver.item(w, ShoppingCartMenuItem.class));
            CartWindow cart = ProgramFixture.waitFor(CartWindow.class, 5000);
            assertNotNull(cart, "cart window");
            List<String> total = MenuDriver.ui(() -> texts(cart.paymentPanel));
            assertTrue(total.contains("US$132.00"), "the total: " + total);
            List<String> all = MenuDriver.ui(() -> texts(cart.getContentPane()));
            assertFalse(all.contains(Toolbox.getString("SHOPPING_CART_EMPTY")), String.valueOf(all));
            assertTrue(all.stream().anyMatch(t -> t.startsWith("FB library 1 [")), "the saved item: " + all);
        } finally {
            if (old == null) Toolbox.prefs.remove("ShoppingCart-contents");
            else Toolbox.prefs.put("ShoppingCart-contents", old);
            SwingUtilities.invokeAndWait(() -> { ECommerce.loadCart(""); CartWindow.hideCart(); });
        }
    }
}
