package com.briririx.savvy.model;

import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.ui.Colors;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Canvas element that shows a hover highlight and a finger cursor, and opens help for helpKey.
 */
public class TooltipTool
extends CanvasElement
{
	private String helpKey;
	private RenderContext icon;
	private String label;
	private DeviceContext helpSource;
	private PathShape cachedPanel=null;
	
	public TooltipTool(String helpKey,RenderContext icon,String label,DeviceContext helpSource)
	{
		super();
		
		this.helpKey=helpKey;
		this.icon=icon;
		this.label=label;
		this.helpSource=helpSource;
	}
	public String toString()
	{
		return label;
	}
	public void showHelp(Point2D e,MouseEvent event,Attributes ra)
	{
		Colors.resolveTargetWithFile(event,helpKey,helpSource);
	}
	public void onEnter(Point2D e,MouseEvent event,Attributes ra)
	{
		ra.setText(toString());
		ra.setHighlight(helperPanel(ra));
		ra.setCursor(Colors.FINGER_CURSOR);
	}
	/**
	 * Clears everything onEnter set, so leaving the element restores the default cursor.
	 */
	public void onExit(Attributes ra)
	{
		ra.setText("");
		ra.setHighlight((Drawable)null);
		ra.setCursor((Cursor)null);
	}
	/**
	 * The panel is built once from the first canvas seen and reused afterwards, even if a later
	 * call passes a different canvas.
	 */
	private PathShape helperPanel(Attributes ra)
	{
		if (cachedPanel==null)
		{
			cachedPanel=new PathShape(ra.getCanvas(),PaintStyle.HOVER);
		}
		return cachedPanel;
	}
	public int getPreferredWidth()
	{
		return 800;
	}
}
