package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
*	Scheme for moving a selection to a designated location.
*/

public class MoveSelectionAction extends DMenuItem
{
	public MoveSelectionAction( boolean enabled)
	{
		super( Toolbox.getString( "MENU_MOVE_SELECTION"));
		setEnabled( enabled);
	}

	@Override
	void performAction()
	{
		// Moving is handed to NudgeSelectionFrame. This item only triggers it.
		NudgeSelectionFrame.showFrame();
	}
}
