package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParamInfoMenuItem extends DMenuItem
{
    private List items;
   
    /**
     * The caller's list is stored as is, so later changes to it show up on the next click.
     */
    public ParamInfoMenuItem(List items)
    {
        super(Toolbox.getString("MENU_PARM_INFO"));
	this.items = items;
    }
   
    public ParamInfoMenuItem(Connection item)
    {
        super(Toolbox.getString("MENU_PARM_INFO"));
	// A single connection is wrapped in a one-element list so performAction treats both
	// constructors alike.
	items = new ArrayList(1);
	items.add(item);
    }

    @Override
    void performAction()
    {
	StringBuffer sb = new StringBuffer();
	Iterator i = items.iterator();
	while(i.hasNext())
	{
	    // Each entry needs only toString and gets its own line.
	    sb.append (i.next().toString());
	    sb.append ("\n");
	}

	InfoWindow.show(Toolbox.getString("LABEL_PARAM_CONN_INFO"), sb.toString());
    }
}
