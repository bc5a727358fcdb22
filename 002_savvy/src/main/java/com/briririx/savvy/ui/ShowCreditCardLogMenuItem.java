/*
 * Menu entry with a fixed English label and the ecomm.gif icon that lists the entries from
 * CartManager.getEntries in an InfoDialog. The checked exceptions in its signature, including the
 * cryptographic ones, pass to the caller instead of being handled here.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CartManager;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ShowCreditCardLogMenuItem extends AbstractActionMenuItem {
  public ShowCreditCardLogMenuItem() {
    super("Show Credit Card Log");
    setIcon(Toolbox.loadIcon("ecomm.gif"));
  }
  @Override
  void performAction() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String title = "Credit Card Log";
    StringBuffer excerpt = new StringBuffer();
    ArrayList entries = CartManager.getEntries();
    // append(Object) uses String.valueOf, so each entry shows its toString, a null entry shows as
    // the text null, and an empty list gives an empty dialog.
    for (Iterator i = entries.iterator(); i.hasNext(); ) {
      Object o = i.next();
      excerpt.append(o);
      excerpt.append("\n");
    }
    InfoDialog.show(title, excerpt.toString());
  }
}
