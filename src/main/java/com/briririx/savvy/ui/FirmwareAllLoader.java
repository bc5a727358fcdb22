/*
 * Background task that takes each device in a list in turn and writes recovery firmware into it
 * from the stream its own firmware object provides. One progress dialog is sized to the list and
 * shared by all devices. Any exception for a device is reported over the menu item's frame, and
 * the loop continues with the next device.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.util.ArrayList;
import java.util.Iterator;

class FirmwareAllLoader implements Runnable {

  final ArrayList devices;
  final LoadAllFirmwareMenuItem menuItem;

  FirmwareAllLoader(LoadAllFirmwareMenuItem menuItem, ArrayList devices) {
    this.menuItem = menuItem;
    this.devices = devices;
  }

  @Override
  public void run() {
    final int n = devices.size();
    int i = 0;
    final ProgressDialog progressDialog = new ProgressDialog(n);
    try {
      Iterator it = devices.iterator();

      while (it.hasNext()) {
        final Device dev = (Device) it.next();
        try {

          // A true result from beginStep stops all remaining devices, and the finally block still
          // calls finish.
          if (progressDialog.beginStep(i++)) return;
          progressDialog.setStatus(Toolbox.getString("LOADING_FIRMWARE") + dev.address);

          Firmware firmware = dev.getFirmware2();
          firmware.loadRecoveryFirmware(firmware.getFirmwareStream(), progressDialog, false, true);

        } catch (Exception e) {
          Toolbox.showErrorDialog(e, menuItem.frame);
        }
      }

    } finally {
      progressDialog.finish();
    }
  }


}
