/*
 * One editable row that sets an object dictionary entry to a value, decoded from and encoded into
 * a packed byte record. A record holds a flag byte, then the index in two little-endian bytes, the
 * subindex byte, and a little-endian value of 1, 2 or 4 bytes. In the flag byte, the low two bits
 * pick the value size, 0x20 marks hexadecimal display and 0x40 is a further flag. The constructor
 * fills the combos and spinners from a record, actionPerformed keeps the value spinner matched to
 * the chosen type and format, and encodeInto writes the row back as a record of 5, 6 or 8 bytes.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class DownloadAction extends AbstractRowPanel
{
  /**
   * The six type names are ordered signed 8, 16 and 32 bits, then unsigned; code below takes index
   * modulo three as the size and index below three as signed.
   */
  protected JComboBox typeCombo;
  protected JComboBox formatCombo;
  protected HexSpinner valueField;
  protected HexSpinner indexField;
  protected HexSpinner subIndexField;
  private JLabel indexLabel = new JLabel("Index");
  final CanMasterDialog owner;

  DownloadAction(CanMasterDialog x)
  {
    // The default record has size code 1, no flags, bytes 0x00 and 0x20 giving index 0x2000,
    // subindex 0 and a two-byte value of 0.
    this(x, new byte[] {
      (byte)0x01,
      (byte)0x00, (byte)0x20,
      (byte)0x00, (byte)0x00, (byte)0x00,
    }, 0);
  }

  DownloadAction(CanMasterDialog x, byte[] objectData, int offset)
  {
    super("Set");
    Objects.requireNonNull(x);
    owner = x;
    boolean hex = (objectData[offset]&0x20) != 0;
    boolean unsigned = (objectData[offset]&0x40) != 0;
    int index = (objectData[offset+1]&0xFF) |
      ((objectData[offset+2]&0xFF) << 8);
    int subIndex = (objectData[offset+3]&0xFF);
    // The size code selects how many value bytes follow the subindex, so objectData must hold at
    // least 5, 6 or 8 bytes from offset; code 3 is rejected.
    int type = objectData[offset]&0x03;
    long value;
    switch (type)
    {
    case 0x00:
      value = (objectData[offset+4]&0xFF);
      break;
    case 0x01:
      value = (objectData[offset+4]&0xFF) |
        ((objectData[offset+5]&0xFF) << 8);
      break;
    case 0x02:
      value = (objectData[offset+4]&0xFF) |
        ((objectData[offset+5]&0xFF) << 8) |
        ((objectData[offset+6]&0xFF) << 16) |
        ((objectData[offset+7]&0xFF) << 24);
      // A set top bit makes the int from the shifts negative, and widening it sign-extends it, so
      // the mask restores the unsigned reading: bytes FF FF FF FF give -1, then 4294967295.
      value &= 0xFFFFFFFFl;
      break;
    default:
      throw new IllegalArgumentException("type invalid");
    }
    
    indexField = new HexSpinner(16, true, true, 6);
    indexField.setToolTipText("Object Dictionary Index");
    if (index < 0 || index > 0xFFFF)
      throw new IllegalArgumentException("object dictionary index invalid");
    indexField.setValue(index);
    subIndexField = new HexSpinner(8, true, true, 4);
    subIndexField.setToolTipText("Object Dictionary Subindex");
    if (subIndex < 0 || subIndex > 0xFF)
      throw new IllegalArgumentException("object dictionary sub-index invalid");
    subIndexField.setValue(subIndex);
    formatCombo = new JComboBox(new String[]{"decimal", "hexadecimal"});
    formatCombo.addActionListener(this);
    typeCombo = new JComboBox(
      new String[]{"INT8", "INT16", "INT32", "UINT8", "UINT16", "UINT32"});
    typeCombo.addActionListener(this);
    // The value spinner starts with 16 bits and is resized through actionPerformed when the type
    // combo changes.
    valueField = new HexSpinner(16, false, false, 10);
    if (type < 0 || type > 0x02)
      throw new IllegalArgumentException("type invalid");
    // With the 0x40 flag set, the size code is used directly as the combo index; without it, three
    // is added, so the default record's code 1 selects index 4, UINT16.
    typeCombo.setSelectedIndex(unsigned ? type : type+3);
    
    formatCombo.setSelectedIndex(hex ? 1 : 0);
    valueField.setValue(value);
    
    add(label);
    add(Box.createHorizontalStrut(30));
    add(typeCombo);
    add(Box.createHorizontalStrut(20));
    add(formatCombo);
    add(Box.createHorizontalStrut(20));
    add(valueField);
    add(Box.createHorizontalGlue());
    add(Box.createHorizontalStrut(10));
    add(indexLabel);
    add(Box.createHorizontalStrut(10));
    add(indexField);
    add(Box.createHorizontalStrut(10));
    add(subIndexField);
    add(Box.createHorizontalStrut(30));
    add(deleteButton);
  }

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    Object source = e.getSource();
    // Events from other sources, such as the delete button registered in AbstractRowPanel, go to the
    // superclass handler.
    if (source == formatCombo || source == typeCombo)
    {
      // Hexadecimal display only pairs with unsigned types: INT16 at index 1 moves to UINT16 at
      // index 4.
      boolean hex = formatCombo.getSelectedIndex() == 1;
      int type = typeCombo.getSelectedIndex();
      if (hex && type < 3) // origin 0 type index
      {
        // If this selection change fires the handler again, the type is then at least 3, so it
        // does not move a second time.
        type += 3;
        typeCombo.setSelectedIndex(type);
      }
      boolean unsigned;
      int bits;
      switch (type)
      {
      case 0: // INT8
        unsigned = false;
        bits = 8;
        break;
      case 1: // INT16
        unsigned = false;
        bits = 16;
        break;
      case 2: // INT32
        unsigned = false;
        bits = 32;
        break;
      case 3: // UINT8
        unsigned = true;
        bits = 8;
        break;
      case 4: // UINT16
        unsigned = true;
        bits = 16;
        break;
      case 5: // UINT32
        unsigned = true;
        bits = 32;
        break;
      default:
        throw new IllegalArgumentException("type invalid");
      }
      // The spinner is given the width, signedness and format of the chosen type, all taken from
      // its combo index.
      valueField.update(bits, unsigned, hex);
    }
    else
      super.actionPerformed(e);
  }

  @Override
  public int encodeInto(byte[] objectData, int offset)
  {
    boolean hexSelected = (formatCombo.getSelectedIndex() == 1);
    // Indexes 0 to 2 are the INT types, and encodeValue8, encodeValue16 and encodeValue32 set 0x40
    // from this flag.
    boolean signed = (typeCombo.getSelectedIndex() < 3);
    // The spinners were built with 16 and 8 bits, which is what keeps these values in range; the
    // asserts only run when assertions are enabled.
    int index = (int)indexField.getLongValue();
    assert index >= 0 && index <= 0xFFFF;
    int subIndex = (int)subIndexField.getLongValue();
    assert subIndex >= 0 && subIndex <= 0xFF;
    long value = valueField.getLongValue();
    switch (typeCombo.getSelectedIndex())
    {
    case 0: // INT8
    case 3: // UINT8
      return encodeValue8(objectData, offset, index, subIndex, value,
        hexSelected, signed);
    case 1: // INT16
    case 4: // UINT16
      return encodeValue16(objectData, offset, index, subIndex, value,
        hexSelected, signed);
    case 2: // INT32
    case 5: // UINT32
      return encodeValue32(objectData, offset, index, subIndex, value,
        hexSelected, signed);
    default:
      throw new IllegalArgumentException("type invalid");
    }
  }
  
  /**
   * The three encoders share one layout and differ only in size code and value length, each
   * returning the offset just past what it wrote, here offset plus 5.
   */
  private int encodeValue8(byte[] objectData, int offset, int index,
    int subIndex, long value, boolean hex, boolean signed)
  {
    objectData[offset] = 0x00;
    if (hex)
      objectData[offset] |= 0x20;
    if (signed)
      objectData[offset] |= 0x40;
    ++offset;
    objectData[offset] = (byte)index;
    ++offset;
    objectData[offset] = (byte)(index >> 8);
    ++offset;
    objectData[offset] = (byte)subIndex;
    ++offset;
    // Only the low byte of the value is kept, so a value of 0x1234 is stored as 0x34; the wider
    // encoders keep the low 2 or 4 bytes the same way.
    objectData[offset] = (byte)value;
    ++offset;
    return offset;
  }
  
  private int encodeValue16(byte[] objectData, int offset, int index,
    int subIndex, long value, boolean hex, boolean signed)
  {
    objectData[offset] = 0x01;
    if (hex)
      objectData[offset] |= 0x20;
    if (signed)
      objectData[offset] |= 0x40;
    ++offset;
    objectData[offset] = (byte)index;
    ++offset;
    objectData[offset] = (byte)(index >> 8);
    ++offset;
    objectData[offset] = (byte)subIndex;
    ++offset;
    objectData[offset] = (byte)value;
    ++offset;
    objectData[offset] = (byte)(value >> 8);
    ++offset;
    return offset;
  }
  
  private int encodeValue32(byte[] objectData, int offset, int index,
    int subIndex, long value, boolean hex, boolean signed)
  {
    objectData[offset] = 0x02;
    if (hex)
      objectData[offset] |= 0x20;
    if (signed)
      objectData[offset] |= 0x40;
    ++offset;
    objectData[offset] = (byte)index;
    ++offset;
    objectData[offset] = (byte)(index >> 8);
    ++offset;
    objectData[offset] = (byte)subIndex;
    ++offset;
    // The value is written least significant byte first, matching how the constructor reads the
    // four value bytes back.
    objectData[offset] = (byte)value;
    ++offset;
    objectData[offset] = (byte)(value >> 8);
    ++offset;
    objectData[offset] = (byte)(value >> 16);
    ++offset;
    objectData[offset] = (byte)(value >> 24);
    ++offset;
    return offset;
  }
}
