/*
 * Abstract base for small fixed-size panels that edit a Parameter. Subclasses supply
 * bindGlassPane, while reads and writes go through a BoundedValue model that starts as the
 * Parameter itself and can be swapped with setModel. An optional overlay held in glassPane
 * supplies the wait cursor and popup hiding used by showBusy and endBusy.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.model.Parameter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class ParameterEditorPanel extends JPanel
{
	protected Parameter parameter;
	protected BoundedValue parameterModel;
	protected OverlayPanel glassPane = null;
	
	protected ParameterEditorPanel(Parameter model)
	{
		super();
		
		this.parameter = model;
		// The Parameter also serves as the first model. setModel later replaces only this field,
		// so parameter keeps pointing at the original object.
		this.parameterModel = model;
		// Null layout with fixed 200 by 60 bounds, matching getPreferredSize.
		setLayout(null);
		setOpaque(false);
		setBounds(0, 0, 200, 60);
	}
	
	public void onClosed()
	{
	}
	
	double getValue(RenderContext context)
	{
		// Returns the model's maximum when the context is an SfdEditor and its minimum otherwise.
		// If reading the maximum throws, the exception is logged and the minimum is returned
		// instead.
		if (context instanceof SfdEditor) try
		{
			return parameterModel.getMaximum();
		}
		catch (Exception e)
		{
			Toolbox.logException(e);
		}
		return parameterModel.getMinimum();
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(200,60);
	}
	
	public abstract void bindGlassPane(RenderContext context, OverlayPanel glassPane);
	
	public void setModel(BoundedValue model)
	{
		parameterModel = model;
	}
	
	protected void setValue(double value)
	{
		parameterModel.setValue(value);
	}
	
	public void onShown()
	{
	}
	
	void showBusy()
	{
		if (glassPane != null) glassPane.setWaitCursor(true);
	}
	
	/**
	 * With closeEditor the open popup on the overlay is hidden; otherwise the wait cursor set
	 * by showBusy is cleared. Both do nothing without an overlay.
	 */
	void endBusy(boolean closeEditor)
	{
		if (closeEditor)
		{
			if (glassPane != null) glassPane.hidePopup();
		}
		else if (glassPane != null) glassPane.setWaitCursor(false);
	}
	
	/**
	 * Returns the window's glass pane only when it is an OverlayPanel on a JDialog or JFrame; any
	 * other window or pane gives null.
	 */
	private static OverlayPanel findGlassPane(Window aWindow)
	{
		if (aWindow instanceof JDialog)
		{
			Component component = ((JDialog) aWindow).getGlassPane();
			if (component instanceof OverlayPanel) return (OverlayPanel) component;
		}
		else if (aWindow instanceof JFrame)
		{
			Component component = ((JFrame) aWindow).getGlassPane();
			if (component instanceof OverlayPanel) return (OverlayPanel) component;
		}
		
		return null;
	}
}
