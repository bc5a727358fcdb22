package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Menu item which invokes the hex conversion window.
 */
public class HexConverterMenuItem  extends DMenuItem  {

	
	public HexConverterMenuItem() {
		super(Toolbox.getString("MENU_HEX_CONVERTER"));
	}

	@Override
	void performAction() {
		// Opening the window is left to HexConverterFrame; this item only triggers it.
		HexConverterFrame.showWindow();
	}

}
