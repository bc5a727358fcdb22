package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

import java.awt.Toolkit;

/**
 * Copies the function block to the clipboard (the block is its own transferable and owner).
 */
public class CopyFbMenuItem extends DMenuItem {
    private final FunctionBlock block;

    public CopyFbMenuItem(FunctionBlock block) {
        super(Toolbox.getString("MENU_COPY_FB"));
        this.block = block;
    }

    @Override
    void performAction() {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(block, block);
    }
}
