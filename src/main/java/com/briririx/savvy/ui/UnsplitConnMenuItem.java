package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ConnectionGraphic;

public class UnsplitConnMenuItem extends DMenuItem {
    private ConnectionGraphic connection;

    /**
     * Keeps the connection so choosing the item clears its split.
     */
    public UnsplitConnMenuItem(ConnectionGraphic connection) {
        super(Toolbox.getString("MENU_UNSPLIT_CONN"));
        this.connection = connection;
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        // Mirrors SplitConnMenuItem with false.
        connection.setSplit(false);

    }

}
