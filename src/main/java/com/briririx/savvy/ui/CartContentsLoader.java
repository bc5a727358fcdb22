package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/** Loads the shopping cart contents from a <tt>Preferences</tt> node via
 *  {@link com.briririx.savvy.ECommerce#loadCart(String)}.
 * @see CartWindow
 */
class CartContentsLoader implements Runnable {
    /**
     * Must run on the event dispatch thread, as CartWindow.loadContents arranges. A missing key
     * loads an empty string. Errors are logged and leave the cart as loadCart left it.
     */
    public void run() {
        try {
            com.briririx.savvy.ECommerce.loadCart(Toolbox.prefs.get("ShoppingCart-contents", ""));
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }
}
