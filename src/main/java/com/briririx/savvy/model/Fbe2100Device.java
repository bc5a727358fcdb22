/*
 * Models a device of the FBE2100 family on top of the FBE2000 model. Its limits, available blocks
 * and terminal labels depend on the firmware version and on capability bits. writeTo serialises
 * the program steps as XML and packs each macro with its body into one encrypted, hex-encoded
 * element. parseBlocks reverses this, turning every macro back into flat steps so both directions
 * work on the same step list. isBlockAvailable and canAddBlock decide which function blocks may
 * join that list. The Swing dialogs add chosen upgrades to the shopping cart or build coupon
 * strings from a serial number and selected option bits.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.CartWindow;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ProgressListener;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The FBE2100 is an extension of the FBE2000
 */
public class Fbe2100Device extends Fbe2000Device {

  /**
   * Filled from the hardware capability in the three-argument constructor and returned by
   * getOptionBits when firmware is an AbstractDevice; it stays 0 when the one-argument constructor
   * is used.
   */
  private int baseFlags=0;

  /**
   * Single-code group holding 0xA74, the code that resolveName maps to the zero-minimum name
   * table.
   */
  static final int[] codesA74= new int[]{0xA74};
  /**
   * Each of these groups holds one code suffix with prefixes 0x5, 0x1 and 0x2 above bit 16; all
   * fifteen such codes appear in isKnownCode and in resolveName.
   */
  static final int[] codes274= new int[]{0x50274,0x10274,0x20274};
  static final int[] codes574= new int[]{0x50574,0x10574,0x20574};
  static final int[] codes174= new int[]{0x50174,0x10174,0x20174};
  static final int[] codes974= new int[]{0x50974,0x10974,0x20974};
  static final int[] codes474= new int[]{0x50474,0x10474,0x20474};
  static final int[] codes874= new int[]{0x50874,0x10874,0x20874};

  /**
   * Same twelve codes that isHighCode accepts; the six codes with 0x10 in the top byte mirror the
   * six without it, e.g. 0x13A0A74 = 0x3A0A74 + 0x1000000.
   */
  static final int[] codesAll=new int[]{0xA0A74,0x3A0A74,0x2A0A74,0x1A0A74,0x5A0A74,0x7A0A74,0x10A0A74,0x13A0A74,0x12A0A74,0x11A0A74,0x15A0A74,0x17A0A74}; // all of 'em
  /**
   * codesAll minus 0xA0A74 and 0x10A0A74.
   */
  private static final int[] codesNoFirst=new int[]{0x3A0A74,0x2A0A74,0x1A0A74,0x5A0A74,0x7A0A74,0x13A0A74,0x12A0A74,0x11A0A74,0x15A0A74,0x17A0A74};
  /**
   * codesNoFirst further minus the 0x7A0A74 pair.
   */
  static final int[] codesNo7A= new int[]{0x3A0A74,0x2A0A74,0x1A0A74,0x5A0A74,0x13A0A74,0x12A0A74,0x11A0A74,0x15A0A74};
  /**
   * Each two-element group pairs a code with its counterpart carrying 0x1000000, e.g. 0x3A0A74 and
   * 0x13A0A74.
   */
  static final int[] codes3A= new int[]{0x3A0A74,0x13A0A74};
  static final int[] codes2A= new int[]{0x2A0A74,0x12A0A74};
  static final int[] codes1A= new int[]{0x1A0A74,0x11A0A74};
  static final int[] codes5A= new int[]{0x5A0A74,0x15A0A74};
  static final int[] codes7A= new int[]{0x7A0A74,0x17A0A74};
  /**
   * Three codes outside codesAll, followed by the six codes of codesAll that carry 0x1000000.
   */
  static final int[] codesSpecial= new int[]{0x1000076,0x1000077,0x1E00071 ,0x10A0A74,0x13A0A74,0x12A0A74,0x11A0A74,0x15A0A74,0x17A0A74};



  /**
   * Sums the lengths first so it allocates the result only once, then copies each array in
   * argument order at a running offset. The assert checks that the offset ended at the total, e.g.
   * concat({1,2},{3}) gives n=3 and offsets 0, 2, 3, returning {1,2,3}. With no arguments it
   * returns an empty array.
   */
  private static int [] concat(int[]... x) {
    int n=0;
    for(int[] y:x) n+=y.length;
    int[] s=new int[n];
    int i=0;

    for(int[] y:x) {
      i=copyInto(y,s,i);
    }
    assert(i==n);
    return s;
  }

  /**
   * Copies all of x into y starting at i and returns the next free offset; System.arraycopy throws
   * if y has fewer than i+x.length slots.
   */
  private static int copyInto(int[] x, int[] y, int i) {
    System.arraycopy(x,0,y,i,x.length);
    return i+x.length;
  }

  /**
   * All setup is left to the Fbe2000Device constructor.
   */
  public Fbe2100Device(Firmware f) {
    super(f);
  }

  /**
   * Builds the device from a capability record instead of from the firmware alone, so fields are
   * assigned here directly.
   */
  public Fbe2100Device(Firmware f, FbCapabilities fbCaps, ValueMap valueMap) {
    firmware=f;
    this.valueMap=valueMap;
    // toString reads firmware.device, so firmware must be assigned above this line or the registry
    // name would fail with a null firmware.
    listeners=new ListenerRegistry(toString());
    try {
      // A failure to load or copy the document parameter is only logged, and construction
      // continues with whatever valueMap already holds.
      Parameter property= getOrCreateParameter(FunctionBlock.getDocumentCode(firmware), 0x1000);
      property.copyValuesTo(valueMap);
    }
    catch (Exception e) {
      Toolbox.logException(e);
    }

    // Runs after copyValuesTo, so if the parameter wrote these keys the capability values replace
    // them.
    valueMap.setValue(0x1013,fbCaps.getFbeCapability());
    valueMap.setValue(0x1014,fbCaps.getFbOwner());
    baseFlags=fbCaps.getHardwareCapability();
    // The unsigned shift keeps only the upper 16 bits as a non-negative number, e.g. 0x21060000
    // becomes 0x2106.
    valueMap.setValue(0x1016,fbCaps.getFirmwareCapability()>>>16);
    // Called last so that the program sync sees the value map already filled.
    syncProgram();
  }

  @Override
  public String toString() {
    // Also used as the listener registry name in the three-argument constructor.
    return "FBE2100 "+firmware.device;
  }


  @Override
  protected ProgramStep getEndBlock() {
    return ProgramStep.SET_FIVE_ALT;
  }

  @Override
  public int getMaxParamSpace() {
    // Versions below 0x2106 get 0x400, later ones 0x1000, e.g. 0x2105 gives 0x400 and 0x2106 gives
    // 0x1000; canAddBlock compares against this.
    return firmware.version < 0x2106 ? 0x400 : 0x1000;
  }

  @Override
  public int getMaxBlockCount() {
    // Same version threshold as getMaxParamSpace: 0x200 blocks before 0x2106, 0x800 from then on.
    return firmware.version < 0x2106 ? 0x200 : 0x800;
  }

  @Override
  public boolean hasNewFirmware() {
    // True for firmware 0x210E and above.
    return firmware.version>=0x210E;
  }

  /**
   * A macro step opens a buffer of getExecuteSize()+1 ints that takes the macro step and the steps
   * after it. Once full, the buffer is encrypted and written as one macro element, e.g. execute
   * size 2 gives length 3, so the header and the next two steps become one element. Other steps
   * are written as their own XML, and lines end with CR LF.
   */
  @Override
  public void writeTo(PrintWriter pw) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    List steps=getProgramSteps();

    int i=0;
    int[] macro =null;
    int length=0;
    pw.print("\t\t<program>");
    pw.print("\r\n");
    Iterator it=steps.iterator();
    while(it.hasNext()) {
      ProgramStep s=(ProgramStep)it.next();

      // While a buffer is open every step goes into it unchecked, even another macro or an
      // outgoing setup step.
      if(macro!=null) {
        macro[i++]=s.encode();
        if(i==length) {
          byte[] d=encodeMacro(macro);
          pw.print("\t\t\t<macro data=\""+Device.hexDump(d)+"\"/>");
          pw.print("\r\n");
          macro =null;
        }
      }
      else if(s.isMacro()) {
        i=0;
        // The +1 counts the macro step itself, which takes slot 0.
        length=s.getExecuteSize()+1;
        macro = new int[length];
        macro[i++]=s.encode();
      }
      else if(s.isSetupOutgoing1()) {
        // two-step outgoing setup special case
        s.writeOutgoingSetupXml(pw, (ProgramStep) it.next(), firmware.device);
        pw.print("\r\n");
      }
      else {
        s.writeXml(pw, this);
        pw.print("\r\n");
      }
    }
    pw.print("\t\t</program>");
    pw.print("\r\n");
  }

  /**
   * Packs each int big-endian into four bytes, e.g. 0x12345678 becomes 12 34 56 78, then encrypts
   * the whole buffer with the master key; decodeMacro reverses both steps.
   */
  private static byte[] encodeMacro(int[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] d=new byte[data.length*4];
    for(int k=0;k<data.length;k++) {
      d[4*k+3]=(byte) (data[k]>>>0);
      d[4*k+2]=(byte) (data[k]>>>8);
      d[4*k+1]=(byte) (data[k]>>>16);
      d[4*k+0]=(byte) (data[k]>>>24);
    }

    byte[] e=Capabilities.encryptWithMasterKey(d);
    return e;
  }

  /**
   * Decrypts and cuts the plain bytes into 4-byte slices, one ProgramStep each; the integer
   * division drops any trailing bytes that do not fill a slice.
   */
  private static ArrayList decodeMacro(byte[] d) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    ArrayList steps=new ArrayList();
    byte[] plain=Capabilities.decryptWithMasterKey(d);
    for(int i=0,n=plain.length/4;i<n;i++) {
      steps.add(new ProgramStep(plain,i*4));
    }

    return steps;
  }

  /**
   * Walks the child nodes and skips everything except elements. An outgoing setup pair is read in
   * two steps: setup-outgoing-1 is held in outgoingSetupElement2 until setup-outgoing-2 arrives,
   * and then both are passed on together. Macros expand back into the flat step list that writeTo
   * expects.
   */
  @Override
  protected ArrayList parseBlocks(Element ae, ProgressListener progress) throws Exception {
    ArrayList progSteps=new ArrayList();
    NodeList children = ae.getChildNodes();
    ProgramStep progStep;
    Element outgoingSetupElement2=null;
    for(int i=0;i<children.getLength();i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        Element e = (Element) n;
        if(e.getNodeName().equals("setup-outgoing-1")) {
          outgoingSetupElement2=e;
        }
        else if(e.getNodeName().equals("setup-outgoing-2")) { // (two step)
          // readOutgoingSetup appends the decoded steps to progSteps itself; the held element is
          // cleared so the next pair starts fresh.
          ProgramStep.readOutgoingSetup(outgoingSetupElement2, e, progSteps, firmware.device);
          outgoingSetupElement2=null;
        }
        else if(e.getNodeName().equals("macro")) {
          String data=e.getAttribute("data");
          // Hex text becomes the encrypted bytes that encodeMacro produced, and decodeMacro turns
          // them back into the header and body steps.
          byte[] macroData=Device.parseHexBytes(data);
          // decode macroData and append each as a ProgramStep
          progSteps.addAll(decodeMacro(macroData));
        }
        else {
          progStep=new ProgramStep(e);
          FunctionBlockInfo fbi=progStep.getBlockInfo(this);
          // A block this device cannot run is still added; it is only logged, and only when a
          // progress listener exists, while the document block itself is never reported.
          if(fbi!=null && fbi.id!=FunctionBlock.getDocumentCode(firmware) && !isBlockAvailable(fbi, false) && progress!=null) {
            progress.appendLog(fbi+" is not available in destination device\n");
          }
          progSteps.add(progStep);
        }

      }
    }

    // Checks, when assertions are enabled, that no setup-outgoing-1 was left without its
    // setup-outgoing-2.
    assert(outgoingSetupElement2==null);
    return progSteps;
  }

  @Override
  protected int getOptionBits() {

    // With an AbstractDevice firmware the stored hardware capability is used; otherwise the
    // hardware type is tagged with bit 0x4000, which resolveName masks off again, e.g. 0x10174
    // becomes 0x14174 here and 0x10174 there.
    if(firmware instanceof AbstractDevice) {
      return baseFlags;
    }
    else {
      return 0x4000|firmware.getHardwareType();
    }
  }


  /**
   * Checks whether a function block can be used on this device.
   */
  @Override
  public boolean isBlockAvailable(FunctionBlockInfo fb, boolean strictFirmwareCheck) {
    // Checks run in a fixed order and the first failure returns false; trace is a local constant,
    // so its prints only run if it is set to true here. Macro content on a device with user data
    // skips every other check.
    boolean trace=false;

    if((fb instanceof MacroContent) && (getDevice().hasUserData())) {
      if(trace) System.out.println("Macros are supported");
      return true;
    }

    if(fb.id==0) {
      if(trace) System.out.println(fb.category+"/"+fb.label+" is not available due to unknown id");
      return false;
    }
    if(fb.protection != FunctionBlock.normalStyle) {
      if(trace)
        System.out.println(fb.category+"/"+fb.label+" is not available due to protection : "+fb.protection);

      return false;
    }
    if(!fb.remoteAvailable) {
      if(trace) System.out.println(fb.category+"/"+fb.label+" is not available due to no dwM7 flag");
      return false;
    }
    // eventCount is compared as a minimum firmware version, so a block with 0x2106 is rejected on
    // firmware 0x2105.
    if(fb.eventCount > getFirmwareVersion()) {
      if(trace)
        System.out.println(fb.category+"/"+fb.label+" is not available due to released in version : "+fb.eventCount+" > "+getFirmwareVersion());
      return false;
    }

    // Only with strict checking, a block whose extraSize is at or below the current version is
    // rejected, e.g. extraSize 0x2106 on firmware 0x2106 fails and on 0x2105 passes.
    if(strictFirmwareCheck && fb.extraSize <= getFirmwareVersion()) {
      if(trace)
        System.out.println(fb.category+"/"+fb.label+" is not available due to legacy in version : "+fb.extraSize+" <= "+getFirmwareVersion());
      return false;
    }
    // An outputCount of 0 accepts any owner, and owner id 0x7FFF accepts any outputCount;
    // otherwise the two must be equal.
    if( fb.outputCount !=0 && getOwnerId() !=0x00007FFF && fb.outputCount != getOwnerId()) {
      if(trace)
        System.out.println(fb.category+"/"+fb.label+" is not available due to ownership : "+fb.outputCount);

      return false;
    }
    // The block needs at least one bit in common with the capability bits, e.g. inputCount 0x6
    // passes with capabilities 0x4 but fails with 0x8.
    if((fb.inputCount&getCapabilityBits())==0) {
      if(trace)
        System.out.println(fb.category+"/"+fb.label+" is not available due to capabilities : 0x"+Integer.toHexString(fb.inputCount)+" : 0x"+Integer.toHexString(getCapabilityBits()));

      return false;
    }
    // check requirements
    if(!FbCapabilities.matchesAnyResource(fb.parameters, getExtraBits(), getOptionBits()))
    {
      if(trace) {
        System.out.println(fb.category+"/"+fb.label+" is not available due to requirements");
      }
      return false;
    }
    return true;
  }

  /**
   * Rejects in this order: block count at the limit, parameter space, a duplicate of an enabled
   * block, and any existing block whose id appears in fb.connections.
   */
  @Override
  public boolean canAddBlock(FunctionBlockInfo fb) {
    // look for space for param data
    if(getBlockCount()>=getMaxBlockCount() ) return false;
    // The sum must stay strictly below the limit, e.g. 0x3F0 used plus 0x10 needed equals 0x400
    // and is refused on pre-0x2106 firmware.
    if(getUsedParamSpace()+fb.number >=getMaxParamSpace()) return false;

    Iterator i=getProgramSteps().iterator();
    while(i.hasNext()) {
      ProgramStep s= (ProgramStep) i.next();
      FunctionBlockInfo fb2=s.getBlockInfo(this);
      if(fb2!=null) {
        // A duplicate is refused only when the candidate's enabled flag is set; with it clear, the
        // same block may be added again.
        if(fb.equals(fb2) && fb.enabled) {
          return false;
        }

        if(fb.connections!=null){
          for(int j=0;j<fb.connections.length;j++) {
            int code=fb.connections[j];
            if(fb2.id==code) {
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  public static boolean isSuffix113A(int code) {
    // Tests only the low 12 bits, e.g. 0x1E00071 masks to 0x071 and returns true.
    return (code&0xFFF)==0x71;
  }

  public static boolean isSuffix113B(int code) {
    // Same low-12-bit test as isSuffix113A.
    return (code&0xFFF)==0x71;
  }

  /**
   * Accepts 0x73, the fifteen codes of the 0x?0?74 groups and the twelve codes of codesAll, 28
   * values in all; anything else is false.
   */
  public static boolean isKnownCode(int code) {
    switch(code) {
      case 0x73 :
      case 0x10174 :
      case 0x10274 :
      case 0x10474 :
      case 0x10574 :
      case 0x10974 :
      case 0x20174 :
      case 0x20274 :
      case 0x20474 :
      case 0x20574 :
      case 0x20974 :
      case 0x50174 :
      case 0x50274 :
      case 0x50474 :
      case 0x50574 :
      case 0x50974 :
      case 0xA0A74 :
      case 0x1A0A74 :
      case 0x2A0A74 :
      case 0x3A0A74 :
      case 0x5A0A74 :
      case 0x7A0A74 :
      case 0x10A0A74 :
      case 0x11A0A74 :
      case 0x12A0A74 :
      case 0x13A0A74 :
      case 0x15A0A74 :
      case 0x17A0A74 :
        return true;

      default:
        return false;
    }
  }

  /**
   * Same set as isKnownCode without 0x73, leaving 27 values.
   */
  public static boolean isKnownCodeStrict(int code) {
    switch(code) {
      case 0x10174 :
      case 0x10274 :
      case 0x10474 :
      case 0x10574 :
      case 0x10974 :
      case 0x20174 :
      case 0x20274 :
      case 0x20474 :
      case 0x20574 :
      case 0x20974 :
      case 0x50174 :
      case 0x50274 :
      case 0x50474 :
      case 0x50574 :
      case 0x50974 :
      case 0xA0A74 :
      case 0x1A0A74 :
      case 0x2A0A74 :
      case 0x3A0A74 :
      case 0x5A0A74 :
      case 0x7A0A74 :
      case 0x10A0A74 :
      case 0x11A0A74 :
      case 0x12A0A74 :
      case 0x13A0A74 :
      case 0x15A0A74 :
      case 0x17A0A74 :
        return true;

      default:
        return false;
    }
  }

  /**
   * True for exactly the twelve codes in codesAll.
   */
  public static boolean isHighCode(int code) {
    switch(code) {
      case 0xA0A74 :
      case 0x1A0A74 :
      case 0x2A0A74 :
      case 0x3A0A74 :
      case 0x5A0A74 :
      case 0x7A0A74 :
      case 0x10A0A74 :
      case 0x11A0A74 :
      case 0x12A0A74 :
      case 0x13A0A74 :
      case 0x15A0A74 :
      case 0x17A0A74 :
        return true;
      default:
        return false;
    }
  }

  /**
   * Plain complement of isHighCode, so any value outside those twelve, including 0 or unrelated
   * numbers, counts as low.
   */
  public static boolean isLowCode(int code) {
    switch(code) {
      case 0xA0A74 :
      case 0x1A0A74 :
      case 0x2A0A74 :
      case 0x3A0A74 :
      case 0x5A0A74 :
      case 0x7A0A74 :
      case 0x10A0A74 :
      case 0x11A0A74 :
      case 0x12A0A74 :
      case 0x13A0A74 :
      case 0x15A0A74 :
      case 0x17A0A74 :
        return false;
      default:
        return true;
    }
  }


  /**
   * Codes ending in 0174 or 0474 (prefixes 1, 2 and 5) give true for any suffix; codes ending in
   * 0974 give true only when suffix is 6. Every other code, including the 0274 and 0574 groups and
   * all high codes, gives false.
   */
  public static boolean makeKey(int code, int suffix) {
    switch(code) {
      case 0x10174 :
        return(true);
      case 0x10474 :
        return(true);
      case 0x10974 :
        return(suffix==6);
      case 0x20174 :
        return(true);
      case 0x20474 :
        return(true);
      case 0x20974 :
        return(suffix==6);
      case 0x50174 :
        return(true);
      case 0x50474 :
        return(true);
      case 0x50974 :
        return(suffix==6);
    }

    return false;
  }

  /* overriden for namenclature differences */
  @Override
  public String resolveName(String code) {
    // Clears bit 0x4000 that getOptionBits may add, then picks the name table for the code group;
    // option bits outside these groups, or a key missing from the chosen table, give null.
    switch(getOptionBits()&0xFFFFBFFF) {

      case 0xA74 : return (String) zeroMinNames.get(code);

      case 0x10174 :
      case 0x20174 :
      case 0x50174 :
        return (String) fiNames.get(code);

      case 0x10274 :
      case 0x20274 :
      case 0x50274 :
        return (String) minus105Names.get(code);

      case 0x10474 :
      case 0x20474 :
      case 0x50474 :
        return (String) fiNames.get(code);

      case 0x10574 :
      case 0x20574 :
      case 0x50574 :
        return (String) ftNames.get(code);

      case 0x10974 :
      case 0x20974 :
      case 0x50974 :
        return (String) fiFtNames.get(code);

      case 0xA0A74 :
      case 0x1A0A74 :
      case 0x2A0A74 :
      case 0x3A0A74 :
      case 0x5A0A74 :
      case 0x7A0A74 :
      case 0x10A0A74 :
      case 0x11A0A74 :
      case 0x12A0A74 :
      case 0x13A0A74 :
      case 0x15A0A74 :
      case 0x17A0A74 :
        return (String) extendedNames.get(code);
    }
    return null;
  }

  /**
   * Common set of the 32 basic terminal labels that the static block copies into each of the other
   * tables; resolveName reads only those derived tables.
   */
  static private HashMap baseNames=new HashMap();
  static private HashMap zeroMinNames=new HashMap();
  static private HashMap minus105Names=new HashMap();
  static private HashMap ftNames=new HashMap();
  static private HashMap fiNames=new HashMap();
  static private HashMap fiFtNames=new HashMap();
  static private HashMap extendedNames=new HashMap();


  static {

    // This block must stay below the map declarations, because static initialisation runs in
    // source order and the maps would still be null above them.
    baseNames.put("di1", "DI1");
    baseNames.put("di2", "DI2");
    baseNames.put("di3", "DI3");
    baseNames.put("di4", "DI4");
    baseNames.put("di5", "DI5");
    baseNames.put("di6", "DI6");
    baseNames.put("di7", "DI7");
    baseNames.put("di8", "DI8");
    baseNames.put("do1", "DO1");
    baseNames.put("do2", "DO2");
    baseNames.put("do3", "DO3");
    baseNames.put("do4", "DO4");
    baseNames.put("do5", "DO5");
    baseNames.put("do6", "DO6");
    baseNames.put("do7", "DO7");
    baseNames.put("do8", "DO8");
    baseNames.put("ai1", "AI1");
    baseNames.put("ai2", "AI2");
    baseNames.put("ai3", "AI3");
    baseNames.put("ai4", "AI4");
    baseNames.put("ai5", "AI5");
    baseNames.put("ai6", "AI6");
    baseNames.put("ai7", "AI7");
    baseNames.put("ai8", "AI8");
    baseNames.put("ao1", "AO1");
    baseNames.put("ao2", "AO2");
    baseNames.put("ao3", "AO3");
    baseNames.put("ao4", "AO4");
    baseNames.put("ao5", "AO5");
    baseNames.put("ao6", "AO6");
    baseNames.put("ao7", "AO7");
    baseNames.put("ao8", "AO8");

    // Each table starts as a copy of baseNames and then adds its own keys; a later put on the same
    // key replaces the earlier label.
    zeroMinNames.putAll(baseNames);
    zeroMinNames.put("ao_min", "0%");

    minus105Names.putAll(baseNames);
    minus105Names.put("ao_min", "-105%");

    ftNames.putAll(baseNames);
    ftNames.put("1a+", "1A+");
    ftNames.put("1a-", "1A-");
    ftNames.put("1b+", "1B+");
    ftNames.put("1b-", "1B-");
    // In this table both the fi and to keys map to FT labels, so fi1 and to1 resolve to the same
    // FT1.
    ftNames.put("fi1", "FT1");
    ftNames.put("fi2", "FT2");
    ftNames.put("fi3", "FT3");
    ftNames.put("fi4", "FT4");
    ftNames.put("to1", "FT1");
    ftNames.put("to2", "FT2");
    ftNames.put("to3", "FT3");
    ftNames.put("to4", "FT4");
    ftNames.put("ao_min", "-105%");


    fiNames.putAll(baseNames);
    fiNames.put("ci1", "CI1");
    fiNames.put("ci2", "CI2");
    fiNames.put("fi1", "FI1");
    fiNames.put("fi2", "FI2");
    fiNames.put("fi3", "FI3");
    fiNames.put("fi4", "FI4");
    fiNames.put("fi5", "FI5");
    fiNames.put("fi6", "FI6");
    fiNames.put("1a+", "1A+");
    fiNames.put("1a-", "1A-");
    fiNames.put("1b+", "1B+");
    fiNames.put("1b-", "1B-");
    fiNames.put("1z+", "1Z+");
    fiNames.put("1z-", "1Z-");
    fiNames.put("2a+", "2A+");
    fiNames.put("2a-", "2A-");
    fiNames.put("2b+", "2B+");
    fiNames.put("2b-", "2B-");
    fiNames.put("2z+", "2Z+");
    fiNames.put("2z-", "2Z-");
    fiNames.put("to1", "TO1");
    fiNames.put("to2", "TO2");
    fiNames.put("to3", "TO3");
    fiNames.put("to4", "TO4");
    fiNames.put("to5", "TO5");
    fiNames.put("to6", "TO6");
    fiNames.put("to7", "TO7");
    fiNames.put("ao_min", "-105%");

    fiFtNames.putAll(baseNames);
    fiFtNames.put("ci1", "CI1");
    fiFtNames.put("ci2", "CI2");
    fiFtNames.put("fi1", "FT1");
    fiFtNames.put("fi2", "FT2");
    fiFtNames.put("fi3", "FT3");
    fiFtNames.put("fi4", "FT4");
    fiFtNames.put("fi5", "FT5");
    // fi6 and to6/to7 keep FI/TO labels here while the lower numbers use FT labels.
    fiFtNames.put("fi6", "FI6");
    fiFtNames.put("1a+", "1A+");
    fiFtNames.put("1a-", "1A-");
    fiFtNames.put("1b+", "1B+");
    fiFtNames.put("1b-", "1B-");
    fiFtNames.put("1z+", "1Z+");
    fiFtNames.put("1z-", "1Z-");
    fiFtNames.put("2a+", "2A+");
    fiFtNames.put("2a-", "2A-");
    fiFtNames.put("2b+", "2B+");
    fiFtNames.put("2b-", "2B-");
    fiFtNames.put("2z+", "2Z+");
    fiFtNames.put("2z-", "2Z-");
    fiFtNames.put("to1", "FT1");
    fiFtNames.put("to2", "FT2");
    fiFtNames.put("to3", "FT3");
    fiFtNames.put("to4", "FT4");
    fiFtNames.put("to5", "FT5");
    fiFtNames.put("to6", "TO6");
    fiFtNames.put("to7", "TO7");
    fiFtNames.put("ao_min", "-105%");


    extendedNames.putAll(baseNames);
    extendedNames.put("fi1", "FT1");
    extendedNames.put("fi2", "FT2");
    extendedNames.put("fi3", "FT3");
    extendedNames.put("fi4", "FT4");
    extendedNames.put("fi5", "FT5");
    extendedNames.put("fi6", "FT6");
    extendedNames.put("1a+", "1A+");
    extendedNames.put("1a-", "1A-");
    extendedNames.put("1b+", "1B+");
    extendedNames.put("1b-", "1B-");
    // In this table the z keys reuse the labels of the next letter, so 1z+ and 2a+ both resolve to
    // 2A+, and 2z+ and 2b+ both to 2B+.
    extendedNames.put("1z+", "2A+");
    extendedNames.put("1z-", "2A-");
    extendedNames.put("2a+", "2A+");
    extendedNames.put("2a-", "2A-");
    extendedNames.put("2b+", "2B+");
    extendedNames.put("2b-", "2B-");
    extendedNames.put("2z+", "2B+");
    extendedNames.put("2z-", "2B-");
    extendedNames.put("to1", "FT1");
    extendedNames.put("to2", "FT2");
    extendedNames.put("to3", "FT3");
    extendedNames.put("to4", "FT4");
    extendedNames.put("to5", "FT5");
    extendedNames.put("to6", "FT6");
    extendedNames.put("to7", "TO7");
    extendedNames.put("ao_min", "-105%");

    // expansion
    extendedNames.put("hvin1" , "IN1" );
    // These expansion keys exist only in extendedNames, so they resolve only for the twelve high
    // codes.
    extendedNames.put("hvin2" , "IN2" );
    extendedNames.put("hvin3" , "IN3" );
    extendedNames.put("hvin4" , "IN4" );
    extendedNames.put("hvin5" , "IN5" );
    extendedNames.put("hvin6" , "IN6" );
    extendedNames.put("hvin7" , "IN7" );
    extendedNames.put("hvin8" , "IN8" );
    extendedNames.put("hvin9" , "IN9" );
    extendedNames.put("hvin10" , "IN10" );
    extendedNames.put("hvout1" , "OUT1");
    extendedNames.put("hvout2" , "OUT2");
    extendedNames.put("hvout3" , "OUT3");
    extendedNames.put("hvout4" , "OUT4");
    extendedNames.put("hvout5" , "OUT5");
    extendedNames.put("hvout6" , "OUT6");
    extendedNames.put("cli1"  , "CI1");
    extendedNames.put("cli2"  , "CI2");
    extendedNames.put("cli3"  , "CI3");
    extendedNames.put("cli4"  , "CI4");
    extendedNames.put("cli5"  , "CI5");
    extendedNames.put("cli6"  , "CI6");
    extendedNames.put("cli7"  , "CI7");
    extendedNames.put("cli8"  , "CI8");
    extendedNames.put("cli9"  , "CI9");
    extendedNames.put("cli10" , "CI10");
    extendedNames.put("cli11" , "CI11");
    extendedNames.put("cli12" , "CI12");
    extendedNames.put("cli13" , "CI13");
    extendedNames.put("cli14" , "CI14");
    extendedNames.put("cli15" , "CI15");
    extendedNames.put("cli16" , "CI16");
    extendedNames.put("clo1" , "CO1");
    extendedNames.put("clo2" , "CO2");
    extendedNames.put("clo3" , "CO3");
    extendedNames.put("clo4" , "CO4");
    extendedNames.put("clo5" , "CO5");
    extendedNames.put("clo6" , "CO6");
    extendedNames.put("clo7" , "CO7");
    extendedNames.put("clo8" , "CO8");
    // Keys cld9 to cld16 and xdo9 to xdo16 both map to DO9 to DO16.
    extendedNames.put("cld9" , "DO9");
    extendedNames.put("cld10" ,"DO10");
    extendedNames.put("cld11" ,"DO11");
    extendedNames.put("cld12" ,"DO12");
    extendedNames.put("cld13" ,"DO13");
    extendedNames.put("cld14" ,"DO14");
    extendedNames.put("cld15" ,"DO15");
    extendedNames.put("cld16" ,"DO16");
    extendedNames.put("xdi9" , "DI9");
    extendedNames.put("xdi10" ,"DI10");
    extendedNames.put("xdi11" ,"DI11");
    extendedNames.put("xdi12" ,"DI12");
    extendedNames.put("xdi13" ,"DI13");
    extendedNames.put("xdi14" ,"DI14");
    extendedNames.put("xdi15" ,"DI15");
    extendedNames.put("xdi16" ,"DI16");
    extendedNames.put("xdi17" ,"DI17");
    extendedNames.put("xdi18" ,"DI18");
    extendedNames.put("xdi19" ,"DI19");
    extendedNames.put("xdi20" ,"DI20");
    extendedNames.put("xdi21" ,"DI21");
    extendedNames.put("xdi22" ,"DI22");
    extendedNames.put("xdi23" ,"DI23");
    extendedNames.put("xdi24" ,"DI24");
    extendedNames.put("xdo9" , "DO9");
    extendedNames.put("xdo10" ,"DO10");
    extendedNames.put("xdo11" ,"DO11");
    extendedNames.put("xdo12" ,"DO12");
    extendedNames.put("xdo13" ,"DO13");
    extendedNames.put("xdo14" ,"DO14");
    extendedNames.put("xdo15" ,"DO15");
    extendedNames.put("xdo16" ,"DO16");
    extendedNames.put("xdo17" ,"DO17");
    extendedNames.put("xdo18" ,"DO18");
    extendedNames.put("xdo19" ,"DO19");
    extendedNames.put("xdo20" ,"DO20");
    extendedNames.put("xdo21" ,"DO21");
    extendedNames.put("xdo22" ,"DO22");
    extendedNames.put("xdo23" ,"DO23");
    extendedNames.put("xdo24" ,"DO24");

    extendedNames.put("xax1" ,"1X");
    extendedNames.put("xax2" ,"2X");
    extendedNames.put("xax3" ,"3X");
    extendedNames.put("xax4" ,"4X");
    extendedNames.put("xap1" ,"1P");
    extendedNames.put("xap2" ,"2P");
    extendedNames.put("xap3" ,"3P");
    extendedNames.put("xap4" ,"4P");
    extendedNames.put("xan1" ,"1N");
    extendedNames.put("xan2" ,"2N");
    extendedNames.put("xan3" ,"3N");
    extendedNames.put("xan4" ,"4N");
    extendedNames.put("xar1" ,"1R");
    extendedNames.put("xar2" ,"2R");
    extendedNames.put("xar3" ,"3R");
    extendedNames.put("xar4" ,"4R");
    extendedNames.put("xas1" ,"1S");
    extendedNames.put("xas2" ,"2S");
    extendedNames.put("xas3" ,"3S");
    extendedNames.put("xas4" ,"4S");

    extendedNames.put("xr1no" , "1NO");
    extendedNames.put("xr1c" , "1C");
    extendedNames.put("xr2no" , "2NO");
    extendedNames.put("xr2c" , "2C");
    extendedNames.put("xr2nc" , "2NC");
    extendedNames.put("xr3no" , "3NO");
    extendedNames.put("xr3c" , "3C");
    extendedNames.put("xr3nc" , "3NC");
    extendedNames.put("xr4no" , "4NO");
    extendedNames.put("xr4c" , "4C");
  }

  /**
   * Shows one checkbox per purchasable feature; a feature the device already has starts checked
   * and disabled, so that on OK only enabled and checked options go into the cart before the cart
   * is shown.
   */
  @Override
  public void showUpgradeDialog(Component parent) {
    final boolean trace=false;

    int id= firmware.getDeviceId();

    // The last argument matches the extra-bit mask tested below shifted right by 16, e.g.
    // 0x20000000 >>> 16 = 0x2000, and likewise 0x8000 for Modbus TCP and 0x4000 for EIP.
    DeviceOption opPanelOption  = new DeviceOption(Toolbox.getString("SHOPPING_CART_OP_PANEL"), 132.0,  id, 0, 0x00002000);

    DeviceOption modbusTcpServerOption = new DeviceOption(Toolbox.getString("SHOPPING_CART_MODBUS_TCP"), 132.0,  id, 0, 0x00008000);
    DeviceOption eipServerOption = new DeviceOption(Toolbox.getString("SHOPPING_CART_EIP_SERVER"), 132.0,  id, 0, 0x00004000);

    // The fourth argument is the capability bit that the matching checkbox tests, e.g. 2 here and
    // 0x400 for FB10.
    DeviceOption fb1Option = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB1"), 132.0 , id, 2, 0);
    DeviceOption fb2Option = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB2"), 264.0 , id, 4, 0);
    DeviceOption fb3Option= new DeviceOption(Toolbox.getString("SHOPPING_CART_FB3"), 132.0 , id, 8, 0);
    DeviceOption fb6Option= new DeviceOption(Toolbox.getString("SHOPPING_CART_FB6"), 264.0 , id, 0x40, 0);
    DeviceOption fb8Option= new DeviceOption(Toolbox.getString("SHOPPING_CART_FB8"), 132.0 , id, 0x100, 0);
    DeviceOption fb9Option= new DeviceOption(Toolbox.getString("SHOPPING_CART_FB9"), 264.0, id, 0x200, 0);
    DeviceOption fb10Option= new DeviceOption(Toolbox.getString("SHOPPING_CART_FB10"), 132.0, id, 0x400, 0);



    JPanel panel =new JPanel(new GridBagLayout());
    GridBagConstraints c=new GridBagConstraints();
    c.anchor=GridBagConstraints.WEST;

    c.gridx=1;
    JCheckBox opPanelCheckBox=new JCheckBox(opPanelOption.getLabel());
    boolean opSelected=((this.getExtraBits()) & 0x20000000)!=0;
    opPanelCheckBox.setSelected(opSelected);
    opPanelCheckBox.setEnabled(!opSelected);
    c.gridy=0;
    panel.add(opPanelCheckBox, c);


    JCheckBox modbusTcpServerCheckBox=new JCheckBox(modbusTcpServerOption.getLabel());
    boolean modbusSelected=((this.getExtraBits()) & 0x80000000)!=0;
    modbusTcpServerCheckBox.setSelected(modbusSelected);
    modbusTcpServerCheckBox.setEnabled(!modbusSelected);
    c.gridy=1;
    panel.add(modbusTcpServerCheckBox,c);


    JCheckBox eipServerCheckBox=new JCheckBox(eipServerOption.getLabel());
    boolean eipSelected=((this.getExtraBits()) & 0x40000000)!=0;
    eipServerCheckBox.setSelected(eipSelected);
    eipServerCheckBox.setEnabled(!eipSelected);
    // The EIP box is placed only from firmware 0x2010; from 0x2010 to 0x2012 it also gets a red
    // warning icon and tooltip. Below 0x2010 it is never shown, so the user cannot check it and it
    // cannot reach the cart.
    if(this.getFirmwareVersion()>=0x2010) {
      c.gridy=2;
      if(this.getFirmwareVersion()<0x2013) {
        // Column 0 holds only the icon; gridx goes back to 1 so the checkbox and every later row
        // stay in column 1.
        c.gridx=0;
        JLabel warning=new JLabel(Toolbox.getIcon("warn-red.gif"));
        warning.setToolTipText(Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE"));
        panel.add(warning,c);
        c.gridx=1;
        eipServerCheckBox.setToolTipText(Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE"));
      }
      panel.add(eipServerCheckBox,c);
    }

    JCheckBox fb1CheckBox=new JCheckBox(fb1Option.getLabel());
    boolean fb1Selected= (this.getCapabilityBits() &0x2)!=0;
    fb1CheckBox.setSelected(fb1Selected);
    fb1CheckBox.setEnabled(!fb1Selected);
    c.gridy=3;
    panel.add(fb1CheckBox, c);

    JCheckBox fb2CheckBox=new JCheckBox(fb2Option.getLabel());
    boolean fb2Selected= (this.getCapabilityBits() &0x4)!=0;
    fb2CheckBox.setSelected(fb2Selected);
    fb2CheckBox.setEnabled(!fb2Selected);
    c.gridy=4;
    panel.add(fb2CheckBox, c);

    JCheckBox fb3CheckBox=new JCheckBox(fb3Option.getLabel());
    boolean fb3Selected= (this.getCapabilityBits() &0x8)!=0;
    fb3CheckBox.setSelected(fb3Selected);
    fb3CheckBox.setEnabled(!fb3Selected);
    c.gridy=5;
    panel.add(fb3CheckBox, c);



    JCheckBox fb6CheckBox=new JCheckBox(fb6Option.getLabel());
    boolean fb6Selected= (this.getCapabilityBits() &0x40)!=0;
    fb6CheckBox.setSelected(fb6Selected);
    fb6CheckBox.setEnabled(!fb6Selected);
    c.gridy=6;
    panel.add(fb6CheckBox, c);


    JCheckBox fb8CheckBox=new JCheckBox(fb8Option.getLabel());
    boolean fb8Selected= (this.getCapabilityBits() &0x100)!=0;
    fb8CheckBox.setSelected(fb8Selected);
    fb8CheckBox.setEnabled(!fb8Selected);
    c.gridy=7;
    panel.add(fb8CheckBox, c);


    JCheckBox fb9CheckBox=new JCheckBox(fb9Option.getLabel());
    boolean fb9Selected= (this.getCapabilityBits() &0x200)!=0;
    fb9CheckBox.setSelected(fb9Selected);
    fb9CheckBox.setEnabled(!fb9Selected);
    c.gridy=8;
    panel.add(fb9CheckBox, c);

    JCheckBox fb10CheckBox=new JCheckBox(fb10Option.getLabel());
    boolean fb10Selected= (this.getCapabilityBits() &0x400)!=0;
    fb10CheckBox.setSelected(fb10Selected);
    fb10CheckBox.setEnabled(!fb10Selected);
    c.gridy=9;
    panel.add(fb10CheckBox, c);


    // Blocks until the dialog closes; Cancel or closing the window adds nothing.
    int x=JOptionPane.showConfirmDialog(parent, panel, Toolbox.getString("TITLE_SELECT_UPGRADES"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
    if(x==JOptionPane.OK_OPTION) {

      // The isEnabled test keeps features already owned, which start selected, out of the cart.
      if(opPanelCheckBox.isEnabled() && opPanelCheckBox.isSelected()) {
        ECommerce.addToCart(opPanelOption);
      }
      if(modbusTcpServerCheckBox.isEnabled() && modbusTcpServerCheckBox.isSelected()) {
        ECommerce.addToCart(modbusTcpServerOption);
      }
      if(eipServerCheckBox.isEnabled() && eipServerCheckBox.isSelected()) {
        ECommerce.addToCart(eipServerOption);
      }

      if(fb1CheckBox.isEnabled() && fb1CheckBox.isSelected()) {
        ECommerce.addToCart(fb1Option);
      }
      if(fb2CheckBox.isEnabled() && fb2CheckBox.isSelected()) {
        ECommerce.addToCart(fb2Option);
      }
      if(fb3CheckBox.isEnabled() && fb3CheckBox.isSelected()) {
        ECommerce.addToCart(fb3Option);
      }
      if(fb6CheckBox.isEnabled() && fb6CheckBox.isSelected()) {
        ECommerce.addToCart(fb6Option);
      }
      if(fb8CheckBox.isEnabled() && fb8CheckBox.isSelected()) {
        ECommerce.addToCart(fb8Option);
      }
      if(fb9CheckBox.isEnabled() && fb9CheckBox.isSelected()) {
        ECommerce.addToCart(fb9Option);
      }
      if(fb10CheckBox.isEnabled() && fb10CheckBox.isSelected()) {
        ECommerce.addToCart(fb10Option);
      }

      CartWindow.showCart();
    }
  }




  /** upgrade coupon generator */
  public static String generateUpgradeCoupon2() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // Builds a coupon from a typed serial number, one choice from each port group, three feature
    // boxes and fifteen library boxes; returns null when the dialog is cancelled.
    JPanel p1=new JPanel();
    p1.add(new JLabel("Serial Number"));
    JTextField t=new JTextField("0-4-bb-", 20);
    p1.add(t);

    JRadioButton rEIANONE=new JRadioButton("EIA-485 None");
    JRadioButton rEIAMBS=new JRadioButton("EIA-485 ModbusRTU Slave");
    JRadioButton rEIAMBM=new JRadioButton("EIA-485 ModbusRTU Master");
    JRadioButton rEIA2420=new JRadioButton("EIA-485 ODE2");
    JRadioButton rEIA5010=new JRadioButton("EIA-485 Yaskawa F7");
    // Each ButtonGroup allows one choice, so at most one value per port group is added to
    // extraBits below.
    ButtonGroup bEia =new ButtonGroup();
    bEia.add(rEIANONE);
    bEia.add(rEIAMBS);
    bEia.add(rEIAMBM);
    bEia.add(rEIA2420);
    bEia.add(rEIA5010);
    rEIANONE.setSelected(true);


    JRadioButton rCANNONE=new JRadioButton("CANopen None");
    JRadioButton rCAN2120=new JRadioButton("CANopen Optidrive P2");
    JRadioButton rCAN2220=new JRadioButton("CANopen Optidrive E3");
    JRadioButton rCAN7000=new JRadioButton("CANopen SEW LTP-B");
    JRadioButton rCANGEN=new JRadioButton("CANopen Generic Master");
    ButtonGroup bCan =new ButtonGroup();
    bCan.add(rCANNONE);
    bCan.add(rCAN2120);
    bCan.add(rCAN2220);
    bCan.add(rCAN7000);
    bCan.add(rCANGEN);
    rCANNONE.setSelected(true);


    JCheckBox cOP=new JCheckBox("savvyPanel (option -26)");
    JCheckBox ceip=new JCheckBox("EIP/PCCC Server (option -25)");
    JCheckBox cModbusTcp=new JCheckBox("Modbus TCP Slave (option -04)");

    JLabel label=new JLabel("Check existing capabilities!");
    label.setForeground(Palette.WARNING_RED);
    JLabel label2=new JLabel("Port settings must be 'None' before adding new ones!");
    label2.setForeground(Palette.WARNING_RED);

    Box buttons=Box.createVerticalBox();

    buttons.add(p1);
    buttons.add(Box.createVerticalStrut(20));
    buttons.add(label);
    buttons.add(label2);
    buttons.add(Box.createVerticalStrut(5));
    buttons.add(rEIANONE);
    buttons.add(rEIAMBS);
    buttons.add(rEIAMBM);
    buttons.add(rEIA2420);
    buttons.add(rEIA5010);
    buttons.add(Box.createVerticalStrut(5));
    buttons.add(rCANNONE);
    buttons.add(rCAN2120);
    buttons.add(rCAN2220);
    buttons.add(rCAN7000);
    buttons.add(rCANGEN);
    buttons.add(Box.createVerticalStrut(20));
    buttons.add(cOP);
    buttons.add(Box.createVerticalStrut(5));
    buttons.add(ceip);
    buttons.add(Box.createVerticalStrut(5));
    buttons.add(cModbusTcp);
    buttons.add(Box.createVerticalGlue());


    Box totalGui=Box.createHorizontalBox();
    totalGui.add(buttons);

    totalGui.add(Box.createHorizontalStrut(5));

    Box left=Box.createVerticalBox();

    // Box i is labelled by describeFbLib(i), and its index is the bit it sets in optionbits.
    JCheckBox[] cb=new JCheckBox[15];
    for(int i=0;i<cb.length;i++) {
      String optionLabel = FbCapabilities.describeFbLib(i);
      cb[i]=new JCheckBox(optionLabel);
      left.add(cb[i]);
    }
    left.add(Box.createVerticalGlue());
    totalGui.add(left);
    totalGui.add(Box.createHorizontalGlue());

    int x=JOptionPane.showConfirmDialog(null, totalGui , "Generate Device Upgrade Coupon", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
    if(x==JOptionPane.OK_OPTION) {
      int id=Device.parseMacToInt(t.getText());
      int optionbits=0;
      int extraBits=0;

      for(int i=0;i<cb.length;i++) {
        if(cb[i].isSelected()) {
          // Bit i is set for each checked box, e.g. boxes 0 and 3 give 0x9.
          optionbits+=1<<i;
        }
      }

      // encode extrabits
      if(rEIAMBS.isSelected()) {
        // The port choice for the first group lands in bits 16 to 19 and the CAN choice in bits 20
        // to 22, e.g. ModbusRTU Slave plus the generic master gives 0x00410000.
        extraBits+=0x00010000;
      }
      if(rEIAMBM.isSelected()) {
        extraBits+=0x00020000;
      }
      if(rEIA2420.isSelected()) {
        extraBits+=0x00030000;
      }
      if(rEIA5010.isSelected()) {
        extraBits+=0x00080000;
      }

      if(rCAN2120.isSelected()) {
        extraBits+=0x00100000;
      }
      if(rCAN2220.isSelected()) {
        extraBits+=0x00200000;
      }
      if(rCAN7000.isSelected()) {
        extraBits+=0x00300000;
      }
      if(rCANGEN.isSelected()) {
        extraBits+=0x00400000;
      }

      if(cOP.isSelected()) {
        extraBits+=0x20000000;
      }
      if(cModbusTcp.isSelected()) {
        // 0x80000000 is Integer.MIN_VALUE, and subtracting it wraps to the same bits as adding it,
        // so bit 31 ends up set, e.g. 0 - 0x80000000 = 0x80000000.
        extraBits-=0x80000000;
      }

      if(ceip.isSelected()) {
        extraBits+=0x40000000;
      }

      // The unsigned shift keeps the top 16 bits without sign extension, e.g. 0x20410000 becomes
      // 0x2041 and bit 31 becomes 0x8000.
      extraBits = extraBits >>>16;

      // Type 58 marks this coupon kind for encodeCoupon.
      String coupon = Capabilities.encodeCoupon(58, id, optionbits, extraBits);
      return coupon;
    }
    return null;
  }

  /**
   * Builds a legacy coupon that carries a fixed option mask for one of two removal choices;
   * returns null when the dialog is cancelled.
   */
  public static String generateSpecialCoupon2() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    JPanel p1=new JPanel();
    p1.add(new JLabel("Serial Number"));
    JTextField t=new JTextField("0-4-bb-", 20);
    p1.add(t);

    ButtonGroup buttonGroup =new ButtonGroup();
    JRadioButton bNoEia=new JRadioButton("Remove EIA-485 Comms");
    buttonGroup.add(bNoEia);
    JRadioButton bNoCan=new JRadioButton("Remove CANbus Comms");
    buttonGroup.add(bNoCan);

    // The preselection makes sure one branch below always runs, since a ButtonGroup cannot be
    // cleared from the UI.
    bNoEia.setSelected(true);
    
    Box totalGui=Box.createVerticalBox();
    totalGui.add(p1);
    totalGui.add(Box.createVerticalStrut(20));
    totalGui.add(bNoEia);
    totalGui.add(bNoCan);
    totalGui.add(Box.createVerticalGlue());

    int x=JOptionPane.showConfirmDialog(null, totalGui , "Generate Device Special Coupon", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
    if(x==JOptionPane.OK_OPTION) {
      int id=Device.parseMacToInt(t.getText());

      int optionbits=0;
      int extrabits =0;
      if(bNoEia.isSelected()) {
        // Mask with zeros in bits 0 to 3; the other choice has zeros in bits 4 to 7, and both send
        // extrabits 0.
        optionbits=0xFFFFFFF0;
        extrabits =0x0;
      }
      else if(bNoCan.isSelected()) {
        optionbits=0xFFFFFF0F;
        extrabits =0x0;
      }
      // Uses the legacy encoder with type 59, unlike the upgrade coupon.
      String coupon = Capabilities.encodeCouponLegacy(59, id, optionbits, extrabits);
      return coupon;
    }
    return null;

  }


  @Override
  public  boolean editCapabilities(boolean allowAdd) {
    // Only firmware exactly 0x2100 uses the inherited editor; every other version opens a
    // CapabilityEditor on this device.
    if(firmware.version == 0x2100) {
      return super.editCapabilities(allowAdd);
    }
    return new CapabilityEditor(this).editCapabilities(allowAdd);
  }
}
