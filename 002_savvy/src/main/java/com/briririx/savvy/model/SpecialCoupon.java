package com.briririx.savvy.model;

import com.briririx.savvy.CartItem;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Coupon that carries two raw option values instead of masks; the parent masks are always 0.
 */
public class SpecialCoupon
extends Coupon
{
	private final int optionA;
	private final int optionB;

	static public CartItem fromSpecialBytes(byte[] b)
	{
		int deviceAddress=((b[0]&0xFF)<<16)|((b[1]&0xFF)<<8)|(b[2]&0xFF);
		int maskLo=((b[3]&0xFF)<<8)|(b[4]&0xFF);
		int maskHi=((b[5]&0xFF)<<8)|(b[6]&0xFF);
		
		// The two 16-bit fields become optionA and optionB, not masks.
		return new SpecialCoupon(deviceAddress,maskLo,maskHi);
	}
	SpecialCoupon(int deviceAddress,int optionA,int optionB)
	{
		super("Special",99999.0,deviceAddress,0,0);
		this.optionA=optionA;
		this.optionB=optionB;
	}
	/**
	 * Three fields only, so this output must be read with parseSpecial, not Coupon.parse.
	 */
	protected String serialize()
	{
		return deviceAddress+"|"+optionA+"|"+optionB;
	}
	static public SpecialCoupon parseSpecial(String str)
	{
		StringTokenizer st=new StringTokenizer(str,"|");

		return new SpecialCoupon(Integer.parseInt(st.nextToken())
		,Integer.parseInt(st.nextToken())
		,Integer.parseInt(st.nextToken()));
	}
	protected void onPrepare()
	{
		Device d=Directory.findDeviceById(deviceAddress);

		if (d==null)//device not found
			checkBox.setEnabled(false);
		else
		{
			d.addListener(this);
			
			String reason;
			if ((reason=(d.getProgram()).checkSpecial(optionA,optionB))!=null || d.isLocked())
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
		Device d=Directory.findDeviceById(deviceAddress);
		
		if (d!=null)
		{
			d.getProgram().setSpecial(optionA,optionB);
			d.reconnect();
			Discoverer.discoverDelayed(d.getAddress(),3);
			d.removeListener(this);
			return true;
		}
		return false;//device not found
	}
	/**
	 * Never reports the same id, so a special coupon is never treated as the same item as another
	 * entry.
	 */
	public boolean sameIdAs(CartItem item)
	{
		return false;
	}
}
