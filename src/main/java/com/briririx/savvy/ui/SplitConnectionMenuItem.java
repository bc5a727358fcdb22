package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ConnectionGraphic;

/*
 * split a connection
 */

public class SplitConnectionMenuItem extends DMenuItem
{
    private ConnectionGraphic connection;

    public SplitConnectionMenuItem( ConnectionGraphic connection )
    {
	super( Toolbox.getString("MENU_SPLIT_CONN"));
	this.connection = connection;
    }

    @Override
    void performAction()
    {
        // Marks the connection split, so it is drawn as two routes joined by labels.
        connection.setSplit( true );
    }
}
