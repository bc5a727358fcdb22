package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.plot.GraphicsNode;

/**
 * Menu item that displays the graphics hierarchy tree of a window.
 */
public class GraphicsTreeMenuItem extends DMenuItem
{
    private AttributeTarget graphics;

    public GraphicsTreeMenuItem(AttributeTarget graphics)
    {
	super("Show Graphics Tree");
	setIcon(Toolbox.getIcon("debug.gif"));
	this.graphics = graphics;
    }

    /**
     * Does nothing when there is no graphics root.
     */
    @Override
    void performAction()
    {
	GraphicsNode root = graphics.getGraphicsRoot();
	if (root != null)
	{
	    StringBuffer buf = new StringBuffer();
	    // Depth 0 starts the tree at the root; appendTree adds to the shared buffer.
	    root.appendTree(buf, 0);
	    InfoWindow.show("Graphics Tree", buf.toString());
	}
    }
}
