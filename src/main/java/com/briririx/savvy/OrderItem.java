/*
 * Base type for order entries, each with a name and price, with subclasses supplying encoding,
 * validity and merging. It builds two Swing row forms. A cart row has a button that removes the
 * item through RemoveItemListener. A check row has a check box that can exclude the item and a
 * button that discards it through DiscardItemListener. decode picks a subclass by the first byte
 * of encoded data, and compareItems fixes the display order.
 */
package com.briririx.savvy;

import com.briririx.savvy.model.Coupon;
import com.briririx.savvy.model.DeviceOption;
import com.briririx.savvy.model.ExtraItem;
import com.briririx.savvy.ui.CartWindow;

import java.awt.Component;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public abstract class OrderItem implements Comparable
{
	public final String name;
	public final double price;

	// Created on first use by createCheckRow
	protected JCheckBox checkBox = null;

	protected OrderItem(String name, double price)
	{
		this.name = name;
		this.price = price;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Joins the name with the price, formatted by the cart window's shared decimal format.
	 */
	public String getDescription()
	{
		return toString() + " " + CartWindow.decimalFormat.format(price);
	}

	protected abstract String getLabel();

	protected boolean isDiscountable()
	{
		return false;
	}

	//----

	/**
	 * An item is not included when its check box exists and is
	 * disabled or cleared; otherwise isValid() decides.
	 */
	public final boolean isIncluded()
	{
		if (checkBox != null && (!checkBox.isEnabled() || !checkBox.isSelected()))
			return false;

		return isValid();
	}

	protected abstract boolean isValid();

	//----

	public abstract byte[] encode();

	public abstract String encrypt() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

	// Row with the item's name, price and a remove button
	public Component createRow()
	{
		Box hbox = Box.createHorizontalBox();
		hbox.add(Box.createHorizontalStrut(5));
		hbox.add(new JLabel(toString()));
		hbox.add(Box.createHorizontalGlue());
		hbox.add(new JLabel(CartWindow.decimalFormat.format(price)));
		hbox.add(Box.createHorizontalStrut(5));
		JButton button = new JButton(Toolbox.getString("BUTTON_REMOVE"));
		hbox.add(button);
		button.addActionListener(new RemoveItemListener(this));
		hbox.add(Box.createHorizontalStrut(5));
		return hbox;
	}

	public Component createCheckRow()
	{
		// The box is made once and reused whenever the row is rebuilt, so the user's selection
		// survives; onCheckRowBuild runs on every build so subclasses can adjust the box.
		if (checkBox == null)
		{
			checkBox = new JCheckBox(truncateLabel(toString()), true);
			checkBox.setToolTipText(toString());
		}
		onCheckRowBuild();

		Box hbox = Box.createHorizontalBox();
		hbox.add(Box.createHorizontalStrut(5));
		hbox.add(checkBox);
		hbox.add(Box.createHorizontalGlue());
		JButton button = new JButton(Toolbox.getString("BUTTON_DISCARD"));
		hbox.add(button);
		button.addActionListener(new DiscardItemListener(this));
		hbox.add(Box.createHorizontalStrut(5));
		return hbox;
	}

	// Shorten labels longer than 80 characters
	private static String truncateLabel(String str)
	{
		// A 100-character name shows its first 80 characters plus "...", while the tooltip keeps
		// the full text.
		if (str.length() <= 80)
			return str;
		return str.substring(0, 80) + "...";
	}

	protected void onCheckRowBuild() { }

	//---- Merging

	public abstract boolean isMergeableWith(OrderItem that);

	public abstract OrderItem merge(OrderItem that);

	//---- Ordering

	public static int compareItems(OrderItem a, OrderItem b)
	{
		// Put CartItems at top
		if ((a instanceof CartItem) && (b instanceof Coupon || b instanceof DeviceOption))
			return -1;
		// Put Services at bottom
		if ((a instanceof Coupon || a instanceof DeviceOption) && (b instanceof CartItem))
			return 1;
		// Put Coupons in middle
		if (a instanceof DeviceOption && b instanceof Coupon)
			return -1;
		// Together these rules give the order CartItem, then DeviceOption, then Coupon.
		if (a instanceof Coupon && b instanceof DeviceOption)
			return 1;
		// Any other pair is unexpected
		if (a != null && b != null)
		{
			// Two items of the same kind land here too and compare equal after logging; a null
			// argument skips this branch and throws.
			Toolbox.log("ECommerce.compare unexpected arguments: " + a + " [" + a.getClass() + "], " + b + " [" + b.getClass() + "]");
			return 0;
		}
		else throw new NullPointerException();
	}

	//---- Decoding

	public static OrderItem decode(byte data[])
	{
		try
		{
			// An empty array throws ArrayIndexOutOfBoundsException, and both it and the
			// unknown-code exception leave unchecked through sneakyThrow.
			if (data[0] == 'S')
				return CartItem.fromBytes(data);
			if (data[0] == 'D')
				return Coupon.decodeCoupon(data);
			if (data[0] == 'E')
				return DeviceOption.fromBytes2(data);
			if (data[0] == 'X')
				return ExtraItem.fromBytes(data);
			throw new Exception("Unknown code " + (char) data[0]);
		}
		catch (Throwable ex) { throw sneakyThrow(ex); }
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
