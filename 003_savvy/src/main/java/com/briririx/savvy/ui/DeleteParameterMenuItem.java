/*
 * Menu command, enabled only when the caller says so, that calls execute on the given Connection;
 * an InterruptedException from that call passes out of perform.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;

public class DeleteParameterMenuItem extends DMenuItem {
    private Connection parameter;

    public DeleteParameterMenuItem(Connection parameter, boolean enable) {
        super(Toolbox.getString("MENU_PARM_DELETE"));
        this.parameter = parameter;
        setEnabled(enable);
    }

    @Override
    void perform() throws InterruptedException {
        parameter.execute();
    }
}
