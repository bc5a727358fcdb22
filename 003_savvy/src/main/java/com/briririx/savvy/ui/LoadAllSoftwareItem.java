/*
 * Menu item that loads software onto a group of devices. perform shows a warning dialog holding a
 * device selector built from FirmwareSelector. If the user proceeds with at least one device
 * selected, the list goes to AllSoftwareLoader on a new thread. The loader reports errors against
 * this item's parent field, so that window is shared with it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LoadAllSoftwareItem extends DMenuItem
{
  MainWindow parent;
  
  public LoadAllSoftwareItem(MainWindow _parent, boolean enable)
  {
    super(Toolbox.getString("MENU_LOAD_DEV_SW_ALL"));
    this.setEnabled(enable);
    this.parent = _parent;
  }
  
  @Override
  void perform()
    throws
      IllegalAccessException,
      InstantiationException,
      NoSuchMethodException,
      InvocationTargetException
  {
    JLabel genWarn = 
      new JLabel(Toolbox.getString("WARN_SOFTWARE_LOAD_GENERAL")); 
    genWarn.setForeground(ViewUtils.warningColor);
    JLabel failWarn = 
      new JLabel(Toolbox.getString("WARN_SOFTWARE_LOAD_NOT_FAILSAFE")); 
    failWarn.setForeground(ViewUtils.warningColor);
    GroupOperation go =
      new GroupOperation(
        new FirmwareSelector(),
          DMenuItem.LoadDeviceFirmwareAllEntry.class);
    // The selector panel is created at 400 by 300 and stacked below the two warning labels, with
    // struts of 5 and 10 between them.
    JComponent toolbar = go.createPanel(400,300);
    Box b = new Box(BoxLayout.Y_AXIS);
    b.add(genWarn);
    b.add(Box.createVerticalStrut(5));
    b.add(failWarn);
    b.add(Box.createVerticalStrut(10));
    b.add(toolbar);
    String options[] =
      { Toolbox.getString("BUTTON_PROCEED"),
        Toolbox.getString("BUTTON_CANCEL")};
    // Proceed is option 0, which equals YES_OPTION, and Cancel is the default. Pressing Cancel or
    // closing the dialog gives a value other than YES_OPTION, so only Proceed sets proceed.
    boolean proceed =
        (JOptionPane.YES_OPTION ==
          JOptionPane.showOptionDialog(
            null, /* no parent */
            b,
            Toolbox.getString("LABEL_LOAD_SOFTWARE_ALL"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            Toolbox.getIcon("wrenchWarn.jpg"),
            options,
            options[1]));
    if (proceed)
    {
      // The unchecked list is handed on as is; the loader casts each element to Device.
      @SuppressWarnings("unchecked")
      ArrayList<Device> devices = go.getSelected();
      // An empty selection starts no thread, so no progress monitor appears.
      if (!devices.isEmpty())
      {
        Runnable loader = new AllSoftwareLoader(this, devices);
        Thread t = new Thread(loader);
        t.setName( "device software loader");
        t.start();
      }
    }
  }
}
