package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Sets the divider of the dialog's split pane to the location saved in
 * prefs, kept within the pane's minimum and maximum divider locations.
 */
class DividerLocationRestorer
    implements Runnable
{
    final FBDialog owner;

    public DividerLocationRestorer(FBDialog owner)
    {
	this.owner = owner;
    }

    public void run()
    {
	// Falls back to the current divider location when none was saved.
	int position = Toolbox.prefs.getInt("fb-dialog-split", owner.splitPane.getDividerLocation());

	// A saved position from a different window size may be out of range, so it is clamped to the
	// pane's current limits.
	if (position < owner.splitPane.getMinimumDividerLocation())
	    position = owner.splitPane.getMinimumDividerLocation();
	else if (position > owner.splitPane.getMaximumDividerLocation())
	    position = owner.splitPane.getMaximumDividerLocation();
	owner.splitPane.setDividerLocation(position);
    }
}
