package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class TestTransientsMenuItem extends DMenuItem {

    private Device device;

    public TestTransientsMenuItem(Device device) {
        super("Test Transients");
        this.device = device;
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void perform() {
        // The device itself runs and reports the transient test.
        device.testTransients();
    }



}
