package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Background task that calibrates the menu item's device and reports the result.
 */
class CalibrateIoRunner implements Runnable {
    final CalibrateIoMenuItem menuItem;

    /** Construct a CalibrateIoRunner.
     *
     *  @param menuItem The CalibrateIoMenuItem that spawned this
     *  object.
     */
    CalibrateIoRunner(CalibrateIoMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void run() {
        try {
            /* Run the calibration and show its results
             */
            ResultDialog.show("Calibrate I/O Results", menuItem.device.calibrateIo());
        } catch (Exception ex) {
            Toolbox.showErrorDialog(ex);
        }
    }
}
