/*
 * Opens an info window, titled with the menu label, that shows the block library's sizes text with
 * only the second of the three getSizesText flags set.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

public class FbeSizesM5Action extends DMenuItem {


  public FbeSizesM5Action() {
    super(Toolbox.getString("MENU_FBE_SIZES_M5"));
  }

  @Override
  void performAction() {
    InfoWindow.show(Toolbox.getString("MENU_FBE_SIZES_M5"), FunctionBlock.blockLibrary.getSizesText(false, true, false));
  }

}
