package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Function block, hardware and firmware capability bitfields of a device.
 */
public class Capabilities
{

  //////////////////////////////////////////////////////////////////
  // Static fields
  //////////////////////////////////////////////////////////////////
  /**
   * Default capabilities.
   */
  public final static Capabilities DEFAULT = new Capabilities(0x00003FFF, 0, 0x8800803E, 0x04000003);

  //////////////////////////////////////////////////////////////////
  // Private instance fields
  //////////////////////////////////////////////////////////////////
  private int fbeCapability = 0;
  private int fbOwner = 0;
  private int hardwareCapability = 0;
  private int firmwareCapability = 0;

  //////////////////////////////////////////////////////////////////
  // Public class methods
  //////////////////////////////////////////////////////////////////
  /**
   * Tests whether a firmware capability specifies firmware Series 1 mode 1.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 1 mode 1
   */
  public static boolean isFwSer1Mode1(int firmwareCapability)
  {
    // Bits 16-19 hold a 4-bit series 1 mode number rather than separate flags, so modes are
    // compared for equality, not tested as bits; for example 0x00030000 is mode 3.
    return (firmwareCapability & 0x000F0000) == 0x00010000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 1 mode 2.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 1 mode 2
   */
  public static boolean isFwSer1Mode2(int firmwareCapability)
  {
    return (firmwareCapability & 0x000F0000) == 0x00020000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 1 mode 3.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 1 mode 3
   */
  public static boolean isFwSer1Mode3(int firmwareCapability)
  {
    return (firmwareCapability & 0x000F0000) == 0x00030000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 1 mode 4.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 1 mode 4
   */
  public static boolean isFwSer1Mode4(int firmwareCapability)
  {
    return (firmwareCapability & 0x000F0000) == 0x00040000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 1 mode 5.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 1 mode 5
   */
  public static boolean isFwSer1Mode5(int firmwareCapability)
  {
    return (firmwareCapability & 0x000F0000) == 0x00050000;
  }
  /**
   * Tests whether a firmware capability specifies firmware Series 1 mode 8.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 1 mode 8
   */
  public static boolean isFwSer1Mode8(int firmwareCapability)
  {
    return (firmwareCapability & 0x000F0000) == 0x00080000;
  }

  /**
   * Bit 20 of the firmware value is a single flag, sitting just above the series 1 mode nibble.
   */
  public static boolean isBit20Set(int firmwareCapability)
  {
    return (firmwareCapability & 0x00100000) == 0x00100000;
  }

  /**
   * Tests bit 18 of the hardware value.
   */
  public static boolean isBit18Set(int hardwareCapability)
  {
    return (hardwareCapability & 0x00040000) == 0x00040000;
  }

  /**
   * Tests bit 20 of the hardware value; it has the same mask as isBit20Set but reads the hardware
   * value.
   */
  public static boolean isBit20Value(int hardwareCapability)
  {
    return (hardwareCapability & 0x00100000) == 0x00100000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 2 mode 1.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 2 mode 1
   */
  public static boolean isFwSer2Mode1(int firmwareCapability)
  {
    // Bits 24-27 hold a 4-bit series 2 mode number, compared for equality; for example 0x04000000
    // is mode 4 and 0x05000000 is mode 5.
    return (firmwareCapability & 0x0F000000) == 0x01000000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 2 mode 2.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 2 mode 2
   */
  public static boolean isFwSer2Mode2(int firmwareCapability)
  {
    return (firmwareCapability & 0x0F000000) == 0x02000000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 2 mode 4.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 2 mode 4
   */
  public static boolean isFwSer2Mode4(int firmwareCapability)
  {
    return (firmwareCapability & 0x0F000000) == 0x04000000;
  }
  /**
   * Tests whether a firmware capability specifies firmware Series 2 mode 3.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 2 mode 3
   */
  public static boolean isFwSer2Mode3(int firmwareCapability)
  {
    return (firmwareCapability & 0x0F000000) == 0x03000000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 2 mode 5.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 2 mode 5
   */
  public static boolean isFwSer2Mode5(int firmwareCapability)
  {
    return (firmwareCapability & 0x0F000000) == 0x05000000;
  }

  /**
   * Tests whether a firmware capability specifies firmware Series 2 mode 8.
   * @param firmwareCapability the firmware capability
   * @return true if it's Series 2 mode 8
   */
  public static boolean isFwSer2Mode8(int firmwareCapability)
  {
    return (firmwareCapability & 0x0F000000) == 0x08000000;
  }

  //////////////////////////////////////////////////////////////////
  // Public instance methods
  //////////////////////////////////////////////////////////////////
  /**
   * Creates an instance with specified capability values.
   * @param fbeCapability the fbeCapability value
   * @param fbOwner the fbOwner value, or 0 if it is unspecified
   * @param hardwareCapability the hardware capability value
   * @param firmwareCapability the firmware capability value
   */
  public Capabilities(int fbeCapability, int fbOwner, int hardwareCapability, int firmwareCapability)
  {
    this.fbeCapability = fbeCapability;
    this.fbOwner = fbOwner;
    this.hardwareCapability = hardwareCapability;
    this.firmwareCapability = firmwareCapability;
  }

  /**
   * Describes these capabilities as a multi-line string.
   * @return the description
   */
  @Override
  public String toString()
  {
    // Sections are listed in this order: FB library bits, then owner, hardware bits, firmware
    // bits. Each set bit becomes one localized line.
    StringBuffer buf = new StringBuffer();
    buf.append("\n");
    buf.append(Toolbox.localize("LABEL_FB_CAPABILITIES"));
    buf.append("\n");
    // Only the low 16 bits of fbeCapability are listed; higher bits are never shown.
    for (int i = 0; i < 16; i++)
    {
      // Turn index into a single bit bitfield
      int bf = 1 << i;
      if ((fbeCapability & bf) != 0)
      {
        buf.append("   ");
        buf.append(describeFbeLib(i));
        buf.append("\n");
      }
    }
    // An owner of 0 means unspecified, so the owner line is left out.
    if (fbOwner != 0)
    {
      buf.append("\n");
      buf.append(Toolbox.localize("LABEL_FB_OWNER"));
      buf.append(": ");
      buf.append(fbOwner);
      buf.append("\n");
    }
    buf.append("\n");
    buf.append(Toolbox.localize("LABEL_HW_CAPABILITIES"));
    buf.append("\n");
    for (int i = 0; i < 32; i++)
    {
      // Turn index into a single bit bitfield
      int bf = 1 << i;
      if ((hardwareCapability & bf) != 0)
      {
        buf.append("   ");
        buf.append(Toolbox.localize("FBE_HW_" + i));
        buf.append("\n");
      }
    }
    buf.append("\n");
    buf.append(Toolbox.localize("LABEL_FW_CAPABILITIES"));
    buf.append("\n");
    // Firmware bits 0-15 are single flags. The two mode nibbles (bits 16-19 and 24-27) are decoded
    // as numbers below, so looping over them bit by bit would give wrong labels.
    for (int i = 0; i < 16; i++)
    {
      // Turn index into a single bit bitfield
      int bf = 1 << i;
      if ((firmwareCapability & bf) != 0)
      {
        buf.append("   ");
        buf.append(Toolbox.localize("FBE_FW_" + i));
        buf.append("\n");
      }
    }
    // Unsigned shift turns the nibble into a mode number; for example 0x00030000 gives 3, which
    // looks up FBE_FW_SER1_3. Zero means no mode and prints nothing.
    int ser1 = (firmwareCapability & 0x000F0000) >>> 16;
    if (ser1 != 0)
    {
      buf.append("   ");
      buf.append(Toolbox.localize("FBE_FW_SER1_" + ser1));
      buf.append("\n");
    }
    for (int i = 20; i < 24; i++)
    {
      // Turn index into a single bit bitfield
      int bf = 1 << i;
      if ((firmwareCapability & bf) != 0)
      {
        buf.append("   ");
        buf.append(Toolbox.localize("FBE_FW_" + i));
        buf.append("\n");
      }
    }

    // Mode numbers 1-15 map to FBE_FW_SER2_1 through FBE_FW_SER2_15 label keys; 0 prints nothing.
    int ser2 = (firmwareCapability & 0x0F000000) >>> 24;
    if (ser2 != 0)
    {
      buf.append("   ");
      buf.append(Toolbox.localize("FBE_FW_SER2_" + ser2));
      buf.append("\n");
    }
    // Bits 28-31 are plain flags again. Bit 31 is the sign bit, but the mask test still works.
    for (int i = 28; i < 32; i++)
    {
      // Turn index into a single bit bitfield
      int bf = 1 << i;
      if ((firmwareCapability & bf) != 0)
      {
        buf.append("   ");
        buf.append(Toolbox.localize("FBE_FW_" + i));
        buf.append("\n");
      }
    }
    return buf.toString();
  }


  /**
   * Checks whether the specified FBE library flags were set in these capabilities.
   * @param lib the bit number (0-15)
   * @return true if it is set
   */
  public boolean hasFbeBit(int lib)
  {
    // Indexes outside 0-15 return false instead of shifting, since Java takes shift counts mod 32.
    if (lib < 0 || lib > 15) return false;
    return ( (fbeCapability & (1 << lib)) != 0);
  }

  public boolean hasFwFlag()
  {
    // True if either firmware bit 13 or bit 29 is set.
    return (firmwareCapability & 0x00002000) != 0 || (firmwareCapability & 0x20000000) != 0;
  }

  public boolean hasHwFlag29()
  {
    return (hardwareCapability & 0x20000000) != 0;
  }

  public boolean hasFwFlag30()
  {
    return (firmwareCapability & 0x40000000) != 0;
  }

  public boolean hasFwPrimary()
  {
    // Primary counts as present for flag bit 0, or when either series is in mode 1.
    return (firmwareCapability & 0x00000001) != 0 || isFwSer1Mode1(firmwareCapability) ||
            isFwSer2Mode1(firmwareCapability);
  }

  public boolean hasFwSecondary()
  {
    // Bit 31 makes the value negative, which is why the mask is compared with != 0 and not > 0.
    return (firmwareCapability & 0x00000002) != 0 || (firmwareCapability & 0x80000000) != 0;
  }

  public boolean hasFwEither()
  {
    return hasFwPrimary() || hasFwSecondary();
  }

  public boolean hasAnyFw()
  {
    return hasFwEither() || hasFwFlag30();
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


  public boolean hasSerMode2()
  {
    return isFwSer1Mode2(firmwareCapability) || isFwSer2Mode2(firmwareCapability);
  }

  public boolean hasAnySerMode()
  {
    // Only series 1 modes 3, 4, 5 and 8 are checked; series 2 is not considered here.
    return hasFwSer1Mode4() || hasFwSer1Mode3() || hasFwSer1Mode5() || hasFwSer1Mode8();
  }

  public boolean hasHwFlag26()
  {
    return (hardwareCapability & 0x04000000) != 0;
  }

  public boolean hasHwFlag27()
  {
    return (hardwareCapability & 0x08000000) != 0;
  }

  public boolean hasHwFlag30()
  {
    return (hardwareCapability & 0x40000000) != 0;
  }

  public boolean hasHwFlag31()
  {
    return (hardwareCapability & 0x80000000) != 0;
  }

  public boolean hasHwStepper()
  {
    // True when hardware bit 21 is set and bit 27 is clear; bit 27 rules this out.
    return ((hardwareCapability & 0x00200000) == 0x00200000) && (hardwareCapability & 0x08000000) != 0x08000000;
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

  public boolean hasHwFlag15()
  {
    return (hardwareCapability & 0x00008000) != 0;
  }

  /**
   * Write the attributes that correspond to this object.
   * @param out currently building an element with this as the attribute value.
   */
  public void writeAttributes(PrintWriter out)
  {
      // The leading quote closes an attribute the caller has already opened, and the last value is
      // left without its closing quote for the caller to add. Values are written in signed
      // decimal, so bit 31 shows up as a minus sign.
      out.print("\" fbe-capability=\"");
      out.print(fbeCapability);
      out.print("\" hardware-capability=\"");
      out.print(hardwareCapability);
      out.print("\" firmware-capability=\"");
      out.print(firmwareCapability);
      // fb-owner is written only when non-zero, which matches toString and the XML constructor's
      // default of 0.
      if (fbOwner != 0)
      {
        out.print("\" fb-owner=\"");
        out.print(fbOwner);
      }
  }

  /**
   * Builds a capabilities from XML source
   * @param enclosing Node of interest
   */
  public Capabilities(Element enclosing)
  {
    // getAttribute returns an empty string when the attribute is absent; the field then keeps its
    // default 0. A value that is not a number throws NumberFormatException. Signed decimal output
    // from writeAttributes parses back unchanged.
    String fbe = enclosing.getAttribute("fbe-capability");
    if (fbe != null && !fbe.equals(""))
      fbeCapability = Integer.parseInt(fbe);
    String caps = enclosing.getAttribute("hardware-capability");
    if (caps != null && !caps.equals(""))
      hardwareCapability = Integer.parseInt(caps);
    caps = enclosing.getAttribute("firmware-capability");
    if (caps != null && !caps.equals(""))
      firmwareCapability = Integer.parseInt(caps);
    caps = enclosing.getAttribute("fb-owner");
    if (caps != null && !caps.equals(""))
      fbOwner = Integer.parseInt(caps);
  }

  /**
   * Gets the name of a specified FBE lib flag.
   * @param lib the bit position, 0-15
   * @return the name
   */
  static public String describeFbeLib(int lib)
  {
    return Toolbox.localize("FBE_LIB_" + lib);
  }


  /**
   * Describes the FBE library flags of a device record, separated by the "or" label.
   * @param device the device.
   * @return a string listing the libraries.
   */
  public static String describeResourceFlags(FunctionBlockInfo device)
  {
    StringBuffer buf = new StringBuffer();
    String sep = Toolbox.localize("LABEL_OR");
    boolean first = true;
    for (int i = 0; i < 16; i++)
    {
      // Turn index into a single bit bitfield
      int bf = 1 << i;
      // Reads device.inputCount as a 16-bit library mask, as FbCapabilities.describeLibraries does.
      // When no bits are set the result is an empty string.
      if ((device.inputCount & bf) != 0)
      {
        if (!first) buf.append(sep);
        buf.append(describeFbeLib(i));
        first = false;
      }
    }
    return buf.toString();
  }

  /**
   * Finds the bit index of the first bit that is set in the specified bitfield.
   * @param value a bitfield that is expected to have exactly one bit set.
   * @return the index of the single bit that is set
   */
  static int firstSetBitIndex(int value)
  {
    // Returns the lowest set bit even if more than one is set. 0 has no set bit and throws; for
    // example 0x40 gives 6.
    for (int i = 0; i < 32; i++)
      if ((value & (1 << i)) != 0)
        return i;
    throw new RuntimeException("invalid bitfield " + value);
  }

  /**
   * Takes the names from the dwm resource flag file that correspond to M4's capabilities and turns them into requirements.
   * @param out the list into which we store the new requirement objects.
   * @param resourceFlags the resource flag names
   * @throws Exception if a resource flag is unrecognized
   */
  public static void addHwRequirements(ArrayList out, String[] resourceFlags) throws Exception
  {
    // Each name adds one or more requirements. An unknown name throws an exception, and any
    // requirements already added stay in out.
    for (int i = 0; i < resourceFlags.length; i++)
    {
      if (resourceFlags[i].equals("UIP"))
        out.add(new HardwareFlagRequirement(0x2));
      else if (resourceFlags[i].equals("AOP"))
        out.add(new HardwareFlagRequirement(0x4));
      else if (resourceFlags[i].equals("DIO"))
        out.add(new HardwareFlagRequirement(0x8));
      else if (resourceFlags[i].equals("ENC1"))
        out.add(new HardwareFlagRequirement(0x10));
      else if (resourceFlags[i].equals("ENC2"))
        out.add(new HardwareFlagRequirement(0x20));
      else if (resourceFlags[i].equals("Modbus"))
      {
        // Modbus adds two separate requirements, for bits 0 and 1, and matchesAll needs both to
        // hold.
        out.add(new FirmwareFlagRequirement(0x0001));
        out.add(new FirmwareFlagRequirement(0x0002));
      }
      else if (resourceFlags[i].equals("ModbusMaster"))
      {
        out.add(new FirmwareFlagRequirement(0x0040));
        out.add(new FirmwareFlagRequirement(0x0080));
      }
      else
        throw new Exception("Unknown dwM4 required resource flag " + resourceFlags[i]);
    }
  }

  /**
    * Takes the names from the dwm resource flag file that correspond to M5's capabilities and turns them into requirements.
    * @param out the list into which we store the new requirement objects.
    * @param resourceFlags the resource flag names
    * @throws Exception if a resource flag is unrecognized
    */
   public static void addFwRequirements(ArrayList out, String[] resourceFlags) throws Exception
   {
     for (int i = 0; i < resourceFlags.length; i++)
     {
       if (resourceFlags[i].equals("IO"))
         out.add(new HardwareFlagRequirement(0x80000000));
       else if (resourceFlags[i].equals("ModbusMaster"))
         out.add(new ModbusMasterRequirement());
       else if (resourceFlags[i].equals("ModbusSlave"))
         out.add(new ModbusSlaveRequirement());
       else if (resourceFlags[i].equals("Encoder"))
         out.add(new EncoderRequirement());
       else if (resourceFlags[i].equals("DualEncoder"))
         out.add(new DualEncoderRequirement());
       else if (resourceFlags[i].equals("DigitalInputs"))
         out.add(new DigitalInputsRequirement());
       else if (resourceFlags[i].equals("Drive"))
         out.add(new DriveRequirement());
       else if (resourceFlags[i].equals("CommsServer"))
         out.add(new CommsServerRequirement());
       else if (resourceFlags[i].equals("FreqIO"))
         out.add(new FreqIoRequirement());
       else if (resourceFlags[i].equals("XDIO"))
         out.add(new XdioRequirement());
       else if (resourceFlags[i].equals("Stepper"))
         out.add(new StepperRequirement());
       else if (resourceFlags[i].equals("CANbus"))
         out.add(new CanbusRequirement());
       else if (resourceFlags[i].equals("savvyPanel"))
         out.add(new PanelRequirement());
       else if (resourceFlags[i].equals("PLX"))
         out.add(new PlxRequirement());
       else
         throw new Exception("Unknown dwM5 required resource flag " + resourceFlags[i]);
     }
   }



  /**
   * Determines whether every single one of a list of requirements is met by these capabilities.
   * @param resourceRequirements the resource requirements
   * @param firmwareCapability the firmware capability value
   * @param hardwareCapability the hardware capability value
   * @return true if all the requirements are met or the list is null or empty, false otherwise
   */
  public static boolean matchesAll(ArrayList resourceRequirements, int firmwareCapability,
          int hardwareCapability)
  {
    // A null or empty list means there are no constraints, so it matches.
    if (resourceRequirements == null || resourceRequirements.isEmpty()) return true;
    for (Object resourceRequirement1 : resourceRequirements) {
      // Every element must be a ResourceRequirement, or a ClassCastException is thrown.
      ResourceRequirement r = (ResourceRequirement) resourceRequirement1;
      if (!r.matches(firmwareCapability, hardwareCapability)) return false;
    }

    return true;
  }

}
