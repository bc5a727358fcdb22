package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.CartItem;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

/**
 * Cart entry that grants option bits to one device, keyed by its address and two 16-bit option
 * masks.
 */
public class Coupon
extends CartItem
implements ModelListener
{
	protected final int deviceAddress;
	private final int optionMaskLow;
	private final int optionMaskHigh;
	
	Coupon(String label,double price,int deviceAddress,int maskLo,int maskHi)
	{
		super(label,price);
		this.deviceAddress=deviceAddress;
		optionMaskLow=maskLo;
		optionMaskHigh=maskHi;
	}
	
	public String toString()
	{
		return label+" ["+Device.formatMac(deviceAddress)+"]";
	}
	protected String serialize()
	{
		return label+"|"+price+"|"+deviceAddress+"|"+optionMaskLow+"|"+optionMaskHigh;
	}
	/**
	 * Inverse of serialize: expects exactly five '|' fields; a label containing '|' would shift
	 * the fields and break parsing.
	 */
	static public Coupon parse(String str)
	{
		StringTokenizer st=new StringTokenizer(str,"|");

		return new Coupon(st.nextToken(),Double.parseDouble(st.nextToken()),Integer.parseInt(st.nextToken()),Integer.parseInt(st.nextToken()),Integer.parseInt(st.nextToken()));
	}
	protected void onPrepare()
	{
		Device d=DeviceDirectory.findDeviceById(deviceAddress);

		if (d==null)//device not found
			checkBox.setEnabled(false);
		else
		{
			d.addListener(this);
			
			String reason;
			// Only the high mask is checked, shifted into the upper 16 bits; the checkbox is
			// disabled when the device reports a reason or is locked.
			if ((reason=(d.getFbe()).checkOptions(optionMaskHigh<<16))!=null || d.isLocked())
			{
				checkBox.setEnabled(false);
				checkBox.setToolTipText(reason);
			}
			else
			{
				checkBox.setEnabled(true);
				checkBox.setToolTipText(reason);
			}
		}
	}
	protected boolean apply() throws IOException
	{
		Device d=DeviceDirectory.findDeviceById(deviceAddress);
		
		if (d!=null)
		{
			// Order matters: options are written first, then polling is reset and rediscovery is
			// scheduled so the new options are read back.
			d.getFbe().setOptions(optionMaskLow,optionMaskHigh);
			d.resetPolling();
			Discoverer.discoverDelayed(d.getAddress(),3);
			// The listener added in onPrepare is dropped only on a successful apply.
			d.removeListener(this);
			return true;
		}
		return false;//device not found
	}
	public boolean handleEvent(DeviceEvent e)
	{
		switch(e.getType())
		{
			// For event types 12 and 13 the checkbox follows the device lock state.
			case 12:
			case 13:
				Device d=(Device)e.getSource();
				checkBox.setEnabled(!d.isLocked());
				return true;
		}
		return false;
	}
	public EventFilter getFilter()
	{
		return DeviceEvent.acceptAll;
	}
	/**
	 * Eight bytes: marker 69, a 24-bit device address big-endian, then each mask as 16 bits
	 * big-endian. Higher bits are dropped, so an address of 0x01ABCDEF is stored as AB CD EF.
	 */
	public byte[] toBytes()
	{
		byte[] b=new byte[8];
		b[0]=69;//coupon type marker
		b[1]=(byte)(deviceAddress>>16);
		b[2]=(byte)(deviceAddress>>8);
		b[3]=(byte)deviceAddress;
		
		b[4]=(byte)(optionMaskLow>>8);
		b[5]=(byte)optionMaskLow;
		b[6]=(byte)(optionMaskHigh>>8);
		b[7]=(byte)optionMaskHigh;
		return b;
	}
	@SneakyThrows
	static public CartItem fromBytes(byte[] b)
	{
		if (b[0]!=69)
			throw new Exception(Toolbox.getString("ERR_COUPON_WRONG_TYPE"));
		// Bytes are masked with 0xFF so negative bytes do not sign-extend; for example 0x80 gives
		// 128, not -128.
		int deviceAddress=((b[1]&0xFF)<<16)|((b[2]&0xFF)<<8)|(b[3]&0xFF);
		int maskLo=((b[4]&0xFF)<<8)|(b[5]&0xFF);
		int maskHi=((b[6]&0xFF)<<8)|(b[7]&0xFF);
		
		// The label is rebuilt from the masks and the price is fixed at 99999.0, so both differ
		// from the serialized form.
		return new Coupon(describeOptions(maskLo,maskHi),99999.0,deviceAddress,maskLo,maskHi);
	}
	public String encode() throws InvalidKeyException,NoSuchAlgorithmException,BadPaddingException,IllegalBlockSizeException,NoSuchPaddingException
	{
		return AppSettings.encodeCoupon(58,deviceAddress,optionMaskLow,optionMaskHigh);
	}
	/**
	 * Same layout as toBytes, but without the marker byte, so it needs at least 7 bytes.
	 */
	static public CartItem fromCompactBytes(byte[] b)
	{
		int deviceAddress=((b[0]&0xFF)<<16)|((b[1]&0xFF)<<8)|(b[2]&0xFF);
		int maskLo=((b[3]&0xFF)<<8)|(b[4]&0xFF);
		int maskHi=((b[5]&0xFF)<<8)|(b[6]&0xFF);
		
		return new Coupon(describeOptions(maskLo,maskHi),99999.0,deviceAddress,maskLo,maskHi);
	}
	/**
	 * Builds a label such as "<lib label>0, 3, <op panel>, " from the set bits, listing low-mask
	 * bits by index.
	 */
	static private String describeOptions(int maskLo,int maskHi)
	{
		StringBuffer sb=new StringBuffer();
		
		if (maskLo!=0)
		{
			sb.append(Toolbox.getString("LABEL_FB_LIB"));
			
			for(int k=0;k<16;k++)
			if ((maskLo&(1<<k))!=0)
			{
				sb.append(k).append(", ");
			}
		}
		if (maskHi!=0)
		{
			if ((maskHi&(1<<13))!=0)
			{
				sb.append(Toolbox.getString("LABEL_OP_PANEL")).append(", ");
			}
			if ((maskHi&(1<<15))!=0)
			{
				sb.append(Toolbox.getString("LABEL_MBUS_TCP")).append(", ");
			}
			if ((maskHi&(1<<14))!=0)
			{
				sb.append(Toolbox.getString("LABEL_EIP_SERVER")).append(", ");
			}
			if ((maskHi&(1<<2))!=0)
			{
				sb.append(Toolbox.getString("LABEL_SER1_ODP")).append(", ");
			}
			if ((maskHi&(1<<10))!=0)
			{
				sb.append(Toolbox.getString("LABEL_ENC_I2I")).append(", ");
			}
		}
		// Deletes only the comma before the trailing space, so the result still ends in a space.
		if (sb.lastIndexOf(", ")!=0)
			sb.deleteCharAt(sb.length()-2);
		return sb.toString();
	}
	/**
	 * Combines two coupons for the same device by ORing their masks; a non-Coupon argument throws
	 * ClassCastException.
	 */
	public CartItem merge(CartItem item)
	{
		Coupon c=(Coupon)item;
		if (c.deviceAddress!=deviceAddress)
			throw(new RuntimeException("serial number mismatch"));
		int maskLo=c.optionMaskLow|optionMaskLow;
		int maskHi=c.optionMaskHigh|optionMaskHigh;
		return new Coupon(describeOptions(maskLo,maskHi),99999.0,deviceAddress,maskLo,maskHi);
	}
	public boolean sameIdAs(CartItem item)
	{
		if (item instanceof Coupon)
		{
			Coupon cp=(Coupon)item;
			return deviceAddress==cp.deviceAddress;
		}
		return false;
	}
	
	/**
	 * Label and price are ignored, so coupons with equal address and masks are equal.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof Coupon))
			return false;
		Coupon x=(Coupon)o;

		if (deviceAddress!=x.deviceAddress)
			return false;
		if (optionMaskLow!=x.optionMaskLow)
			return false;
		if (optionMaskHigh!=x.optionMaskHigh)
			return false;
		return true;
	}
	public int hashCode()
	{
		int hash=17;
		hash=37*hash+deviceAddress;
		hash=37*hash+optionMaskLow;
		hash=37*(37*17+hash)+optionMaskHigh;
		return hash;
	}
	/**
	 * Orders coupons by address, then low mask, then high mask; other types fall back to ordering
	 * by type.
	 */
	public int compareTo(Object o)
	{
		CartItem that=(CartItem)o;

		if (that instanceof Coupon)
		{
			Coupon c=(Coupon)that;
			if (deviceAddress<c.deviceAddress)
				return -1;
			if (deviceAddress>c.deviceAddress)
				return 1;
			if (optionMaskLow<c.optionMaskLow)
				return -1;
			if (optionMaskLow>c.optionMaskLow)
				return 1;
			if (optionMaskHigh<c.optionMaskHigh)
				return -1;
			if (optionMaskHigh>c.optionMaskHigh)
				return 1;
			return 0;
		}
		return CartItem.compareByType(this,that);
	}
}
