package com.briririx.savvy.panel;

import com.briririx.savvy.ui.PanelTileAction;
import com.briririx.savvy.ui.ScreenMenu;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;

/**
 * A named category of link renderer type codes.
 */

public class TileCategory
{
  // subsets of items (to show two lists)
  private String label;
  private int[] typeCodes;
  
  /**
   * Construct a category.
   */
  TileCategory(String label, int[] typeCodes) {
	this.label = label;
	this.typeCodes = typeCodes;
  }

  public String toString() { return label; }
  
  /**
   * Am I an entry in this category?
   */
  public boolean matches(RendererEntry entry) {
	// A null code list means the category accepts every entry.
	if (typeCodes == null)
		return true;
	int type = entry.getType();
	for (int i = 0; i < typeCodes.length; i++) {
		if (type == typeCodes[i]) return true;
	}
	return false;
  }
  
  /**
   * Return true if there are no types to display.
   */
  public boolean isEmpty() {
	// A category that accepts everything (null codes) still reports empty.
	return typeCodes == null || typeCodes.length == 0;
  }
  
  public JMenu createMenu(
		  MouseEvent me, String page, int slot, int row, int options)
  {
	  JMenu menu = new ScreenMenu(label,
	      me.getComponent().getGraphicsConfiguration());
	  // One menu action is added per type code, in array order.
	  for (int j = 0; j < typeCodes.length; j++)
		  menu.add(new PanelTileAction(
				  page, slot, row, options, typeCodes[j]));
	  return menu;
	}
  
}
