/*
 * Menu entry whose perform opens the ShoppingCartWindow through its static showWindow, under a
 * localized label.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Menu item to show ShoppingCartWindow.
 *
 */
public class ShoppingCartMenuItem extends DMenuItem
{

    public ShoppingCartMenuItem()
    {
	super(Toolbox.getString("SHOPPING_CART_WINDOW"));
    }

    @Override
    void perform()
    {
	ShoppingCartWindow.showWindow();
    }
}
