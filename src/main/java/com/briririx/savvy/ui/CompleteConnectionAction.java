/*
 * Menu action that completes the pending connection at this parameter through
 * Connection.completePending.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Parameter;

public class CompleteConnectionAction extends DMenuItem {

    private Parameter parameter;

    public CompleteConnectionAction(Parameter parameter, boolean enabled) {
        // The label includes Connection.getPending() as it is at construction and is not updated
        // afterwards.
        super(Toolbox.getString("MENU_COMPLETE_CONNECTION") + Connection.getPending());
        this.parameter = parameter;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        Connection.completePending(parameter);
    }
}
