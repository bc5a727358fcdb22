/*
 * Handles any action event by passing the "nudge-down" command to SelectionManager.nudge; the
 * event itself is not inspected.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NudgeDownAction implements ActionListener
{
	final NudgeSelectionFrame owner;

	NudgeDownAction(NudgeSelectionFrame owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
        SelectionManager.nudge("nudge-down");
	}


}
