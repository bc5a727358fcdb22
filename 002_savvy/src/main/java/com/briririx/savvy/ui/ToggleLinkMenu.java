/*
 * The action only calls clearLink on the tile it was built with; it never creates or restores a
 * link.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelLinkTile;

public class ToggleLinkMenu extends DMenuItem
{
  // Unlinks the given tile.
  
  private PanelLinkTile link;
  
  public ToggleLinkMenu (PanelLinkTile link)
  {
    super (Toolbox.getString ("MENU_UNLINK_TILE"));
    this.link = link;
  }
  
  @Override
  void performAction ()
  {
    link.clearLink ();
  }
}
