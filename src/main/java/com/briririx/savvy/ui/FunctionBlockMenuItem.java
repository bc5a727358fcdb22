package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

/**
 * Shows the function block's name, type and description.
 */
public class FunctionBlockMenuItem extends DMenuItem {
    private final FunctionBlock block;

    public FunctionBlockMenuItem(FunctionBlock block) {
        super(Toolbox.getString("MENU_FB_INFO"));
        this.block = block;
    }

    @Override
    void performAction() {
        InfoWindow.show(block.getDisplayName(), block.toClipboardText());
    }
}
