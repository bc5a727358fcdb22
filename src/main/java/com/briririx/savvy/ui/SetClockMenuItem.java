/*
 * Sets a Firmware model's clock to the current system time; the Alt action does the same, or
 * repeats it 32 times when debug is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

/**
 * Set the display module's real-time clock.
 */

public class SetClockMenuItem extends DMenuItem {
	
	Firmware model;

	public SetClockMenuItem(Firmware model, boolean enabled) {
		super(Toolbox.getString("MENU_SET_CLOCK"));
		this.model = model;
		setEnabled(enabled);
	}

	@Override
	void performAction()
	{
		model.setClock(System.currentTimeMillis());
	}

	@Override
	void performAltAction()
	{
		if (Capabilities.isDebugEnabled())
		{
			System.out.println("setting clock 32 times in a row");
			for (int i = 0; i < 32; i++)
			{
				System.out.println(i);
				// Each pass reads System.currentTimeMillis afresh, so the 32 writes can carry
				// different times.
				performAction();
			}
		}
		else
		{
			performAction();
		}
	}
}
