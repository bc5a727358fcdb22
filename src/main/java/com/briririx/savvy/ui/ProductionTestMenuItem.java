package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

/**
 * A subclass of DMenuItem which will run a production test on the selected device.
 */

public class ProductionTestMenuItem extends DMenuItem {

    Device device;

    public ProductionTestMenuItem(Device device) {
        super( "Production Test" );
        this.device = device;
        setIcon( Toolbox.getIcon("factory.gif") );
    }

    @Override
    void performAction() {
        runTest( false );
    }

    @Override
    void performAltAction() {
        runTest( true );
    }

    /**
     * The test runs on its own thread so the menu action returns at once; useCal is true for
     * the alternate click.
     */
    void runTest(boolean useCal) {
        Runnable runnable = new ProductionTestRunner(this, useCal);
        Thread thread = new Thread( runnable );
        thread.setName( "Production Test runner" );
        thread.start();
    }

}
