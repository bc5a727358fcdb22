/*
 * Menu entry that builds a mailto link whose body carries its source's share text and hands the
 * link to Toolbox.openUrl.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

class EmailShareMenuItem extends DeviceMenuItem {
  public EmailShareMenuItem(ItemDisplay itemDisplay, Object source, String hiliteEntry) {
    super(Toolbox.localize("MENU_SHARE_EMAIL" + hiliteEntry), itemDisplay, source);
  }
  @Override
  void execute() throws IOException, URISyntaxException {
    StringBuilder url = new StringBuilder();
    url.append("mailto:support@vendor.example");
    url.append("?subject=Info&body=%5B");
    // The share text is encoded with Toolbox.urlEncoding first, so characters such as & or spaces
    // cannot break the query string.
    url.append(Toolbox.urlEncode(this.itemDisplay.getShareText(this.source), Toolbox.urlEncoding));
    Toolbox.openUrl(url.toString());
  }
}
