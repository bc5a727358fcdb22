package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class TestModelsMenuItem extends DMenuItem {

    private Device device;
    private Device.Model[] models;

    /**
     * Keeps the device and the models it will be tested against.
     */
    public TestModelsMenuItem(Device device, Device.Model[] models) {
        super("Test Models");
        this.device = device;
        this.models = models;
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }


    @Override
    void perform() {
        // The device runs the test on the given models.
        device.testModels(models);
    }



}
