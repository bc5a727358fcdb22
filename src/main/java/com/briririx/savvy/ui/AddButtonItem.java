package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

/**
 * Same as AddChartItem, except the dialog offers PanelLinkTile.linkRendererOptions. Name, position
 * and size pass through unchanged.
 */
public class AddButtonItem extends DMenuItem {
   private AbstractFrame parent;
   private String tileName;
   private int x;
   private int y;
   private int size;

   public AddButtonItem(AbstractFrame parent,
         String tileName, int x, int y, int size) {
      super(Toolbox.getString("MENU_CREATE_LINK_TILE"));
      this.parent = parent;
      this.tileName = tileName;
      this.x = x;
      this.y = y;
      this.size = size;
   }

   @Override
   void performAction() {
      new LinkRendererDialog( parent,
                              tileName, x, y, size, PanelLinkTile.linkRendererOptions);
   }

}
