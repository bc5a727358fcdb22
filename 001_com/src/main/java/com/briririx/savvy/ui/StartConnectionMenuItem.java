package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ConnectionManager;
import com.briririx.savvy.model.Parameter;

public class StartConnectionMenuItem extends DMenuItem {
    private Parameter parameter;

    /**
     * allowSplit alone decides whether the item is enabled; the parameter is kept for starting the
     * connection.
     */
    public StartConnectionMenuItem(Parameter parameter, boolean allowSplit) {
        super(Toolbox.getString("MENU_START_CONNECTION"));
        this.parameter = parameter;

        setEnabled(allowSplit);
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#perform()
     */
    @Override
    void perform() {
        // Hands the parameter to the connection manager, which owns the rest of the connection
        // gesture.
        ConnectionManager.startConnection(parameter);

    }

}
