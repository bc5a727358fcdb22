/*
 * Represents an order item holding a device serial number plus a library mask and an option mask,
 * and converts it between forms: a pipe-separated label, an 8-byte tagged record, a 7-byte compact
 * record and an encrypted string. While shown as a checkbox row it listens to its device through
 * Directory, so the box follows the device's lock state; isValid applies the masks to that device
 * and stops listening. Coupons with the same serial merge by OR-ing their masks. Equality, hashing
 * and coupon-to-coupon ordering use only the serial and the masks, never the name or price.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.OrderItem;
import com.briririx.savvy.Toolbox;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** A coupon is a record that unlocks licensed capabilities, such
 * as libraries or options, on a given device.*/

public class Coupon extends OrderItem implements Listener {

	/**
	 * Only the low 24 bits survive encode and decodeCompact; each mask keeps its low 16 bits.
	 */
	private final int serialNumber;
	private final int libraryMask;
	private final int optionMask;

	Coupon(String s, double p, int i, int l, int o) {
		super(s,p);
		serialNumber = i;
		libraryMask = l;
		optionMask = o;
	}

	public String toString() {
		return name + " [" + Device.formatSerial(serialNumber) + "]";
	}

	protected String getLabel() {
		// The field order must match truncate, and a name containing '|' would split into extra
		// tokens when read back.
		return name + "|" + price + "|" + serialNumber + "|" + libraryMask + "|" + optionMask;
	}

	/**
	 * Parses the getLabel format; too few tokens throw NoSuchElementException and a non-numeric
	 * field throws NumberFormatException.
	 */
	public static Coupon truncate(String text) {
		StringTokenizer tok = new StringTokenizer(text,"|");
		return new Coupon(
			tok.nextToken(),
			Double.parseDouble(tok.nextToken()),
			Integer.parseInt(tok.nextToken()),
			Integer.parseInt(tok.nextToken()),
			Integer.parseInt(tok.nextToken()));
	}

	/**
	 * Disables the row when no device has this serial; otherwise it subscribes to the device so
	 * handleEvent can update the box later.
	 */
	protected void onCheckRowBuild() {
		Device device = Directory.getDeviceById(serialNumber);
		if (device == null) {
			checkBox.setEnabled(false);
		} else {
			device.addListener(this);
			checkBox.setEnabled(!device.isLocked());
		}
	}

	/**
	 * Writes the libraries and options to this device's program and reconnects it.
	 */

	protected boolean isValid() {
		// Returns false and changes nothing when the device is gone; the listener added in
		// onCheckRowBuild is removed only on success.
		Device device = Directory.getDeviceById(serialNumber);
		if (device != null) {
			device.getProgram().setCapabilities(libraryMask,optionMask);
			device.reconnect();
			Directory.releaseAddress(device.getAddress().getInetAddress());
			device.removeListener(this);
		} else {
			return false;
		}
		return true;
	}

	public boolean handleEvent(DeviceEvent e) {
		switch (e.getType()) {
			// Event types 12 and 13 both re-read the lock state; returning false for any other
			// type leaves that event unhandled here.
			case 12 :
			case 13 :
				Device device = (Device)e.getSource();
				checkBox.setEnabled(!device.isLocked());
				return true;
			default :
				return false;
		}
	}

	public EventType2 getEventType() {
		return DeviceEvent.dispatcher;
	}

	public byte[] encode() {
		byte[] buf = new byte[8];
		buf[0] = 0x44;
		// Big-endian: serial 0x012345 gives bytes 0x01, 0x23, 0x45 after the 0x44 type byte.
		buf[1] = (byte)(serialNumber >> 16);
		buf[2] = (byte)(serialNumber >> 8);
		buf[3] = (byte)serialNumber;
		buf[4] = (byte)(libraryMask >> 8);
		buf[5] = (byte)libraryMask;
		buf[6] = (byte)(optionMask >> 8);
		buf[7] = (byte)optionMask;
		return buf;
	}

	public static OrderItem decodeCoupon(byte[] buf) {
		try {
			// A wrong type byte or a buffer shorter than 8 bytes ends in an unchecked throw
			// through rethrow.
			if (buf[0] != 0x44) throw new Exception(Toolbox.getString("ERR_COUPON_WRONG_TYPE"));
			int sernum = ((buf[1] & 0xFF) << 16) | ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
			int libmask = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
			int optmask = ((buf[6] & 0xFF) << 8) | (buf[7] & 0xFF);
			// The bytes carry neither name nor price, so the name is built from the masks and the
			// price is fixed at 99999.00.
			return new Coupon(describeOptions(libmask,optmask),99999.00,sernum,libmask,optmask);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Encodes the record as a string.
	 */

	public String encrypt() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return Capabilities.encodeCoupon(
			55,
			serialNumber,
			libraryMask,
			optionMask);
	}

	/**
	 * Decodes a coupon from its compact 7-byte form.
	 */

	public static OrderItem decodeCompact(byte[] d) {
		// Same layout as encode but without the type byte; d needs at least 7 bytes.
		int sernum = ((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF);
		int library = ((d[3] & 0xFF) << 8) | (d[4] & 0xFF);
		int option = ((d[5] & 0xFF) << 8) | (d[6] & 0xFF);
		return new Coupon(describeOptions(library,option),99999.00,sernum,library,option);
	}

	/**
	 * Returns a descriptive string for the given library and option flags.
	 */

	private static String describeOptions(int library, int option) {

		StringBuffer buf = new StringBuffer();

		// Document libraries

		if (library != 0) {
			buf.append(Toolbox.getString("LABEL_FB_LIB"));
			// Example: library 0b101 appends "0, 2, " after the label.
			for (int i = 0; i < 16; i++) {
				if ((library & (1 << i)) != 0) {
					buf.append(i);
					buf.append(", ");
				}
			}
		}

		// Document options

		if (option != 0) {
			// Only option bits 0x2000 and 2 are described; any other set option bit adds no text.
			if ((option & 0x2000) != 0) {
				buf.append(Toolbox.getString("LABEL_OP_PANEL"));
				buf.append(", ");
			}
			if ((option & 2) != 0) {
				buf.append(Toolbox.getString("LABEL_MBUS_TCP"));
				buf.append(", ");
			}
		}

		// Remove trailing comma

		if (buf.lastIndexOf(", ") >= 0) buf.deleteCharAt(buf.length()-2);

		// The deletion above drops the comma of the last separator, so "0, 2, " ends as "0, 2 "
		// with the trailing space kept.
		return buf.toString();
	}

	public OrderItem merge(OrderItem i) {
		Coupon c2 = (Coupon)i;
		// A non-Coupon argument fails earlier with ClassCastException, so callers check
		// isMergeableWith first.
		if (c2.serialNumber != this.serialNumber) throw new RuntimeException("serial number mismatch");
		int library = c2.libraryMask | this.libraryMask;
		int option = c2.optionMask | this.optionMask;
		OrderItem merged = new Coupon(describeOptions(library,option),99999.00,this.serialNumber,library,option);
		return merged;
	}

	/**
	 * Name and price are ignored, so a decoded coupon equals a label-built one with the same
	 * serial and masks.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Coupon)) return false;
		Coupon c2 = (Coupon)o;
		if (serialNumber != c2.serialNumber) return false;
		if (libraryMask != c2.libraryMask) return false;
		if (optionMask != c2.optionMask) return false;
		return true;
	}

	public int hashCode() {
		int result = 17;
		result = 37 * result + serialNumber;
		result = 37 * result + libraryMask;
		// Uses the same three fields as equals, so equal coupons hash alike.
		result = 37 * (37 * 17 + result) + optionMask;
		return result;
	}

	/**
	 * Coupons sort by serial, then library mask, then option mask; other item types use the shared
	 * OrderItem order.
	 */
	public int compareTo(Object o) {
		OrderItem other = (OrderItem)o;
		if (other instanceof Coupon) {
			Coupon c2 = (Coupon)other;
			if (serialNumber < c2.serialNumber) return -1;
			if (serialNumber > c2.serialNumber) return 1;
			if (libraryMask < c2.libraryMask) return -1;
			if (libraryMask > c2.libraryMask) return 1;
			if (optionMask < c2.optionMask) return -1;
			if (optionMask > c2.optionMask) return 1;
			return 0;
		} else {
			return OrderItem.compareItems(this,other);
		}
	}

	public boolean isMergeableWith(OrderItem i) {
		if (i instanceof Coupon) {
			Coupon c2 = (Coupon)i;
			return this.serialNumber == c2.serialNumber;
		} else {
			return false;
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets checked exceptions escape undeclared, and the RuntimeException
		// return type lets call sites write throw rethrow(t) so the catch block visibly ends.
		throw (T) thrown;
	}

}
