package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PTMeter;
import com.briririx.savvy.panel.PanelTile;

/**
 * Menu item which unlinks a PanelTile.
 */
public class UnlinkMenuItem extends DMenuItem
{
	/**
	 * Creates an UnlinkMenuItem for the specified PanelTile.
	 */
	public UnlinkMenuItem(PanelTile target)
	{
		// The label key depends on whether the tile is a PTMeter, so parameter tiles get their own
		// menu wording.
		super(Toolbox.getString((target instanceof PTMeter)?  "MENU_UNLINK_PARAMETER_TILE": "MENU_UNLINK_TILE"));
		this.target = target;
	}
	
	@Override
	void performAction()
	{
		// Unlinking points the tile back at its own page; no other state is touched here.
		target.unlink();
	}
	
	private PanelTile target;
}
