/*
 * Opens an info window, titled with the menu label, that shows the block library's sizes text with
 * only the first of the three getSizesText flags set.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

public class FbeSizesM4Action extends DMenuItem {

  public FbeSizesM4Action() {
    super(Toolbox.getString("MENU_FBE_SIZES_M4"));
  }

  @Override
  void performAction() {
    InfoWindow.show(Toolbox.getString("MENU_FBE_SIZES_M4"), FunctionBlock.blockLibrary.getSizesText(true, false, false));
  }

}
