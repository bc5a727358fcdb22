/*
 * Runnable that loads the saved shopping cart from the "ShoppingCart-contents" preference, logging
 * any exception instead of throwing it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;

final class ShoppingCartLoader implements Runnable {
  public void run() {
    try {
      // load old contents (if any)
      ECommerce.loadCart(Toolbox.prefs.get("ShoppingCart-contents", ""));
    } catch (Exception e) {
      Toolbox.logException(e);
    }
  }
}
