/*
 * Asks for the measured temperature in degrees Celsius and passes it as an integer to the device's
 * temperature calibration, then shows the returned results in a dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JOptionPane;

public class CalibrateTemperatureMenuItem extends DMenuItem {

    private Device device;

    public CalibrateTemperatureMenuItem(Device device) {
        super("Calibrate Temperature Sensor");
        this.device = device;
        setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void perform() {
        String current = JOptionPane.showInputDialog("Enter measured temperature (C)");
        if (current != null) {
            // Cancelling gives null and skips the calibration; text that isn't a whole number,
            // such as 21.5, makes parseInt throw NumberFormatException.
            int calibratedTemp = Integer.parseInt(current);
            ResultDialog.show("Calibrate Temperature Sensor Results",
                                         device.calibrateTemperature(calibratedTemp));
        }
    }
}
