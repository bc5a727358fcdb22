/*
 * Menu item that opens a prefilled enhancement-request mail link through Toolbox.browse; the
 * subject in the link is URL-encoded, with spaces written as %20.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

public class EnhancementRequestAction extends DMenuItem {
  public EnhancementRequestAction() {
    super(Toolbox.getString("MENU_REQUEST_ENHANCEMENT"));
  }

  @Override
  void performAction() throws IOException, URISyntaxException {
    Toolbox.browse("mailto:bugs@vendor.example?subject=netdrive%20Enhancement%20Request");
  }
}
