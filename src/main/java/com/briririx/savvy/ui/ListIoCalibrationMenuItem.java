/*
 * Factory menu item that shows the text returned by the device's listIoCalibration in an info
 * window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class ListIoCalibrationMenuItem extends DMenuItem {
	
	private Device device;
	
    public ListIoCalibrationMenuItem(Device device) {
        super("List I/O Calibration");
        this.device = device;
        setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
	void performAction() {
        InfoWindow.show("List I/O Calibration Results", device.listIoCalibration());
    }
    
}
