/*
 * Background task that works through a list of devices in order and loads each device's latest
 * software into its second firmware object. One progress dialog, sized to the list length, is
 * shared by all devices. A failure on one device is shown as an error dialog over the menu item's
 * frame, and the loop then moves on to the next device.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.util.ArrayList;
import java.util.Iterator;

class DeviceSoftwareLoader implements Runnable {

  final ArrayList devices;
  final LoadAllDeviceSoftwareMenuItem menuItem;

  DeviceSoftwareLoader(LoadAllDeviceSoftwareMenuItem menuItem, ArrayList devices) {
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

          // The step index counts up from 0. A true result from beginStep ends the whole run, and
          // the finally block still finishes the dialog.
          if (progressDialog.beginStep(i++)) return;
          progressDialog.setStatus(Toolbox.getString("LOADING_DEV_SW") + dev.address);

          // Runs before the latest software is opened for loading.
          dev.onPrepareSave();
          dev.getFirmware2().loadFirmwareFromStream(dev.openLatestSoftware(), progressDialog, true);

        } catch (Exception e) {
          Toolbox.showErrorDialog(e, menuItem.frame);
        }
      }

    } finally {
      progressDialog.finish();
    }
  }


}
