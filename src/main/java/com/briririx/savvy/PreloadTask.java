package com.briririx.savvy;

import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockInfoMap;

class PreloadTask implements Runnable {
    public final void run() {
        try {
            Toolbox.loadDvgIndex();
            // Reading the block library forces it to be loaded now.
            FunctionBlockInfoMap bx = FunctionBlock.blockLibrary;
            // Installed macros from the macro cache, and the macro update thread
            MacroManager.initialize();
            // The saved shopping cart and coupons (saved again by Toolbox.shutdownSubsystems)
            com.briririx.savvy.ui.CartWindow.loadContents();
            com.briririx.savvy.ui.CouponManagerFrame.loadCoupons();

            {
                Toolbox.backupPrefs();
            }
            if (Capabilities.isDebugEnabled())
            {
                System.out.println( "Preload complete" );
            }
        } catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }
}
