package com.briririx.savvy.model;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Canvas element that shows a hover highlight and a finger cursor, and opens help for helpKey.
 */
public class TooltipTool
extends Interactor
{
	private String helpKey;
	private RenderContext icon;
	private String label;
	private DeviceContext helpSource;
	private DShape cachedPanel=null;
	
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
	public void showHelp(Point2D e,MouseEvent event,DObject ra)
	{
		ViewUtils.resolveTargetWithFile(event,helpKey,helpSource);
	}
	public void onEnter(Point2D e,MouseEvent event,DObject ra)
	{
		ra.setText(toString());
		ra.setHighlight(helperPanel(ra));
		ra.setCursor(ViewUtils.FINGER_CURSOR);
	}
	/**
	 * Clears everything onEnter set, so leaving the element restores the default cursor.
	 */
	public void onExit(DObject ra)
	{
		ra.setText("");
		ra.setHighlight((Shape2)null);
		ra.setCursor((Cursor)null);
	}
	/**
	 * The panel is built once from the first canvas seen and reused afterwards, even if a later
	 * call passes a different canvas.
	 */
	private DShape helperPanel(DObject ra)
	{
		if (cachedPanel==null)
		{
			cachedPanel=new DShape(ra.getCanvas(),PaintStyle.HOVER);
		}
		return cachedPanel;
	}
	public int getPreferredWidth()
	{
		return 800;
	}
}
