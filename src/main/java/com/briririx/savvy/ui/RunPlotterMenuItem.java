/*
 * Menu item that opens a new PlotterDialog for its device each time it is chosen.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class RunPlotterMenuItem extends DMenuItem
{
	private Device device;

	public RunPlotterMenuItem(Device device)
	{
		super("Run Plotter");
		setIcon(Toolbox.getIcon("debug.gif"));
		this.device = device;
	}
	
	@Override
	void performAction()
	{
		new PlotterDialog(device);
	}
}
