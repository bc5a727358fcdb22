package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets up the dwM7-D test set (debug menu).
 */
class DeviceFactoryTestable$EnableTestSetAction extends AbstractAction {

    final DeviceFactoryTestable testable;

    DeviceFactoryTestable$EnableTestSetAction(DeviceFactoryTestable device, String name) {
        super(name);
        this.testable = device;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            testable.setupTestSet(0);
        } catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }
}
