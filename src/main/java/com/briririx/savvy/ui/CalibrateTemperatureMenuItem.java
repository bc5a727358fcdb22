/*
 * Menu item that asks for the measured temperature in whole degrees Celsius, passes it to the
 * device's temperature calibration and shows the result.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JOptionPane;

/**
 * Menu item to calibrate temperature sensor
 */
public class CalibrateTemperatureMenuItem extends DMenuItem
{
	/** The device to calibrate */
	private Device device;
	
   /**
     * Create a calibrate temp context.
     */
    public CalibrateTemperatureMenuItem(Device theDevice)
    {
        super("Calibrate Temperature Sensor");
        device = theDevice;
        setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void performAction()
    {
		// Cancelling returns null and skips calibration. Text that is not an integer, such as
		// "21.5", makes Integer.parseInt throw NumberFormatException out of performAction.
		String value = JOptionPane.showInputDialog("Enter measured temperature (C)");
		if (value != null)
			InfoWindow.show("Calibrate Temperature Sensor Results",
					device.calibrateTemperature(Integer.parseInt(value)));
    }
}
