package com.briririx.savvy;

import com.briririx.savvy.model.Coupon;
import com.briririx.savvy.model.DeviceOption;
import com.briririx.savvy.model.SpecialDeviceOption;
import com.briririx.savvy.ui.CartWindow;
import com.briririx.savvy.ui.CouponManagerFrame;
import com.briririx.savvy.ui.InfoWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;

/**
 * The shopping cart and the saved coupons. Payments go through the payment gateway's client
 * (a stand-in that declines), and the vendor's back-office server is not part of the program.
 */
public class ECommerce
{
	static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
	static final DecimalFormat amountFormat = new DecimalFormat("0.00");

	private static final ArrayList<OrderItem> cart = new ArrayList<OrderItem>();
	private static final ArrayList<OrderItem> saved = new ArrayList<OrderItem>();

	private ECommerce()
	{
	}

	//---- Cart

	/** Adds an item, merged into an item of the cart that it can join. */
	public static void addToCart(OrderItem item)
	{
		add(cart, item);
		CartWindow.refresh();
	}

	private static void add(ArrayList<OrderItem> list, OrderItem item)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).isMergeableWith(item))
			{
				list.set(i, list.get(i).merge(item));
				return;
			}
		}
		list.add(item);
		Collections.sort(list);
	}

	static void removeItem(OrderItem item)
	{
		cart.remove(item);
		CartWindow.refresh();
	}

	public static boolean isCartEmpty()
	{
		return cart.isEmpty();
	}

	public static Iterator<OrderItem> cartIterator()
	{
		return cart.iterator();
	}

	public static double cartTotal()
	{
		double total = 0.0;
		for (OrderItem item : cart)
			total += item.price;
		return total;
	}

	// One item a line: its class name, ':', then its label
	public static String serializeCart()
	{
		StringBuilder buf = new StringBuilder();
		for (OrderItem item : cart)
			buf.append(item.getClass().getSimpleName()).append(':').append(item.getLabel()).append('\n');
		return buf.toString();
	}

	public static void loadCart(String contents)
	{
		cart.clear();
		for (String line : contents.split("\n"))
		{
			int colon = line.indexOf(':');
			if (colon < 0)
				continue;
			String kind = line.substring(0, colon);
			String label = line.substring(colon + 1);
			try
			{
				if (kind.equals("SpecialDeviceOption"))
					add(cart, SpecialDeviceOption.parse(label));
				else if (kind.equals("DeviceOption"))
					add(cart, DeviceOption.truncate(label));
				else if (kind.equals("Coupon"))
					add(cart, Coupon.truncate(label));
			}
			catch (RuntimeException ex)
			{
				Toolbox.logException(ex);
			}
		}
		CartWindow.refresh();
	}

	//---- Saved coupons

	static void discardItem(OrderItem item)
	{
		saved.remove(item);
		CouponManagerFrame.refresh();
	}

	public static boolean isSavedEmpty()
	{
		return saved.isEmpty();
	}

	public static Iterator<OrderItem> savedIterator()
	{
		return saved.iterator();
	}

	// Each item's bytes, preceded by their count
	public static byte[] serializeSaved()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (OrderItem item : saved)
		{
			byte[] data = item.encode();
			out.write(data.length);
			out.write(data, 0, data.length);
		}
		return out.toByteArray();
	}

	public static void loadSaved(byte[] data)
	{
		saved.clear();
		if (data == null)
			return;
		for (int i = 0; i + 1 < data.length; i += 1 + (data[i] & 0xFF))
		{
			byte[] item = new byte[data[i] & 0xFF];
			System.arraycopy(data, i + 1, item, 0, item.length);
			add(saved, OrderItem.decode(item));
		}
	}

	/** Coupon codes are sealed with the master key; each one opened is saved. */
	public static void addCouponCodes(String text) throws InvalidKeyException
	{
		for (String code : text.trim().split("\\s+"))
		{
			if (code.length() > 0)
				add(saved, OrderItem.decode(Capabilities.decryptWithMasterKey(Base64.getDecoder().decode(code))));
		}
		CouponManagerFrame.refresh();
	}

	/** Applies the ticked coupons whose device is here (OrderItem.isIncluded); each one applied is redeemed. */
	public static void removeRedeemed()
	{
		for (Iterator<OrderItem> it = saved.iterator(); it.hasNext(); )
		{
			if (it.next().isIncluded())
				it.remove();
		}
		CouponManagerFrame.refresh();
	}

	//---- Payment

	/** Pays the cart by card; a paid cart becomes saved coupons. */
	public static void purchase(BillingInfo billing, long cardNumber, int expiryMonth, int expiryYear, int zip)
	{
		if (cart.isEmpty())
			return;
		StringBuilder items = new StringBuilder();
		for (OrderItem item : cart)
			items.append(item.getDescription()).append("; ");
		try
		{
			CreditCardResponse response = new CreditCardRequest(cardNumber, expiryMonth, expiryYear, zip,
				cartTotal(), billing.name + " " + billing.email, items.toString()).submit();
			if (response.result != 0)
			{
				Toolbox.showError(response.responseMessage);
				return;
			}
			for (OrderItem item : cart)
				add(saved, item);
			cart.clear();
			CartWindow.refresh();
			CouponManagerFrame.refresh();
			CouponManagerFrame.showWindow();
		}
		catch (RuntimeException ex)
		{
			Toolbox.showError(ex);
		}
	}

	/** Sends the request to the payment gateway and returns its answer in name=value form. */
	static String submitPayment(String params)
	{
		return paypal.payflow.BaseTransaction.submit(params);
	}

	/** Shows what to send to buy the cart by purchase order. */
	public static void showCouponInstructions(BillingInfo billing)
	{
		StringBuilder text = new StringBuilder(billing.toString()).append("\n\n");
		for (OrderItem item : cart)
			text.append(item.getDescription()).append('\n');
		text.append('\n').append(CartWindow.decimalFormat.format(cartTotal()));
		InfoWindow.show(Toolbox.getString("TITLE_SHOPPING_CART"), text.toString());
	}

	//---- Vendor server

	public static void redeemScrip(String scrip)
	{
		try
		{
			askServer("scrip");
		}
		catch (IOException ex)
		{
			Toolbox.showError(ex);
		}
	}

	public static String authHeader()
	{
		return "Basic " + Base64.getEncoder().encodeToString(
			(Capabilities.getSavvyIdHex() + ":").getBytes(StandardCharsets.UTF_8));
	}

	public static String fetchAttacks() throws IOException
	{
		return askServer("attacks");
	}

	public static String fetchDump() throws IOException
	{
		return askServer("dump");
	}

	public static ArrayList<String> fetchLog() throws IOException
	{
		ArrayList<String> log = new ArrayList<String>();
		Collections.addAll(log, askServer("log").split("\n"));
		return log;
	}

	public static String generateVouchers(int count, double amount, String customer, String invoice, String recipients)
		throws IOException
	{
		return askServer("generate");
	}

	public static String fetchReport(String report) throws IOException
	{
		return askServer(report);
	}

	public static String generate(String kind, String customerCode) throws IOException
	{
		return askServer(kind);
	}

	public static String queryByCode(String code) throws IOException
	{
		return askServer("code");
	}

	public static String queryByCustomer(String customer) throws IOException
	{
		return askServer("customer");
	}

	public static String queryByEmail(String email) throws IOException
	{
		return askServer("email");
	}

	public static String queryByInvoice(String invoice) throws IOException
	{
		return askServer("invoice");
	}

	/** Log entries are sealed with the master key. */
	public static String decrypt(String entry) throws InvalidKeyException
	{
		return new String(Capabilities.decryptWithMasterKey(Base64.getDecoder().decode(entry.trim())),
			StandardCharsets.UTF_8);
	}

	// The vendor's back-office server is not part of the program
	private static String askServer(String request) throws IOException
	{
		throw new IOException("The vendor server is not available (" + request + ")");
	}
}
