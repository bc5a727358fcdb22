package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.UnitsDialog;

/**
 * Opens a UnitsDialog for the stored tile name, position and size. The dialog is created only for
 * its side effect.
 */
public class AddImageItem extends DMenuItem {
   private AbstractFrame parent;
   private String tileName;
   private int x;
   private int y;
   private int size;

   public AddImageItem(AbstractFrame parent, String tileName, int x, int y, int size) {
      super(Toolbox.getString("MENU_CREATE_UNITS_TILE"));
      this.parent = parent;
      this.tileName = tileName;
      this.x = x;
      this.y = y;
      this.size = size;
   }

   @Override
   void performAction() {
      new UnitsDialog(parent, tileName, x, y, size);
   }

}
