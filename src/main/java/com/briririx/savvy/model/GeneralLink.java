/*
 * Acts as a clickable link inside a drawing. Hovering shows the link text in the status line, a
 * highlight overlay and a finger cursor, and leaving the link clears all three. A drag on the link
 * dispatches on linkId to open one tool: a converter window, a clear dialog for an offline device,
 * a trapezoid calculator for one parameter of the owner's function block, or an autotune dialog.
 * The owner context supplies the device and function block each action needs. value is read only
 * in the trapezoid case, as a parameter index.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.AutotuneDialog2;
import com.briririx.savvy.ui.DeviceClearDialog;
import com.briririx.savvy.ui.HexConverterFrame;
import com.briririx.savvy.ui.TrapezoidCalculator;
import com.briririx.savvy.ui.Palette;

import java.awt.Cursor;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class GeneralLink extends Interactor
{
	private String linkId;
	private String value;
	private String text;
	private DeviceContext owner;
	/**
	 * Built on the first hover from that target's shape area, then reused for every later hover,
	 * even one from another target.
	 */
	private DShape shape = null;
	
	public GeneralLink(String linkId, String value, String text, DeviceContext owner)
	{
		this.linkId = linkId;
		this.value = value;
		this.text = text;
		this.owner = owner;
	}
	
	@Override
	public String toString()
	{
		return this.text;
	}
	
	@Override
	public void onDrag(Point2D cursor, MouseEvent event, DObject target)
	{
		if (linkId.equals("HexConverter"))
			HexConverterFrame.showWindow();
		else if (linkId.equals("SetupParameters"))
		{
			Device device = owner.getDevice();
			// The clear dialog is opened only for an offline device, and only if the user
			// confirms the setup warning.
			if (device.isOffline())
			{			
				// MouseEvent extends ComponentEvent, so this cast always holds. The frame found
				// from the event is the parent for both the confirmation and the dialog.
				java.awt.Frame replacement = Palette.getFrame((ComponentEvent)event);
				if (device.confirmSetup(replacement))
					new DeviceClearDialog(replacement, device, false, true);
			}
		}
		else if (linkId.equals("TrapezoidCalculator"))
		{
			FunctionBlock fb = null;
			Parameter parameter = null;
			try
			{
				// value must hold a decimal index. If it does not parse, the exception is logged
				// and fb stays null. With value "3" and a block type number of 5, parameter 3 is
				// loaded; with "7", parameter stays null and the message below is shown.
				int param = Integer.parseInt(value);				
				fb = owner.getContext();
				if (param < fb.blockType.number)
					parameter = fb.loadParameterAt(param);
			}
			catch (Exception e)
			{
				Toolbox.logException(e);
			}
			if ((fb != null) && (parameter != null) && ((fb.blockType.id == 300) || (fb.blockType.id == 472)))
				new TrapezoidCalculator(fb, parameter, event);	
			else
				Toolbox.showMessage("Invalid Link for TrapezoidCalculator");
		}
		else if (linkId.equals("Autotune"))
		{
			FunctionBlock fb = null;
			try
			{
				fb = owner.getContext();
			}
			catch (Exception e)
			{
				Toolbox.logException(e);
			}
			if ((fb != null) && (fb.blockType.id == 686))
				new AutotuneDialog2(fb, event);
			else
				Toolbox.showMessage("Invalid Link for Autotune");			
		}
		else
			Toolbox.showMessage("Unknown GeneralLink id : " + linkId);
	}
	
	@Override
	public void onMouseOver(Point2D cursor, MouseEvent event, DObject target)
	{
		target.setStatus(this.toString());
		target.setOverlay(getShape(target));
		target.setCursor(Palette.FINGER_CURSOR);		
	}
	
	@Override
	public void onMouseExit(DObject target)
	{
		target.setStatus("");
		target.setOverlay((Shape2)null);
		target.setCursor((Cursor)null);
	}	
	
	private DShape getShape(DObject target)
	{
		if (shape == null)
			shape = new DShape(target.getShapeArea(), PaintStyle.LABEL_RECT);
		return shape;
	}

	@Override
	public int getCursor() { return 600; }
}
