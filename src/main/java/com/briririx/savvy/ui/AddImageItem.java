package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.UnitsDialog;

/**
 * Opens a UnitsDialog for the stored tile name, page and cell. The dialog is created only for
 * its side effect.
 */
public class AddImageItem extends DMenuItem {
   private AbstractFrame parent;
   private String tileName;
   private int page;
   private int col;
   private int row;

   public AddImageItem(AbstractFrame parent, String tileName, int page, int col, int row) {
      super(Toolbox.getString("MENU_CREATE_UNITS_TILE"));
      this.parent = parent;
      this.tileName = tileName;
      this.page = page;
      this.col = col;
      this.row = row;
   }

   @Override
   void performAction() {
      new UnitsDialog(parent, tileName, page, col, row);
   }

}
