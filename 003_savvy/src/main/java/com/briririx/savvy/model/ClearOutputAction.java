/*
 * Swing action that sets the testable's output to 0 and then calls writeInt(3584, 0), logging any
 * exception through Toolbox instead of passing it to the event thread.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ClearOutputAction extends AbstractAction {

    final DeviceFactoryTestable testable;

    ClearOutputAction(DeviceFactoryTestable testable, String name) {
        super(name);
        // requireNonNull rejects a null testable here, so actionPerformed needs no null check.
        this.testable = Objects.requireNonNull(testable);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            testable.setOutput(0);
            testable.writeInt(3584, 0);
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }
    }

}
