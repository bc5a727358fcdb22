/*
 * Lets the user export several devices to one file. It lists every device from Directory, sorted,
 * as a check box in a scrolling panel. That panel is handed to the export file chooser. Devices
 * that are unlocked, available and support export start ticked. All other devices are disabled, so
 * the user can never tick them. When a file is chosen, the ticked devices go through
 * checkExportable and startExport. In demo mode only a message is shown.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class DeviceListExportAction extends DMenuItem {
  private AbstractFrame owner;

  public DeviceListExportAction(AbstractFrame owner, boolean allowed) {
    super(Toolbox.getString("MENU_DIR_EXPORT"));
    this.owner = owner;
    setEnabled(allowed);
  }

  @Override
  void performAction() {

    if (Capabilities.isDemoMode()) {
      Toolbox.showMessage(Toolbox.getString("MSG_DEMO_EXPORT"), (java.awt.Component) null);
    } else {
      List devices = Directory.getDeviceList();
      // cbs[i] is paired with devices.get(i) by index. The list must keep this order until the
      // final loop reads the boxes back.
      Collections.sort(devices, Directory.getSortComparator());
      DeviceListPanel dialogComponent = new DeviceListPanel();
      // The panel has one row per device. With no devices the row count is 0, which GridLayout
      // accepts as "as many rows as needed" because there is one column.
      dialogComponent.setLayout(new GridLayout(devices.size(), 1));

      JCheckBox[] cbs = new JCheckBox[devices.size()];
      for (int i = 0; i < devices.size(); i++) {
        Device device = (Device) devices.get(i);
        // For example, a locked device, or one that is unavailable or does not support export,
        // gets an unticked, disabled box. Only devices that pass all three tests can end up in
        // targets.
        boolean autoSelect = !device.isLocked() && device.isAvailable()
            && device.supportsExport();
        cbs[i] = new JCheckBox(device.getDisplayName());
        cbs[i].setSelected(autoSelect);
        cbs[i].setEnabled(autoSelect);
        cbs[i].setBackground(ViewUtils.WHITE);
        if (autoSelect) {
          dialogComponent.add(cbs[i]);
        } else {
          Box b = Box.createHorizontalBox();
          b.setBackground(ViewUtils.WHITE);
          // An icon is added only for devices that support export: a padlock when the device is
          // locked, and otherwise a red warning, which here means the device is unavailable.
          // Devices without export support get no icon.
          if (device.supportsExport()) {
            b.add(new JLabel(Toolbox.getIcon((device.isLocked()
                ? "padlock.gif" : "warn-red.gif"))));
          }
          b.add(cbs[i]);
          b.add(Box.createHorizontalGlue());
          dialogComponent.add(b);
        }
      }

      JScrollPane sp = new JScrollPane(dialogComponent,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      sp.setBorder(BorderFactory.createEtchedBorder());
      sp.setViewportBorder(BorderFactory.createEtchedBorder());
      // to prevent gigantic dialogs...
      if (cbs.length > 3 && Platform.isMac()) {
        sp.setPreferredSize(new Dimension(300, 100));
      }
      sp.setColumnHeaderView(new JLabel(Toolbox
          .getString("LABEL_EXPORT_SELECT_DEVICES")));

      // The scroll pane goes to chooseExportFile, so the devices are picked while the file is
      // chosen. The box states are read only after the chooser returns a file.
      File file = chooseExportFile(sp, null, owner);
      if (file != null) {
        ArrayList targets = new ArrayList();
        for (int i = 0; i < devices.size(); i++)
          if (cbs[i].isSelected())
            targets.add(devices.get(i));
        // An empty selection is still handed to checkExportable, which decides whether an export
        // may start.
        if (checkExportable(targets))
          startExport(targets, file, parentComponent);
      }
    }
  }

}
