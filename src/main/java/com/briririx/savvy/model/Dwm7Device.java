/*
 * Models one controller family: it reports hardware, chip, event-log and environmental details,
 * and it checks and loads firmware through three separate programming paths. The firmware files
 * share one container shape: a 16-byte header, fixed-size records and a trailing SHA-512 digest
 * over everything before it. verifyFirmwareFile, writeXioFirmware and readFirmwareSections each
 * parse that shape, and the last also decrypts each record with AES-CBC. XIO expansion boards are
 * driven through 0x12 queries between enterXioLoader and exitXioLoader, with each page masked and
 * checksummed by buildXioPacket. The radio is driven by SLIP-framed packets carried in the 0xE0 to
 * 0xE4 requests, and a bare chip is programmed over a serial boot-monitor port by writing words
 * into flash. The XIO, recovery and radio operations open a device session with startSession and
 * close it in a finally block.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DumpAfecDataMenuItem;
import com.briririx.savvy.ui.FirmwareMenuItem2;
import com.briririx.savvy.ui.ProgressDialog;
import com.briririx.savvy.ui.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import org.apache.commons.lang3.text.ExtendedMessageFormat;

public class Dwm7Device extends Firmware2000Device {
	/**
	 * The two-argument form passes waitForData as false.
	 */
	protected Dwm7Device(Device d, int version) throws InterruptedException {
		this(d, version, false);
	}
	
	protected Dwm7Device(Device d, int version, boolean waitForData) throws InterruptedException {
		super(d, version, waitForData);
	}

	@Override
	protected BlockContainer createProtocolHandler() {
		return new Fbe2100Device(this);
	}
	
	@Override
	protected UserData createUserData() {
		return new UserData2100(this);
	}

	@Override
	public String toString() {
		return "Firmware2100 " + device;
	}
	
	@Override
	public String getPlatformCode() { return "dwM7"; }
	
	/**
	 * One millisecond; getEventLog sleeps this long after each sector read.
	 */
	@Override
	public long getPollDelay() { return 1L; }
	
	@Override
	public String getProcessorName() { 
		// Any failure is returned as the exception's message instead of being thrown, including
		// describeChipId's exception for an unrecognised signature. A caller therefore always gets
		// a String, which may be null if the exception carries no message.
		try {
			int chipId = getChipId();
			int clockSetCount = getClockSetCount();
			return describeChipId(chipId, clockSetCount);
		} catch (Exception e) { return e.getMessage(); }
	}
	
	@Override
	public void onMenuBuild(JMenu menu) {
		// Entries are added after the superclass ones. The AFEC dump item is added only for
		// carrier and controller models, and the radio firmware tool only when the capability tree
		// matches a RadioRequest.
		super.onMenuBuild(menu);
		
		if (isCarrierOrController())
			menu.add(new DumpAfecDataMenuItem(device));
		
		if (needsRadioUpdate()) {
			// Update radio firmware
			addToolsMenu(menu);
		}
	}

	@Override
	public boolean supportsFirmwareUpdate() { return false; }
	
	@Override
	public boolean supportsBlockTransfer() { return true; }

	/**
	 * Carrier and controller hardware, as listed in isCarrierOrController, is reported as not battery
	 * backed. Every other model is reported as battery backed.
	 */
	@Override
	public boolean isBatteryBacked() { return !isCarrierOrController(); }

	@Override
	public int getProtocolCode() { return -7; }

	/**
	 * Firmware below 8454 uses 512-byte blocks; from 8454 on, blocks are 4096 bytes.
	 */
	@Override
	public int getMaxBlockSize() { return version < 8454 ? 512 : 4096; }
	
	// read the full event log
	@Override
	public String getEventLog() throws InterruptedException {
		// Firmware before 8454 keeps the superclass layout; newer firmware stores the whole log in
		// four 512-byte sectors.
		if (version < 8454) return super.getEventLog();

		StringBuffer sb = new StringBuffer();
		
		// 2048 bytes hold exactly the 16-byte header plus 127 records of 16 bytes each (16 +
		// 127*16 = 2048).
		byte[] data = new byte[2048];
		
		for (int i=0; i<4; i++) {
			readSector512(i, data);
			Thread.sleep(getPollDelay());
		}
			
		// Header byte 0 is the ring slot where reading starts and byte 4 is the number of records
		// to print; both are read as unsigned bytes.
		int eventIndex = data[0] & 0xFF;
		int responseCount = data[4] & 0xFF;

		// records are 16 bytes each, in a ring of 127 after a 16-byte header
		for (int i=0; i<responseCount; i++) {
			// Wrap-around example: with eventIndex 120 and i 10, record 130 becomes 3, which is
			// read from offset 16 + 3*16 = 64.
			int eventRecord = eventIndex + i;
			if (eventRecord >= 127) eventRecord -= 127;
			appendEvent(sb, data, 16+eventRecord*16);
		}
		
		return sb.toString();
	}

/**
 * Parse a single 16-byte event record and append a line
 * describing it. Unknown event codes are shown as hex
 * code and data values.
 *
 * @param sb a StringBuffer to append to
 * @param bytes the array we're reading
 * @param o the offset where the record begins
 */
public void appendEvent(
   StringBuffer sb,
   byte[]       bytes,
   int          o)
{
   // The event code is twelve bits: the low nibble of byte 9 sits above byte 8, so bytes 0x34 and
   // 0x12 give 0x234.
   int   eventCode  = (((int)bytes[o+9] & 0x0F) << 8)  | ((int)bytes[o+8] & 0xFF);
   int   data       = (((int)bytes[o+11] & 0xFF) << 8) | (int)bytes[o+10] & 0xFF;
   
   // Sign-extends the 16-bit data field. 1 + 32767 - (-32768) is 65536, so raw 0xFFFF (65535)
   // becomes -1 and 0x8000 becomes -32768.
   if( data > Short.MAX_VALUE ) {
      data -= 1L + Short.MAX_VALUE - Short.MIN_VALUE;
   }
   // Extended data is the little-endian 32-bit word in bytes 12 to 15.
   int   extData    = (((int)bytes[o+15] & 0xFF) << 24)
                    | (((int)bytes[o+14] & 0xFF) << 16)
                    | (((int)bytes[o+13] & 0xFF) << 8)
                    | ((int)bytes[o+12] & 0xFF);

   // Codes 0xF00 to 0xFFF are user events. The low byte is printed as the user event number
   // together with the signed data value, and no resource pattern is looked up.
   if ((eventCode&0xF00)==0xF00) {
	   sb.append(formatEventTime(bytes, o));
	   sb.append(Toolbox.getString("LOG_USER_1")).append(eventCode & 0xFF)
		.append(Toolbox.getString("LOG_USER_2"))
		.append(data)
		.append("\n");
	   return;
   }
   
   // empty or unused records are skipped
   if( eventCode == 0x0000 ||
	   eventCode == 0x0fff )
      return;
   
   // The event code selects a resource key. If that resource is missing, s stays null and the
   // record falls through to the raw hex description below.
   String KEY_FMT = formatEventKey(eventCode);
   
   String s = Toolbox.getString(KEY_FMT);
   
   sb.append(formatEventTime(bytes, o));
   
   // Placeholder {0} receives the signed 16-bit data and {1} the extended word.
   Object[]   params = {
                       data,
                       extData
                    };
   
   if( s != null ) {
      try {
         // ExtendedMessageFormat appends to the buffer it is given and returns that same buffer. A
         // malformed pattern raises IllegalArgumentException, which is logged and replaced by a
         // decimal description of the code and both values.
         sb = new ExtendedMessageFormat(s, eventFormatters).format(params, sb, null);
      }
      catch( IllegalArgumentException iae ) {
         Toolbox.logFine("bad pattern: "+s);
         Toolbox.logException(iae);
         sb.append(" :  event code 0x")
         .append(formatHex4(eventCode))
         .append(", data ")
         .append(data)
         .append(", extended data ")
         .append(extData);
      }
   } else {
      // Without a resource string, each value is shown in hex and decimal, then as printable
      // characters. toPrintable takes the low two bytes of data and all four of extData, so a
      // negative data value still yields exactly two characters.
      sb.append(" :  event code 0x").append(formatHex4(eventCode))
      .append(", data 0x").append(formatHex4(data))
      .append(" [").append(data).append("]")
      .append(", extended data 0x").append(Integer.toHexString(extData))
      .append(" [").append(extData).append("]")
      .append("\t")
      .append(toPrintable(2, data))
      .append(toPrintable(4, extData))
      ;
   }

   sb.append("\n");
}

/**
 * Return a string representation of the low n bytes
 * of value. Bytes outside of the ASCII range are
 * displayed as '.'.
 */
public String toPrintable(
   int   n,
   int   value)
{
   // Bytes are taken from the most significant of the low n bytes downward: n = 2 with value
   // 0x4142 gives "AB", and 0x0041 gives ".A".
   StringBuffer   sb = new StringBuffer(n);
   
   for( int i=0; i<n; i++ ) {
      int   ch = (value >>> ((n - (i+1)) * 8)) & 0xFF;
      
      // Only 0x20 through 0x7E print as themselves; control bytes and anything from 0x7F up become
      // dots.
      if( ch < 0x20 || ch >= 0x7F ) {
         sb.append(".");
      }
      else {
         sb.append( (char)ch );
      }
   }
   
   return sb.toString();
}

/**
 * The record begins with two little-endian 32-bit words: whole seconds in bytes 0 to 3, and in
 * bytes 4 to 7 a sub-second count that the arithmetic below treats as nanoseconds.
 */
private String formatEventTime(byte[] bytes, int o) {
	long seconds = ( bytes[o+3] & 0x0FF );
    seconds <<= 8;
    seconds |= ( bytes[o+2] & 0x0FF );
    seconds <<= 8;
    seconds |= ( bytes[o+1] & 0x0FF );
    seconds <<= 8;
    seconds |= ( bytes[o+0] & 0x0FF );

    long ms = ( bytes[o+7] & 0x0FF );
    ms <<= 8;
    ms |= ( bytes[o+6] & 0x0FF );
    ms <<= 8;
    ms |= ( bytes[o+5] & 0x0FF );
    ms <<= 8;
    ms |= ( bytes[o+4] & 0x0FF );
    
    // Both words are combined into nanoseconds and then divided by 1,000,000 to give milliseconds.
    // For example, 10 seconds with 500,000,000 in the second word gives 10,500,000,000, formatted
    // as 10,500 ms. The Date object only carries the long value and leaves it unchanged.
    Date timestamp = new Date(seconds*1000000000L + ms);
    
    return Toolbox.formatTime(timestamp.getTime()/1000000L);
}

/**
 * Extended status is reported from firmware 8496 on.
 */
public boolean hasExtendedStatus() {
   return version >= 8496;
}

@Override
public boolean hasEnvironmentalData() {
	// Environmental data is reported from firmware 8472 on.
	return version >= 8472;
}

@Override
public String getExtraInfo() {
	StringBuffer buf = new StringBuffer();
	// The report needs firmware 8474 or later and a loaded program; otherwise an empty string is
	// returned.
	if (version >= 8474 && device.hasProgram()) {
		FbCapabilities caps = device.getProgram().getTree();
		
		buf.append("-- Environmental -----------------------------------------\n");
		buf.append("Power Supply ..............").append(device.formatValue(3594)).append("\n");
		buf.append("CPU Temperature ...........").append(device.formatValue(3595)).append("\n");

		// Battery voltage appears only when the capability tree sets the extended W flag. The
		// eight further readings appear only for model F hardware.
		if (caps.hasExtendedFlagW())
			buf.append("Battery Voltage ...........").append(device.formatValue(3596)).append("\n");
		
		if (caps.isFbeModelF()) {
			buf.append("Analog Positive Supply ....").append(device.formatValue(3597)).append("\n");
			buf.append("Analog Negative Supply ....").append(device.formatValue(3598)).append("\n");
			buf.append("PCB Temperature ...........").append(device.formatValue(3586)).append("\n");
			buf.append("Atmospheric Pressure ......").append(device.formatValue(3587)).append("\n");
			buf.append("Relative Humidity .........").append(device.formatValue(3588)).append("\n");
			buf.append("X Acceleration ............").append(device.formatValue(3589)).append("\n");
			buf.append("Y Acceleration ............").append(device.formatValue(3590)).append("\n");
			buf.append("Z Acceleration ............").append(device.formatValue(3591)).append("\n");
		}
		buf.append("\n");
	}
	return buf.toString();
}

@Override
public boolean supportsFirmwareUpdate2() {
	return true;
}

@Override
public String getHardwareName() {
	// Builds the name from independent bit fields of the hardware type: the model from mask
	// 0x0F0FFF, the XIO board from bits 20 to 23, the block marker from bits 12 to 15 and the
	// radio flag from bit 24. For 0x01301071 the result is "dwM7-PL HVIO [block 2] Radio".
	int hardwareType = getHardwareType();
	StringBuffer sb = new StringBuffer();
	
	sb.append(getModelName(hardwareType));
	
	appendXioType(sb, hardwareType);
	
	appendBlockInfo(sb, hardwareType);
	
	appendRadioFlag(sb, hardwareType);

	return sb.toString();
}

private static void appendBlockInfo(StringBuffer sb, int hardwareType) {
	// Only block nibble 1 is labelled; every other value adds nothing.
	switch (hardwareType & 0x00F000) {
	case 0x001000:
		sb.append(" [block 2]");
		break;
	}
}

private static void appendXioType(StringBuffer sb, int hardwareType) {
	// Nibble values without a case, including 0, add nothing to the name.
	switch (hardwareType & 0x00F00000) {
	case 0x00100000:  sb.append(" XDIO"); break;
	case 0x00200000:  sb.append(" CLIO"); break;
	case 0x00300000:  sb.append(" HVIO"); break;
	case 0x00500000:  sb.append(" XAIO"); break;
	case 0x00700000:  sb.append(" XRLY"); break;
	}
}

private static void appendRadioFlag(StringBuffer sb, int hardwareType) {
	// Bit 24 marks a radio. appendModelName does not call this method, so the localized listing
	// never shows the flag.
	if ((hardwareType & 0x1000000) != 0) sb.append(" Radio");
}

private String getModelName(int hardwareType) {
	// The mask drops the block and XIO nibbles, so those bits never change the model. An unknown
	// value is reported as the full, unmasked type in hex.
	switch (hardwareType & 0x0F0FFF) {
	case 0x000071: return "dwM7-PL";
	case 0x000072: return "dwM7-485";
	case 0x000073: return "dwM7-CAN";
	case 0x000076: return "dwM7-C";
	case 0x000077: return "dwM7-MC";
	case 0x000A74: return "dwM7-S Carrier 1";
	case 0x010174: return "dwM7-S Carrier 4 (flex 2)";
	case 0x010274: return "dwM7-S Carrier 2 (flex 2)";
	case 0x010474: return "dwM7-S Carrier 6 (flex 2)";
	case 0x010574: return "dwM7-S Carrier 3 (flex 2)";
	case 0x010874: return "dwM7-S Soak Carrier (flex 2)";
	case 0x010974: return "dwM7-S Carrier 5 (flex 2)";
	case 0x020174: return "dwM7-S Carrier 4 (flex 3)";
	case 0x020274: return "dwM7-S Carrier 2 (flex 3)";
	case 0x020474: return "dwM7-S Carrier 6 (flex 3)";
	case 0x020574: return "dwM7-S Carrier 3 (flex 3)";
	case 0x020874: return "dwM7-S Soak Carrier (flex 3)";
	case 0x020974: return "dwM7-S Carrier 5 (flex 3)";
	case 0x050174: return "dwM7-S Carrier 4 (flex 1)";
	case 0x050274: return "dwM7-S Carrier 2 (flex 1)";
	case 0x050474: return "dwM7-S Carrier 6 (flex 1)";
	case 0x050574: return "dwM7-S Carrier 3 (flex 1)";
	case 0x050874: return "dwM7-S Soak Carrier (flex 1)";
	case 0x050974: return "dwM7-S Carrier 5 (flex 1)";
	case 0x0A0A74: return "dwM7-D";
	}
	return "Unknown (0x"+Integer.toHexString(hardwareType)+")";
}


/**
 * Static variant for listings. It indents by three spaces, uses localized names except for the
 * soak carriers, appends the XIO and block details but not the radio flag, and ends the line.
 */
public static void appendModelName(StringBuffer sb, int hardwareType) {
	sb.append("   ");
	switch (hardwareType & 0x0F0FFF) {
	case 0x000071: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_1")); break;
	case 0x000072: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_2")); break;
	case 0x000073: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_3")); break;
	case 0x000076: sb.append(Toolbox.getString("FBE_HW_M7_C")); break;
	case 0x000077: sb.append(Toolbox.getString("FBE_HW_M7_MC")); break;
	case 0x000A74: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_1")); break;
	case 0x010174: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_4")); break;
	case 0x010274: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_2")); break;
	case 0x010474: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_6")); break;
	case 0x010574: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_3")); break;
	case 0x010874: sb.append("dwM7-S Soak Carrier"); break;
	case 0x010974: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_5")); break;
	case 0x020174: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_4")); break;
	case 0x020274: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_2")); break;
	case 0x020474: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_6")); break;
	case 0x020574: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_3")); break;
	case 0x020874: sb.append("dwM7-S Soak Carrier"); break;
	case 0x020974: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_5")); break;
	case 0x050174: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_4")); break;
	case 0x050274: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_2")); break;
	case 0x050474: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_6")); break;
	case 0x050574: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_3")); break;
	case 0x050874: sb.append("dwM7-S Soak Carrier"); break;
	case 0x050974: sb.append(Toolbox.getString("FBE_HW_M7_TYPE_4_5")); break;
	case 0x0A0A74: sb.append(Toolbox.getString("FBE_HW_M7_D")); break;
	default: sb.append("Unknown (0x"+Integer.toHexString(hardwareType)+")");
	}
	
	appendXioType(sb, hardwareType);
	appendBlockInfo(sb, hardwareType);
	sb.append("\n");
}

/**
 * True for the carrier and controller models.
 */
public boolean isCarrierOrController() {
	// Of the model codes named by getModelName, only 0x71, 0x72 and 0x73 are left out here;
	// unknown types also return false. isBatteryBacked depends on this list.
	switch (getHardwareType() & 0x0F0FFF) {
	case 0x000076: return true;
	case 0x000077: return true;
	case 0x000A74: return true;
	case 0x010174: return true;
	case 0x010274: return true;
	case 0x010474: return true;
	case 0x010574: return true;
	case 0x010874: return true;
	case 0x010974: return true;
	case 0x020174: return true;
	case 0x020274: return true;
	case 0x020474: return true;
	case 0x020574: return true;
	case 0x020874: return true;
	case 0x020974: return true;
	case 0x050174: return true;
	case 0x050274: return true;
	case 0x050474: return true;
	case 0x050574: return true;
	case 0x050874: return true;
	case 0x050974: return true;
	case 0x0A0A74: return true;
	default: return false;
	}
}
   
/**
 * Searched in order by describeChipId. Each entry pairs a chip ID with its version bits cleared
 * and a variant value that must equal the second ID word.
 */
private static ChipSignature[] chipSignatures = {
	new ChipSignature("SAME70Q21", 0xA1020E00, 0x0002), 
	new ChipSignature("SAME70Q20", 0xA1020C00, 0x0002),
	new ChipSignature("SAME70Q19", 0xA10D0A00, 0x0002), 
	new ChipSignature("SAME70N21", 0xA1020E00, 0x0001), 
	new ChipSignature("SAME70N20", 0xA1020C00, 0x0001), 
	new ChipSignature("SAME70N19", 0xA10D0A00, 0x0001), 
	new ChipSignature("SAME70J21", 0xA1020E00, 0x0000), 
	new ChipSignature("SAME70J20", 0xA1020C00, 0x0000), 
	new ChipSignature("SAME70J19", 0xA10D0A00, 0x0000), 
	new ChipSignature("SAMS70Q21", 0xA1120E00, 0x0002), 
	new ChipSignature("SAMS70Q20", 0xA1120C00, 0x0002), 
	new ChipSignature("SAMS70Q19", 0xA11D0A00, 0x0002), 
	new ChipSignature("SAMS70N21", 0xA1120E00, 0x0001), 
	new ChipSignature("SAMS70N20", 0xA1120C00, 0x0001), 
	new ChipSignature("SAMS70N19", 0xA11D0A00, 0x0001), 
	new ChipSignature("SAMS70J21", 0xA1120E00, 0x0000), 
	new ChipSignature("SAMS70J20", 0xA1120C00, 0x0000), 
	new ChipSignature("SAMS70J19", 0xA11D0A00, 0x0000), 
	new ChipSignature("SAMV71Q21", 0xA1220E00, 0x0002), 
	new ChipSignature("SAMV71Q20", 0xA1220C00, 0x0002), 
	new ChipSignature("SAMV71Q19", 0xA12D0A00, 0x0002), 
	new ChipSignature("SAMV71N21", 0xA1220E00, 0x0001), 
	new ChipSignature("SAMV71N20", 0xA1220C00, 0x0001), 
	new ChipSignature("SAMV71N19", 0xA12D0A00, 0x0001), 
	new ChipSignature("SAMV71J21", 0xA1220E00, 0x0000), 
	new ChipSignature("SAMV71J20", 0xA1220C00, 0x0000), 
	new ChipSignature("SAMV71J19", 0xA12D0A00, 0x0000), 
	new ChipSignature("SAMV70Q20", 0xA1320C00, 0x0002), 
	new ChipSignature("SAMV70Q19", 0xA13D0A00, 0x0002), 
	new ChipSignature("SAMV70N20", 0xA1320C00, 0x0001), 
	new ChipSignature("SAMV70N19", 0xA13D0A00, 0x0001), 
	new ChipSignature("SAMV70J20", 0xA1320C00, 0x0000), 
	new ChipSignature("SAMV70J19", 0xA13D0A00, 0x0000) 
};

/**
 * Name the chip from its chip ID and extension ID; the low
 * five bits of the chip ID are the version.
 */
@SneakyThrows
public static String describeChipId(
   int   chipId,
   int   clockSetCount)
{
   // The low five bits are masked off before comparing, so any chip version matches its entry. For
   // example, 0xA1020E02 with clockSetCount 2 matches the first row and gives "SAME70Q21 (version
   // 2)".
   for( ChipSignature sig : chipSignatures ) {
      if( (chipId & 0xFFFFFFE0) == sig.chipId 
      &&	 clockSetCount == sig.variant ) {
    	  return sig.name+" (version "+(chipId & 31)+")";
      }
   }
   // An unmatched signature throws. @SneakyThrows lets the checked Exception leave without a
   // throws clause, so callers receive it unchecked.
   throw new Exception(
      "Unknown chip ID "
      +Integer.toHexString(chipId).toUpperCase()
      +":"
      +Integer.toHexString(clockSetCount).toUpperCase());
}

public static NetworkConfig readNetworkConfig(
   int   serial)
	throws UnknownHostException
{
	// These three static helpers delegate unchanged to Firmware2000Device.
	return Firmware2000Device.readNetworkConfig(serial);
}

public static void writeNetworkConfig(
   int   serial,
   NetworkConfig   config)
{
	Firmware2000Device.writeNetworkConfig(serial, config);
}

public static void writeSerialNumber(
   int   oldSerial,
   int   newSerial)
{
	Firmware2000Device.writeSerialNumber(oldSerial, newSerial);
}

@Override
public boolean isSpecialLayout() { return true; }

/**
 * Extended mode starts at firmware 8472, and it makes checkFirmwareHeader also require the
 * safe-image flag.
 */
@Override
public boolean supportsExtendedMode() { return version >= 8472; }

@Override
public boolean supportsVerify() {
	return false;
}

@Override
public boolean isCompatibleImage(byte[] data) {
   // Any non-null message from checkFirmwareHeader means the image is incompatible.
   return checkFirmwareHeader(data) == null;
}

/**
 * Check a firmware file header against this device. Returns
 * an error message, or null if the image may be loaded.
 */
public String checkFirmwareHeader(byte[] data) {
   // The flags are the little-endian word in header bytes 0 to 3. The caller must supply at least
   // 16 bytes.
   int   flags = ((int)data[0] & 0xFF)
               | (((int)data[1] & 0xFF) << 8)
               | (((int)data[2] & 0xFF) << 16)
               | (((int)data[3] & 0xFF) << 24);

   int   blockCount = (((int)data[12] & 0xFF))
                    | (((int)data[13] & 0xFF) << 8)
                    | (((int)data[14] & 0xFF) << 16)
                    | (((int)data[15] & 0xFF) << 24);

   // Rules are checked in order and the first failure wins. Bit 4 or bit 5 must be set,
   // extended-mode firmware also needs bit 6, and firmware from 8454 needs bit 5. Flags 0x60 pass
   // on any version. Flags 0x10 fail with ERR_FW_SAFE_MODE at 8472 and with ERR_FW_MEMORY at 8454.
   boolean  recoveryImage = ((flags & (1<<4)) != 0
                           || (flags & (1<<5)) != 0);
   
   if( !recoveryImage )
      return Toolbox.getString("ERR_FW_WRONG_FILE");

   if( supportsExtendedMode() ) {
      boolean safeImage = (flags & (1<<6)) != 0;
      
      if( !safeImage ) {
         return Toolbox.getString("ERR_FW_SAFE_MODE");
      }
   }

   if( version >= 8454 ) {
	   boolean picImage = (flags & (1<<5)) != 0;
      
	      if( !picImage ) {
	         return Toolbox.getString("ERR_FW_MEMORY");
      }
   }
   
   return null;
}

/**
 * Parses and verifies a file without the device header check, because no carrier is passed.
 */
public static int readFirmware(
   InputStream    is,
   ArrayList      pages)
{
   return verifyFirmwareFile(is, pages, null);
}

/**
 * Read the input stream, verify its contents and add blocks
 * of raw data to a list. Returns the sector count from the header.
 * The input stream is always closed.
 */
@SneakyThrows
private static int verifyFirmwareFile(
   InputStream    is,
   ArrayList      blocks,
   Dwm7Device   carrier)
{
   int      sectorCount = 0;
   byte[]   header      = new byte[16];
   
   try {
      MessageDigest     md         = MessageDigest.getInstance("SHA-512");
      boolean           foundDigest = false;
      
      // A stream that does not supply all 16 header bytes is rejected before anything is hashed.
      int numRead = readFully(is, header);
      
      if( numRead != 16 )
         throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));

      // The digest covers the header and then each record in file order, so the trailing 64-byte
      // SHA-512 value must match all of them.
      md.update(header);
      
      // The header is checked against a device's rules only when a device is passed.
      if( carrier != null ) {
    	  String error = carrier.checkFirmwareHeader(header);
         if( error != null )
            throw new Exception(error);
      }
      
      // Each record is 528 bytes: 512 data bytes plus 16 more.
      byte[] buf = new byte[FIRMWARE_BLOCK_LENGTH+16];
      
      while( (numRead = readFully(is, buf)) > 0 ) {
         // Full-size chunks are records and a 64-byte chunk must be the digest; any other length,
         // such as a truncated record, rejects the file. A file of 16 + 3*528 + 64 = 1664 bytes
         // yields three records.
         if( numRead == FIRMWARE_BLOCK_LENGTH+16 ) {
            blocks.add(buf);
            md.update(buf);
            // A fresh buffer is needed because the list keeps a reference to the old one; reusing
            // it would overwrite records already stored.
            buf = new byte[FIRMWARE_BLOCK_LENGTH+16];
         }
         else if( numRead == md.getDigestLength() ) {
            byte[]   digest = md.digest();
            for( int i=0; i<md.getDigestLength(); i++ ) {
               if( digest[i] != buf[i] )
                  throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
            }
            foundDigest = true;
         }
         else {
            throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
         }
      }
      
      // A file without a digest chunk is rejected even if every record read cleanly. When any of
      // these exceptions is thrown, the caller's list may already hold records.
      if( !foundDigest )
         throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
   }
   finally {
      // The stream is closed on every path, including failures.
      if( is != null )
         is.close();
   }
   
   // Header bytes 8 to 11 give the sector count. It may exceed the number of records but must not
   // fall short of it.
   sectorCount = (((int)header[8] & 0xFF))
               | (((int)header[9] & 0xFF) << 8)
               | (((int)header[10] & 0xFF) << 16)
               | (((int)header[11] & 0xFF) << 24);
   
   if( sectorCount < blocks.size() )
      throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
   
   return sectorCount;
}

@Override
@SneakyThrows
public void loadRecoveryFirmware(
   InputStream          is,
   ProgressListener    pl,
   boolean              exit,
   boolean              recover)
{
   ArrayList   sectors = new ArrayList();
   int         progress = 0, updateSteps = 0;
   
   // The file is parsed before the poller is paused or a session is started, so a bad file fails
   // straight out of this method with no device traffic.
   int   sectorCount = verifyFirmwareFile(is, sectors, this);
   // The unit count is one plus one per full 256 sectors: 600 sectors give 1 + 600/256 = 3 units,
   // and 0 sectors still give 1.
   int   pageCount = 1 + sectorCount/256;
   
   device.pausePoller();
   startSession();
   
   // For reporting progress 
   updateSteps = (pageCount*100) + sectors.size();
   
   try {
      prepareUpdate();
      
      // From firmware 8472 the device is dropped from the directory and waited for at its old
      // address, and a new session is opened before erasing starts.
      if( version >= 8472 ) {
         updateSteps += 4000;
         
         DeviceAddress  newAddress = device.address;
         Directory.removeDevice(device);
         
         pl.setStatus(Toolbox.getString("CHANGE_MODE")+newAddress);
         
         // Polls up to 100 times, 200 ms apart. It stops once the address is present and unlocked,
         // keeps waiting while the address is present but locked, and requests discovery while it
         // is absent.
         for( int i=0; i<100; i++ ) {
            progress += 200;
            pl.updateProgress(progress, updateSteps);
            if( Directory.contains(newAddress) ) {
               if( !Directory.isAddressLocked(newAddress) )
                  break;
               Thread.sleep(200L);
            } else {
               AddressUtils.discoverDevice(newAddress);
               Thread.sleep(200L);
            }
         }
         
         startSession();
      }
      
      pl.setStatus(Toolbox.getString("ERASING")+device.address);
      
      // Every erase unit is cleared before any record is written, and records are written in file
      // order.
      for( int i=0; i<pageCount; i++ ) {
         progress += 100;
         pl.updateProgress(progress, updateSteps);
         eraseSector(i);
      }
      pl.setStatus(Toolbox.getString("PROGRAMMING")+device.address);
      for( Iterator it=sectors.iterator(); it.hasNext(); ) {
         progress++;
         pl.updateProgress(progress, updateSteps);
         writePage((byte[])it.next());
      }
   }
   catch( Exception e ) {
      // Failures during the update are reported to the listener instead of being thrown. finish is
      // called here only when exit is set, and the session is still finished in the finally block.
      pl.reportError(e);
      if( exit )
         pl.finish();
   }
   finally {
      finishSession();
   }

   // invokeAndWait blocks until the callback has run on the Swing event thread, so this method
   // must not itself run on that thread.
   SwingUtilities.invokeAndWait(new ErrorCallbackTask(this, pl));
   
   // With recover set, the device is rediscovered in the background using the same listener and
   // exit flag.
   if( recover )
      AddressUtils.discoverInBackground(device.getAddress(), pl, exit);
}

@Override
public void flashBundledFirmware() {
	// Uses the bundled image for this device and checks it against this device's header rules.
	// Unlike loadRecoveryFirmware, it reports no progress and lets every failure propagate after
	// the session is finished.
	ArrayList pages = new ArrayList();
	int sectorCount = verifyFirmwareFile(Toolbox.getFirmwareStream(this), pages, this);
	
	startSession();
	
	try {
		// Every erase unit the image covers is cleared before all records are written.
		for (int i=0; i<1 + sectorCount/256; i++) {
			eraseSector(i);
		}
		
		for (Iterator it=pages.iterator(); it.hasNext(); ) {
			writePage((byte[])it.next());
		}
	} finally {
		finishSession();
	}
}

@Override
public void enterBootloader() throws IOException, InterruptedException {
	startSession();
	try {
	prepareUpdate();
	
	// Removing the device makes the directory rediscover it at the same address. After 30 tries
	// the wait ends without an error, and closeSession runs in every case.
	DeviceAddress addr = device.address;
	Directory.removeDevice(device);
	
	for (int i=0; i<30; i++) { // request for up to 6 seconds
		if (Directory.contains(addr)) {
			break;
		}
		AddressUtils.discoverDevice(addr);
		Thread.sleep(200L);
	}
	} finally {
		closeSession();
	}
}

@Override
public void exitBootloader() throws IOException, InterruptedException {
	// The session is opened and finished back to back; then the device is dropped and waited for
	// at its old address, as in enterBootloader.
	startSession();
	
	finishSession();
	
	DeviceAddress addr = device.address;
	Directory.removeDevice(device);
	
	for (int i=0; i<30; i++) { // request for up to 6 seconds
		if (Directory.contains(addr)) {
			break;
		}
		AddressUtils.discoverDevice(addr);
		Thread.sleep(200L);
	}
}

// the dwM7 flash commands: no part gives their opcodes or packet layouts
private void prepareUpdate() throws IOException {
	throw new IOException("dwM7 update mode is not available: no part gives its command");
}

private void eraseSector(int unit) {
	throw new UnsupportedOperationException("dwM7 flash erase is not available: no part gives its command");
}

private void writePage(byte[] record) {
	throw new UnsupportedOperationException("dwM7 flash page write is not available: no part gives its command");
}

// XIO stuff
@Override
public boolean isBootloaderOutdated() {
	// The bootloader counts as outdated when the capability tree matches a OneXioRequest.
	return new OneXioRequest().matches(getProtocolHandler().getTree());
}

@Override
public InputStream getFirmwareStream() {
	// The first matching board type wins, checked in the order HVIO, XDIO, CLIO, XAIO. A relay
	// board, or no board, gets null.
	FbCapabilities caps = getProtocolHandler().getTree();

	if (new HvioRequest().matches(caps))
		return Toolbox.dataResourceStream("firmware/hvio.xio-firmware");
	if (new XdioRequest().matches(caps))
		return Toolbox.dataResourceStream("firmware/xdio.xio-firmware");
	if (new FbeReqM7Clio().matches(caps))
		return Toolbox.dataResourceStream("firmware/clio.xio-firmware");
	if (new XaioRequest().matches(caps))
		return Toolbox.dataResourceStream("firmware/xaio.xio-firmware");

	return null;
}

@Override
@SneakyThrows
public void writeXioFirmware(
		InputStream is,
		ProgressListener pl, 
		boolean showingDialog
)
{
	// Parsing follows the same header, record and digest rules as verifyFirmwareFile, but with
	// 69-byte records and no header check. A parsing failure propagates before any session is
	// opened.
	byte[] header = new byte[16];
	ArrayList pages = new ArrayList();
	
	try {
		MessageDigest md = MessageDigest.getInstance("SHA-512");
		boolean foundDigest = false;
		
		int numRead = readFully(is, header);
		
		if (numRead != 16) throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
		
		md.update(header);
		
		// Each XIO record is 69 bytes: a 64-byte masked page followed by the page number, a
		// two-byte checksum and two fill bytes, as built by buildXioPacket.
		byte[] buf = new byte[FIRMWARE_XIO_PACKET_LENGTH+5]; // 64 data bytes plus page, checksum and fill
		
		// Each stored record gets its own array, because the list holds references to them.
		while ((numRead = readFully(is, buf)) > 0) {
			if (numRead == FIRMWARE_XIO_PACKET_LENGTH+5) {
				pages.add(buf);
				md.update(buf);
				buf = new byte[FIRMWARE_XIO_PACKET_LENGTH+5];
			} else if (numRead == md.getDigestLength()) {
				byte[] digest = md.digest();
				for (int i=0; i<md.getDigestLength(); i++) {
					if (digest[i] != buf[i]) throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
				}
				foundDigest = true;
			} else {
				throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
			}
		}
		
		if (!foundDigest) throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
	} finally {
		if (is != null) is.close();
	}
   
   // Once the session is open, failures are reported to the listener, and the loader is always
   // exited and the session closed.
   startSession();
   
   try {
	   int progress = 0;
	   // Progress runs over twice the page count and starts halfway. With 40 pages the bar starts
	   // at 40 of 80 and reaches 80 after the last page.
	   int updateSteps = 2*pages.size();
	   
	   enterXioLoader();
	   selectXioLoaderMode();
	   
	   // The file's first header word must equal the type code the board reports at info bytes 18
	   // to 21, so an image for another board type is refused before anything is erased.
	   int firmwareId = ((int)header[0] & 0xFF)
               | (((int)header[1] & 0xFF) << 8)
               | (((int)header[2] & 0xFF) << 16)
               | (((int)header[3] & 0xFF) << 24);

		int xioId = readTypeCode(readXioInfo());
		
		if (xioId != firmwareId) throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
	   
	   progress = updateSteps/2;
	   pl.setStatus(Toolbox.getString("ERASING")+device.address);
	   pl.updateProgress(progress, updateSteps);
	   // The board is erased once; pages are then programmed in file order, and the board is
	   // rebooted into its application.
	   eraseXioPages();
	   
	   pl.setStatus(Toolbox.getString("PROGRAMMING")+device.address);
	   
	   for (Iterator it = pages.iterator(); it.hasNext(); ) {
		   programXioPage((byte[]) it.next());
		   
		   progress++;
		   pl.updateProgress(progress, updateSteps);
	   }
	   
	   rebootXioApp();
	   
   } catch( Exception e ) {
      pl.reportError(e);

   } finally {
	      // Exiting the loader is attempted even after a failure. Any error from the exit is
	      // reported separately, so it cannot hide the first error.
	      try { exitXioLoader(); } catch( Exception e ) { pl.reportError(e); }
	      closeSession();
	      // The listener is finished here only when a dialog is showing; otherwise the caller
	      // finishes it.
	      if( showingDialog ) pl.finish();
	   }
   }


/**
 * Runs a full loader cycle just to read the info block. Each call to getSerialNumber or
 * getManufacturingInfo therefore enters and leaves the loader and reboots the board.
 */
private byte[] readManufacturingData() {
	startSession();
	try {
		enterXioLoader();
		selectXioLoaderMode();
		
		// The returned array is the status readback of the info command, and
		// describeManufacturingData reads its fields at fixed offsets.
		byte[] data = readXioInfo();
		
		rebootXioApp();
	
		return data;
	} finally {
		try { exitXioLoader(); } catch (Exception e) { Toolbox.logException(e); }
		closeSession();
	}
}

@Override
@SneakyThrows
public void writeCalibration(
		byte[] calibrationBlock,
		boolean permanent,
		FactoryLogger log)
{
	try {
		ArrayList pages = new ArrayList();

		// Calibration data fills 64-byte pages starting at page 28, at most three pages (192
		// bytes). A 150-byte block gives two full pages and a 22-byte remainder, written to pages
		// 28, 29 and 30. A 193-byte block needs four pages and is refused before any device
		// traffic.
		int pageCount = calibrationBlock.length/64;
		int lastBlock = calibrationBlock.length%64;
		
		int totalPages = lastBlock > 0 ? pageCount + 1 : pageCount;
		
		if (totalPages > 3) {
			throw new Exception("calibration data too large: "+calibrationBlock.length+" > "+(3*64));
		}
		

		for (int i=0; i<pageCount; i++) {
			byte[] unencrypted = new byte[64];
			System.arraycopy(calibrationBlock, i*64, unencrypted, 0, 64);
			pages.add(buildXioPacket(XIO_PRIVATE_PAGES_START+i, unencrypted));
		}

		// write left over calibration data into the last 64 byte page
		if (lastBlock > 0) {
			byte[] unencrypted = new byte[64];
			// The new array is all zeros, so the bytes after the remainder are sent as zeros.
			System.arraycopy(calibrationBlock, pageCount*64, unencrypted, 0, lastBlock);
			pages.add(buildXioPacket(XIO_PRIVATE_PAGES_START+pageCount, unencrypted));
		}
		
		if (log != null) log.println("\twriting calibration data");
		startSession();
		try {
			enterXioLoader();
			selectXioLoaderMode();
				
			for (Iterator it = pages.iterator(); it.hasNext(); ) {
				programXioPage((byte[]) it.next());
			}
			if (permanent) { // lock and commit
				commitXioConfig();
			}
				
			rebootXioApp();
		} finally {
			// A failure to exit the loader is logged to the factory log when one was given, and to
			// the application log otherwise. It does not replace an earlier exception.
			try { exitXioLoader(); } catch( Exception e ) { if (log != null) log.logException(e); else Toolbox.logException(e); }
			closeSession();
		}
	} catch (Exception e) {
		// Every failure is logged and rethrown, and the log is closed on all paths. An empty block
		// sends no pages but still cycles the loader.
		if (log != null) log.logException(e);
		throw e;
	} finally {
		if (log != null) log.close();
	}
}
	
	
@Override
public String getManufacturingInfo() throws UnsupportedEncodingException {
	byte[] data = readManufacturingData();
	return describeManufacturingData(data);
	}

@Override
public int getSerialNumber() {
	byte[] data = readManufacturingData();
	return readSerialNumber(data);
	}

@Override
@SneakyThrows
public void writeManufacturingData(
	int serialNumber,
	int modelId,
	int manufactureDate,
	XioType xioType,
	String comment,
	boolean lock)
{
	// The factory log is keyed by the serial number being written.
	FactoryLogger log = new FactoryLogger(serialNumber, "XioManufacturingData");
	
	try {
		
		// Page layout: serial, model, date and type as little-endian words at offsets 0, 4, 8 and
		// 12, then the UTF-8 comment from offset 16. describeManufacturingData reads the same
		// fields six bytes further on in the info block, at 6, 10, 14, 18 and 22.
		byte[] unencrypted = new byte[64];
		unencrypted[0] = (byte)serialNumber;
		unencrypted[1] = (byte)(serialNumber>>>8);
		unencrypted[2] = (byte)(serialNumber>>>16);
		unencrypted[3] = (byte)(serialNumber>>>24);
		
		unencrypted[4] = (byte)modelId;
		unencrypted[5] = (byte)(modelId>>>8);
		unencrypted[6] = (byte)(modelId>>>16);
		unencrypted[7] = (byte)(modelId>>>24);
		
		unencrypted[8] = (byte)manufactureDate;
		unencrypted[9] = (byte)(manufactureDate>>>8);
		unencrypted[10] = (byte)(manufactureDate>>>16);
		unencrypted[11] = (byte)(manufactureDate>>>24);
		
		final int payloadType = xioType.code;
		
		unencrypted[12] = (byte)payloadType;
		unencrypted[13] = (byte)(payloadType>>>8);
		unencrypted[14] = (byte)(payloadType>>>16);
		unencrypted[15] = (byte)(payloadType>>>24);
		
		byte[] baseName = comment.getBytes("UTF-8");
		
		// The comment may take up to 48 bytes, the rest of the page. A shorter comment is followed
		// by a zero, which readComment treats as the end. A 48-byte comment has no terminator but
		// is still read back in full, because readComment stops at byte 70.
		if (baseName.length > 48) throw new Exception("comment is too long");
		
		System.arraycopy(baseName, 0, unencrypted, 16, baseName.length);
		
		log.println("\tsetting type to "+xioType.label);
		log.println("\t"+"comment: "+comment);
		
		// The page is written to page 31, after the three calibration pages.
		byte[] changeBasePacket = buildXioPacket(XIO_MANUF_PAGE, unencrypted);
		
		startSession();
		try {
			enterXioLoader();
			selectXioLoaderMode();
				
			programXioPage(changeBasePacket);
			// The configuration is locked only when lock is set; the board is rebooted into its
			// application either way.
			if (lock) commitXioConfig();
			rebootXioApp();
		} finally {
			try { exitXioLoader(); } catch( Exception e ) { Toolbox.logException(e); }
			closeSession();
		}
	} catch (Exception e) {
		// Failures are logged to the factory log and rethrown, and the log is closed on every
		// path.
		log.logException(e);
		throw e;
	} finally {
		if (log != null) log.close();
	}
}

/**
 * Build a 69-byte XIO page packet: the 64 data bytes XORed
 * with a page-dependent mask, followed by the page number,
 * a two-byte checksum and two random fill bytes.
 */
@SneakyThrows
private static byte[] buildXioPacket(int page, byte[] data) {
	// The data must be exactly one 64-byte page; any other size throws before a packet is built.
	if (data.length != 64) throw new Exception("data is wrong size");
	
	// The mask includes the page number, so the same data gives different bytes on different
	// pages.
	int mask = 810667454 + page;
	byte[] packet = new byte[FIRMWARE_XIO_PACKET_LENGTH+5];
	
	// Each of the 16 little-endian words is XORed with the mask and written back in the same byte
	// order.
	for (int i=0; i<16; i++) {
		int word = (((int)data[4*i] & 0xFF)
				| (((int)data[4*i+1] & 0xFF) << 8)
				| (((int)data[4*i+2] & 0xFF) << 16)
				| (((int)data[4*i+3] & 0xFF) << 24)) ^ mask;
		packet[4*i] = (byte)word;
		packet[4*i+1] = (byte)(word>>>8);
		packet[4*i+2] = (byte)(word>>>16);
		packet[4*i+3] = (byte)(word>>>24);
	}
	
	// Byte 64 carries the page number XORed with 0xA6, so page 31 is sent as 0xB9.
	packet[64] = (byte)(page ^ 0xA6);
	
	// Two running sums start from the page number: sum1 adds each masked byte, and sum2 adds each
	// new value of sum1. The bytes are added as signed values. Only the low eight bits of each sum
	// are stored, and a signed byte differs from its unsigned value by 256, so the stored bytes
	// equal those of unsigned addition.
	int sum1 = page;
	int sum2 = page;
	for (int i=0; i<64; i++) {
		sum1 += packet[i];
		sum2 += sum1;
	}
	packet[65] = (byte)sum1;
	packet[66] = (byte)sum2;
	
	// The two trailing bytes are random, so two packets built from the same page and data differ
	// only there.
	Random random = new Random();
	packet[67] = (byte)random.nextInt();
	packet[68] = (byte)random.nextInt();
	
	return packet;
}

/**
 * The type code is the little-endian word at info bytes 18 to 21; writeXioFirmware compares it
 * with the firmware header.
 */
private static int readTypeCode(byte[] data) {
	return ((int)data[18] & 0xFF)
			| (((int)data[19] & 0xFF) << 8)
			| (((int)data[20] & 0xFF) << 16)
			| (((int)data[21] & 0xFF) << 24);
}

/**
 * The serial number is the little-endian word at info bytes 6 to 9.
 */
private static int readSerialNumber(byte[] data) {
	return ((int)data[6] & 0xFF)
			| (((int)data[7] & 0xFF) << 8)
			| (((int)data[8] & 0xFF) << 16)
			| (((int)data[9] & 0xFF) << 24);
}

private static String describeManufacturingData(byte[] data)
		throws UnsupportedEncodingException
{
	StringBuffer sb = new StringBuffer();
	
	// A null info block produces an empty string.
	if (data != null) {
		final int serialNumber = readSerialNumber(data);
		sb.append("serial number = ").append(Device.formatSerial(serialNumber));
		
		final int modelId = ((int)data[10] & 0xFF)
                 | (((int)data[11] & 0xFF) << 8)
                 | (((int)data[12] & 0xFF) << 16)
                 | (((int)data[13] & 0xFF) << 24);
		
		sb.append("; savvy ID = ").append(Integer.toHexString(modelId).toUpperCase());
		
		// The date is assembled as a long before scaling by 1000 to milliseconds, so a value with
		// bit 31 set stays positive.
		final long manufactureDate = (((long)data[14] & 0xFF)
                 | (((long)data[15] & 0xFF) << 8)
                 | (((long)data[16] & 0xFF) << 16)
                 | (((long)data[17] & 0xFF) << 24))*1000L; // date is unix seconds
		
		sb.append("; timestamp = ").append(DateFormat.getDateTimeInstance().format(new Date(manufactureDate)));
		
		// getXioTypeName throws for a code that is not in allXioTypes, so an unknown type aborts
		// the whole description. An all-0xFF field reads as -1 and is shown as unprogrammed.
		final int payloadType = readTypeCode(data);
		
		sb.append("; type = ").append(getXioTypeName(payloadType));
		sb.append("; comment = ").append(readComment(data));
		sb.append("\n");
		// Bytes 3, 4 and 5 hold the boot version, comms status and reset cause. The application
		// version at bytes 70 to 73 is the last field read.
		final int bootloaderVersion = data[3] & 0xFF;
		sb.append("boot version = 0x").append(Integer.toHexString(bootloaderVersion).toUpperCase());
		sb.append("; commsStatus = ").append(describeCommsStatus(data[4] & 0xFF));
		final int appVersion = ((int)data[70] & 0xFF)
                 			| (((int)data[71] & 0xFF) << 8)
                 			| (((int)data[72] & 0xFF) << 16)
                 			| (((int)data[73] & 0xFF) << 24);
	
		sb.append("; appVersion = 0x").append(Integer.toHexString(appVersion).toUpperCase());
		sb.append("; reset cause = ").append(describeResetCause(data[5] & 0xFF));
		sb.append("\n");
	}
	
	return sb.toString();
}

private static String readComment(byte[] data)
		throws UnsupportedEncodingException
{
	if (data[22] == (byte) 0xFF) return ""; // unprogrammed comment
	
	int eos = 22;
	// The comment ends at the first zero or at byte 70, so at most 48 bytes are decoded; the bytes
	// 'A', 'B', 0 give "AB".
	while (eos < 70) {
		if (data[eos] == 0) break;
		eos++;
	}
	return new String(data, 22, eos-22, "UTF-8");
}

private static String describeXioCommand(int cmd) {
	// Used only in transactXio's error messages; unknown commands are shown in hex.
	switch (cmd) {
	case XIO_CMD_POLL:				return "Poll";
	case XIO_CMD_ERASE:				return "Erase";
	case XIO_CMD_PROGRAM:			return "Program Page";
	case XIO_CMD_LOCK:				return "Lock";
	case XIO_CMD_READ_INFO:			return "Read Base Data";
	case XIO_CMD_REBOOT_APP:		return "Reboot to App";
	case XIO_CMD_REBOOT_BOOTLOADER:	return "Reboot to BootLoader";
	}
	return "0x"+Integer.toHexString(cmd);
}

private static String describeCommsStatus(int status) {
	// Each listed status maps to a fixed label; any other value is printed in hex.
	switch (status) {
	case 0x00:	return "OK";
	case 0x01:	return "Comms Timeout";
	case 0x02:	return "NV Error: LOAD";
	case 0x04:	return "NV Error: PROGE";
	case 0x06:	return "NV Error: PROGE + LOAD";
	case 0x08:	return "NV Error: LOCKE";
	case 0x0A:	return "NV Error: LOCKE + LOAD";
	case 0x0C:	return "NV Error: LOCKE + PROGE";
	case 0x0E:	return "NV Error: LOCKE + PROGE + LOAD";
	case 0x10:	return "NV Error: NVME + LOAD";
	case 0x12:	return "NV Error: NVME + PROGE";
	case 0x14:	return "NV Error: NVME + PROGE + LOAD";
	case 0x16:	return "NV Error: NVME + LOCKE";
	case 0x18:	return "NV Error: NVME + LOCKE LOAD";
	case 0x1A:	return "NV Error: NVME + LOCKE + LOAD";
	case 0x1C:	return "NV Error: NVME + LOCKE + PROGE";
	case 0x1E:	return "NV Error: NVME + LOCKE + PROGE + LOAD";
	case 0x22:	return "Bad Page";
	case 0x23:	return "Bad Checksum";
	case 0x24:	return "Bad Lock State";
	case 0x25:	return "NV Busy";
	case 0x30:	return "App Error";
	case 0x32:	return "UART: Framing Error";
	case 0x34:	return "UART: Buffer Overflow";
	case 0x36:	return "UART: Framing Error & Buffer Overflow";
	case 0x40:	return "OK (Boot Force)";
	case 0x80:	return "OK (Read)";
	case 0xc0:	return "OK (Boot Key)";
	case 0xc8:	return "OK (Read 72)";
	}
	return "0x"+Integer.toHexString(status);
}

private static String describeResetCause(int cause) {
	
	// Only single causes have names; a combined value such as 0x21 is printed in hex.
	switch (cause) {
	case 0x01:	return "Power On Reset";
	case 0x02:	return "Brownout Detector 1.2V";
	case 0x04:	return "Brownout Detector 3.3V";
	case 0x10:	return "External Reset";
	case 0x20:	return "Watchdog Timeout";
	case 0x40:	return "Software Reset";
	}
	return "0x"+Integer.toHexString(cause);
}

public static XioType[] getAllXioTypes() {
  // Returns the shared array itself, so a caller that writes into it changes the table used by
  // getXioTypeName and findXioType.
  return allXioTypes;
}

/**
 * Compared by identity with the noneType constant, which getXioType returns when nothing matches.
 */
@Override
public boolean supportsXio() { return getXioType() != noneType; }

public XioType getXioType() {
	// Checks in the order HVIO, XDIO, CLIO, XAIO, XRLY and returns the first match. Unlike
	// getFirmwareStream, it recognises relay boards.
	FbCapabilities caps = getProtocolHandler().getTree();

	if (new HvioRequest().matches(caps))
		return hvioType;
	
	if (new XdioRequest().matches(caps))
		return xdioType;

	if (new FbeReqM7Clio().matches(caps))
		return clioType;

	if (new XaioRequest().matches(caps))
		return xaioType;

	if (new XrlyRequest().matches(caps))
		return xrlyType;

	return noneType;
}

@SneakyThrows
public static String getXioTypeName(int payloadNumber) {
	// -1 is what an erased, all-0xFF type field decodes to.
	if (payloadNumber == -1) return "<unprogrammed>";
	for (XioType pt : getAllXioTypes()) {
		if (pt.code == payloadNumber) {
			return pt.label;
		}
	}
	// Any other unknown code throws instead of returning a placeholder name.
	throw new Exception("XIO type not found for 0x"+Integer.toHexString(payloadNumber));
}

@SneakyThrows
public static XioType findXioType(String typeName) {
	// Labels are matched exactly and case-sensitively, so "hvio" is not found.
	for (XioType pt : getAllXioTypes()) {
		if (pt.label.equals(typeName)) {
			return pt;
		}
	}
	throw new Exception("XIO type not found for "+typeName);
}

@SneakyThrows
private void enterXioLoader() {
	// Query 0x10 enters the loader. Like the other loader queries, it succeeds only when the first
	// response byte is 1.
	byte[] response = sendQuery((byte)0x10);
	
	if (response[0] != 1) {
		throw new Exception("Load xio firmware enter failed with error "+describeResponse(response, 0));
	}
}

@SneakyThrows
private void queryXioLoader() {
	// Query 0x16 is sent after each reboot command and must get a success byte before the caller
	// continues.
	byte[] response = sendQuery((byte)0x16);
	
	if (response[0] != 1) {
		throw new Exception("Load xio firmware query failed with error "+describeResponse(response, 0));
	}
}

@SneakyThrows
private void exitXioLoader() {
	// Query 0x14 leaves the loader. Callers run it in finally blocks, so it is attempted after any
	// failure.
	byte[] response = sendQuery((byte)0x14);
	
	if (response[0] != 1) {
		throw new Exception("Load xio firmware exit failed with error "+describeResponse(response, 0));
	}
}

private void eraseXioPages() {
	// Erase waits 150 ms before its status readback; lock, in commitXioConfig, waits 5 ms.
	sendXioCommand(XIO_CMD_ERASE, 150);
}

private void commitXioConfig() {
	sendXioCommand(XIO_CMD_LOCK, 5);
}

private void rebootXioApp() {
	// Both reboot commands use target 0, so transactXio skips the status readback and the loader
	// query that follows is the only check.
	transactXio(XIO_CMD_REBOOT_APP, XIO_CONFIG_CONFIG, 2);
	queryXioLoader();
}

private void selectXioLoaderMode() {
	transactXio(XIO_CMD_REBOOT_BOOTLOADER, XIO_CONFIG_CONFIG, 2);
	queryXioLoader();
}

private byte[] readXioInfo() {
	// Target 73 requests a readback, and the caller receives that readback response.
	return transactXio(XIO_CMD_READ_INFO, (byte)73, 2);
}

private void sendXioCommand(byte cmd, int ms) {
	// Target 2 forces a status readback after the wait.
	transactXio(cmd, (byte)2, ms);
}

// a non-zero target requests a readback of the command status
@SneakyThrows
private byte[] transactXio(byte cmd, byte target, int ms) {
	// The four-byte payload is 0x2, the target, and then the command byte twice.
	byte[] data = new byte[4];
	data[0] = 0x2;
	data[1] = target;
	data[2] = cmd;
	data[3] = cmd;
	byte[] response = sendQuery((byte)0x12, data);
	
	if (response[0] != 1) {
		throw new Exception("Load xio firmware command "+describeXioCommand(cmd)+" failed with error "+describeResponse(response, 0));
	}
	
	// The fixed wait comes between sending the command and reading its status.
	Thread.sleep(ms);
	
	if (target != 0) {
		response = sendQuery((byte)0x11);
		
		if (response[0] != 1) {
			throw new Exception("Load xio firmware readback of  "+describeXioCommand(cmd)+" failed with error "+describeResponse(response, 0));
		}
		
		// Byte 2 of the readback is the non-volatile memory status; any value other than zero
		// fails the operation.
		if (response[2] != NVM_STATUS_NONE) throw new Exception("Load xio firmware operation failed with status "+describeNvError(response[2]));
	}
	// Returns the readback when one was taken, and otherwise the response to the command itself.
	return response;
}

@SneakyThrows
private void programXioPage(byte[] pageData) {
	// The assertion runs only when assertions are enabled. Without it, a packet longer than 69
	// bytes makes the copy throw, and a shorter one is sent zero-padded to 72 bytes.
	assert pageData.length == FIRMWARE_XIO_PACKET_LENGTH+5;
	byte[] data = new byte[72]; // 3-byte header plus the page packet

	data[0] = (byte)0x48;
	data[1] = 0x2;
	data[2] = XIO_CMD_PROGRAM;

	System.arraycopy(pageData, 0, data, 3, pageData.length);

	byte[] response = sendQuery((byte)0x12, data);

	if (response[0] != 1) {
		throw new Exception("Load xio firmware command program page failed with error "+describeResponse(response, 0));
	}

	// After a fixed 5 ms wait, the status is read back the same way transactXio does for a
	// non-zero target.
	Thread.sleep(5);
	
	byte[] readback = sendQuery((byte)0x11);

	if (readback[0] != 1) {
		throw new Exception("Load xio firmware readback of program page"
				+" failed with error "+describeResponse(readback, 0));
		}

	if (readback[2] != NVM_STATUS_NONE) {
		throw new Exception("Load xio firmware operation failed with status "
				+describeNvError(readback[2]));
		}
}

@Override
public boolean needsRadioUpdate() {
	// The radio update is offered when the capability tree matches a RadioRequest; onMenuBuild
	// uses this to add the tool.
	return new RadioRequest().matches(getProtocolHandler().getTree());
}

@Override
public InputStream getRadioFirmwareStream() {
	return Toolbox.dataResourceStream("firmware/esp32c3.radio-firmware");
}

@Override
@SneakyThrows
public void programRadioFirmware(
		InputStream is,
		ProgressListener pl, 
		boolean showingDialog
)
{
   pl.setStatus("Reading File...");
   
   TreeMap sectors = new TreeMap();
	
   int fileSize;
   try {
	   // The map is sorted by page address as a signed Integer. The section-information key has
	   // its top 24 bits set, so it is negative and sorts before every non-negative address.
	   fileSize = readFirmwareSections(is, sectors);
   } finally {
	   if (is != null) is.close();
   }
   
   // pollFirstEntry removes that entry, so it does not stay among the sections. The key's low byte
   // is the section count: key 0xFFFFFF03 gives three sections.
   Map.Entry ent = sectors.pollFirstEntry();
   int sectionInfoKey = ((Integer)ent.getKey()).intValue();
   
   if ((sectionInfoKey & 0xFFFFFF00) != 0xFFFFFF00) {
	   throw new Exception("Missing section information page");
   }
   
   int pageCount = (sectionInfoKey & 0x000000FF);
   ArrayList pages = new ArrayList();
   
   for (int i=0; i<pageCount; i++) {
	   // Each section is given its index, the information page contents and the remaining address
	   // map.
	   pages.add(new FirmwareSection(this, i, (byte[])ent.getValue(), sectors));
   }
   
   pl.setStatus("Initializing...");
   
	int progress = 0;
	// The progress total is the sector count from the file header.
	int updateSteps = fileSize;
	System.currentTimeMillis();
   
   startSession();
   
   // Mode 2 is set before the first radio exchange, and mode 1 is restored in the finally block
   // before the session closes.
   setRadioMode(2); 
   
   try {
	   Thread.sleep(50L);
	   // Reads whatever the radio sent after the mode change and prints it to standard output.
	   System.out.print(new String(readRadioData(200)));
	   
	   pl.updateProgress(++progress, updateSteps);
	   
   	   int tries = 3;
   	   
   	   // Makes up to three sync attempts, 20 ms apart; an exception, or a reply whose length is
   	   // not 4, counts as a failure. The post-decrement leaves tries at 2 after a first-try
   	   // success and at -1 after three failures.
   	   while (tries --> 0) {
   		   try {
   		   Thread.sleep(20L);
   		   if (sendRadioCommand(0x08, templateHeader, 200, 20L).length != 4) {
   			   continue;
   		   }
   		   } catch (Exception e) {
   			   continue;
   		   }
  		   break;
   	   }
		   
	   // the counter ends at -1 when every attempt failed
	   if (tries < 0) {
		    throw new Exception("failed to SYNC");
	   }
		   
	   pl.updateProgress(++progress, updateSteps);
	   
	   // Opcode 0x14 with an empty payload. The reply must equal the securityInfo table byte for
	   // byte, or programming stops.
	   byte[] securityInfoResponse = sendRadioCommand(0x14, new byte[0], 40, 20L);
	   
	   if (!Arrays.equals(securityInfo, securityInfoResponse)) {
		   throw new Exception("Chip security info is not correct: "+Device.hexDump(securityInfoResponse));
	   }
	   	
	   pl.updateProgress(++progress, updateSteps);
	   
	   readRadioRegister(0x60008850);
	   
	   pl.updateProgress(++progress, updateSteps);

	   pl.updateProgress(++progress, updateSteps);

	   // Poll interval, bitrate and timeout are all set before the configuration words are sent
	   // and before any section is programmed.
	   setRadioPollInterval(1000000);
	   setRadioBitrate(1000000);
	   setRadioTimeout(0);
		
		setRadioConfig(0, 0x00400000, 0x00010000, 0x00001000, 0x00000100, 0x0000FFFF);

	   pl.updateProgress(++progress, updateSteps);
	   
	   for (Iterator it = pages.iterator(); it.hasNext(); ) {
		   // Sections are programmed in index order. Each returns the progress count it reached,
		   // which is passed on to the next.
		   progress = ((FirmwareSection)it.next()).program(pl, progress, updateSteps);
	   }
	   	   
   } finally {
	      setRadioMode(1);
	      closeSession();
   
		// The listener is finished only when a dialog is showing.
		if( showingDialog ) pl.finish();
	   }
   }

public void addToolsMenu(JMenu menu) {
	   // Adds the radio firmware tool item, bound to this device.
	   menu.add(new FirmwareMenuItem2(this));
}

@SneakyThrows
private static int readFirmwareSections(
	   InputStream    is,
	   TreeMap        pages)
	{
	   int      sectorCount = 0;
	   byte[]   header      = new byte[16];
	   
	   try {
	      MessageDigest     md         = MessageDigest.getInstance("SHA-512");
	      boolean           foundDigest = false;
	      
	      int numRead = readFully(is, header);
	      
	      if( numRead != 16 )
	         throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));

	      // Unlike verifyFirmwareFile, no device header check is made.
	      md.update(header);
	      
	      byte[] buf = new byte[FIRMWARE_BLOCK_LENGTH+16];
	      
	      while( (numRead = readFully(is, buf)) > 0 ) {
	         if( numRead == FIRMWARE_BLOCK_LENGTH+16 ) {
	        	 // Each record is decrypted first, which also rejects a record whose magic bytes
	        	 // do not match. The first four decrypted bytes are the little-endian page
	        	 // address, and the 512 bytes from offset 16 are the content.
	        	 byte[] decrypted = decryptFirmwareBlock(buf);
	        	 int pageAddr = ((int)decrypted[0] & 0xFF)
	                     | (((int)decrypted[1] & 0xFF) << 8)
	                     | (((int)decrypted[2] & 0xFF) << 16)
	                     | (((int)decrypted[3] & 0xFF) << 24);
		    	 
		    	 int CONTENT_LENGTH = FIRMWARE_BLOCK_LENGTH;
		    	 
		    	 byte[] sectorContent = new byte[CONTENT_LENGTH];
		    	 System.arraycopy(decrypted, 16, sectorContent, 0, CONTENT_LENGTH);
		    	 
	        	 // A later record with the same address replaces an earlier one.
	        	 pages.put(pageAddr, sectorContent);
	            // The digest is updated with the encrypted bytes as stored in the file, not with
	            // the decrypted ones.
	            md.update(buf);
	            buf = new byte[FIRMWARE_BLOCK_LENGTH+16];
	         }
	         else if( numRead == md.getDigestLength() ) {
	            byte[]   digest = md.digest();
	            for( int i=0; i<md.getDigestLength(); i++ ) {
	               if( digest[i] != buf[i] )
	                  throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
	            }
	            foundDigest = true;
	         }
	         else {
	            throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
	         }
	      }
	      
	      if( !foundDigest )
	         throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
	   }
	   finally {
	      if( is != null )
	         is.close();
	   }
	   
	   sectorCount = (((int)header[8] & 0xFF))
	               | (((int)header[9] & 0xFF) << 8)
	               | (((int)header[10] & 0xFF) << 16)
	               | (((int)header[11] & 0xFF) << 24);
	   
	   // The header's sector count must be at least the largest address. A file with a digest but
	   // no records makes lastKey throw NoSuchElementException here.
	   if( sectorCount < ((Integer)pages.lastKey()).intValue() )
	      throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
	   
	   return sectorCount;
	}

/**
 * XOR of the bytes, seeded with 0xEF: bytes 0x01 and 0x02 give 0xEC, and an empty range gives
 * 0xEF.
 */
private int checksum(byte[] data, int o, int len) {
	int sum = 0xEF;
	for (int i=0; i<len; i++) {
		sum ^= ((int)data[o+i] & 0xFF);
	}
	
	return sum;
}

public void setRadioTimeout(int timeout) {
	// The payload is the timeout as a little-endian word followed by a zero word, sent as opcode
	// 0x0D with a fixed 20 ms wait.
	byte[] data = new byte[8];
	data[0] = (byte) timeout;
	data[1] = (byte) (timeout>>>8);
	data[2] = (byte) (timeout>>>16);
	data[3] = (byte) (timeout>>>24);
	data[4] = (byte) 0;
	data[5] = (byte) (0>>>8);
	data[6] = (byte) (0>>>16);
	data[7] = (byte) (0>>>24);

	sendRadioCommand(0x0D, data, 40, 20L);
}

/**
 * The six parameters, as little-endian words in parameter order, form the 24-byte payload of
 * opcode 0x0B.
 */
public void setRadioConfig(int watchDog, int packetSize, int ramBaseAddr, int rxTimeout, int txTimeout, int wTimeout) {
	byte[] data = new byte[24];
	data[0] = (byte) watchDog;
	data[1] = (byte) (watchDog>>>8);
	data[2] = (byte) (watchDog>>>16);
	data[3] = (byte) (watchDog>>>24);
	data[4] = (byte) packetSize;
	data[5] = (byte) (packetSize>>>8);
	data[6] = (byte) (packetSize>>>16);
	data[7] = (byte) (packetSize>>>24);
	data[8] = (byte) ramBaseAddr;
	data[9] = (byte) (ramBaseAddr>>>8);
	data[10] = (byte) (ramBaseAddr>>>16);
	data[11] = (byte) (ramBaseAddr>>>24);
	data[12] = (byte) rxTimeout;
	data[13] = (byte) (rxTimeout>>>8);
	data[14] = (byte) (rxTimeout>>>16);
	data[15] = (byte) (rxTimeout>>>24);
	data[16] = (byte) txTimeout;
	data[17] = (byte) (txTimeout>>>8);
	data[18] = (byte) (txTimeout>>>16);
	data[19] = (byte) (txTimeout>>>24);
	data[20] = (byte) wTimeout;
	data[21] = (byte) (wTimeout>>>8);
	data[22] = (byte) (wTimeout>>>16);
	data[23] = (byte) (wTimeout>>>24);

	sendRadioCommand(0x0B, data, 40, 20L);
}

public void setRadioAddress(int addr, int serialLo, int serialHi, int timeout) {
	// The payload order differs from the parameter order: timeout, serialLo, serialHi, addr, then
	// a zero word. A zero wait makes transactRadio poll isRadioReady instead of sleeping.
	byte[] data = new byte[20];
	data[0] = (byte) timeout;
	data[1] = (byte) (timeout>>>8);
	data[2] = (byte) (timeout>>>16);
	data[3] = (byte) (timeout>>>24);
	data[4] = (byte) serialLo;
	data[5] = (byte) (serialLo>>>8);
	data[6] = (byte) (serialLo>>>16);
	data[7] = (byte) (serialLo>>>24);
	data[8] = (byte) serialHi;
	data[9] = (byte) (serialHi>>>8);
	data[10] = (byte) (serialHi>>>16);
	data[11] = (byte) (serialHi>>>24);
	data[12] = (byte) addr;
	data[13] = (byte) (addr>>>8);
	data[14] = (byte) (addr>>>16);
	data[15] = (byte) (addr>>>24);
	data[16] = (byte) 0;
	data[17] = (byte) (0>>>8);
	data[18] = (byte) (0>>>16);
	data[19] = (byte) (0>>>24);

	sendRadioCommand(0x02, data, 40, 0L);
}

public void sendRadioPayload(int addr, int length, byte[] data, int offset) {
	// A 16-byte header of length, address and two zero words comes before the copied data.
	byte[] frame = new byte[16+length];
	frame[0] = (byte) length;
	frame[1] = (byte) (length>>>8);
	frame[2] = (byte) (length>>>16);
	frame[3] = (byte) (length>>>24);
	frame[4] = (byte) addr;
	frame[5] = (byte) (addr>>>8);
	frame[6] = (byte) (addr>>>16);
	frame[7] = (byte) (addr>>>24);
	frame[8] = (byte) 0;
	frame[9] = (byte) (0>>>8);
	frame[10] = (byte) (0>>>16);
	frame[11] = (byte) (0>>>24);
	frame[12] = (byte) 0;
	frame[13] = (byte) (0>>>8);
	frame[14] = (byte) (0>>>16);
	frame[15] = (byte) (0>>>24);
	
	System.arraycopy(data, offset, frame, 16, length);
	
	// The checksum covers only the copied data, not the 16-byte header, and is sent in the
	// checksum field of the packet header.
	transactRadio(0x03, checksum(data, offset, length), frame, 40, 0L);
}

public int readRadioRegister(int addr) {
	byte[] data = new byte[4];
	data[0] = (byte) addr;
	data[1] = (byte) (addr>>>8);
	data[2] = (byte) (addr>>>16);
	data[3] = (byte) (addr>>>24);

	// The value is the little-endian word at the start of the reply. When the reply is only the
	// four status bytes, transactRadio has already replaced them with the header's value word.
	byte[] response = sendRadioCommand(0x0A, data, 40, 20L);

	return (response[3] & 0xFF)<<24
		 | (response[2] & 0xFF)<<16
		 | (response[1] & 0xFF)<<8
		 | (response[0] & 0xFF);
}

public void setRadioPollInterval(int interval) {
	byte[] data = new byte[8];
	data[0] = (byte) interval;
	data[1] = (byte) (interval>>>8);
	data[2] = (byte) (interval>>>16);
	data[3] = (byte) (interval>>>24);
	data[4] = (byte) 0;
	data[5] = (byte) (0>>>8);
	data[6] = (byte) (0>>>16);
	data[7] = (byte) (0>>>24);

	sendRadioCommand(0x0F, data, 40, 20L);
}

public byte[] sendRadioCommand(int opCode, byte[] payload, int readTimeout, long ms) {
	// Plain commands carry a zero checksum.
	return transactRadio(opCode, 0, payload, readTimeout, ms);
}

@SneakyThrows
public byte[] transactRadio(int opCode, int sentChecksum, byte[] payload, int readTimeout, long ms) {
	// The 8-byte header holds direction 0, the opcode, the payload length as 16 bits, and the
	// checksum or value word, all little-endian.
	byte[] header = new byte[8];
	
	header[0] = (byte)0;
	header[1] = (byte)opCode;
	header[2] = (byte)payload.length;
	header[3] = (byte)(payload.length >>> 8);
	header[4] = (byte)sentChecksum;
	header[5] = (byte)(sentChecksum >>> 8);
	header[6] = (byte)(sentChecksum >>> 16);
	header[7] = (byte)(sentChecksum >>> 24);
	
	// In the worst case every byte is escaped, giving 2 + 2*(8 + payload length) bytes, so
	// payloads of up to 1015 bytes always fit this buffer.
	byte[] buf = new byte[2048];
	int len = 0;
	
	// start of slip frame
	buf[len++] = (byte)0xC0;
	len = encodeSlip(header, buf, len);
	len = encodeSlip(payload, buf, len);
	
	// end of slip frame
	buf[len++] = (byte)0xC0;
	
	assert len < 700 : "WARNING: buffer size exceeds maximum "+len; 
	
	writeRadioData(len, buf);
	
	// either wait a fixed time or poll until the radio has a response
	if (ms != 0L) {
		Thread.sleep(ms);
	} else {
		// Polls readiness up to 10,000 times with 3 ms sleeps, about 30 s of sleeping, and then
		// reads the reply whether or not the radio reported ready.
		int count = 10000;
		while (count-->0 && !isRadioReady()) {
			Thread.sleep(3L);
		}
	}
	
	byte[] buffer = readRadioData(readTimeout);

	// Replies shorter than 12 bytes are rejected before decoding.
	if (buffer.length < 12) throw new Exception("runt or no response ("+buffer.length+")");
	
	// Decoding works in place and moves the unescaped frame to the start of the array. The fields
	// below are therefore read from index 0, without using the returned length.
	decodeSlip(buffer);

	// A reply must carry direction 1 and echo the opcode that was sent.
	if (buffer[0] != 0x1) throw new Exception("direction error");
	if (buffer[1] != (byte)opCode) throw new Exception("operation mismatch error");
	
	int payloadLen = ((int)buffer[2] & 0xFF) | (((int)buffer[3] & 0xFF) << 8);
	
	byte[] returnedPayload = new byte[payloadLen];
	
	// The payload starts after the 8-byte header.
	System.arraycopy(buffer, 8, returnedPayload, 0, payloadLen);
	
	// check error code in the trailing status bytes
	if (returnedPayload[payloadLen-4] != 0) {
		// A non-zero fourth-from-last byte signals failure, and the third-from-last byte gives the
		// reason. A payload shorter than four bytes makes these indexes negative and throws
		// ArrayIndexOutOfBoundsException.
		switch (returnedPayload[payloadLen-3]) {
		case 0x5: throw new Exception("invalid request error");
		case 0x6: throw new Exception("failed to act error");
		case 0x7: throw new Exception("invalid CRC error");
		case 0x8: throw new Exception("flash write error");
		case 0x9: throw new Exception("flash read error");
		case 0xa: throw new Exception("flash read length error");
		case 0xb: throw new Exception("deflate error");
		default: throw new Exception("unknown error");
		}
	}
	
	if (payloadLen == 4) { // only the status was returned, so hand back the header value
		returnedPayload[0] = buffer[4];
		returnedPayload[1] = buffer[5];
		returnedPayload[2] = buffer[6];
		returnedPayload[3] = buffer[7];
	}
	
	return returnedPayload;
}

/**
 * Replaces 0xC0 with DB DC and 0xDB with DB DD and copies other bytes, so {0xC0, 0x01} becomes DB
 * DC 01. Returns the new write position.
 */
private int encodeSlip(byte[] frame, byte[] encoded, int len) {
	for (byte b : frame) {
		if (b == (byte)0xC0) {
			encoded[len++] = (byte)0xdb;
			encoded[len++] = (byte)0xdc;
		} else if (b == (byte)0xdb) {
			encoded[len++] = (byte)0xdb;
			encoded[len++] = (byte)0xdd;
		} else {
			encoded[len++] = b;
		}
	}
	
	// maxFrameLength is a static high-water mark shared by all instances; it only ever grows.
	if (len > maxFrameLength) {
		maxFrameLength = len;
	}

	return len;
}

// decodes a SLIP frame in place and returns the decoded length
@SneakyThrows
private int decodeSlip(byte[] buffer) {
	// In-place writing works because the write index never passes the read index: the leading
	// delimiter and each escape pair consume more input than they produce.
	int len = 0;
	int i = 0;
	if (buffer[i++] != (byte)0xC0) throw new Exception("SLIP framing error");
	
	while (true) {
		byte b = buffer[i++];
		
		// Decoding stops at the closing delimiter; without one, the loop reads past the end of the
		// array and throws an index exception.
		if (b == (byte)0xC0) {
			break;
		}
		
		if (b == (byte)0xdb) {
			b = buffer[i++];
			if (b == (byte)0xdc) {
				buffer[len++] = (byte) 0xC0;
			} else if (b == (byte)0xdd) {
				buffer[len++] = (byte) 0xdb;
			} else {
				// An escape byte followed by anything other than DC or DD rejects the frame.
				throw new Exception("SLIP decoding error");
			}
		} else {
			buffer[len++] = b;
		}
	}
	
	return len;
}

@SneakyThrows
public void setRadioMode(int target) {
	// Sends request 0xE0 with the one-byte mode; programRadioFirmware uses mode 2 on entry and
	// mode 1 on exit.
	byte[] data = new byte[1];
	data[0] = (byte) target;
	byte[] response = sendRadioRequest((byte)0xE0, data, 1);
 	
	if (response[0] != 1) {
		throw new Exception("Load radio firmware exit failed with error "+describeRadioStatus(response));
	}
}

@SneakyThrows
public void writeRadioData(int length, byte[] data) {
	// Prefixes the data with its length as a 16-bit little-endian value; only the first length
	// bytes of data are sent.
	byte[] snd = new byte[2+length];
	snd[0] = (byte)length;
	snd[1] = (byte)(length>>>8);
	System.arraycopy(data, 0, snd, 2, length);

	byte[] response = sendRadioRequest((byte)0xE2, snd, 1);
 	
	if (response[0] != 1) {
		throw new Exception("Load radio firmware write failed with error "+describeRadioStatus(response));
	}
}

@SneakyThrows
public byte[] readRadioData(int timeout) {
	// The timeout plus 3 is sent in the request's 16-bit size field.
	byte[] response = sendRadioRequest((byte)0xE1, new byte[0], timeout+3);

	if (response[0] != 1) {
		throw new Exception("Load radio firmware read failed with error "+describeRadioStatus(response));
	}

	// The reply is a status byte, a 16-bit little-endian length, then the data: bytes 0x10 and
	// 0x00 at positions 1 and 2 mean 16 data bytes starting at position 3.
	int lenRecv = ((int)response[2] & 0xFF) << 8 | ((int)response[1] & 0xFF);
	
	byte[] data = new byte[lenRecv];
	System.arraycopy(response, 3, data, 0, lenRecv);
	
	return data;
}

@SneakyThrows
public void setRadioBitrate(int bitRate) {
	byte[] snd = new byte[4];
	snd[0] = (byte)bitRate;
	snd[1] = (byte)(bitRate>>>8);
	snd[2] = (byte)(bitRate>>>16);
	snd[3] = (byte)(bitRate>>>24);
	
	// Request 0xE3 carries the bitrate as a little-endian word.
	byte[] response = sendRadioRequest((byte)0xE3, snd, 1);

	if (response[0] != 1) {
		throw new Exception("Load radio firmware set bitrate failed with error "+describeRadioStatus(response));
	}	
}

public byte[] sendRadioRequest(byte opCode, byte[] data, int minResponseSize) {
	// Every radio request is the opcode, a 16-bit little-endian size field and then the data, sent
	// as one query.
	byte[] buf = new byte[3+data.length];
	buf[0] = opCode;
	buf[1] = (byte)minResponseSize;
	buf[2] = (byte)(minResponseSize>>>8);
	System.arraycopy(data, 0, buf, 3, data.length);
	
	return sendQueryBytes(buf);
}

public boolean isRadioReady() {
	byte[] data = new byte[3];
	data[0] = (byte) 0xE4;
	data[1] = (byte) 1;
	data[2] = (byte) (0>>>8);

	// Request 0xE4 with size field 1; the radio counts as ready only when the first reply byte is
	// 1.
	byte[] response = sendQueryBytes(data);

	boolean flag;
	
	if (response[0] == 1) {
		flag = true;
	} else {
		flag = false;
	}
	
	return flag;
}

public String describeRadioStatus(byte[] response) {
	final int code = (int)response[0] & 0xFF;
	
	// Status 0x15 is qualified by the second byte: 0x20, 0x40 and 0x80 name overrun, framing and
	// parity, and their sums name the combinations. Other codes are printed in hex.
	switch (code) {
	case 0x1:  return "OK";
	case 0x11:  return "Unknown Command";
	case 0x12:  return "Busy";
	case 0x13:  return "Bad Mode";
	case 0x14:  return "Bad Length";
	case 0x15:  {
		final int error = (int)response[1] & 0xFF;
		switch (error) {
		case 0x20:  return "Overrun Error";
		case 0x40:  return "Framing Error";
		case 0x60:  return "Overrun & Framing Error";
		case 0x80:  return "Parity Error";
		case 0xa0:  return "Overrun & Parity Error";
		case 0xc0:  return "Framing & Parity Error";
		case 0xe0:  return "Overrun & Framing & Parity Error";
		}
		return "Unknown Status Error: 0x"+Integer.toHexString(error);
	}
	case 0x16: return "Failed to Allocate Memory";
	}
	
	return "unknown: 0x"+Integer.toHexString(code);

}

// decrypts a firmware block and checks its magic number
@SneakyThrows
private static byte[] decryptFirmwareBlock(byte[] block) {
	// Every record is decrypted on its own with the same key and initial vector and no padding.
	// The 528-byte record therefore has to be a whole number of 16-byte AES blocks, which is 33.
	SecretKeySpec spec = new SecretKeySpec(firmwareKey, "AES");
	Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
	cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(firmwareIv));
	byte[] decrypted = cipher.doFinal(block);
	
	// Bytes 4 to 15 of the plaintext must equal firmwareMagic; a record that decrypts to anything
	// else is rejected here.
	for (int i=0; i<12; i++) {
		if (decrypted[i+4] != firmwareMagic[i]) {
			throw new Exception("magic number error");
		}
	}
	
	return decrypted;
}

public static byte[] readBundledBootImage() throws IOException {
	// Reads the bundled image through a resource URL and builds the 16 KB boot image from it.
	return readBootImage(Toolbox.dataResourceUrl("firmware/dwM7.dw-firmware"));
}

public static byte[] readBootImage(URL url) throws IOException {
	return readBootImage(url.openStream());
}

/**
 * Read a firmware file into a 16k image of the first 32
 * pages, unused bytes left as 0xFF.
 */
public static byte[] readBootImage(InputStream is) throws IOException {
	assert is != null;
	
	ArrayList pages = new ArrayList();
	try {
		// The file is parsed without a device header check, because readFirmware passes no
		// carrier; the stream is closed again here on return.
		readFirmware(is, pages);
	} finally {
		if (is != null) is.close();
	}
	
	// Thirty-two 512-byte pages make 16384 bytes. The image is prefilled with 0xFF, so pages that
	// are missing from the file stay 0xFF.
	byte[] image = new byte[16384];
	Arrays.fill(image, (byte) 0xFF);
	
	for (Iterator it = pages.iterator(); it.hasNext(); ) {
		byte[] decrypted = decryptFirmwareBlock((byte[]) it.next());
		int pageAddr = ((int)decrypted[0] & 0xFF)
				| (((int)decrypted[1] & 0xFF) << 8)
				| (((int)decrypted[2] & 0xFF) << 16)
				| (((int)decrypted[3] & 0xFF) << 24);
		// Only addresses below 32 are kept. Page 3 lands at bytes 1536 to 2047, and a later
		// duplicate overwrites an earlier one.
		if (pageAddr < 32) {
			System.arraycopy(decrypted, 16, image, pageAddr*512, 512);
		}
	}
	
	return image;
}

/**
 * Program an image into flash through the chip's boot monitor,
 * one 512-byte page at a time, then set the boot mode.
 */
public static void programBootImage(SambaPort port, byte[] image, ProgressDialog dialog) throws IOException {
	int length = image.length;
	
	// Both port timeouts are 300 ms, the same window readSambaResponse waits for a prompt.
	port.setReadTimeout(300);
	port.setWriteTimeout(300);
	sendSambaTerminalMode(port);
	
	// The chip is identified before any write. An unrecognised signature throws from
	// describeChipId, and nothing is programmed.
	String chip = describeChipId(readSambaWord(port, 0x400E0940), readSambaWord(port, 0x400E0944));
	if (dialog != null) dialog.setStatus("Programming " + chip);
	
	int flashBase = 0x00400000;
	// The image length must be a multiple of 512. Each page is written as 128 little-endian words
	// and then committed with a command word whose bits 8 and up hold the page number: offset 1024
	// is page 2, which gives 0x5A000201.
	for (int offset = 0; offset < length; offset += 512) {
		for (int i = 0; i < 512; i += 4) {
			writeSambaWord(port, flashBase + offset + i,
					((int)image[offset+i] & 0xFF)
					| (((int)image[offset+i+1] & 0xFF) << 8)
					| (((int)image[offset+i+2] & 0xFF) << 16)
					| (((int)image[offset+i+3] & 0xFF) << 24));
		}
		// write page command
		writeSambaWord(port, 0x400E0C04, 0x5A000001 | offset/512 << 8);
		// Each page must report ready before the next one is loaded, and a flash error bit aborts
		// the whole image.
		waitForFlashReady(port);
		if (dialog != null) dialog.updateProgress(offset, length);
	}
	
	if (dialog != null) dialog.setStatus("Remapping Flash");
	// The closing writes start only after the last page is ready, and each waits for the prompt;
	// the port is closed after them.
	waitForFlashReady(port);
	writeSambaWord(port, 0x400E0C04, 0x5A00010B);
	waitForFlashReady(port);
	writeSambaWord(port, 0x40088114, 0x204000F0);
	writeSambaWord(port, 0x400E0610, 0x800);
	writeSambaWord(port, 0x400E1010, 0x81);
	writeSambaWord(port, 0x400E1030, 0x81);
	port.close();
}

// reads up to the '>' prompt, skipping whitespace
@SneakyThrows
private static String readSambaResponse(SambaPort port) {
	// Collects non-whitespace characters until the '>' prompt and removes every "0x", so
	// "0x12345678\n\r>" gives "12345678". It gives up 300 ms after starting, and more than 64 kept
	// characters overflow the buffer.
	long start = System.currentTimeMillis();
	byte[] buf = new byte[64];
	int len = 0;
	
	while (System.currentTimeMillis() - start < 300L) {
		int c = port.read();
		if (c != -1) {
			if ((char) c == '>') {
				return new String(buf, 0, len, "ASCII").replace("0x", "");
			}
			if (Character.isWhitespace((char) c)) {
				continue;
			}
			buf[len++] = (byte) (c & 0xFF);
		}
	}
	throw new Exception("no response");
}

private static int readSambaWord(SambaPort port, int addr) throws UnsupportedEncodingException {
	// Parsing as a long accepts values with the top bit set, such as A1020E00, which
	// Integer.parseInt would refuse. The cast keeps the same 32 bits as a negative int, matching
	// the chipSignatures constants.
	port.write(("w" + Integer.toHexString(addr) + ",#\n").getBytes("ASCII"));
	return (int) Long.parseLong(readSambaResponse(port), 16);
}

private static void sendSambaWord(SambaPort port, int addr, int value) throws UnsupportedEncodingException {
	// Sends the write command without waiting for a reply; writeSambaWord pairs it with the prompt
	// read.
	port.write(("W" + Integer.toHexString(addr) + "," + Integer.toHexString(value) + "#").getBytes("ASCII"));
}

private static void writeSambaWord(SambaPort port, int addr, int value) throws UnsupportedEncodingException {
	sendSambaWord(port, addr, value);
	readSambaResponse(port);
}

private static void sendSambaTerminalMode(SambaPort port) throws UnsupportedEncodingException {
	// Switches the monitor to terminal mode and waits for its prompt before any word is read.
	port.write("T#".getBytes("ASCII"));
	readSambaResponse(port);
}

@SneakyThrows
private static void waitForFlashReady(SambaPort port) {
	// Polls the status word. Any of bits 1 to 3 throws at once with the status, and bit 0 means
	// ready. The 20 ms sleep comes before the ready test, so every call waits at least 20 ms, and
	// 3000 tries allow about 60 s.
	int tries = 0;
	do {
		int status = readSambaWord(port, 0x400E0C08);
		if ((status & 0xE) != 0) {
			throw new Exception("Flash Error 0x" + Integer.toHexString(status));
		}
		Thread.sleep(20L);
		if ((status & 1) == 1) {
			return;
		}
	} while (++tries < 3000);
	throw new Exception("timed out waiting for flash to become ready");
}


	private static final DecimalFormat valueFormat = new DecimalFormat("+ #,##0.000 ");

	/**
	 * getXioType returns noneType when no board matches. It is in neither table, so getXioTypeName
	 * cannot name code 0.
	 */
	private static final XioType noneType  		= new XioType(0x00000000, "none");

	private static final XioType hvioType  		= new XioType(0x00010000, "HVIO");
	private static final XioType clioType  		= new XioType(0x00020000, "CLIO", true);
	private static final XioType xdioType  		= new XioType(0x00030000, "XDIO");
	public static final XioType xaioType  		= new XioType(0x00040000, "XAIO", true);
	private static final XioType xrlyType  		= new XioType(0x00070000, "XRLY");

	
	/**
	 * xioTypes leaves out the relay type that allXioTypes includes; the name lookups use
	 * allXioTypes.
	 */
	private static final XioType[] xioTypes = {
		hvioType,
		clioType,
		xdioType,
		xaioType
	};
	
	private static final XioType[] allXioTypes = {
		hvioType,
		clioType,
		xdioType,
		xaioType,
		xrlyType
	};

	// radio boot ROM sync packet
	private static final byte[] templateHeader = {7, 7, 18, 32, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85,
			85, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85};

	// expected response to the security info request
	private static final byte[] securityInfo = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 5, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Starts at 600 and is raised by encodeSlip whenever a longer frame is encoded.
	 */
	private static int maxFrameLength = 600;

	private static final byte[] firmwareKey = new byte[16]; // placeholder key

	/**
	 * The initial vector for every firmware record decryption.
	 */
	private static final byte[] firmwareIv = {42, 26, 47, 113, 6, -13, -12, -55, -90, -94, -75, 37, -98, 4, -93, 14};

	/**
	 * Compared with plaintext bytes 4 to 15 of every decrypted record.
	 */
	private static final byte[] firmwareMagic = {-124, -38, -51, -98, -118, 12, 109, 35, -62, 105, 61, 14};

	/**
	 * Command bytes sent by transactXio and programXioPage, and named by describeXioCommand.
	 */
	private static final byte XIO_CMD_POLL			= 0x40;
	private static final byte XIO_CMD_ERASE			= 0x10;
	private static final byte XIO_CMD_PROGRAM		= 0x18;
	private static final byte XIO_CMD_LOCK			= 0x12;
	private static final byte XIO_CMD_READ_INFO		= 0x20;
	private static final byte XIO_CMD_REBOOT_APP			= 0x14;
	private static final byte XIO_CMD_REBOOT_BOOTLOADER	= 0x16;
	
	/**
	 * Calibration uses pages 28 to 30; page 31 holds the manufacturing data.
	 */
	private static final int XIO_PRIVATE_PAGES_START = 28;

	private static final int XIO_MANUF_PAGE = 31;
	
	/**
	 * Target 0 makes transactXio skip its status readback.
	 */
	private static final byte XIO_CONFIG_CONFIG		= 0;

	/**
	 * Firmware records are this length plus 16 bytes: 528 in all.
	 */
	private static final int FIRMWARE_BLOCK_LENGTH			= 512;

	/**
	 * XIO packets are this length plus 5 bytes: 69 in all.
	 */
	private static final int FIRMWARE_XIO_PACKET_LENGTH			= 64;
	
	/**
	 * The only status byte that transactXio and programXioPage accept.
	 */
	private static final int NVM_STATUS_NONE = 0;
}
