/*
 * Menu item that lets the user pick a graphics file and installs it as the backing store of one
 * firmware. The file chooser is a separate public static method that takes the display name and
 * parent explicitly. It remembers the last directory in preferences between uses.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.GraphicsFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FirmwareException;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class SetBackingStoreAction extends DMenuItem {
  private Component component;
  private Firmware firmware;
  public SetBackingStoreAction(Component component, Firmware firmware) {
    super(Toolbox.getString("MENU_SET_BACKING_STORE"), component);
    this.component = component;
    this.firmware = firmware;
  }

  @Override
  void performAction() throws FirmwareException, IOException {
    File inputFile = chooseBackingStoreFile(firmware.device.getDisplayName(), component);
    // A null file means the chooser was cancelled, and the firmware's backing store is left
    // unchanged.
    if (inputFile != null) {
      firmware.setBackingStore(inputFile);
    }
  }

  public  static File chooseBackingStoreFile(String displayName, Component component) {
    File inputFile = null;
    // The chooser starts in the directory last saved under Backing-store-dir.
    JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Backing-store-dir", ""));
    chooser.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_BACKING_STORE") + displayName);
    chooser.setFileFilter(new GraphicsFileFilter());
    int option = chooser.showOpenDialog(component);
    if (option == JFileChooser.APPROVE_OPTION) {
      // The directory is stored only on approval, so cancelling keeps the previous starting point.
      Toolbox.prefs.put("Backing-store-dir", chooser.getCurrentDirectory().getAbsolutePath());
      inputFile = chooser.getSelectedFile();
    }
    return inputFile;
  }

}
