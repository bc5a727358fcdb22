/*
 * Asks for confirmation, then runs the device's I/O calibration through a CalibrateIoRunner on a
 * new thread named Calibrate runner, so the calling thread is not held while the calibration runs.
 * The runner shows the results, or an error dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JOptionPane;

public class CalibrateIoMenuItem extends DMenuItem {
    Device device;

    public CalibrateIoMenuItem(Device device) {
        super("Calibrate I/O");
        this.device = device;
        setIcon(Toolbox.getIcon("factory.gif"));
        // Read-only devices get a disabled entry.
        setEnabled( ! device.isReadOnly());
    }

    @Override
    void perform() {
        if (JOptionPane.showConfirmDialog(null,
                                          "Confirm Calibrate I/O",
                                          "Confirm",
                                          JOptionPane.OK_CANCEL_OPTION,
                                          JOptionPane.QUESTION_MESSAGE,
                                          Toolbox.getIcon("wrenchQuery.jpg")) == 0) {
            Runnable calibrater = new CalibrateIoRunner(this);
            Thread thread = new Thread(calibrater);
            thread.setName("Calibrate runner");
            thread.start();
        }
    }
}
