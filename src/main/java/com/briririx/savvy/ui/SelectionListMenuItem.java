package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;

/**
 * Menu item that displays the current selection list of a window with graphics.
 */
public class SelectionListMenuItem extends DMenuItem
{
    private AbstractFrame owner;

    public SelectionListMenuItem(AbstractFrame owner)
    {
	super("Show Selection List");
	setIcon(Toolbox.getIcon("debug.gif"));
	this.owner = owner;
    }

    /**
     * The root is only checked for null; the text comes from SelectionManager.describe.
     */
    @Override
    void performAction()
    {
        RenderContext root = owner.getCurrentView();
        if (root != null)
	    { InfoWindow.show("Selection List", SelectionManager.describe()); }
    }
}
