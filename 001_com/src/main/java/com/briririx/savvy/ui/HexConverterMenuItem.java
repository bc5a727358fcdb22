package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Menu item to show the Hex Converter Window.
 *
 */
public class HexConverterMenuItem extends DMenuItem
{
    public HexConverterMenuItem()
    {
	super(Toolbox.getString("MENU_HEX_CONVERTER"));
    }

    /**
     * Opening the hex converter window is left to HexConverter.showWindow.
     */
    @Override
    void perform()
    {
	HexConverter.showWindow();
    }
}
