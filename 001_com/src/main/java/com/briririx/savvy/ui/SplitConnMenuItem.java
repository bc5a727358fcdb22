package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;

public class SplitConnMenuItem extends DMenuItem {
    private Connection connection;

    /**
     * The item keeps this connection and marks it split when chosen.
     */
    public SplitConnMenuItem(Connection connection) {
        super(Toolbox.getString("MENU_SPLIT_CONN"));
        this.connection = connection;
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        // Undo is not overridden here, so reversal is left to the unsplit item.
        connection.setSplit(true);
    }

}
