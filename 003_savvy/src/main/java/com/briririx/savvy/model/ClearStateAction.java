/*
 * Swing action that calls writeInt(3584, -7203) and then setState(0) on the testable. Both calls
 * share one try block, so if writeInt throws, setState is skipped and the exception is only
 * logged.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ClearStateAction extends AbstractAction {

    final DeviceFactoryTestable testable;

    ClearStateAction(DeviceFactoryTestable testable, String name) {
        super(name);
        this.testable = Objects.requireNonNull(testable);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            testable.writeInt(3584, -7203);
            testable.setState(0);
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }
    }

}
