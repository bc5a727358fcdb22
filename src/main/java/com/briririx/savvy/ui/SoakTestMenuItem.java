package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class SoakTestMenuItem extends AbstractCheckMenuItem {
    
    public SoakTestMenuItem(Device device) {
        // The check mark shows whether the device's soak test is running, and the item is enabled only
        // when the device can calibrate.
        super("Soak Test", device.isSoakTestRunning());
        this.device = device;
        setIcon(Toolbox.getIcon("factory.gif"));
        setEnabled(device.canCalibrate());
    }

    void onPlainClick() {
        // getState already holds the toggled value when the click is handled.
        device.setSoakTest(getState(), true);
    }
    
    /**
     * An Alt click passes false as the second flag instead of true.
     */
    void onAltClick() {
        device.setSoakTest(getState(), false);
    }
    
    public void refresh() {
        setState(device.isSoakTestRunning());
    }
    
    private Device device;
}
