package com.briririx.savvy.model;

import com.briririx.savvy.CartItem;
import com.briririx.savvy.OrderItem;

/**
 * An extra priced item, kept like a CartItem under the code byte 'X'.
 */
public class ExtraItem extends CartItem
{
	public ExtraItem(String name, double price)
	{
		super((byte) 'X', name, price);
	}

	public static OrderItem fromBytes(byte[] data)
	{
		return new ExtraItem(CartItem.nameOf(data), CartItem.priceOf(data));
	}
}
