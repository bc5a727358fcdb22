package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;

import java.util.ArrayList;

public class StopSoakTestMenuItem extends DMenuItem {


    public StopSoakTestMenuItem(boolean enabled) {
        super("Stop Soak Test");
        this.setIcon(Toolbox.getIcon("factory.gif"));
        setEnabled(enabled);
    }

    @Override
    void perform() {
        // Stops every device that can soak test and is currently testing; devices with nothing
        // running are skipped.
        for (Device device : (ArrayList<Device>) DeviceDirectory.snapshot()) {
            if (device.canSoakTest() && device.isSoakTesting()) {
                device.setSoakTest(false, true);
            }
        }

    }

}
