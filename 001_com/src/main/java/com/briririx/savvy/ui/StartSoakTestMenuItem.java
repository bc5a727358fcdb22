package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;

import java.util.ArrayList;

public class StartSoakTestMenuItem extends DMenuItem {

    public StartSoakTestMenuItem(boolean enabled) {
        super("Start Soak Test");
        this.setIcon(Toolbox.getIcon("factory.gif"));
        setEnabled(enabled);
    }

    @Override
    void perform() {
        // Calls with run true; undo repeats the same filter with run false.
        applySoakTest(true);

    }

    @Override
    void undo() {
        applySoakTest(false);

    }

    /**
     * Only devices able to soak test and not already testing are touched; run is passed as the
     * second argument.
     */
    void applySoakTest(boolean run) {

        // Works on a snapshot, so devices added during the loop are not visited.
        for (Device device : (ArrayList<Device>) DeviceDirectory.snapshot()) {
            if (device.canSoakTest()) {
                if (!device.isSoakTesting()) {
                    device.setSoakTest(true, run);
                }
            }
        }

    }
}
