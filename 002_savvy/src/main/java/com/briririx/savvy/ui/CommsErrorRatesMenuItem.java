/*
 * Builds a plain-text report with one line per device from DeviceDirectory and shows it in an
 * InfoDialog that uses the same localized title as the menu label.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class CommsErrorRatesMenuItem extends AbstractActionMenuItem {

  /**
   * The "#0.000%" pattern multiplies by 100 and keeps three decimals, so a failure ratio of
   * 0.01234 prints as 1.234%.
   */
  private static final DecimalFormat percentFormat = new DecimalFormat("#0.000%");
  
  public CommsErrorRatesMenuItem() {
    super(Toolbox.localize("MENU_COMMS_ERROR_RATES"));
  }

  @Override
  void performAction() {
    StringBuffer text = new StringBuffer();
    ArrayList devices = DeviceDirectory.getDevices();
    for (Iterator d = devices.iterator(); d.hasNext(); ) {
      Device device = (Device)d.next();
      text.append(percentFormat.format(device.failureRatio()));
      text.append("\t");
      text.append(device.describe());
      text.append("\t");
      // Each line holds the ratio, the description and the sent and lost counts, joined by tabs.
      text.append(" (" + device.getTransactionTotal() + " sent, ");
      text.append(device.getTimeoutTotal() + " lost)");
      text.append("\n");
    }
    InfoDialog.show(Toolbox.localize("MENU_COMMS_ERROR_RATES"), text.toString());
  }
}
