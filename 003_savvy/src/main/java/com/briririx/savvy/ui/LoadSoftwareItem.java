/*
 * Menu item for loading one kind of software onto a device, either the device's latest software or
 * a file the user picks. The constructor's current and loadable flags decide whether the item is
 * enabled and whether it carries a warning icon. perform installs with failsafe set to that
 * warning flag, while recover installs with failsafe true after a confirmation. install shows the
 * warnings and version state, then starts a SoftwareLoaderThread that uses this item's deviceRef
 * and parent.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceKind;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class LoadSoftwareItem extends DMenuItem
{
  final Component parent;
  private final boolean warnOnly;
  private final DeviceKind software;
  final Action deviceRef;

  public LoadSoftwareItem(
    Component parent,
    DeviceKind software,
    Action deviceRef,
    boolean current,
    boolean loadable)
  {
    // The menu label key is built from the software kind, e.g. MENU_LOAD_SOFTWARE_ followed by
    // that kind's key.
    super(Toolbox.getString("MENU_LOAD_SOFTWARE_" + software.getKey()), parent);
    this.parent = parent;
    this.software = software;
    this.deviceRef = deviceRef;
    // warnOnly holds only when the item is not current but loadable. For example, current=false
    // and loadable=true gives an enabled item with a warning icon, while both false disables it.
    this.warnOnly = !current && loadable;
    if (warnOnly)
      this.setIcon(Toolbox.getIcon("warn-yellow.gif"));
    this.setEnabled(current || loadable);
  }
  
  /**
   * Perform the swing action behind this menu item.
   * @throws FileNotFoundException 
   */
  @Override
  void perform() throws FileNotFoundException
  {
    // A normal install runs failsafe only in the warnOnly case.
    install(warnOnly);
  }

  // recovery install via bootloader
  @Override
  void recover() throws FileNotFoundException
  {
    // Only OK runs the recovery install; Cancel or closing the dialog does nothing.
    if (JOptionPane.OK_OPTION == 
      JOptionPane.showConfirmDialog(
        null,
        "Attempt to install drive firmware via bootloader?",
        "Recovery Mode",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE,
        Toolbox.getIcon("wrenchWarn.jpg")))
    {
      install(true);
    }
  }
  
  void install(boolean failsafe) throws FileNotFoundException
  {
    Device device = this.deviceRef.address;
    device.refreshInfo();
    // The comparison against the latest version sets the label. A result of 1 or more sets upgrade
    // and shows the backwards label, 0 sets only upToDate and shows the up-to-date label, and a
    // negative result shows neither.
    int sameenss = 
      device.compareVersion(device.getDescriptor().getLatestVersion());
    boolean upgrade = (sameenss >= 1);
    boolean upToDate = (sameenss >= 0);
    JLabel genWarn = 
      new JLabel(Toolbox.getString("WARN_SOFTWARE_LOAD_GENERAL")); 
    genWarn.setForeground(ViewUtils.warningColor);
    JLabel failWarn = 
      new JLabel(Toolbox.getString("WARN_SOFTWARE_LOAD_NOT_FAILSAFE")); 
    failWarn.setForeground(ViewUtils.warningColor);
    // Grouping the two radio buttons keeps exactly one selected, starting with the latest-software
    // choice.
    ButtonGroup bg = new ButtonGroup();
    JRadioButton useLatest =
      new JRadioButton(Toolbox.getString("USE_LATEST_SW"), true);
    bg.add(useLatest);
    JRadioButton choose =
      new JRadioButton(Toolbox.getString("CHOOSE_SW"));
    bg.add(choose);
    Box b = new Box(BoxLayout.Y_AXIS);
    b.add(genWarn);
    // The not-failsafe warning appears only when the device does not report a failsafe load.
    if (!device.isFailsafeLoad())
    {
      b.add(Box.createVerticalStrut(5));
      b.add(failWarn);
    }
    b.add(Box.createVerticalStrut(10));
    if (upgrade)
    {
      b.add(new JLabel(
        Toolbox.getString("SW_BACKWARDS_" + this.software.getKey()),
        Toolbox.getIcon("warn-yellow.gif"),
        SwingConstants.LEADING));
      b.add(Box.createVerticalStrut(10));
    }
    else if (upToDate)
    {
      b.add(new JLabel(
        Toolbox.getString("SW_UP_TO_DATE"),
        Toolbox.getIcon("upToDate.gif"),
        SwingConstants.LEADING));
      b.add(Box.createVerticalStrut(10));     
    }
    b.add(useLatest);
    b.add(choose);
    
    boolean proceed = true;
    String options[] =
      { Toolbox.getString("BUTTON_PROCEED"),
        Toolbox.getString("BUTTON_CANCEL")};
    // Proceed is option 0, equal to YES_OPTION. Pressing Cancel (the default) or closing the
    // dialog skips the load.
    proceed =
      (JOptionPane.YES_OPTION ==
        JOptionPane.showOptionDialog(
          null, /* no parent */
          b,
          Toolbox.getString("WARNING"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE,
          Toolbox.getIcon("wrenchWarn.jpg"),
          options,
          options[1]));
    if (proceed)
    {
      InputStream is = null;
      // Cancelling the file chooser leaves is null, so no thread starts. Approving saves the
      // directory under devFirmware-dir, so the next chooser opens there.
      if (choose.isSelected())
      {
        JFileChooser jfc = new JFileChooser(
          Toolbox.prefs.get(
            "devFirmware-dir",
            Platform.getHomePath()));
        jfc.setFileFilter(this.software.getFileFilter());
        if (jfc.showOpenDialog(this.parent)
          == JFileChooser.APPROVE_OPTION)
        {
          Toolbox.prefs.put("devFirmware-dir",
            jfc.getCurrentDirectory().getAbsolutePath());
          File f = jfc.getSelectedFile();
          is = new FileInputStream(f);
        }
      }
      else
      {
        is = device.openLatestSoftware();
      }
      // The stream opened here is handed to the loader thread, which performs the load.
      if (is != null)
      {
        Runnable loader = new SoftwareLoaderThread(this, is, failsafe);
        Thread t = new Thread(loader);
        t.setName( "device software loader");
        t.start();
      }
    }
  }

}
