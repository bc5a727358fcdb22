/*
 * Menu item, enabled or disabled once at construction, that opens a ValueEditor for its Parameter
 * under the given Frame when its action runs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Frame;

public class ChangeUserEnumMenuItem extends DMenuItem {
    private Frame frame;
    private Parameter parameter;

    public ChangeUserEnumMenuItem(Parameter p, Frame f, boolean enable) {
        super(Toolbox.getString("MENU_PARM_CHANGE_USER_ENUM"), f);
        parameter = p;
        frame = f;
        setEnabled(enable);
    }

    @Override
    void performAction() {
        new ValueEditor(frame, parameter);
    }
}
