/*
 * Handles any action event by passing the "nudge-right-snap" command to SelectionManager.nudge;
 * the event itself is not inspected.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NudgeRightSnapAction implements ActionListener
{
	final NudgeSelectionFrame owner;

	NudgeRightSnapAction(NudgeSelectionFrame owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{        
        SelectionManager.nudge("nudge-right-snap");
	}


}
