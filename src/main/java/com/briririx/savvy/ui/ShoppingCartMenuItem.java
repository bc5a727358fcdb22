package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class ShoppingCartMenuItem extends DMenuItem
{
    public ShoppingCartMenuItem()
    {
	super(Toolbox.getString("SHOPPING_CART_WINDOW"));
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
	// The frame is opened through CartWindow.showCart() and not built here.
	CartWindow.showCart();
    }
}
