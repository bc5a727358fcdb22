/*
 * Holds four int capability words (library, owner, hardware and firmware) and answers questions
 * about them. Hardware bit 0x4000 chooses how the hardware word is read. When it is set, the
 * remaining bits go to OptionFlags; when it is clear, fixed bit positions are tested directly. The
 * firmware word mixes single bits (0 to 15 and 28 to 31) with three four-bit mode fields for Ser1,
 * CAN and Ser2 at bits 16, 20 and 24. Static helpers turn resource-name lists into Requirement
 * objects, and hasMatchingRequirement checks such a list against raw words. toString renders
 * localized text, and writeXml with the Element constructor round-trips the four words.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class Capabilities
{
	/**
	 * Preset with library bits 0 to 13 (0x3FFF, as in FbCapabilities) and fixed hardware and
	 * firmware words. Its hardware word has 0x4000 clear, so the fixed-bit decoding applies.
	 */
	public static final Capabilities FULL = new Capabilities(
		0x3FFF,
		0,
		0x8800803E,
		0x04000003);

	/**
	 * Library bit set. toString and hasFbeCapability only look at bits 0 to 15, so higher bits are
	 * kept and written to XML but are not shown by toString or tested by hasFbeCapability.
	 */
	private int fbeCapability = 0;
	/**
	 * Zero means no owner. toString and writeXml both skip it then, and the Element constructor
	 * leaves it at zero when the attribute is absent, so the round trip holds.
	 */
	private int fbOwner = 0;
	/**
	 * Package-private, so code in this package can read it without the getter; bit 0x4000 decides
	 * which of the two bit layouts the rest of the word follows.
	 */
	int hardwareCapability = 0;
	int firmwareCapability = 0;

	/**
	 * With 0x4000 as its only hardware bit, isFbeCapable is true and getHardwareBase yields 0x4000
	 * & ~0x4000 = 0. Every isHwType check therefore fails, every hasHw test gated on
	 * isFbeCapable() == false returns false, and every firmware test fails on the zero firmware
	 * word.
	 */
	public static final Capabilities FBE_ONLY = new Capabilities(
		0x3FFF, 0, 0x4000, 0);

	public Capabilities(int fbeCapability, int fbOwner,
		int hardwareCapability, int firmwareCapability)
	{
		this.fbeCapability = fbeCapability;
		this.fbOwner = fbOwner;
		this.hardwareCapability = hardwareCapability;
		this.firmwareCapability = firmwareCapability;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append(Toolbox.getString("LABEL_FB_CAPABILITIES"));
		sb.append("\n");

		// Each set bit among 0 to 15 becomes one indented line from describeFbeLib; e.g. 0x3FFF
		// lists fourteen libraries, bits 0 to 13.
		for (int bitNumber = 0; bitNumber < 16; bitNumber++)
		{
			if ((fbeCapability & (1 << bitNumber)) != 0)
			{
				sb.append("   ");
				sb.append(describeFbeLib(bitNumber));
				sb.append("\n");
			}
		}

		if (fbOwner != 0)
		{
			sb.append("\n");
			sb.append(Toolbox.getString("LABEL_FB_OWNER"));
			sb.append(": ");
			sb.append(fbOwner);
			sb.append("\n");
		}

		sb.append("\n");
		sb.append(Toolbox.getString("LABEL_HW_CAPABILITIES"));
		sb.append("\n");

		// In the OptionFlags layout, the mask 0xFFFF0FFF clears bits 12 to 15, including the
		// 0x4000 layout bit itself, before FirmwareFile.appendFlags appends text for the rest.
		if (isFbeCapable() == true)
		{
			FirmwareFile.appendFlags(sb, hardwareCapability & 0xFFFF0FFF);
		}
		else
		{
			// Fixed layout: one FBE_HW_n resource string per set bit over all 32 bits. 1 << 31 is
			// Integer.MIN_VALUE, so bit 31 is tested like the others. FULL's 0x8800803E gives bits
			// 1 to 5, 15, 27 and 31.
			for (int bitNumber = 0; bitNumber < 32; bitNumber++)
			{
				if ((hardwareCapability & (1 << bitNumber)) != 0)
				{
					sb.append("   ");
					sb.append(Toolbox.getString("FBE_HW_" + bitNumber));
					sb.append("\n");
				}
			}
		}

		sb.append("\n");
		sb.append(Toolbox.getString("LABEL_FW_CAPABILITIES"));
		sb.append("\n");

		// Only the low sixteen firmware bits are listed as single flags here; bits 16 to 27 hold
		// three mode nibbles handled below, and bits 28 to 31 are single flags again.
		for (int bitNumber = 0; bitNumber < 16; bitNumber++)
		{
			if ((firmwareCapability & (1 << bitNumber)) != 0)
			{
				sb.append("   ");
				sb.append(Toolbox.getString("FBE_FW_" + bitNumber));
				sb.append("\n");
			}
		}

		// Each nibble is shifted down to a mode number from 1 to 15, and zero adds no line. E.g.
		// FULL's 0x04000003 prints FBE_FW_0 and FBE_FW_1; Ser1 and CAN are 0, and Ser2 is
		// 0x04000000 >>> 24 = 4, giving FBE_FW_SER2_4.
		int ser1 = (firmwareCapability & 0x000F0000) >>> 16;

		if (ser1 != 0)
		{
			sb.append("   ");
			sb.append(Toolbox.getString("FBE_FW_SER1_" + ser1));
			sb.append("\n");
		}

		int can = (firmwareCapability & 0x00F00000) >>> 20;

		if (can != 0)
		{
			sb.append("   ");
			sb.append(Toolbox.getString("FBE_FW_CAN_" + can));
			sb.append("\n");
		}

		int ser2 = (firmwareCapability & 0x0F000000) >>> 24;

		if (ser2 != 0)
		{
			sb.append("   ");
			sb.append(Toolbox.getString("FBE_FW_SER2_" + ser2));
			sb.append("\n");
		}

		// Bits 28 to 31 share the FBE_FW_n key pattern with bits 0 to 15, so their keys are
		// FBE_FW_28 to FBE_FW_31.
		for (int bitNumber = 28; bitNumber < 32; bitNumber++)
		{
			if ((firmwareCapability & (1 << bitNumber)) != 0)
			{
				sb.append("   ");
				sb.append(Toolbox.getString("FBE_FW_" + bitNumber));
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Tests for a bit in the (16-bit) fbeCapability field.
	 * @param fbeClass must be in range 0 to 15
	 * @return true if library is present
	 * @see #describeFbeLib
	 */

	public boolean hasFbeCapability(int fbeClass)
	{
		// The range check returns false outside 0 to 15 instead of shifting. Without it, 16 would
		// test a bit toString ignores, and 32 would wrap to bit 0, since Java uses only the low
		// five bits of an int shift count.
		if (fbeClass >= 0 && fbeClass <= 0xF)
		{
			int bitmask = (1 << fbeClass);
			return ((fbeCapability & bitmask) != 0);
		}

		else
		{
			return false;
		}
	}

	/**
	 * Each mode test compares the whole masked nibble to one value, so at most one mode can match:
	 * 0x00030000 is mode 3 and not mode 1, even though bit 16 is set. The CAN and Ser2 tests below
	 * follow the same pattern at bits 20 and 24.
	 */
	public static boolean isFwSer1Mode1(int firmwareCapability)
	{
		return ((firmwareCapability & 0x000F0000) == 0x00010000);
	}

	public static boolean isFwSer1Mode2(int firmwareCapability)
	{
		return ((firmwareCapability & 0x000F0000) == 0x00020000);
	}

	public static boolean isFwSer1Mode3(int firmwareCapability)
	{
		return ((firmwareCapability & 0x000F0000) == 0x00030000);
	}

	public static boolean isFwSer1Mode4(int firmwareCapability)
	{
		return ((firmwareCapability & 0x000F0000) == 0x00040000);
	}

	public static boolean isFwSer1Mode5(int firmwareCapability)
	{
		return ((firmwareCapability & 0x000F0000) == 0x00050000);
	}

	public static boolean isFwSer1Mode8(int firmwareCapability)
	{
		return ((firmwareCapability & 0x000F0000) == 0x00080000);
	}

	public static boolean isFwSer1Mode6(int firmwareCapability)
	{
		return ((firmwareCapability & 0x000F0000) == 0x00060000);
	}

	public static boolean isFwCanMode1(int firmwareCapability)
	{
		return ((firmwareCapability & 0x00F00000) == 0x00100000);
	}

	public static boolean isFwCanMode2(int firmwareCapability)
	{
		return ((firmwareCapability & 0x00F00000) == 0x00200000);
	}

	public static boolean isFwCanMode3(int firmwareCapability)
	{
		return ((firmwareCapability & 0x00F00000) == 0x00300000);
	}

	public static boolean isFwCanMode4(int firmwareCapability)
	{
		return ((firmwareCapability & 0x00F00000) == 0x00400000);
	}

	public static boolean isFwCanMode5(int firmwareCapability)
	{
		return ((firmwareCapability & 0x00F00000) == 0x00500000);
	}

	public static boolean isFwSer2Mode1(int firmwareCapability)
	{
		return ((firmwareCapability & 0x0F000000) == 0x01000000);
	}

	public static boolean isFwSer2Mode2(int firmwareCapability)
	{
		return ((firmwareCapability & 0x0F000000) == 0x02000000);
	}

	public static boolean isFwSer2Mode4(int firmwareCapability)
	{
		return ((firmwareCapability & 0x0F000000) == 0x04000000);
	}

	public static boolean isFwSer2Mode3(int firmwareCapability)
	{
		return ((firmwareCapability & 0x0F000000) == 0x03000000);
	}

	public static boolean isFwSer2Mode5(int firmwareCapability)
	{
		return ((firmwareCapability & 0x0F000000) == 0x05000000);
	}

	public static boolean isFwSer2Mode8(int firmwareCapability)
	{
		return ((firmwareCapability & 0x0F000000) == 0x08000000);
	}

	/**
	 * With bit 0x4000 set, the word minus that bit goes to OptionFlags; otherwise only the fixed
	 * bit 0x00040000 counts. isAioFlag and isPulseFlag below use the same split with bits
	 * 0x00100000 and 0x00080000.
	 */
	static boolean isDioFlag(int boardRevision)
	{
		if ((boardRevision & 0x4000) != 0)
		{
			return OptionFlags.hasDio(
				boardRevision & ~0x4000);
		}

		else
		{
			return ((boardRevision & 0x00040000) == 0x00040000);
		}
	}

	static boolean isAioFlag(int boardRevision)
	{
		if ((boardRevision & 0x4000) != 0)
		{
			return OptionFlags.hasAio(
				boardRevision & ~0x4000);
		}

		else
		{
			return ((boardRevision & 0x00100000) == 0x00100000);
		}
	}

	/**
	 * Unlike its neighbours, this passes the word to OptionFlags whether or not bit 0x4000 is set,
	 * with that bit cleared either way.
	 */
	static boolean isAuxFlag(int boardRevision)
	{
		return OptionFlags.hasAux(
			boardRevision & ~0x4000);
	}

	static boolean isPulseFlag(int boardRevision)
	{
		if ((boardRevision & 0x4000) != 0)
		{
			return OptionFlags.hasPulse(
				boardRevision & ~0x4000);
		}

		else
		{
			return ((boardRevision & 0x00080000) == 0x00080000);
		}
	}

	/**
	 * The fixed layout has no relay, panel or timer bit, so these three helpers and matchesHwPort
	 * return false unless bit 0x4000 is set.
	 */
	private static boolean hasRelayFlag(int boardRevision)
	{
		if ((boardRevision & 0x4000) != 0)
		{
			return OptionFlags.hasRelay(
				boardRevision & ~0x4000);
		}

		else
		{
			return false;
		}
	}

	private static boolean hasPanelFlag(int boardRevision)
	{
		if ((boardRevision & 0x4000) != 0)
		{
			return OptionFlags.hasPanel(
				boardRevision & ~0x4000);
		}

		else
		{
			return false;
		}
	}

	private static boolean hasTimerFlag(int boardRevision)
	{
		if ((boardRevision & 0x4000) != 0)
		{
			return OptionFlags.hasTimer(
				boardRevision & ~0x4000);
		}

		else
		{
			return false;
		}
	}

	private static boolean matchesHwPort(int boardRevision, int portId)
	{
		if ((boardRevision & 0x4000) != 0)
		{
			return OptionFlags.matchesPort(
				boardRevision & ~0x4000, portId);
		}

		else
		{
			return false;
		}
	}

	/**
	 * Strips the layout bit from OptionFlags-layout words, e.g. 0x00304000 gives 0x00300000, so
	 * isHwTypeB holds. Fixed-layout words yield 0, which none of the isHwType checks accept.
	 */
	public int getHardwareBase()
	{
		if (isFbeCapable() == true)
		{
			return hardwareCapability & ~0x4000;
		}

		else
		{
			return 0;
		}
	}

	/**
	 * Firmware bit 13 (0x2000) or bit 29 (0x20000000); the hardware word plays no part.
	 */
	public boolean hasFwAddOn()
	{
		return (((firmwareCapability & 0x2000) != 0)
				|| ((firmwareCapability & 0x20000000) != 0));
	}

	/**
	 * This and the other hasHw tests that start with isFbeCapable() == false read fixed bit
	 * positions, so they are false for every OptionFlags-layout word whatever its other bits.
	 */
	public boolean hasHwExtra()
	{
		return (isFbeCapable() == false
				 && (hardwareCapability & 0x20000000) != 0);
	}

	/**
	 * Bit 30 alone; hasFwOrHighFlag folds it into the base flags.
	 */
	public boolean hasFwHighFlag()
	{
		return ((firmwareCapability & 0x40000000) != 0);
	}

	/**
	 * True for bit 0 or serial 1 / serial 2 mode 1.
	 * @return true if matching one
	 */

	public boolean hasFwCoreFlag()
	{
		return ((firmwareCapability & 1) != 0
			|| isFwSer1Mode1(firmwareCapability)
			|| isFwSer2Mode1(firmwareCapability));
	}

	/**
	 * True for bit 1 or bit 31.
	 * @return true if matching one
	 */

	public boolean hasFwSecondFlag()
	{
		return ((firmwareCapability & 2) != 0
					|| (firmwareCapability & 0x80000000) != 0);
	}

	/**
	 * Combines firmware bits 0, 1 and 31 with Ser1 or Ser2 mode 1.
	 */
	public boolean hasFwAnyBase()
	{
		return (hasFwCoreFlag()
					|| hasFwSecondFlag());
	}

	public boolean hasFwOrHighFlag()
	{
		return (hasFwAnyBase()
					|| hasFwHighFlag());
	}

	public boolean hasFwSer1Mode4()
	{
		return isFwSer1Mode4(firmwareCapability);
	}

	public boolean hasFwSer1Mode3()
	{
		return isFwSer1Mode3(firmwareCapability);
	}

	public boolean hasFwSer1Mode5()
	{
		return isFwSer1Mode5(firmwareCapability);
	}

	public boolean hasFwSer1Mode8()
	{
		return isFwSer1Mode8(firmwareCapability);
	}

	/**
	 * Either nibble at mode 2: Ser1 0x00020000 or Ser2 0x02000000.
	 */
	public boolean hasFwSer1Mode2OrSer2()
	{
		return (isFwSer1Mode2(firmwareCapability)
					|| isFwSer2Mode2(firmwareCapability));
	}

	/**
	 * @return true if serial 1 mode 3, 4, 5 or 8
	 */

	public boolean hasFwAnyIo()
	{
		return (hasFwSer1Mode4()
							|| hasFwSer1Mode3()
							|| hasFwSer1Mode5()
							|| hasFwSer1Mode8());
	}

	public boolean hasFwSer1Mode2()
	{
		return isFwSer1Mode2(firmwareCapability);
	}

	public boolean hasFwSer1Mode1()
	{
		return isFwSer1Mode1(firmwareCapability);
	}

	public boolean hasHwEncoderA()
	{
		return (isFbeCapable() == false
				&& (hardwareCapability & 0x04000000) != 0);
	}

	public boolean hasHwEncoderB()
	{
		return (isFbeCapable() == false
				&& (hardwareCapability & 0x08000000) != 0);
	}

	/**
	 * Inverted test: true when fixed-layout bit 0x00800000 is clear. A fixed-layout word of 0
	 * therefore returns true, while FBE_ONLY returns false.
	 */
	public boolean hasHwNoAuxIo()
	{
		return (isFbeCapable() == false
				&& (hardwareCapability & 0x00800000) == 0);
	}

	public boolean hasHwFlag40()
	{
		return (isFbeCapable() == false
				&& (hardwareCapability & 0x40000000) != 0);
	}

	public boolean hasHwFlag80()
	{
		return (isFbeCapable() == false
				&& (hardwareCapability & 0x80000000) != 0);
	}

	/**
	 * Requires hardware bit 0x00200000 set and bit 0x08000000 clear.
	 * @return true if matching
	 */

	public boolean hasHwStepper()
	{
		return (isFbeCapable() == false
					&& (hardwareCapability & 0x00200000) == 0x00200000
					&& (hardwareCapability & 0x08000000) != 0x08000000);
	}

	/**
	 * The three PLX checks map to the relay, panel and timer options of OptionFlags and are false
	 * in the fixed layout.
	 */
	public boolean hasHwPlxA()
	{
		return hasRelayFlag(hardwareCapability);
	}

	public boolean hasHwPlxB()
	{
		return hasPanelFlag(hardwareCapability);
	}

	public boolean hasHwPlxC()
	{
		return hasTimerFlag(hardwareCapability);
	}

	public boolean matchesHwRequirement(int portId)
	{
		return matchesHwPort(hardwareCapability, portId);
	}

	public int getFbeCapability()
	{
		return fbeCapability;
	}

	public int getFbOwner()
	{
		return fbOwner;
	}

	public int getHardwareCapability()
	{
		return hardwareCapability;
	}

	public int getFirmwareCapability()
	{
		return firmwareCapability;
	}

	/**
	 * Unlike the other hasHw tests, this one is not gated by the layout bit, so bit 15 is checked
	 * in both layouts. In the OptionFlags layout, toString's 0xFFFF0FFF mask hides it.
	 */
	public boolean hasHwFlag8000()
	{
		return (
			(hardwareCapability & 0x00008000) != 0);
	}

	/**
	 * The static helpers test the same 0x4000 bit directly on raw words, so both must keep the
	 * same meaning for the layout bit.
	 */
	public boolean isFbeCapable()
	{
		return (
			(hardwareCapability & 0x4000) != 0);
	}

	/**
	 * Compares the twelve low bits and the nibble at bits 16 to 19 of the base word. The other
	 * isHwType checks compare only bits 20 to 23, so a base such as 0x003A0A74 is both type A and
	 * type B.
	 */
	public boolean isHwTypeA()
	{
		return ((getHardwareBase() & 0x000F0FFF) == 0x000A0A74);
	}

	public boolean isHwTypeB()
	{
		return ((getHardwareBase() & 0x00F00000) == 0x00300000);
	}

	public boolean isHwTypeC()
	{
		return ((getHardwareBase() & 0x00F00000) == 0x00200000);
	}

	public boolean isHwTypeD()
	{
		return ((getHardwareBase() & 0x00F00000) == 0x00100000);
	}

	public boolean isHwTypeE()
	{
		return ((getHardwareBase() & 0x00F00000) == 0x00500000);
	}

	public boolean isHwTypeF()
	{
		return ((getHardwareBase() & 0x00F00000) == 0x00700000);
	}

	/**
	 * Prints attribute text that opens by closing the previous attribute's quote and leaves the
	 * last value's quote open, so the caller must write an opening quote before and a closing
	 * quote after. Values are signed decimal: 0x8800803E is written as -2013233090, which
	 * Integer.parseInt in the Element constructor reads back unchanged.
	 */
	public void writeXml(PrintWriter pw)
	{
		pw.print("\" fbe-capability=\"");
		pw.print(fbeCapability);

		pw.print("\" hardware-capability=\"");
		pw.print(hardwareCapability);

		pw.print("\" firmware-capability=\"");
		pw.print(firmwareCapability);

		if (fbOwner != 0)
		{
			pw.print("\" fb-owner=\"");
			pw.print(fbOwner);
		}
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so absent values keep
	 * their zero defaults. A non-numeric or out-of-int-range value, such as the unsigned form
	 * 2281734206, throws NumberFormatException.
	 */
	public Capabilities(Element e)
	{
		String fbeCapStr = e.getAttribute("fbe-capability");

		if (fbeCapStr != null && fbeCapStr.equals("") == false)
		{
			fbeCapability = Integer.parseInt(fbeCapStr);
		}

		String hardwareCapStr = e.getAttribute("hardware-capability");

		if (hardwareCapStr != null && hardwareCapStr.equals("") == false)
		{
			hardwareCapability = Integer.parseInt(hardwareCapStr);
		}

		String firmwareCapStr = e.getAttribute("firmware-capability");

		if (firmwareCapStr != null && firmwareCapStr.equals("") == false)
		{
			firmwareCapability = Integer.parseInt(firmwareCapStr);
		}

		String fbOwnerStr = e.getAttribute("fb-owner");

		if (fbOwnerStr != null && fbOwnerStr.equals("") == false)
		{
			fbOwner = Integer.parseInt(fbOwnerStr);
		}
	}

   public static String describeFbeLib(int fbeClass)
   {
	   return Toolbox.getString("FBE_LIB_" + fbeClass);
   }

   /**
    * Joins the names of set bits 0 to 15 of fb.flags with the LABEL_OR text between them, added
    * only after the first name. E.g. flags 0x5 give library 0, the or text, then library 2; flags
    * 0 give an empty string.
    */
   public static String describeFbeFlags(FunctionBlock2 fb)
   {
	   StringBuffer sb = new StringBuffer();

	   String orMsg = Toolbox.getString("LABEL_OR");

	   boolean needOr = false;

	   for (int bitNumber = 0; bitNumber < 16; bitNumber++)
	   {
		   if ((fb.flags & (1 << bitNumber)) != 0)
		   {
		   	if (needOr == true)
		   	{
		   		sb.append(orMsg);
		   	}

		   	sb.append(describeFbeLib(bitNumber));
		   	needOr = true;
		   }
	   }

	   return sb.toString();
   }

   /**
    * Appends Requirement objects for each name in array order. Names match case-sensitively, a
    * null entry throws NullPointerException, and an unknown name throws after earlier names were
    * already added to resList. The dwM5, dwM5/7 and dwM7 variants below follow the same pattern
    * with their own name sets.
    */
   public static void addDwM4Resources(
   	ArrayList<Requirement> resList,
   	String[] requirementNames)
   {
			for (int rc = 0; rc < requirementNames.length; rc++)
		{
			if (requirementNames[rc].equals(
				"UIP"))
			{
				resList.add(
					new FlagRequirement(
						2));
			}

			else if (requirementNames[rc].equals(
				"AOP"))
			{
				resList.add(
					new FlagRequirement(
						4));
			}

			else if (requirementNames[rc].equals(
				"DIO"))
			{
				resList.add(
					new FlagRequirement(
					8));
			}

			else if (requirementNames[rc].equals(
				"ENC1"))
			{
				resList.add(
					new FlagRequirement(
					16));
			}

			else if (requirementNames[rc].equals(
				"ENC2"))
			{
				resList.add(
					new FlagRequirement(
					32));
			}

			else if (requirementNames[rc].equals(
				"Modbus"))
			{
				// Modbus and ModbusMaster each add two entries. Since hasMatchingRequirement
				// accepts a list when any entry matches, either of the two values is enough.
				resList.add(
					new ModbusRequirement(1));
				resList.add(
					new ModbusRequirement(2));
			}

			else if (requirementNames[rc].equals(
				"ModbusMaster"))
			{
				resList.add(
					new ModbusRequirement(64));
				resList.add(
					new ModbusRequirement(128));
			}

			else
			{
				// sneakyThrow throws before returning, so this throw never runs; it only lets the
				// compiler treat the branch as ending. The checked Exception escapes undeclared,
				// so a catch (RuntimeException) around a caller does not catch it.
				throw Capabilities.<RuntimeException>sneakyThrow(new Exception(
					"Unknown dwM4 required resource flag " + requirementNames[rc]));
			}
		}
   }

   public static void addDwM5Resources(
   	ArrayList<Requirement> resList,
   	String[] requirementNames)
   {
			for (int rc = 0; rc < requirementNames.length; rc++)
		{
			if (requirementNames[rc].equals(
				"IO"))
			{
				// Integer.MIN_VALUE is the int with only bit 31 set.
				resList.add(
					new FlagRequirement(
						Integer.MIN_VALUE));
			}

			else if (requirementNames[rc].equals(
				"Encoder"))
			{
				resList.add(new EncoderRequirement());
			}

			else if (requirementNames[rc].equals(
				"DualEncoder"))
			{
				resList.add(new DualEncoderRequirement());
			}

			else if (requirementNames[rc].equals(
				"DigitalInputs"))
			{
				resList.add(new DigitalInputsRequirement());
			}

			else if (requirementNames[rc].equals(
				"FreqIO"))
			{
				resList.add(new FreqIoRequirement());
			}

			else if (requirementNames[rc].equals(
				"XDIO"))
			{
				resList.add(new XdioRequirement());
			}

			else if (requirementNames[rc].equals(
				"Stepper"))
			{
				resList.add(new StepperRequirement());
			}

			else
			{
				throw Capabilities.<RuntimeException>sneakyThrow(new Exception(
					"Unknown dwM5 required resource flag " + requirementNames[rc]));
			}
		}
   }

   public static void addDwM57Resources(
   ArrayList<Requirement> resList,
	String[] requirementNames)
   {
			for (int rc = 0; rc < requirementNames.length; rc++)
		{
			if (requirementNames[rc].equals(
				"ModbusMaster"))
			{
				resList.add(new ModbusMasterRequirement());
			}

			else if (requirementNames[rc].equals(
				"ModbusSlave"))
			{
				resList.add(new ModbusSlaveRequirement());
			}

			else if (requirementNames[rc].equals(
				"Drive"))
			{
				resList.add(new DriveRequirement());
			}

			else if (requirementNames[rc].equals(
				"CommsServer"))
			{
				resList.add(new CommsServerRequirement());
			}

			else if (requirementNames[rc].equals(
				"CANbus"))
			{
				// CANbus maps to CanBusRequirement, whose match tests the hardware word with
				// isPulseFlag.
				resList.add(new CanBusRequirement());
			}

			else if (requirementNames[rc].equals(
				"CANopenMaster"))
			{
				resList.add(new CanOpenMasterRequirement());
			}

			else if (requirementNames[rc].equals(
				"savvyPanel"))
			{
				resList.add(new PanelRequirement());
			}

			else if (requirementNames[rc].equals(
				"PLX"))
			{
				resList.add(new PlxRequirement());
			}

			else
			{
				throw Capabilities.<RuntimeException>sneakyThrow(new Exception(
					"Unknown dwM5/7 required resource flag " + requirementNames[rc]));
			}
		}
   }

   /**
    * Same pattern as the other lists, with each recognised name adding exactly one Requirement
    * object.
    */
   public static void addDwM7Resources(
   	ArrayList<Requirement> resList,
		String[] requirementNames)
   {
			for (int rc = 0; rc < requirementNames.length; rc++)
      {
         if (requirementNames[rc].equals(
				"2DI"))
         {
            resList.add(
            	new TwoDiInput());
         }

         else if (requirementNames[rc].equals(
				"8DI"))
         {
            resList.add(
            	new EightDiInput());
         }

         else if (requirementNames[rc].equals(
				"8AI"))
         {
            resList.add(
            	new EightAiInput());
         }

         else if (requirementNames[rc].equals(
				"8DO"))
         {
            resList.add(
            	new EightDoOutput());
         }

         else if (requirementNames[rc].equals(
				"8AO"))
         {
            resList.add(
            	new EightAoOutput());
         }

         else if (requirementNames[rc].equals(
				"2CI"))
         {
            resList.add(
            	new TwoCiInput());
         }

         else if (requirementNames[rc].equals(
				"4FI"))
         {
            resList.add(
            	new FourFiInput());
         }

         else if (requirementNames[rc].equals(
				"6FI"))
         {
            resList.add(
            	new SixFiInput());
         }

         else if (requirementNames[rc].equals(
				"4TO"))
         {
            resList.add(
            	new FourToOutput());
         }

         else if (requirementNames[rc].equals(
				"7TO"))
         {
            resList.add(
            	new SevenToOutput());
         }

         else if (requirementNames[rc].equals(
				"1AB"))
         {
            resList.add(
            	new OneAbInterface());
         }

         else if (requirementNames[rc].equals(
				"2ABZ"))
         {
            resList.add(
            	new TwoAbzInterface());
         }

         else if (requirementNames[rc].equals(
				"1CAN"))
         {
            resList.add(
            	new OneCanInterface());
         }

         else if (requirementNames[rc].equals(
				"1S485"))
         {
            resList.add(
            	new OneRs485Interface());
         }

         else if (requirementNames[rc].equals(
				"1SNS"))
         {
            resList.add(
            	new OneSnsInterface());
         }

         else if (requirementNames[rc].equals(
				"1XIO"))
         {
            resList.add(
            	new OneXioInterface());
         }

         else if (requirementNames[rc].equals(
				"BATT"))
         {
            resList.add(
            	new BatteryInput());
         }

         else if (requirementNames[rc].equals(
				"FI3"))
         {
            resList.add(new FiThreeInput());
         }

         else if (requirementNames[rc].equals(
			"DOI"))
      {
         resList.add(
         	new DoiInterface());
      }

      else if (requirementNames[rc].equals(
			"TO7A"))
      {
         resList.add(
         	new To7AOutput());
      }

      else if (requirementNames[rc].equals(
			"HVIO"))
      {
         resList.add(
         	new HvioInterface());
      }

      else if (requirementNames[rc].equals(
			"CLIO"))
      {
         resList.add(
         	new ClioInterface());
      }

      else if (requirementNames[rc].equals(
			"XDIO"))
      {
         resList.add(
         	new XdioInterface());
      }
         
      else if (requirementNames[rc].equals(
			"XAIO"))
      {
         resList.add(
         	new XaioInterface());
      }  
      
      else if (requirementNames[rc].equals(
			"XRLY"))
      {
         resList.add(
         	new XrlyInterface());
      }  
      
      else if (requirementNames[rc].equals(
			"SENSOR"))
      {
         resList.add(
         	new SensorInterface());
      }
      
      else if (requirementNames[rc].equals(
			"FT"))
      {
         resList.add(
         	new FtInterface());
      }
      
			else
         {
            throw Capabilities.<RuntimeException>sneakyThrow(new Exception(
					"Unknown dwM7 required resource flag "
					+ requirementNames[rc]));
         }
      }
   }

	/**
	 * Does any one of the entries in the requirements list
	 * match the capability flags passed in?
	 * @param resources
	 * @param firmwareCapabilities
	 * @param hardwareCapabilities
	 * @return true if any one matches, or if there are no requirements
	 */

	public static boolean hasMatchingRequirement(
  		ArrayList<Requirement> resources,
  		int firmwareCapabilities, int hardwareCapabilities)
  {
  	// Null and empty lists both count as satisfied, so a caller with no requirements accepts any
  	// capability words.
  	if (resources == null || resources.isEmpty() == true)
  	{
  		return true;
  	}

  	// Entries are alternatives: the first match returns true, and the order only affects how many
  	// matches run.
  	for (Requirement r : resources)
  	{
  		if (r.matches(
  			firmwareCapabilities, hardwareCapabilities) == true)
  		{
  			return true;
  		}
  	}

  	return false;
  }

	/**
	 * Throws the given exception without declaring it.
	 */

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
		Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so no ClassCastException occurs and thrown leaves
		// unchanged whatever its type.
		throw (T) thrown;
	}
}
