package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;

/**
 * Menu item that displays the graphic targets of a window's graphics tree.
 */
public class GraphicTargetsMenuItem extends DMenuItem
{
    private AbstractFrame graphics;

    public GraphicTargetsMenuItem(AbstractFrame graphics)
    {
	super("Show Graphic Targets");
	setIcon(Toolbox.getIcon("debug.gif"));
	this.graphics = graphics;
    }

    /**
     * Does nothing when the window has no graphics root yet, so no empty dialog appears.
     */
    @Override
    void performAction()
    {
	RenderContext root = graphics.getCurrentView();
	if (root != null)
	    { InfoWindow.show("Graphic Targets", root.describeTargets()); }
    }
}
