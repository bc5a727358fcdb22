package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

/**
 * Same as AddChartItem, except the dialog offers PanelLinkTile.linkRendererOptions. Name, page and
 * cell pass through unchanged.
 */
public class AddButtonItem extends DMenuItem {
   private AbstractFrame parent;
   private String tileName;
   private int page;
   private int col;
   private int row;

   public AddButtonItem(AbstractFrame parent,
         String tileName, int page, int col, int row) {
      super(Toolbox.getString("MENU_CREATE_LINK_TILE"));
      this.parent = parent;
      this.tileName = tileName;
      this.page = page;
      this.col = col;
      this.row = row;
   }

   @Override
   void performAction() {
      new LinkRendererDialog( parent,
                              tileName, page, col, row, PanelLinkTile.linkRendererOptions);
   }

}
