package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class SoakTestMenuItem extends AbstractCheckMenuItem {
    
    public SoakTestMenuItem(Device device) {
        // The check mark reflects the device's needsUpdate state, and the item is enabled only
        // when the device can calibrate.
        super("Soak Test", device.needsUpdate());
        this.device = device;
        setIcon(Toolbox.getIcon("factory.gif"));
        setEnabled(device.canCalibrate());
    }

    void onPlainClick() {
        // getState already holds the toggled value when the click is handled.
        device.refreshState(getState(), true);
    }
    
    /**
     * An Alt click passes false as the second flag instead of true.
     */
    void onAltClick() {
        device.refreshState(getState(), false);
    }
    
    public void refresh() {
        setState(device.needsUpdate());
    }
    
    private Device device;
}
