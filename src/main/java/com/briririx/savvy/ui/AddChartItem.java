package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

/**
 * Opens a LinkRendererDialog offering the graphic renderer options, passing the stored tile name,
 * page and cell unchanged.
 */
public class AddChartItem extends DMenuItem {
   private AbstractFrame parent;
   private String tileName;
   private int page;
   private int col;
   private int row;

   public AddChartItem(AbstractFrame parent,
         String tileName, int page, int col, int row) {
      super(Toolbox.getString("MENU_CREATE_GRAPHIC_TILE"));
      this.parent = parent;
      this.tileName = tileName;
      this.page = page;
      this.col = col;
      this.row = row;
   }

   @Override
   void performAction() {
      new LinkRendererDialog(parent,
                             tileName, page, col, row, PanelLinkTile.graphicRendererOptions);
   }

}
