package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Asks for a dwM7-D test set mode, given in hex ("0x..."), and sets it (debug menu).
 */
class DeviceFactoryTestable$TestSetModeAction extends AbstractAction {

    final DeviceFactoryTestable testable;

    DeviceFactoryTestable$TestSetModeAction(DeviceFactoryTestable device, String name) {
        super(name);
        this.testable = device;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Object value = JOptionPane.showInputDialog(null, "Test set mode (hex):", (String) getValue(NAME),
                    JOptionPane.QUESTION_MESSAGE, null, null, "0x0");
            if (value != null) {
                testable.setTestSetMode(DeviceFactoryTestable.parseHexSuffix(value));
            }
        } catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }
}
