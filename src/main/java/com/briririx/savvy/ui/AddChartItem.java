package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

/**
 * Opens a LinkRendererDialog offering the graphic renderer options, passing the stored tile name,
 * position and size unchanged.
 */
public class AddChartItem extends DMenuItem {
   private AbstractFrame parent;
   private String tileName;
   private int x;
   private int y;
   private int size;

   public AddChartItem(AbstractFrame parent,
         String tileName, int x, int y, int size) {
      super(Toolbox.getString("MENU_CREATE_GRAPHIC_TILE"));
      this.parent = parent;
      this.tileName = tileName;
      this.x = x;
      this.y = y;
      this.size = size;
   }

   @Override
   void performAction() {
      new LinkRendererDialog(parent,
                             tileName, x, y, size, PanelLinkTile.graphicRendererOptions);
   }

}
