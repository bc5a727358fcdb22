package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;

/**
 * Menu item that displays the current selection list of a window with graphics.
 */
public class SelectionListMenuItem extends DMenuItem
{
    private AbstractFrame graphics;

    public SelectionListMenuItem(AbstractFrame graphics)
    {
	super("Show Selection List");
	setIcon(Toolbox.getIcon("debug.gif"));
	this.graphics = graphics;
    }

    /**
     * The root is only checked for null; the text comes from MenuBuilder.describeSelection.
     */
    @Override
    void performAction()
    {
        RenderContext root = graphics.getCurrentView();
        if (root != null)
	    { InfoWindow.show("Selection List", SelectionManager.describe()); }
    }
}
