/*
 * Background task that programs radio firmware from one stream into the menu item's target, with a
 * one-step progress dialog. The dialog is finished here only if an exception escapes, and the
 * error is then shown over the item's parent.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

class RadioFirmwareLoader implements Runnable {

  final InputStream stream;
  final LoadRadioFirmwareMenuItem menuItem;

  RadioFirmwareLoader(LoadRadioFirmwareMenuItem menuItem, InputStream stream) {
    this.menuItem = menuItem;
    this.stream = stream;
  }

  @Override
  public void run() {
    ProgressDialog pd = null;
    try {
      pd = new ProgressDialog(1, Toolbox.getString("LOADING_RADIO_FIRMWARE"));
      menuItem.target.programRadioFirmware(stream, pd, true);
    } catch (Exception e) {
      if (pd != null) pd.finish();
      Toolbox.showErrorDialog(e, menuItem.parent);
    }
  }

}
