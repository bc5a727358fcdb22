/*
 * Menu entry that writes the string form of each online DeviceDirectory entry on its own line and
 * shows the text in an InfoWindow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceDirectory;

import java.util.List;

/**
 * Menu item to display the connection list as text.
 */
public class TextConnectionsMenuItem extends DMenuItem
{

    public TextConnectionsMenuItem(boolean enabled)
    {
	super(Toolbox.getString("MENU_TEXT_CONN_LIST"));
	setEnabled(enabled);
    }

    void performAction()
    {
	// The list is raw, so entries are handled as Object and only their toString is used.
	List entries = DeviceDirectory.getOnlineEntries();
	StringBuffer buf = new StringBuffer();
	for (Object dde: entries)
	    { buf.append(dde).append("\n"); }
	InfoWindow.show(Toolbox.getString("TITLE_TEXT_CONN_LIST"), buf.toString());
    }

}
