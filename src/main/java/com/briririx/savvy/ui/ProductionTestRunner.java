package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * A private class used by ProductionTestMenuItem to run a production test on the selected
 * device. This happens in a background thread.
 */

class ProductionTestRunner implements Runnable {

    final boolean useCal;
    final ProductionTestMenuItem owner;

    ProductionTestRunner(ProductionTestMenuItem owner, boolean useCal) {
        this.owner = owner;
        this.useCal = useCal;
    }

    @Override
    public void run() {
        try {
            // This runs off the event thread; any exception from the device or the dialog is shown
            // through Toolbox.showError instead of being lost.
            String results = owner.device.runProductionTest( useCal );
            InfoWindow.show( "Production Test Results", results );
        }
        catch (Exception e) {
            Toolbox.showError(e);
        }
    }

}
