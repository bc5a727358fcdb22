/*
 * Lists every item from Directory.collectAllItems as text, one per line, in an InfoWindow with a
 * localized title.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Directory;

import java.util.Iterator;
import java.util.List;

/**
 * shows a text list of all connections in the Directory
 */

public class ConnectionListMenuItem extends DMenuItem
{
    public ConnectionListMenuItem( boolean enabled )
    {
	super(Toolbox.getString("MENU_TEXT_CONN_LIST"));
	setEnabled(enabled);
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
	List connections = Directory.collectAllItems();

	StringBuffer buff = new StringBuffer();

	Iterator iter = connections.iterator();

	while ( iter.hasNext() )
	{
	    Object o = iter.next();
	    // append(Object) uses String.valueOf, so a null entry prints as the word null; an empty
	    // list gives an empty window text.
	    buff.append( o );
	    buff.append( "\n" );
	}

        InfoWindow.show(Toolbox.getString("TITLE_TEXT_CONN_LIST"),
                                      buff.toString());
    }
}
