/*
 * Exports a single device to a file that the user picks. In demo mode it shows a message instead
 * of exporting.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

public class DeviceExportAction extends DMenuItem {
  private Component component;

  private Device device;

  /**
   * The allowed flag sets the item's enabled state only once, at construction.
   */
  public DeviceExportAction(Device device, Component parent, boolean allowed) {
    super(Toolbox.getString("MENU_DEV_EXPORT"), parent);
    this.device = device;
    this.component = parent;
    setEnabled(allowed);
  }

  /**
   * Calls performAction directly, so the demo-mode check and the file choice still apply.
   */
  public void run() {
    performAction();
  }

  @Override
  void performAction() {

    if (Capabilities.isDemoMode()) {
      Toolbox.showMessage(Toolbox.getString("MSG_DEMO_EXPORT"), (java.awt.Component) null);
    } else {
      File file = chooseExportFile(null, null, component);
      if (file != null) {
        // The single device is wrapped in a list so that the same checkExportable and startExport
        // calls used for lists of devices also apply here.
        ArrayList targets = new ArrayList(1);
        targets.add(device);
        if (checkExportable(targets))
          startExport(targets, file, parentComponent);
      }
    }
  }

}
