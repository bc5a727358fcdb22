/*
 * Models a 2000-series device program whose capability words live in the value map as parameters
 * 0x1013 to 0x1016, and uses them to decide which parameters and function blocks are offered. The
 * three-argument constructor loads parameter 0x1000's values and then writes the capability words,
 * so the getters read from parameters with those same ids. The setters pack the four words into an
 * 8-byte header and hand it to the firmware. Swing dialogs turn unowned upgrades into cart
 * entries, and two static dialogs encode coupons from a serial number and selected options.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.CartWindow;
import com.briririx.savvy.ui.GeneralProgrammerEditor;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ParamAccessFilter;
import com.briririx.savvy.ui.RecipeEditorDialog;
import com.briririx.savvy.ui.ParameterEditorDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;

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

public class Fbe2000Device extends Fbe1000Program {

  /**
   * Parameter ids 0x1008 to 0x100f, kept only when the capabilities report basic firmware;
   * isParameterAllowed tests the same range by offset.
   */
  private static final int[] gatedParamIds = { 0x1008, 0x1009, 0x100a, 0x100b,
      0x100c, 0x100d, 0x100e, 0x100f };
  /**
   * Ids kept only when the capabilities report firmware mode 1; these match offsets 0x11, 0x12,
   * 0x17 and 0x18 in isParameterAllowed.
   */
  private static final int[] eFlagParamIds = { 0x1011, 0x1012, 0x1017, 0x1018 };
  /**
   * The single id kept only when the capabilities report firmware mode 2, offset 0x10 in
   * isParameterAllowed.
   */
  private static final int[] fFlagParamIds = { 0x1010 };
  
  /**
   * Delegates all setup to the superclass constructor with the firmware.
   */
  public Fbe2000Device(Firmware h) { super(h); }
  
  /**
   * The first parameter is created and its values are copied into valueMap before the
   * capabilities are applied. A failure at that stage is only logged, and construction continues.
   */
  public Fbe2000Device( Firmware h, FbCapabilities cap, ValueMap valueMap ) {
    firmware = h;
    this.valueMap = valueMap;
    // Runs after firmware is assigned because toString reads firmware.device to name the registry.
    listeners = new ListenerRegistry(toString());
    Parameter param;
    try {
      // Any exception from creating or copying is logged, and applyCapabilities still runs on a
      // valueMap without those values.
      param = getOrCreateParameter(FunctionBlock.getDocumentCode(h), 0x1000);
      param.copyValuesTo(valueMap);
    }
    catch (Exception e) { Toolbox.logException(e); }
    
    // Runs after the copy, so the capability words are written into valueMap after the parameter's
    // values.
    applyCapabilities(cap);
    syncProgram();
    
  }

  /**
   * Leaves firmware, valueMap and listeners unassigned, so they must be set before any method that
   * reads them is called.
   */
  public Fbe2000Device() {}

  @Override
  public void applyCapabilities( FbCapabilities cap ) {
    // Only the upper 16 bits of the hardware and firmware words are stored. For example, a
    // hardware capability of 0x00050000 is stored as 5, and getOptionBits later rebuilds it as
    // 0x00058000.
    valueMap.setValue( 0x1013, cap.getFbeCapability() );
    valueMap.setValue( 0x1014, cap.getFbOwner() );
    valueMap.setValue( 0x1015, cap.getHardwareCapability() >>> 16 );
    valueMap.setValue( 0x1016, cap.getFirmwareCapability() >>> 16 );    
  }
  
  @Override
  public String toString() { return "FBE2000 " + firmware.device; }

  @Override
  protected ProgramStep getEndBlock() { return ProgramStep.SET_FIVE; }

  @Override
  public void removeUnsupported( Collection paramSet ) {
    // Each gate removes its ids from the caller's collection only when the matching capability
    // flag is off; ids outside the three arrays are left in place.
    FbCapabilities cap = getCapabilities();
    if (!cap.isFirmwareBasic()) {
      for (int i=0; i<gatedParamIds.length; i++)
        paramSet.remove(getParameter(gatedParamIds[i]));
    }
    if (!cap.isFirmwareMode1()) {
      for (int i=0; i<eFlagParamIds.length; i++)
        paramSet.remove(getParameter(eFlagParamIds[i]));
    }
    if (!cap.isFirmwareMode2()) {
      for (int i=0; i<fFlagParamIds.length; i++)
        paramSet.remove(getParameter(fFlagParamIds[i]));
    }
  }

  @Override
  public boolean isParameterAllowed(Parameter param) {
    FbCapabilities cap = getCapabilities();
    // Works on the offset from 0x1000. For example, id 0x100a gives d = 0x0a, which falls in
    // 0x08..0x0f and so depends on basic firmware. Any id outside the gated offsets, including ids
    // below 0x1000, is allowed.
    int d = param.id-0x1000;
    if ((d >= 0x08) && (d <= 0x0f))
      return cap.isFirmwareBasic();
    if (d == 0x10)
      return cap.isFirmwareMode2();
    if ((d == 0x11) || (d == 0x12) || (d == 0x17) || (d == 0x18))
      return cap.isFirmwareMode1();
    return true;
  }

  @Override
  public ArrayList getConnectedBlocks(Parameter param) {
    ArrayList<FunctionBlock> ret = new ArrayList<FunctionBlock>();
    // Only steps that run one of the four block codes and whose checker reports the parameter add
    // their data block. A step may contribute its block at most once.
    for (ProgramStep step : (Iterable<ProgramStep>) getProgramSteps()) {
      // An exception from one step is logged and the loop moves on, so one unreadable step does
      // not hide matches in the other steps.
      try {
        FunctionBlock b = step.getDataBlock(this);
        if ( (step.executesBlock(0x0122) && RecipeEditorDialog.containsParameter(param, this, b))
            || (step.executesBlock(0x01db) && ParamAccessFilter.usesParameter(param, this, b))
            || (step.executesBlock(0x01c6) && GeneralProgrammerEditor.isParameterInGenProg(param, this, b))
            || (step.executesBlock(0x01ed) && ParameterEditorDialog.usesParameter(param, this, b)) 
        ) ret.add(b);
      }
      catch (Exception e) { Toolbox.logException(e); }
    }
    return ret;
  }

  @Override
  protected int getCapabilityBits() 
  { return (int)getParameter(0x1013).getValue(); }
  @Override
  public int getOwnerId() 
  { return (int)getParameter(0x1014).getValue(); }
  @Override
  protected int getOptionBits() { 
    // Rebuilds the option word from the stored upper half and always sets bit 15. The value 0x8000
    // is not stored, and setCapabilities drops it again by shifting right 16.
    return (((int)getParameter(0x1015).getValue()) << 16) + 0x8000; 
  }
  @Override
  protected int getExtraBits() {
    // Returns the stored firmware half shifted back into bits 16 to 31, with the low half zero.
    return ((int)getParameter(0x1016).getValue()) << 16;
  }

  /**
   * Utility method to decide whether a Function Block should
   * be presented to the user as an option in the programmer.
   * The basic rules are:
   * <ul>
   * <li> The FBE index for this block is valid
   * <li> The protection is Normal
   * <li> The firmware version is suitable
   * <li> If the legacy rules should be applied, they succeed;
   *   otherwise, assume block is available until it is mentioned in
   *   the list
   * <li> The owner matches or is ignored
   * <li> The capabilities matche or are ignored
   * <li> The requirements checks out
   * </ul>
   * @param legacyChecked - true if legacy rules should eliminate the block
   * @return true if the block is available for the user to select
   */
  @Override
  public boolean isBlockAvailable(FunctionBlockInfo info, boolean legacyChecked ) {
    // This local constant is false, so every print below is skipped. The checks run in order and
    // the first one that fails returns false.
    final boolean DEBUG = false;
    
    if (info.id == 0) { 
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to unknown id");
      return false ; 
    }
    if (info.protection != FunctionBlock.normalStyle) { 
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to protection : "+info.protection);
      return false ; 
    }
    if (!info.manualAvailable) { 
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to no dwM5 flag");
      return false ; 
    }
    // eventCount is compared with the running firmware version. A block with eventCount 8210 on
    // firmware 8205 is rejected.
    if (info.eventCount > getFirmwareVersion()) { 
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to released in version : "+info.eventCount
          +" > "+getFirmwareVersion() );
      return false ; 
    }
    // Applies only when legacyChecked is true. An extraSize at or below the firmware version
    // removes the block, so extraSize 8200 on firmware 8205 rejects it.
    if ( legacyChecked && (info.extraSize <= getFirmwareVersion()) ) {
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to legacy in version : "
          +info.extraSize+" <= "+getFirmwareVersion());
      return false ;
    }
    // An outputCount of 0, or an owner id of 32767, skips the owner check. Otherwise the two
    // values must be equal.
    if ( (info.outputCount != 0) 
        && (getOwnerId() != 32767) 
        && (info.outputCount != getOwnerId()) ) { 
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to ownership : "+info.outputCount);
      return false ; 
    }
    // At least one bit must be shared. For example, inputCount 0x0006 with capability bits 0x0002
    // gives 0x0002 and passes, while an inputCount of 0 always fails here.
    if ( (info.inputCount & getCapabilityBits()) == 0 ) { 
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to capabilities : 0x"
          +Integer.toHexString(info.inputCount)
          +" : 0x"+Integer.toHexString(getCapabilityBits()));
      return false ; 
    }
    // Passes the stored-and-shifted firmware word and the option word, which includes the added
    // 0x8000, to the resource match.
    if (!FbCapabilities.matchesAnyResource(info.parameters,getExtraBits(),getOptionBits()) ) {
      if (DEBUG) System.out.println(info.category+"/"+info.label
          +" is not available due to requirements");
      return false ; 
    }
    
    return true;
  }
  
  @Override
  public boolean canAddBlock(FunctionBlockInfo info) {
    // Refuses a new block once the block count reaches the maximum.
    if (getBlockCount() >= getMaxBlockCount()) return false;
    // Uses >=, so landing exactly on the limit is refused. With a maximum of 100, 90 used and a
    // block of size 10, the sum is 100 and the block is rejected.
    if ( (getUsedParamSpace() + info.number) >= getMaxParamSpace()) return false;
    // A block equal to one already in the program is refused only when the candidate's enabled
    // flag is set. Steps with no block info are skipped.
    for (ProgramStep step : (Iterable<ProgramStep>) getProgramSteps()) {
      FunctionBlockInfo other = step.getBlockInfo(this);
      if (other != null) {
        if (info.equals(other) && info.enabled)
          return false;
      }
    }
    return true;
  }
 
  /**
   * Get the legacy capabilties information
   */
  @Override
  public FbCapabilities getCapabilities() {
    // Builds a fresh object from the four getters on each call, so its flags reflect the parameter
    // values at that moment.
    return new FbCapabilities( getCapabilityBits(), getOwnerId(), 
        getOptionBits(), getExtraBits() );
  }
  
  /**
   * Writes the capability words back with the given option and
   * extra bits added.
   */
  @Override
  public void setCapabilities( int opts, int extra ) {
    // ORs the low 16 bits of opts into the capability word. For example, capability 0x0002 with
    // opts 0x0010 gives 0x0012, and bits already set are never cleared here.
    int b_0 = getCapabilityBits() | (opts & 0x0000ffff);
    int b_1 = getOwnerId();
    // Shifting right 16 removes the 0x8000 that getOptionBits adds, so the stored half is written
    // back unchanged.
    int b_2 = (getOptionBits()>>>16);
    int b_3 = (getExtraBits()>>>16)  | (extra & 0x0000ffff);
    // Each word is written big-endian as two bytes in the order capability, owner, option,
    // firmware. Any bits above 16 in a word are lost by the byte casts.
    byte[] d = new byte[8];
    d[0] = (byte)(b_0 >>> 8);
    d[1] = (byte)(b_0);
    d[2] = (byte)(b_1 >>> 8);
    d[3] = (byte)(b_1);
    d[4] = (byte)(b_2 >>> 8);
    d[5] = (byte)(b_2);
    d[6] = (byte)(b_3 >>> 8);
    d[7] = (byte)(b_3);
    firmware.writeHeader(d);
  }
  @Override
  public void setFirmwareCapabilities(int fmask, int fval) {
    int b_0 = getCapabilityBits();
    int b_1 = getOwnerId();
    int b_2 = (getOptionBits()>>>16);
    // Because & binds tighter than |, this is (word & fmask) | fval. For example, 0x0003 with
    // fmask 0xfffc and fval 0x0004 gives 0x0004, which clears the low two bits and sets bit 2.
    int b_3 = (getExtraBits()>>>16) & fmask  | fval;
    byte[] d = new byte[8];
    d[0] = (byte)(b_0 >>> 8);
    d[1] = (byte)(b_0);
    d[2] = (byte)(b_1 >>> 8);
    d[3] = (byte)(b_1);
    d[4] = (byte)(b_2 >>> 8);
    d[5] = (byte)(b_2);
    d[6] = (byte)(b_3 >>> 8);
    d[7] = (byte)(b_3);
    firmware.writeHeader(d);    
  }
  @Override
  public boolean editCapabilities(boolean readOnly) {
    // The readOnly argument is not passed on; the result is whatever the validator dialog returns.
    return (new UpgradeValidator(this)).showDialog();
  }

  /**
   * A utility method to enforce interdependency rules on options
   * @param opbits
   * @return an error message if the new option cannot be added;
   * null means none.
   */
  @Override
  public String getParamName(int opbits) {
    // opts and fwb are full 32-bit words with the stored halves in bits 16 to 31, so the masks
    // below test those upper bits.
    int opts = getOptionBits();
    int fwb = getExtraBits();
    int fwv = getFirmwareVersion();
    
    // Requesting 0x00040000 collides if the firmware word already has 0x00010000, 0x00020000 or
    // 0x00080000. It also needs 0x00010000 or 0x00020000 in the option word.
    if ((opbits & 0x00040000) != 0) {
      if ((fwb & 0x00010000) != 0 || (fwb & 0x00020000) != 0 || (fwb & 0x00080000) != 0) 
        return Toolbox.getString("ERR_DEP_COLLISION");
      if ((opts & 0x00030000) == 0) 
        return Toolbox.getString("ERR_DEP_MISSING");
    }
    
    // Requesting 0x04000000 collides with firmware bits 0x01000000 or 0x02000000, and needs
    // 0x04000000 or 0x08000000 in the option word.
    if ((opbits & 0x04000000) != 0) {
      if ((fwb & 0x01000000) != 0 || (fwb & 0x02000000) != 0 ) 
        return Toolbox.getString("ERR_DEP_COLLISION");
      if ((opts & 0x0c000000) == 0) 
        return Toolbox.getString("ERR_DEP_MISSING");
    }
    
    // Firmware versions up to 8200 are reported as firmware that is not capable. Versions from
    // 8201 to 8210 are reported as needing a firmware upgrade.
    if ((opbits & 0x40000000) != 0) {
      // Firmware 8211 and above falls through to null for this bit.
      if (fwv <= 8200)
        return Toolbox.getString("ERR_HW_NOT_CAPABLE");
      else if (fwv < 8211) 
        return Toolbox.getString("ERR_REQUIRES_FIRMWARE");
    }
    
    // Bits not tested above, and requests that pass every test, return null.
    return null;
  }

  @Override
  public String getEnumLabel( int d_offset, int val ) {
    // Always returns null, whatever offset and value are passed.
    return null;
  }

  /**
   * Pop open a special 'upgrade' dialog for the 2000-series blocks.
   */
  @Override
  public void showUpgradeDialog(Component parent) {
    int deviceId = firmware.getDeviceId();
    // For each option, the tested bit equals either its fourth argument checked against the
    // capability word, or its fifth argument shifted left 16 and checked against the firmware
    // word. For example, 0x2000 becomes 0x20000000.
    DeviceOption op = new DeviceOption(Toolbox.getString("SHOPPING_CART_OP_PANEL"), 132, deviceId, 0, 0x2000);
    DeviceOption ot = new DeviceOption(Toolbox.getString("SHOPPING_CART_MODBUS_TCP"), 132, deviceId, 0, 0x8000);
    DeviceOption eip = new DeviceOption(Toolbox.getString("SHOPPING_CART_EIP_SERVER"), 132, deviceId, 0, 0x4000);
    DeviceOption b1 = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB1"), 132, deviceId, 0x0002, 0x0000);
    DeviceOption b2 = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB2"), 264, deviceId, 0x0004, 0x0000);
    DeviceOption b3 = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB3"), 132, deviceId, 0x0008, 0x0000);
    DeviceOption b4 = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB4"), 264, deviceId, 0x0010, 0x0000);
    DeviceOption b6 = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB6"), 264, deviceId, 0x0040, 0x0000);
    DeviceOption b7 = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB7"), 264, deviceId, 0x0080, 0x0000);
    DeviceOption b8 = new DeviceOption(Toolbox.getString("SHOPPING_CART_FB8"), 132, deviceId, 0x0100, 0x0000);
    
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    // Checkboxes sit in column 1. Column 0 holds a warning icon only on rows that need newer
    // firmware.
    gbc.gridx = 1;

    JCheckBox opBox = new JCheckBox( op.getDescription() );
    // A box for an option already owned starts ticked and disabled. At OK only enabled ticked
    // boxes go to the cart, so owned options are never added again.
    boolean is2on = (getExtraBits() & 0x20000000) != 0;
    opBox.setSelected(is2on);
    opBox.setEnabled(!is2on);
    gbc.gridy = 0;
    p.add(opBox, gbc);    
    
    JCheckBox tcpBox = new JCheckBox( ot.getDescription() );
    is2on = (getExtraBits() & 0x80000000) != 0;
    tcpBox.setSelected(is2on);
    tcpBox.setEnabled(!is2on);
    gbc.gridy = 1;
    p.add(tcpBox, gbc);    
    
    JCheckBox eipBox = new JCheckBox( eip.getDescription() );
    is2on = (getExtraBits() & 0x40000000) != 0;
    eipBox.setSelected(is2on);
    eipBox.setEnabled(!is2on);
    // The EIP row is placed only on firmware 8208 and above, with a warning on 8208 to 8210. When
    // the row is hidden, its box stays unticked, so it adds nothing at OK.
    if (getFirmwareVersion() >= 8208) {
    gbc.gridy = 2;
    if (getFirmwareVersion() < 8211) {
      gbc.gridx = 0;
      JLabel warn = new JLabel( Toolbox.getIcon("warn-red.gif") );
      warn.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
      p.add(warn, gbc);
      // Column is reset to 1 so the checkbox on this row lands beside the icon rather than on top
      // of it.
      gbc.gridx = 1;
      eipBox.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
    }
    p.add(eipBox, gbc);
    }

    JCheckBox fb1Box = new JCheckBox( b1.getDescription() );
    is2on = (getCapabilityBits() & 0x0002) != 0;
    fb1Box.setSelected(is2on);
    fb1Box.setEnabled(!is2on);
    gbc.gridy = 3;
    p.add(fb1Box, gbc);

    JCheckBox fb2Box = new JCheckBox( b2.getDescription() );
    is2on = (getCapabilityBits() & 0x0004) != 0;
    fb2Box.setSelected(is2on);
    fb2Box.setEnabled(!is2on);
    gbc.gridy = 4;
    p.add(fb2Box, gbc);

    JCheckBox fb3Box = new JCheckBox( b3.getDescription() );
    is2on = (getCapabilityBits() & 0x0008) != 0;
    fb3Box.setSelected(is2on);
    fb3Box.setEnabled(!is2on);
    gbc.gridy = 5;
    p.add(fb3Box, gbc);

    JCheckBox fb4Box = new JCheckBox( b4.getDescription() );
    is2on = (getCapabilityBits() & 0x0010) != 0;
    fb4Box.setSelected(is2on);
    fb4Box.setEnabled(!is2on);
    // The FB4 row appears only when option bit 0x04000000 or 0x08000000 is set, and warns below
    // firmware 8200.
    if ( ((getOptionBits() & 0x04000000) != 0) 
        || ((getOptionBits() & 0x08000000) != 0) ) {
    gbc.gridy = 6;
    if (getFirmwareVersion() < 8200) {
      gbc.gridx = 0;
      JLabel warn = new JLabel( Toolbox.getIcon("warn-red.gif") );
      warn.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
      p.add(warn, gbc);
      gbc.gridx = 1;
      fb4Box.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
    }
    p.add(fb4Box, gbc);
    }
    
    JCheckBox fb6Box = new JCheckBox( b6.getDescription() );
    is2on = (getCapabilityBits() & 0x0040) != 0;
    fb6Box.setSelected(is2on);
    fb6Box.setEnabled(!is2on);
    gbc.gridy = 7;
    // FB6, FB7 and FB8 always appear, with warnings below firmware 8215, 8220 and 8228
    // respectively.
    if (getFirmwareVersion() < 8215) {
      gbc.gridx = 0;
      JLabel warn = new JLabel( Toolbox.getIcon("warn-red.gif") );
      warn.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
      p.add(warn, gbc);
      gbc.gridx = 1;
      fb6Box.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
    }
    p.add(fb6Box, gbc);

    JCheckBox fb7Box = new JCheckBox( b7.getDescription() );
    is2on = (getCapabilityBits() & 0x0080) != 0;
    fb7Box.setSelected(is2on);
    fb7Box.setEnabled(!is2on);
    gbc.gridy = 8;
    if (getFirmwareVersion() < 8220) {
      gbc.gridx = 0;
      JLabel warn = new JLabel( Toolbox.getIcon("warn-red.gif") );
      warn.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
      p.add(warn, gbc);
      gbc.gridx = 1;
      fb7Box.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
    }
    p.add(fb7Box, gbc);

    JCheckBox fb8Box = new JCheckBox( b8.getDescription() );
    is2on = (getCapabilityBits() & 0x0100) != 0;
    fb8Box.setSelected(is2on);
    fb8Box.setEnabled(!is2on);
    gbc.gridy = 9;
    if (getFirmwareVersion() < 8228) {
      gbc.gridx = 0;
      JLabel warn = new JLabel( Toolbox.getIcon("warn-red.gif") );
      warn.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
      p.add(warn, gbc);
      gbc.gridx = 1;
      fb8Box.setToolTipText( Toolbox.getString("WARN_NEEDS_FIRWARE_UPGRADE") );
    }
    p.add(fb8Box, gbc);

    int result = JOptionPane.showConfirmDialog( parent, p, 
        Toolbox.getString("TITLE_SELECT_UPGRADES"), 
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
        Toolbox.getIcon("wrenchQuery.jpg") );
    
    // Cancel or closing the dialog adds nothing and does not open the cart.
    if (result == JOptionPane.OK_OPTION) {

      if (opBox.isEnabled() && opBox.isSelected())
        ECommerce.addToCart(op); 
      
      if (tcpBox.isEnabled() && tcpBox.isSelected())
        ECommerce.addToCart(ot); 
      
      if (eipBox.isEnabled() && eipBox.isSelected())
        ECommerce.addToCart(eip); 
      
      if (fb1Box.isEnabled() && fb1Box.isSelected())
        ECommerce.addToCart(b1); 
      
      if (fb2Box.isEnabled() && fb2Box.isSelected())
        ECommerce.addToCart(b2); 
      
      if (fb3Box.isEnabled() && fb3Box.isSelected())
        ECommerce.addToCart(b3); 
      
      if (fb4Box.isEnabled() && fb4Box.isSelected())
        ECommerce.addToCart(b4); 
      
      if (fb6Box.isEnabled() && fb6Box.isSelected())
        ECommerce.addToCart(b6); 

      if (fb7Box.isEnabled() && fb7Box.isSelected())
        ECommerce.addToCart(b7); 

      if (fb8Box.isEnabled() && fb8Box.isSelected())
        ECommerce.addToCart(b8); 

      // The cart window opens after OK even when no box was newly ticked.
      CartWindow.showCart(); 
    }
    
  }
    
  // 
  // Generate a standard-issue upgrade coupon.
  //
  
  public static String generateUpgradeCoupon() 
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
    IllegalBlockSizeException, NoSuchPaddingException {
    // Stays null, and is returned as null, when the dialog is cancelled.
    String couponNumber = null;
    
    Box optPanel = Box.createVerticalBox();
    // Box i stands for capability bit 1<<i, so the fifteen boxes cover bits 0 to 14.
    JCheckBox[] optionBits = new JCheckBox[15];
    for (int i=0; i<optionBits.length; i++) {
      optionBits[i] = new JCheckBox(FbCapabilities.describeFbLib(i));
      optPanel.add(optionBits[i]);
    }
    optPanel.add(Box.createVerticalGlue());

    JPanel p2 = new JPanel();
    p2.add(new JLabel("Serial Number"));
    JTextField serNoField = new JTextField("0-4-bb-",20);
    p2.add(serNoField);

    ButtonGroup bg;
    
    bg = new ButtonGroup();
    JRadioButton p1none = new JRadioButton("Port1 None");
    bg.add(p1none);
    JRadioButton p1modrtu = new JRadioButton("Port1 ModbusRTU Slave");
    bg.add(p1modrtu);
    JRadioButton p1modmaster = new JRadioButton("Port1 ModbusRTU Master");
    bg.add(p1modmaster);
    JRadioButton p1ode2 = new JRadioButton("Port1 ODE2");
    bg.add(p1ode2);
    JRadioButton p1odp1 = new JRadioButton("Port1 ODP");
    bg.add(p1odp1);
    JRadioButton p1yaskawa = new JRadioButton("Port1 Yaskawa F7");
    bg.add(p1yaskawa);
    // Each port group starts on its None button, and a ButtonGroup keeps at most one selected per
    // port.
    p1none.setSelected(true);
    JCheckBox p1canODP2 = new JCheckBox("CANbus ODP2");

    bg = new ButtonGroup();
    JRadioButton p2none = new JRadioButton("Port2 None");
    bg.add(p2none); 
    JRadioButton p2modrtu = new JRadioButton("Port2 ModbusRTU Slave");
    bg.add(p2modrtu); 
    JRadioButton p2modmaster = new JRadioButton("Port2 ModbusRTU Master");
    bg.add(p2modmaster); 
    JRadioButton p2frq = new JRadioButton("Port2 Frequency I/)");
    bg.add(p2frq); 
    JRadioButton p2enc = new JRadioButton("Port2 Encoder i2i");
    bg.add(p2enc); 
    JRadioButton p2dio = new JRadioButton("Port2 Extended Digital I/O");
    bg.add(p2dio); 
    JRadioButton p2din = new JRadioButton("Port2 Digital Inputs");
    bg.add(p2din); 
    p2none.setSelected(true);
    
    JCheckBox savvyPanel = new JCheckBox("savvyPanel (option -26)");
    JCheckBox enetIP = new JCheckBox("EIP/PCCC Server (option -25)");
    JCheckBox enetMod = new JCheckBox("Modbus TCP Slave (option -04)");
    JLabel warn = new JLabel("Check firmware version!");
    warn.setForeground(Palette.WARNING_RED);
    JLabel warn2 = new JLabel("Check firmware capabilities!");
    warn2.setForeground(Palette.WARNING_RED);
    JLabel warn3 = new JLabel("Port settings must be 'None' before adding new ones!");
    warn3.setForeground(Palette.WARNING_RED);
    
    Box hwBox = Box.createVerticalBox();
    hwBox.add(p2);
    hwBox.add(Box.createVerticalStrut(20));
    hwBox.add(warn2);
    hwBox.add(warn3);
    hwBox.add(Box.createVerticalStrut(5));
    hwBox.add(p1none);
    hwBox.add(p1modrtu);
    hwBox.add(p1modmaster);
    hwBox.add(p1ode2);
    hwBox.add(p1odp1);
    hwBox.add(p1yaskawa);
    hwBox.add(Box.createVerticalStrut(5));
    hwBox.add(p1canODP2);
    hwBox.add(Box.createVerticalStrut(5));
    hwBox.add(p2none);
    hwBox.add(p2modrtu);
    hwBox.add(p2modmaster);
    hwBox.add(p2frq);
    hwBox.add(p2enc);
    hwBox.add(p2dio);
    hwBox.add(p2din);

    hwBox.add(Box.createVerticalStrut(5));
    hwBox.add(savvyPanel);
    hwBox.add(Box.createVerticalStrut(5));
    hwBox.add(warn);
    hwBox.add(enetIP);
    hwBox.add(Box.createVerticalStrut(5));
    hwBox.add(enetMod);
    hwBox.add(Box.createVerticalGlue());
    
    Box main = Box.createHorizontalBox();
    main.add(hwBox);
    main.add(Box.createHorizontalStrut(5));
    main.add(optPanel);
    main.add(Box.createHorizontalGlue());
    
    int result = JOptionPane.showConfirmDialog( null, 
        main, "Generate Device Upgrade Coupon",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
        Toolbox.getIcon("wrenchQuery.jpg") );
    
    if (result==0) {

      // The serial text is converted by Device.parseMacToInt; its behaviour on malformed input
      // decides what serial is encoded.
      int serialNo = Device.parseMacToInt(serNoField.getText());
      int capOptions = 0;
      // Sums single bits, so ticking boxes 1 and 3 gives 0x0002 + 0x0008 = 0x000A.
      for (int i=0; i<optionBits.length; i++) 
        if (optionBits[i].isSelected()) 
          capOptions += (1<<i);
  
      // Port and network choices are summed into the upper half of xtra. For example, savvyPanel
      // plus Modbus TCP gives 0xA0000000.
      int xtra = 0;
      if (p1modrtu.isSelected()) xtra += 0x00010000;
      if (p1modmaster.isSelected()) xtra += 0x00020000;
      if (p1ode2.isSelected()) xtra += 0x00030000;
      if (p1odp1.isSelected()) xtra += 0x00040000;
      if (p1yaskawa.isSelected()) xtra += 0x00080000;
      if (p1canODP2.isSelected()) xtra += 0x00100000;
      if (p2modrtu.isSelected()) xtra += 0x00010000;
      if (p2modmaster.isSelected()) xtra += 0x00020000;
      if (p2frq.isSelected()) xtra += 0x00030000;
      if (p2enc.isSelected()) xtra += 0x00040000;
      if (p2dio.isSelected()) xtra += 0x00080000;
      if (p2din.isSelected()) xtra += 0x00080000;
      if (savvyPanel.isSelected()) xtra += 0x20000000;
      if (enetMod.isSelected()) xtra += 0x80000000;
      if (enetIP.isSelected()) xtra += 0x40000000;
      
      // The unsigned shift passes only the upper half without sign extension, so 0xA0000000
      // becomes 0xA000.
      couponNumber = Capabilities.encodeCoupon( 58, serialNo, 
          capOptions, (xtra >>> 16));
    }
    return couponNumber;
  }

  public static String generateSpecialCoupon() 
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
      IllegalBlockSizeException, NoSuchPaddingException {
    // Stays null when the dialog is cancelled.
    String couponNumber = null;
    JPanel p2 = new JPanel();
    p2.add(new JLabel("Serial Number"));
    JTextField serNoField = new JTextField("0-4-bb-",20);
    p2.add(serNoField);

    ButtonGroup bg;
    
    bg = new ButtonGroup();
    JRadioButton p1drop = new JRadioButton("Remove Port 1 Serial Comms");
    bg.add(p1drop);
    JRadioButton p2drop = new JRadioButton("Remove Port 2 Serial Comms");
    bg.add(p2drop);
    JRadioButton odp2drop = new JRadioButton("Remove ODP2 CANbus Comms");
    bg.add(odp2drop);
    JRadioButton ode3drop = new JRadioButton("Remove ODE3 CANbus Comms");
    bg.add(ode3drop);
    // One removal is preselected in a single group, so exactly one branch below runs at OK.
    p1drop.setSelected(true);
      
    Box hwBox = Box.createVerticalBox();
    hwBox.add(p2);
    hwBox.add(Box.createVerticalStrut(20));
    hwBox.add(p1drop);
    hwBox.add(p2drop);
    hwBox.add(odp2drop);
    hwBox.add(ode3drop);

    hwBox.add(Box.createVerticalGlue());
    
    int result = JOptionPane.showConfirmDialog( null, 
        hwBox, "Generate Device Special Coupon",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
        Toolbox.getIcon("wrenchQuery.jpg") );
    
    if (result==0) {

      int serialNo = Device.parseMacToInt(serNoField.getText());
      int hwoptions = 0;
      int extra_fw_options = 0;
      
      if (p1drop.isSelected()) { 
        // Each choice is the complement of a mask. For example, ~0x000f is 0xFFFFFFF0, which sets
        // every bit except the four low ones. The firmware value is always 0.
        hwoptions = ~0x000f;
        extra_fw_options = 0;
      }
      else if (p2drop.isSelected()) { 
        hwoptions = ~0x0f00;
        extra_fw_options = 0;
      }
      else if (odp2drop.isSelected()) {
        hwoptions = ~0x0010;
        extra_fw_options = 0;
      }
      else if (ode3drop.isSelected()) {
        hwoptions = ~0x0020;
        extra_fw_options = 0;
      }
      
      couponNumber = Capabilities.encodeCouponLegacy( 59, 
          serialNo, hwoptions, extra_fw_options);
      
    }
    
    // Returns the legacy-encoded coupon string, or null if the dialog was cancelled.
    return couponNumber;
  }
  
  
}
