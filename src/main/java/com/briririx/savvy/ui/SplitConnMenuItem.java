package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ConnectionGraphic;

public class SplitConnMenuItem extends DMenuItem {
    private ConnectionGraphic connection;

    /**
     * The item keeps this connection and marks it split when chosen.
     */
    public SplitConnMenuItem(ConnectionGraphic connection) {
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
