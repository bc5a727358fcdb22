/*
 * Menu item that passes its parameter to Connection.setPending when chosen; whether it is enabled
 * is fixed at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Parameter;

public class RestartConnectionMenuItem extends DMenuItem
{
    private Parameter parameter;

    public RestartConnectionMenuItem(Parameter parameter, boolean isEnabled)
    {
        super(Toolbox.getString("MENU_RESTART_CONNECTION"));
        this.parameter = parameter;
        setEnabled(isEnabled);
    }

    @Override
    void performAction()
    {
        Connection.setPending(parameter);
    }
}
