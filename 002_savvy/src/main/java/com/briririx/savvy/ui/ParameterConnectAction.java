/*
 * Menu action that starts a parameter connection. It keeps the parameter, its row and column and
 * the invoking component, and hands all four to ParameterConnector.connect when chosen. The
 * enabled state comes from the constructor flag.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Component;

public class ParameterConnectAction extends DMenuItem {

    private Parameter parameter;
    private int row;
    private int column;
    private Component component;

    public ParameterConnectAction(Parameter parameter, int row, int column, Component component, boolean enabled) {
        // The component goes to the superclass and is also kept here for connect.
        super(Toolbox.getString("MENU_PARM_CONNECT"), component);
        this.parameter = parameter;
        this.row = row;
        this.column = column;
        this.component = component;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        ParameterConnector.connect(parameter, row, column, component);
    }
}
