/*
 * Background task that writes XIO firmware from one stream to the menu item's target, with a
 * one-step progress dialog. The dialog is finished here only if an exception escapes, and the
 * error is shown over the item's parent.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

class XioFirmwareLoader implements Runnable {

  final InputStream stream;
  final LoadXioFirmwareMenuItem menuItem;

  XioFirmwareLoader(LoadXioFirmwareMenuItem menuItem, InputStream stream) {
    this.menuItem = menuItem;
    this.stream = stream;
  }

  @Override
  public void run() {
    ProgressDialog pd = null;
    try {
      pd = new ProgressDialog(1, Toolbox.getString("LOADING_FIRMWARE"));
      menuItem.target.writeXioFirmware(stream, pd, true);
    } catch (Exception e) {
      if (pd != null) pd.finish();
      Toolbox.showErrorDialog(e, menuItem.parent);
    }
  }

}
