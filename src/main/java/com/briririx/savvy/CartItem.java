package com.briririx.savvy;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.Base64;

/**
 * A plain priced item, kept as its code byte ('S'), its price and its name.
 */
public class CartItem extends OrderItem
{
	private final byte code;

	public CartItem(String name, double price)
	{
		this((byte) 'S', name, price);
	}

	protected CartItem(byte code, String name, double price)
	{
		super(name, price);
		this.code = code;
	}

	@Override
	protected String getLabel()
	{
		return name + "|" + price;
	}

	@Override
	protected boolean isValid()
	{
		return true;
	}

	// Code byte, 8 bytes of price, then the name in UTF-8
	@Override
	public byte[] encode()
	{
		byte[] text = name.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(9 + text.length).put(code).putDouble(price).put(text).array();
	}

	public static OrderItem fromBytes(byte[] data)
	{
		return new CartItem(nameOf(data), priceOf(data));
	}

	protected static double priceOf(byte[] data)
	{
		return ByteBuffer.wrap(data, 1, 8).getDouble();
	}

	protected static String nameOf(byte[] data)
	{
		return new String(data, 9, data.length - 9, StandardCharsets.UTF_8);
	}

	@Override
	public String encrypt() throws InvalidKeyException
	{
		return Base64.getEncoder().encodeToString(Capabilities.encryptWithMasterKey(encode()));
	}

	// The same item bought twice is one purchase
	@Override
	public boolean isMergeableWith(OrderItem that)
	{
		return that.getClass() == getClass() && name.equals(that.name);
	}

	@Override
	public OrderItem merge(OrderItem that)
	{
		return this;
	}

	@Override
	public int compareTo(Object o)
	{
		if (o.getClass() == getClass())
			return name.compareTo(((OrderItem) o).name);
		return compareItems(this, (OrderItem) o);
	}
}
