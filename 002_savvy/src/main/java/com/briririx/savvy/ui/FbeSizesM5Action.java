package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlockLibrary;

/**
 * Shows the function block size report with only the second flag set.
 */
public class FbeSizesM5Action extends AbstractActionMenuItem {


  public FbeSizesM5Action() {
    super(Toolbox.getString("MENU_FBE_SIZES_M5"));
  }

  @Override
  void performAction() {
    // The flags are the mirror of FbeSizesM4Action.
    InfoDialog
        .showText(Toolbox.getString("MENU_FBE_SIZES_M5"), FunctionBlockLibrary.instance
            .sizeReport(false, true));
  }

}
