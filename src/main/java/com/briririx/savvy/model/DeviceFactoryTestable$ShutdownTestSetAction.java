package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shuts the dwM7-D test set down (debug menu).
 */
class DeviceFactoryTestable$ShutdownTestSetAction extends AbstractAction {

    final DeviceFactoryTestable testable;

    DeviceFactoryTestable$ShutdownTestSetAction(DeviceFactoryTestable device, String name) {
        super(name);
        this.testable = device;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            testable.teardownTestSet(0);
        } catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }
}
