package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

/**
 * Shows the function block size report with only the third flag set (the M4 and M5 reports set
 * the first and second).
 */
public class FbeSizesM7MenuItem extends DMenuItem {

    public FbeSizesM7MenuItem() {
        super(Toolbox.getString("MENU_FBE_SIZES_M7"));
    }

    @Override
    void performAction() {
        InfoWindow.show(Toolbox.getString("MENU_FBE_SIZES_M7"), FunctionBlock.blockLibrary.getSizesText(false, false, true));
    }
}
