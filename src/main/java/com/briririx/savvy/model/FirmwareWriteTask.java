package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class FirmwareWriteTask
implements Runnable
{
	final byte[] header;
	final byte[] dataA;
	final byte[] dataB;
	final byte[][] banksLow;
	final byte[][] banksHigh;
	final Firmware1000 owner;
	
	
	FirmwareWriteTask(Firmware1000 device,byte[] header,byte[] dataA,byte[] dataB,byte[][] banksLow,byte[][] banksHigh)
	{
		owner=device;
		
		this.header=header;
		this.dataA=dataA;
		this.dataB=dataB;
		this.banksLow=banksLow;
		this.banksHigh=banksHigh;
	}
	/**
	 * Writes go in this order: control page, then settings, route and capability pages. Exceptions
	 * are only logged, so a write that stops partway is not reported to the caller.
	 */
	public void run()
	{
		try
		{
			owner.applyUserInfo(header);
			owner.applyConnectionPages(dataA,dataB);
			
			owner.applyRoutingPages(banksLow);
			owner.applyExtraPages(banksHigh);
		}catch(Exception e)
		{
			Toolbox.logException(e);
		}
	}

}
