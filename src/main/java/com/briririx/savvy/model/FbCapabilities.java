/*
 * Holds four capability words for a device (function block libraries, an owner, hardware and
 * firmware) and answers bit and field tests on them. Hardware bit 0x4000 marks an extended form:
 * the plain hardware bit tests then return false, the other hardware tests delegate to
 * Fbe2100Device or to the masked word with that bit cleared, and toString prints a model name
 * instead of bit labels. The firmware word mixes single bits with 4-bit type fields at bits 16-19,
 * 20-23 and 24-27. The words persist as XML attributes through writeAttributes and the Element
 * constructor. Static helpers turn resource flag strings into requirement lists, which
 * matchesAnyResource tests against capability words.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
* Encapsulates the four capabilities flags words.
*/

public class FbCapabilities {

	/**
	 * Bits 0 to 15 each mark one function block library, labelled by describeFbLib; hasFbeBit and
	 * toString read only these bits.
	 */
	private int fbeCapability = 0;
	private int fbOwner = 0;
	/**
	 * Package-visible, unlike the other two words, so classes in this package can read or set them
	 * directly.
	 */
	int        hardwareCapability = 0;
	int        firmwareCapability = 0;


	static final public FbCapabilities FULL_CAPABILITIES = new FbCapabilities(0x3fff,0,0x8800803e,0x4000003);
	static final public FbCapabilities BASIC_CAPABILITIES = new FbCapabilities(0x3fff,0,0x4000,0);

	/**
	 * The second argument is stored as fbOwner.
	 */
	public FbCapabilities(int fbeCapability,int fbZero,int hardwareCapability,int firmwareCapability) {
		this.fbeCapability = fbeCapability;
		fbOwner = fbZero;
		this.hardwareCapability = hardwareCapability;
		this.firmwareCapability = firmwareCapability;
	}

	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("\n");
		out.append(Toolbox.getString("LABEL_FB_CAPABILITIES"));
		out.append("\n");
		for (int i = 0; i < 16; i++) {
			if ((fbeCapability & (1 << i)) != 0) {
				out.append("   ");
				out.append(describeFbLib(i));
				out.append("\n");
			}
		}
		if (fbOwner != 0) {
			out.append("\n");
			out.append(Toolbox.getString("LABEL_FB_OWNER"));
			out.append(": ");
			out.append(fbOwner);
			out.append("\n");
		}
		out.append("\n");
		out.append(Toolbox.getString("LABEL_HW_CAPABILITIES"));
		out.append("\n");
		if (hasExtendedHardware()) {
			// Bits 12 to 15, including the 0x4000 marker, are cleared before the model name is
			// looked up.
			Dwm7Device.appendModelName(out, hardwareCapability & (~0x0000f000));
		} else {
			for (int i = 0; i < 32; i++) {
				if ((hardwareCapability & (1 << i)) != 0) {
					out.append("   ");
					out.append(Toolbox.getString("FBE_HW_" + i));
					out.append("\n");
				}
			}
		}

		out.append("\n");
		out.append(Toolbox.getString("LABEL_FW_CAPABILITIES"));
		out.append("\n");
		// Example: a word of 0x00230001 prints FBE_FW_0 for bit 0, then FBE_FW_SER1_3 for the bits
		// 16-19 field and FBE_FW_CAN_2 for the bits 20-23 field. Bits 16 to 27 are printed only as
		// fields, never bit by bit.
		for (int i = 0; i < 16; i++) {
			if ((firmwareCapability & (1 << i)) != 0) {
				out.append("   ");
				out.append(Toolbox.getString("FBE_FW_" + i));
				out.append("\n");
			}
		}
		int serial = (firmwareCapability & 0x000f0000) >>> 16;
		if (serial != 0) {
			out.append("   ");
			out.append(Toolbox.getString("FBE_FW_SER1_" + serial));
			out.append("\n");
		}
		int can = (firmwareCapability & 0x00f00000) >>> 20;
		if (can != 0) {
			out.append("   ");
			out.append(Toolbox.getString("FBE_FW_CAN_" + can));
			out.append("\n");
		}
		int ser2 = (firmwareCapability & 0x0f000000) >>> 24;
		if (ser2 != 0) {
			out.append("   ");
			out.append(Toolbox.getString("FBE_FW_SER2_" + ser2));
			out.append("\n");
		}
		// Bits 28 to 31 are single flags again, labelled by bit number.
		for (int i = 28; i < 32; i++) {
			if ((firmwareCapability & (1 << i)) != 0) {
				out.append("   ");
				out.append(Toolbox.getString("FBE_FW_" + i));
				out.append("\n");
			}
		}
		return out.toString();
	}

	/** Group licence of the program's platform: none is granted here. */
	public boolean isGroupLicensed() {
		return false;
	}

	/**
	 * An index outside 0 to 15 returns false instead of testing a bit outside the library range.
	 */
	public boolean hasFbeBit(int i) {
		if (i < 0 || i > 15)
			return false;
		return ((fbeCapability & (1 << i)) != 0);
	}

	/**
	 * Compares the whole bits 16-19 field, so 0x00030000 matches type 3 only; the isCanType tests
	 * do the same for bits 20-23 and the isFwType tests for bits 24-27.
	 */
	public static boolean isSerialType1(int i) {
		return ((i & 0x000f0000) == 0x00010000);
	}

	public static boolean isSerialType2(int i) {
		return ((i & 0x000f0000) == 0x00020000);
	}

	public static boolean isSerialType3(int i) {
		return ((i & 0x000f0000) == 0x00030000);
	}

	public static boolean isSerialType4(int i) {
		return ((i & 0x000f0000) == 0x00040000);
	}

	public static boolean isSerialType5(int i) {
		return ((i & 0x000f0000) == 0x00050000);
	}

	public static boolean isSerialType8(int i) {
		return ((i & 0x000f0000) == 0x00080000);
	}

	public static boolean isSerialType6(int i) {
		return ((i & 0x000f0000) == 0x00060000);
	}

	public static boolean isCanType1(int i) {
		return ((i & 0x00f00000) == 0x00100000);
	}

	public static boolean isCanType2(int i) {
		return ((i & 0x00f00000) == 0x00200000);
	}

	public static boolean isCanType3(int i) {
		return ((i & 0x00f00000) == 0x00300000);
	}

	public static boolean isCanType4(int i) {
		return ((i & 0x00f00000) == 0x00400000);
	}

	public static boolean isFwTypeOne(int i) {
		return ((i & 0x0f000000) == 0x01000000);
	}

	public static boolean isFwTypeTwo(int i) {
		return ((i & 0x0f000000) == 0x02000000);
	}

	public static boolean isFwTypeFour(int i) {
		return ((i & 0x0f000000) == 0x04000000);
	}

	public static boolean isFwTypeThree(int i) {
		return ((i & 0x0f000000) == 0x03000000);
	}

	public static boolean isFwTypeFive(int i) {
		return ((i & 0x0f000000) == 0x05000000);
	}

	public static boolean isFwTypeEight(int i) {
		return ((i & 0x0f000000) == 0x08000000);
	}

	/**
	 * With the 0x4000 marker set, Fbe2100Device decides on the word without that bit; otherwise
	 * one fixed bit decides. hasLegacyFlagV and hasLegacyFlagW follow the same pattern.
	 */
	static boolean hasLegacyFlagU(int hv) {
		if ((hv & 0x00004000) != 0) {
			return Fbe2100Device.isSuffix113A(hv & ~0x00004000);
		}
		return ((hv & 0x00040000) == 0x00040000);
	}

	static boolean hasLegacyFlagV(int hv) {
		if ((hv & 0x00004000) != 0) {
			return Fbe2100Device.isSuffix113B(hv & ~0x00004000);
		}
		return ((hv & 0x00100000) == 0x00100000);
	}

	static boolean hasLegacyFlagW(int hv) {
		if ((hv & 0x00004000) != 0) {
			return Fbe2100Device.isKnownCode(hv & ~0x00004000);
		}
		return ((hv & 0x00080000) == 0x00080000);
	}

	/**
	 * These extended tests return false outright when the marker bit is clear.
	 */
	private static boolean hasExtendedFlag1(int hv) {
		if ((hv & 0x00004000) != 0) {
			return Fbe2100Device.isKnownCodeStrict(hv & ~0x00004000);
		}
		return false;
	}

	private static boolean hasExtendedFlag2(int hv) {
		if ((hv & 0x00004000) != 0) {
			return Fbe2100Device.isHighCode(hv & ~0x00004000);
		}
		return false;
	}

	private static boolean hasExtendedFlag3(int hv) {
		if ((hv & 0x00004000) != 0) {
			return Fbe2100Device.isLowCode(hv & ~0x00004000);
		}
		return false;
	}

	private static boolean matchesExtended(int hv, int code) {
		if ((hv & 0x00004000) != 0) {
			return Fbe2100Device.makeKey(hv & ~0x00004000, code);
		}
		return false;
	}

	// Hardware capability without the 0x4000 bit when that bit is set, otherwise 0.
	public int getHardwareMask() {
		// Example: 0x00304000 returns 0x00300000, while a word without 0x4000 returns 0, which
		// makes every isFbeModel test false.
		if (hasExtendedHardware())
			return hardwareCapability & ~0x00004000;
		return 0;
	}

	// Firmware flag 0x2000 or 0x20000000.
	public boolean hasFbeFirmware() {
		return (firmwareCapability & 0x00002000) != 0
			|| (firmwareCapability & 0x20000000) != 0;
	}
	// Hardware flag 0x20000000, only without extended hardware.
	public boolean isHardwareOnly() {
		return !hasExtendedHardware()
			&& (hardwareCapability & 0x20000000) != 0;
	}
	public boolean hasFirmwareFlag30() {
		return (firmwareCapability & 0x40000000) != 0;
	}

	// Mode 1: firmware bit 0x1, serial type 1 or fw type 1.
	public boolean isFirmwareMode1() {
		// True for firmware bit 0, or for a value of 1 in either the bits 16-19 field or the bits
		// 24-27 field.
		return ((firmwareCapability & 0x00000001) != 0
			|| isSerialType1(firmwareCapability)
			|| isFwTypeOne(firmwareCapability));
	}

	// Mode 2: firmware bit 0x2 or 0x80000000.
	public boolean isFirmwareMode2() {
		// 0x80000000 is the int sign bit, so the test uses != 0, which holds for the negative
		// value.
		return ((firmwareCapability & 2) != 0
			|| (firmwareCapability & 0x80000000) != 0);
	}

	// Either mode 1 or mode 2 is set.
	public boolean isFirmwareBasic() {
		return isFirmwareMode1() || isFirmwareMode2();
	}

	// Basic mode or firmware flag 0x40000000.
	public boolean isFirmwareAny() {
		return isFirmwareBasic() || hasFirmwareFlag30();
	}

	// ---- Firmware serial/CAN/FW type family tests ----
	// These test the nibble fields of the firmware capability.
	public boolean hasFwType1Family() {
		// The four family tests read the bits 16-19 field and expect 4, 3, 5 and 8 for families 1
		// to 4.
		return isSerialType4(firmwareCapability);
	}

	public boolean hasFwType2Family() {
		return isSerialType3(firmwareCapability);
	}

	public boolean hasFwType3Family() {
		return isSerialType5(firmwareCapability);
	}

	public boolean hasFwType4Family() {
		return isSerialType8(firmwareCapability);
	}

	public boolean hasFwSerialFamily() {
		return isSerialType2(firmwareCapability)
			|| isFwTypeTwo(firmwareCapability);
	}

	/**
	 * True exactly when the bits 16-19 field holds 3, 4, 5 or 8.
	 */
	public boolean hasFwCanFamily() {
		return hasFwType1Family() || hasFwType2Family()
			|| hasFwType3Family() || hasFwType4Family();
	}

	public boolean isFwSerialType2() {
		return isSerialType2(firmwareCapability);
	}
	public boolean isFwSerialType1() {
		return isSerialType1(firmwareCapability);
	}
	public boolean isHwFlag26() {
		// Each isHwFlag test here returns false on extended hardware, whatever the bit.
		return !hasExtendedHardware()
			&& (hardwareCapability & 0x04000000) != 0;
	}
	public boolean isHwFlag27() {
		return !hasExtendedHardware()
			&& (hardwareCapability & 0x08000000) != 0;
	}
	public boolean isHwFlag23Clear() {
		return !hasExtendedHardware()
			&& (hardwareCapability & 0x00800000) == 0;
	}
	public boolean isHwFlag30() {
		return !hasExtendedHardware()
			&& (hardwareCapability & 0x40000000) != 0;
	}
	public boolean isHwFlag31() {
		return !hasExtendedHardware()
			&& (hardwareCapability & 0x80000000) != 0;
	}
	/**
	 * Needs bit 0x00200000 set and bit 0x08000000 clear.
	 */
	public boolean isHwFlag21Set() {
		return !hasExtendedHardware()
			&& (hardwareCapability & 0x00200000) == 0x00200000
			&& (hardwareCapability & 0x08000000) != 0x08000000;
	}

	// ---- Extended flag tests (encoded with 0x4000 mask bit) ----
	public boolean hasExtendedFlagW() {
		return hasExtendedFlag1(hardwareCapability);
	}
	public boolean hasExtendedFlagX() {
		return hasExtendedFlag2(hardwareCapability);
	}
	public boolean hasExtendedFlagY() {
		return hasExtendedFlag3(hardwareCapability);
	}

	public boolean matchesHardwareFlag(int code) {
		return matchesExtended(hardwareCapability, code);
	}

	// Direct flag accessors.
	public int getFbeCapability() {
		return fbeCapability;
	}
	public int getFbOwner() {
		return fbOwner;
	}
	public int getHardwareCapability() {
		return hardwareCapability;
	}
	public int getFirmwareCapability() {
		return firmwareCapability;
	}

	// Hardware bit 0x8000.
	public boolean isHwFlag15() {
		// Unlike the neighbouring hardware tests, this one ignores the extended marker.
		return (hardwareCapability & 0x00008000) != 0;
	}

	public boolean hasExtendedHardware() {
		return (hardwareCapability & 0x00004000) != 0;
	}

	// Drive classes of a drive model's capabilities (Model*Parameter); no part says which bits
	// mean them, and no drive model carries capabilities yet.
	public boolean isStandard() {
		throw driveClassUnknown("standard");
	}
	public boolean isCompact() {
		throw driveClassUnknown("compact");
	}
	public boolean isExtended() {
		throw driveClassUnknown("extended");
	}
	public boolean isHighPower() {
		throw driveClassUnknown("high power");
	}
	public boolean isFixedConfig() {
		throw driveClassUnknown("fixed configuration");
	}
	private static UnsupportedOperationException driveClassUnknown(String what) {
		return new UnsupportedOperationException(what + " drive class is not available: no part says which capability bits mean it");
	}

	// Model tests on the extended hardware value.

	public boolean isFbeModelF() {
		// Only the bits in 0x000F0FFF are compared, so bits 12 to 15 and 20 to 31 of the mask may
		// hold anything.
		return (getHardwareMask() & 0x000F0FFF) == 0x000A0A74;
	}

	public boolean isFbeModelG() {
		// Models G to K each compare only the bits 20-23 field, expecting 3, 2, 1, 5 and 7
		// respectively.
		return (getHardwareMask() & 0x00f00000) == 0x00300000;
	}

	public boolean isFbeModelH() {
		return (getHardwareMask() & 0x00f00000) == 0x00200000;
	}

	public boolean isFbeModelI() {
		return (getHardwareMask() & 0x00F00000) == 0x00100000;
	}

	public boolean isFbeModelJ() {
		return (getHardwareMask() & 0x00F00000) == 0x00500000;
	}

	public boolean isFbeModelK() {
		return (getHardwareMask() & 0x00F00000) == 0x00700000;
	}

	/**
	 * The text starts with the closing quote of whatever attribute the caller printed last, and
	 * leaves the closing quote of the last value to the caller. fb-owner is skipped when zero;
	 * this round-trips because the Element constructor keeps 0 when the attribute is missing.
	 */
	public void writeAttributes(PrintWriter pw) {
		pw.print("\" fbe-capability=\"");
		pw.print(fbeCapability);
		pw.print("\" hardware-capability=\"");
		pw.print(hardwareCapability);
		pw.print("\" firmware-capability=\"");
		pw.print(firmwareCapability);
		if (fbOwner != 0) {
			pw.print("\" fb-owner=\"");
			pw.print(fbOwner);
		}
	}

	public FbCapabilities(Element e) {
		String attval = e.getAttribute("fbe-capability");
		// DOM getAttribute returns an empty string for an absent attribute, so absent words keep
		// their initial 0; a non-numeric value throws NumberFormatException.
		if (attval != null && !attval.equals("")) {
			fbeCapability = Integer.parseInt(attval);
		}
		attval = e.getAttribute("hardware-capability");
		if (attval != null && !attval.equals("")) {
			hardwareCapability = Integer.parseInt(attval);
		}
		attval = e.getAttribute("firmware-capability");
		if (attval != null && !attval.equals("")) {
			firmwareCapability = Integer.parseInt(attval);
		}
		attval = e.getAttribute("fb-owner");
		if (attval != null && !attval.equals("")) {
			fbOwner = Integer.parseInt(attval);
		}
	}

	public static String describeFbLib(int i) {
		return Toolbox.getString("FBE_LIB_" + i);
	}

	/**
	 * Joins the library names for set bits 0 to 15 of fbi.inputCount with the LABEL_OR text.
	 * Example: 0b110 gives library 1, the OR text, then library 2; no set bits give an empty
	 * string.
	 */
	public static String describeLibraries(FunctionBlockInfo fbi) {
		StringBuffer buf = new StringBuffer();
		String orlib = Toolbox.getString("LABEL_OR");
		boolean firstlib = true;
		for (int i = 0; i < 16; i++) {
			if ((fbi.inputCount & (1 << i)) != 0) {
				if (!firstlib) buf.append(orlib);
				firstlib = false;
				String libname = describeFbLib(i);
				buf.append(libname);
			}
		}
		return buf.toString();
	}

	/**
	 * Appends requirements in flag order, and "Modbus" and "ModbusMaster" each add two firmware
	 * requirements. An unknown flag is thrown unchecked through rethrow, and entries already added
	 * stay in rList.
	 */
	public static void addDwM4Resources(ArrayList rList,String[] rFlags) {
		try {
			for (int i = 0; i < rFlags.length; i++) {
				if (rFlags[i].equals("UIP")) {
					rList.add(new HardwareFlagRequirement(2));
				} else if (rFlags[i].equals("AOP")) {
					rList.add(new HardwareFlagRequirement(4));
				} else if (rFlags[i].equals("DIO")) {
					rList.add(new HardwareFlagRequirement(8));
				} else if (rFlags[i].equals("ENC1")) {
					rList.add(new HardwareFlagRequirement(16));
				} else if (rFlags[i].equals("ENC2")) {
					rList.add(new HardwareFlagRequirement(32));
				} else if (rFlags[i].equals("Modbus")) {
					rList.add(new FirmwareFlagRequirement(1));
					rList.add(new FirmwareFlagRequirement(2));
				} else if (rFlags[i].equals("ModbusMaster")) {
					rList.add(new FirmwareFlagRequirement(64));
					rList.add(new FirmwareFlagRequirement(128));
				} else throw new Exception("Unknown dwM4 required resource flag " + rFlags[i]);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	/**
	 * Same pattern as addDwM4Resources: "IO" maps to hardware bit 0x80000000 and the other flags
	 * to their own requirement classes.
	 */
	public static void addDwM5Resources(ArrayList rList,String[] rFlags) {
		try {
			for (int i = 0; i < rFlags.length; i++) {
				if (rFlags[i].equals("IO")) {
					rList.add(new HardwareFlagRequirement(0x80000000));
				} else if (rFlags[i].equals("Encoder")) {
					rList.add(new EncoderRequirement());
				} else if (rFlags[i].equals("DualEncoder")) {
					rList.add(new DualEncoderRequirement());
				} else if (rFlags[i].equals("DigitalInputs")) {
					rList.add(new DigitalInputsRequirement());
				} else if (rFlags[i].equals("FreqIO")) {
					rList.add(new FreqIoRequirement());
				} else if (rFlags[i].equals("XDIO")) {
					rList.add(new XdioRequirement());
				} else if (rFlags[i].equals("Stepper")) {
					rList.add(new StepperRequirement());
				} else throw new Exception("Unknown dwM5 required resource flag " + rFlags[i]);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	/**
	 * Each recognised flag adds exactly one requirement; matching uses equals, so flags are
	 * case-sensitive.
	 */
	public static void addDwM57Resources(ArrayList rList,String[] rFlags) {
		try {
			for (int i = 0; i < rFlags.length; i++) {
				if (rFlags[i].equals("ModbusMaster")) {
					rList.add(new ModbusMasterRequirement());
				} else if (rFlags[i].equals("ModbusSlave")) {
					rList.add(new ModbusSlaveRequirement());
				} else if (rFlags[i].equals("Drive")) {
					rList.add(new DriveRequirement());
				} else if (rFlags[i].equals("CommsServer")) {
					rList.add(new CommsServerRequirement());
				} else if (rFlags[i].equals("CANbus")) {
					rList.add(new CanbusRequirement());
				} else if (rFlags[i].equals("CANopenMaster")) {
					rList.add(new CanOpenMasterResource());
				} else if (rFlags[i].equals("savvyPanel")) {
					rList.add(new PanelRequirement());
				} else if (rFlags[i].equals("PLX")) {
					rList.add(new PlxRequirement());
				} else throw new Exception("Unknown dwM5/7 required resource flag " + rFlags[i]);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	/**
	 * Maps each recognised flag to exactly one requirement; an unknown flag throws as in the other
	 * helpers.
	 */
	public static void addDwM7Resources(ArrayList rList,String[] rFlags) {
		try {
			for (int i = 0; i < rFlags.length; i++) {
				if (rFlags[i].equals("8DI")) {
					rList.add(new FbeReqM78Di());
				} else if (rFlags[i].equals("8AI")) {
					rList.add(new FbeReqM78Ai());
				} else if (rFlags[i].equals("8DO")) {
					rList.add(new FbeReqM78Do());
				} else if (rFlags[i].equals("8AO")) {
					rList.add(new FbeReqM78Ao());
				} else if (rFlags[i].equals("2CI")) {
					rList.add(new FbeReqM72Ci());
				} else if (rFlags[i].equals("4FI")) {
					rList.add(new FbeReqM74Fi());
				} else if (rFlags[i].equals("6FI")) {
					rList.add(new FbeReqM76Fi());
				} else if (rFlags[i].equals("4TO")) {
					rList.add(new FbeReqM74To());
				} else if (rFlags[i].equals("7TO")) {
					rList.add(new FbeReqM77To());
				} else if (rFlags[i].equals("1AB")) {
					rList.add(new FbeReqM71Ab());
				} else if (rFlags[i].equals("2ABZ")) {
					rList.add(new FbeReqM72Abz());
				} else if (rFlags[i].equals("1CAN")) {
					rList.add(new FbeReqM71Can());
				} else if (rFlags[i].equals("1S485")) {
					rList.add(new FbeReqM71S485());
				} else if (rFlags[i].equals("1SNS")) {
					rList.add(new FbeReqM71Sns());
				} else if (rFlags[i].equals("1XIO")) {
					rList.add(new FbeReqM71Xio());
				} else if (rFlags[i].equals("BATT")) {
					rList.add(new FbeReqM7Batt());
				} else if (rFlags[i].equals("FI3")) {
					rList.add(new Fi3Request());
				} else if (rFlags[i].equals("DOI")) {
					rList.add(new DoiRequest());
				} else if (rFlags[i].equals("TO7A")) {
					rList.add(new To7aRequest());
				} else if (rFlags[i].equals("HVIO")) {
					rList.add(new HvioRequest());
				} else if (rFlags[i].equals("CLIO")) {
					rList.add(new FbeReqM7Clio());
				} else if (rFlags[i].equals("XDIO")) {
					rList.add(new XdioRequest());
				} else if (rFlags[i].equals("XAIO")) {
					rList.add(new XaioRequest());
				} else if (rFlags[i].equals("XRLY")) {
					rList.add(new XrlyRequest());
				} else if (rFlags[i].equals("SENSOR")) {
					rList.add(new SensorRequest());
				} else if (rFlags[i].equals("FT")) {
					rList.add(new FtRequest());
				} else throw new Exception("Unknown dwM7 required resource flag " + rFlags[i]);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * A null or empty list means there is nothing to require, so the check passes.
	 */
	public static boolean matchesAnyResource(ArrayList rList, int hardwareCapability, int firmwareCapability) {
		if (rList == null || rList.isEmpty()) return true;
		for (Iterator iter = rList.iterator(); iter.hasNext(); ) {
			ResourceRequirement rh = (ResourceRequirement)iter.next();
			// One match is enough, so the two entries added for "Modbus" act as alternatives; note
			// that matches takes the firmware word first.
			if (rh.matches(firmwareCapability, hardwareCapability)) return true;
		}
		return false;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write throw rethrow(t), so the compiler
		// sees each catch block end.
		throw (T) thrown;
	}

}
