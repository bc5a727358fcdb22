/*
 * Menu action that passes its frame to AppSettings.upgrade, which does all of the upgrade work.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Toolbox;

public class UpgradeSavvyAction extends DMenuItem
{
  private AbstractFrame frame;
  
  public UpgradeSavvyAction (AbstractFrame frame)
  {
    super (Toolbox.getString ("MENU_UPGRADE_SAVVY"));
    this.frame = frame;
  }

  @Override
  void performAction ()
  {
    AppSettings.upgrade (frame);
  }
}
