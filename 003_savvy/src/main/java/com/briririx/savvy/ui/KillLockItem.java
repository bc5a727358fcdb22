/*
 * Menu item that asks the user for an IP address and sends a kill-lock action to the device at
 * that address.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;
import com.briririx.savvy.model.InetAddressDeviceAddress;

import java.io.IOException;
import java.net.InetAddress;

import javax.swing.JOptionPane;

public class KillLockItem extends DMenuItem
{
  private MainWindow parent; 
  public KillLockItem(MainWindow _parent)
  {
    super(Toolbox.getString("MENU_KILL_LOCK"));
    this.parent = _parent;
  }

  /**
   * Perform the swing action behind this menu item.
   * @throws IOException 
   */
  @Override
  void perform() throws IOException
  {
    String ipAddress = (String) JOptionPane.showInputDialog(
        this.parent,
        Toolbox.getString("LABEL_KILL_LOCK_IP"),
        Toolbox.getString("TITLE_KILL_LOCK_IP"),
        JOptionPane.QUESTION_MESSAGE,
        Toolbox.getIcon("wrenchQuery.jpg"),
        null,
        null);
    
    // A cancelled dialog returns null and nothing is sent. A host string that cannot be resolved
    // makes getByName throw UnknownHostException, which is an IOException, so it leaves perform
    // through its throws clause.
    if (ipAddress != null)
    {
      Action
        .killLock(new InetAddressDeviceAddress(InetAddress
          .getByName(ipAddress)));
    }
  }

}
