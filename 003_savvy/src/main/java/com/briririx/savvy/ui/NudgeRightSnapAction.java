/*
 * Sends the fixed command nudge-right-snap to DeviceOps on every action event; the registry is
 * only null-checked.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class NudgeRightSnapAction implements ActionListener
{
	NudgeRightSnapAction(ActionRegistry r)
	{
		Objects.requireNonNull(r);
	}

	@Override 
   public void actionPerformed(ActionEvent ev)
	{
		DeviceOps.runCommand("nudge-right-snap");
	}
}
