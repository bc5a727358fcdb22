/*
 * Handles any action event by passing the "nudge-up-snap" command to SelectionManager.nudge; the
 * event is not inspected.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NudgeUpSnapAction implements ActionListener
{
	final NudgeSelectionFrame owner;

	NudgeUpSnapAction(NudgeSelectionFrame owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
        SelectionManager.nudge("nudge-up-snap");
	}


}
