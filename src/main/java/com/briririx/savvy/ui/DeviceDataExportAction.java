/*
 * Menu item, labelled with the script source's label, that asks for a save file and then starts a
 * text export of the device through that source.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.ScriptSource;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.io.File;

public class DeviceDataExportAction extends DMenuItem {

  private Device device;

  private ScriptSource source;

  private Component component;

  public DeviceDataExportAction(Device device, ScriptSource source,
      Component parent) {
    super(source.getLabel(), parent);
    this.device = device;
    this.source = source;
    this.component = parent;
  }

  @Override
  void performAction() {

    File target = chooseSaveFile(component);
    // The export starts only when a non-null file comes back from the chooser.
    if (target != null)
      startTextExport(device, source, target, parentComponent);

  }

}
