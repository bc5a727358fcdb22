package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class FirmwareUpdater
extends Thread
{
	private byte[] image;
	final Firmware1000 device;
	
	FirmwareUpdater(Firmware1000 device,byte[] image)
	{
		super();
		this.device=device;
		this.image=image;
		setName(device.device.address+" firmware updater");
		// Runs at low priority as a daemon so it does not block shutdown; the constructor starts
		// the thread itself.
		setPriority(Thread.NORM_PRIORITY-2);
		setDaemon(true);
		start();
	}
	public void run()
	{
		try
		{
			byte[] currentFirmware=device.readOnEdt();

			//Only read the pages whose control byte differs
			byte[] header=null;
			if (image[0]!=currentFirmware[0])
				header=device.readRange(0,0x0000,256);

			byte[] dataA=null;			
			if (image[1]!=currentFirmware[1])
				dataA=device.readRange(1,0x0000,256);
			
			byte[] dataB=null;			
			if (image[2]!=currentFirmware[2])
				dataB=device.readRange(2,0x0000,256);

			byte[][] banksLow=null;			
			// Image bytes 4 and 5 are compared with snapshot bytes 3 and 4, so image byte 3 is
			// never compared.
			if (image[4]!=currentFirmware[3])
			{
				banksLow=new byte[8][];
				// Route pages are 8 to 15 and capability pages are 24 to 31, stored at indices 0
				// to 7.
				for(int k=8;k<=15;k++)
				{
					banksLow[k-8]=device.readRange(k,0x0000,256);
				}
			}
			byte[][] banksHigh=null;			
			if ((device.version>=4112)&&(image[5]!=currentFirmware[4]))
			{
				banksHigh=new byte[8][];
				for(int k=24;k<=31;k++)
				{
					banksHigh[k-24]=device.readRange(k,0x0000,256);
				}	
			}
			device.scheduleWrite(header,dataA,dataB,banksLow,banksHigh);
			
			// The stored control bytes are replaced only after the write is scheduled, so a read
			// failure leaves the old bytes in place.
			device.controlBytes=image;
		}catch(Exception e)
		{
			Toolbox.logException(e);
		}
	}
}
