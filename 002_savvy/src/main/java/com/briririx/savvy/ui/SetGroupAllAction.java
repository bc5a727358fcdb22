/*
 * Each row belongs to one device. A device that is locked, unavailable, or whose firmware lacks
 * group support gets a disabled, unchecked box, with a padlock icon if locked or a red warning
 * icon if unavailable. On OK the text is passed to setSerialNumber on the firmware of each checked
 * device. checkboxes[i] and devices.get(i) refer to the same device in both loops.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class SetGroupAllAction extends DMenuItem
{
  // Shows the sorted device list with a check box per device and a text
  // field; the entered text is applied to every checked device.
  
  private AbstractFrame owner;

  public SetGroupAllAction (AbstractFrame owner, boolean enabled)
  {
    super (Toolbox.getString ("MENU_DEVICE_SET_GROUP_ALL"));
    setEnabled (enabled);

    this.owner = owner;
  }
  
  @Override
  void performAction () throws IOException
  {
    List devices = Directory.getDeviceList ();
    // Sorted once, before the boxes are built. The OK loop walks the same list in the same order,
    // which keeps the indexes matched.
    Collections.sort (devices, Directory.getSortComparator ());
    
    DeviceListPanel devicePanel = new DeviceListPanel ();
    // One column with one row per device. GridLayout accepts zero rows, so an empty list still
    // builds a dialog.
    devicePanel.setLayout (new GridLayout (devices.size (), 1));
    
    JCheckBox[] checkboxes = new JCheckBox [devices.size()];
    
    for (int i = 0; i < devices.size (); i++)
    {
      Device d = (Device) devices.get (i);
      // All three checks must pass. Qualifying devices start checked, so pressing OK without
      // changes applies the text to every one of them.
      boolean enabled
        = (! d.isLocked () && d.isAvailable () && d.getFirmware2().supportsGroups ());

      checkboxes[i] = new JCheckBox (d.getDisplayName ());
      checkboxes[i].setSelected (enabled);
      checkboxes[i].setEnabled (enabled);
      checkboxes[i].setBackground (PopupUtil.WHITE);
      
      if (! enabled)
      {
        Box hpanel = Box.createHorizontalBox ();
        hpanel.setBackground (PopupUtil.WHITE);
        
        // A device that is unlocked and available but lacks group support gets no icon, only its
        // disabled box.
        if (d.isLocked ())
          hpanel.add (new JLabel (Toolbox.loadIcon ("padlock.gif")));
        else if (! d.isAvailable ())
          hpanel.add (new JLabel (Toolbox.loadIcon ("warn-red.gif")));
        
        hpanel.add (checkboxes[i]);
        hpanel.add (Box.createHorizontalGlue ());
        
        devicePanel.add (hpanel);
      }
      else
        devicePanel.add (checkboxes[i]);
    }
    
    JScrollPane devicePane
      = new JScrollPane (devicePanel,
                         ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    devicePane.setBorder (BorderFactory.createEtchedBorder ());
    devicePane.setViewportBorder (BorderFactory.createEtchedBorder ());
    devicePane.setColumnHeaderView
      (new JLabel (Toolbox.getString ("LABEL_SET_GROUP_ALL")));
    // Fixed size; the vertical scroll bar, which is always shown, handles longer lists.
    devicePane.setPreferredSize (new Dimension (400, 250));
    
    JTextField argEditor = new JTextField ();
    
    Box hpanel = Box.createHorizontalBox ();
    hpanel.setBackground (PopupUtil.WHITE);
    hpanel.add (new JLabel (Toolbox.getString ("LABEL_SET_GROUP_EXT")));
    hpanel.add (argEditor);
    hpanel.add (Box.createHorizontalGlue ());
    
    JPanel dialogPanel = new JPanel (new BorderLayout ());
    dialogPanel.add (devicePane, BorderLayout.CENTER);
    dialogPanel.add (hpanel, BorderLayout.SOUTH);
    
    int result
      = JOptionPane.showConfirmDialog (null,
                                       dialogPanel,
                                       Toolbox.getString ("TITLE_SET_GROUP"),
                                       JOptionPane.OK_CANCEL_OPTION,
                                       JOptionPane.QUESTION_MESSAGE, 
                                       Toolbox.loadIcon ("wrenchQuery.jpg"));
    
    if (result == JOptionPane.OK_OPTION)
    {
      // The text is applied as entered, even if empty. Disabled boxes start unchecked and can't be
      // toggled, so only qualifying devices can be selected.
      String arg = argEditor.getText ();

      for (int i = 0; i < devices.size (); i++)
      {
        Device d = (Device) devices.get (i);
        if (checkboxes[i].isSelected ())
          d.getFirmware2().setSerialNumber (arg);
      }
    }
  }
}
