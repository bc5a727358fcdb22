/*
 * Debug menu entry that dumps the render tree of the given frame's current view into text and
 * shows it in an InfoWindow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;

/**
 * Menu item that displays the graphics hierarchy tree of a window.
 */
public class GraphicsTreeMenuItem extends DMenuItem
{
    private AbstractFrame graphics;

    public GraphicsTreeMenuItem(AbstractFrame graphics)
    {
	super("Show Graphics Tree");
	setIcon(Toolbox.getIcon("debug.gif"));
	this.graphics = graphics;
    }

    @Override
    void performAction()
    {
	RenderContext root = graphics.getCurrentView();
	// When the frame has no current view, nothing is shown.
	if (root != null)
	{
	    StringBuffer buf = new StringBuffer();
	    root.dumpTree(buf, 0);
	    InfoWindow.show("Graphics Tree", buf.toString());
	}
    }
}
