/*
 * Factory menu item that calls clearIoCalibration on its device and shows the value it returns in
 * an InfoWindow titled with the clear results.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class ClearIoCalibrationMenuItem extends DMenuItem {
    private Device device;
    
    public ClearIoCalibrationMenuItem(Device d) {
        super("Clear I/O Calibration");
        device = d;
        setIcon(Toolbox.getIcon("factory.gif"));
    }
    
    @Override
    void performAction() {
        InfoWindow.show("Clear I/O Calibration Results", device.clearIoCalibration());
    }
}
