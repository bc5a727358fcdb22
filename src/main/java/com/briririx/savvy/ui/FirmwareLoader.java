/*
 * Background task that writes recovery firmware from one given stream to the menu item's target,
 * showing a one-step progress dialog. Here the dialog is finished only when an exception escapes,
 * and the error is then shown over the item's parent.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

class FirmwareLoader implements Runnable {

  final InputStream stream;
  final LoadFirmwareMenuItem menuItem;

  FirmwareLoader(LoadFirmwareMenuItem menuItem, InputStream stream) {
    this.menuItem = menuItem;
    this.stream = stream;
  }

  @Override
  public void run() {
    ProgressDialog pd = null;
    try {
      pd = new ProgressDialog(1, Toolbox.getString("LOADING_FIRMWARE"));
      menuItem.target.loadRecoveryFirmware(stream, pd, true, true);
    } catch (Exception e) {
      if (pd != null) pd.finish();
      Toolbox.showErrorDialog(e, menuItem.parent);
    }
  }

}
