/*
 * A Box row for editing one four-byte object dictionary mapping entry: a device parameter, a type
 * and scaler choice, a writable flag, a 16-bit index and a 4-bit subindex. The constructor decodes
 * the entry from a byte array at a given offset and checks the parameter id, and encodeInto writes
 * it back in the same layout. The delete button asks the enclosing MappingListBox to remove the
 * row.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

class ObjectDictionaryRow extends Box implements ActionListener {
    
    /** Builds a row where the user can edit a single SDO entry. */
    ObjectDictionaryRow(final CanMasterDialog owner) {
        // This entry decodes as parameter 1, index 0x2000, subindex 0, writable, type 0, because
        // 0x10 sets only the writable bit.
        this(owner, 
                new byte[] {1, 0, 0x20, 0x10}, 0); // default placeholder
    }
    
    ObjectDictionaryRow(final CanMasterDialog owner, 
            byte[] cell, int index) {
        super(BoxLayout.X_AXIS);
        this.owner = owner;
        
        // un-serialize data in cell
        int param = (cell[index] & 0xff); 
        index++;
        // The index is little-endian: bytes 0x34, 0x12 give 0x1234.
        int rindex = (cell[index] & 0xff) |
                ((cell[index+1] & 0xff) << 8);
        index+=2;
        int rsub = cell[index] & 0xf;
        boolean wr = (cell[index] & 0x10) != 0;
        // The byte is signed, but & 7 keeps only bits 5-7, so 0xE0 still gives type 7.
        int type = (cell[index] >> 5) & 7;
        
        setBorder(BorderFactory.createEtchedBorder());
        // Parameter ids run from 1 to 168; any other id stops the row from being built.
        if (param < 1 || param > 168)
            throw new IllegalArgumentException("device parameter id invalid");
        
            this.param = new ParameterSpinner(owner.parameter.device, param, false);
            // The combo position is the 3-bit type field: 0-2 are unscaled widths and 3-7 are the
            // five scalers.
            this.typeCombo = new JComboBox(new String[] {
                "8-bit Unscaled", "16-bit Unscaled", "32-bit Unscaled",
                "16-bit Scaler 1", "16-bit Scaler 2", "16-bit Scaler 3",
                "16-bit Scaler 4", "16-bit Scaler 5"});
        if (type<0 || type>7)
            throw new IllegalArgumentException("type and scaler invalid");
        typeCombo.setSelectedIndex(type);
        writableBox = new JCheckBox("Writable");
        writableBox.setSelected(wr);
        this.indexField = new HexSpinner(16, true, true, 6);
        indexField.setToolTipText("Object Dictionary Index");
        if (rindex < 0 || rindex > 0xffff) 
            throw new IllegalArgumentException("object dictionary index invalid");
        indexField.setValue(rindex);
        this.subindexField = new HexSpinner(4, true, true, 4);
        subindexField.setToolTipText("Object Dictionary Subindex");
        if (rsub < 0 || rsub > 15) 
            throw new IllegalArgumentException("object dictionary sub-index invalid");
        subindexField.setValue(rsub);
        deleteButton = new JButton();
        deleteButton.addActionListener(this);
        deleteButton.setMargin(Palette.NO_INSETS);
        deleteButton.setIcon(Toolbox.getIcon("canMaster/Delete.gif"));

        // lay out row contents
        add(this.param);
        
        add(Box.createHorizontalStrut(10));
        add(typeCombo);
        add(Box.createHorizontalStrut(10));
        add(writableBox);
        add(Box.createHorizontalStrut(20));
        add(Box.createHorizontalGlue());
        add(indexField);
        add(Box.createHorizontalStrut(10));
        add(subindexField);
        add(Box.createHorizontalStrut(40));
        add(deleteButton);

        // The height is capped at the preferred height only after all contents are added. The row
        // can then widen in a vertical box but not grow taller.
        setMaximumSize(new Dimension(4000, getPreferredSize().height));

    }
    
    
    /**
     * The delete button removes this row from the enclosing MappingListBox.
     */
    public void actionPerformed(ActionEvent ev) {
        // The row must sit inside a MappingListBox, or the lookup returns null.
        MappingListBox panel = (MappingListBox)SwingUtilities.getAncestorOfClass(MappingListBox.class, this);
        panel.removeEntry(this);
    }

    /** Serialize contents to the byte buffer.
     * Returns the new index into the bytes.  Throws IndexOutOfBounds
     * if there is not enough room.
     */
    public int encodeInto(byte[] buf, int pos) {
        // The asserts run only when assertions are enabled; the values come straight from the
        // controls.
        final int param = this.param.getParameterIndex();
        assert(param>=1 && param<=168);
        final int rindex = (int) indexField.getLongValue();
        assert(rindex>=0 && rindex<=0xffff);
        final int rsub = (int) subindexField.getLongValue();
        assert(rsub>=0 && rsub<=15);
        final int type = typeCombo.getSelectedIndex();
        assert (type>=0 && type<=7);
        
        // serialize contents
        buf[pos++] = (byte) param;
        // This writes the same four bytes the constructor reads. For example, index 0x1234,
        // subindex 2, writable, type 3 gives 0x34, 0x12, 0x72. buf needs room for four bytes from
        // pos.
        buf[pos++] = (byte) (rindex);
        buf[pos++] = (byte) (rindex>>8);
        buf[pos++] = (byte) (rsub |
                (writableBox.isSelected()? 16:0) |  
                (type<<5));
        // The returned position is pos + 4.
        return pos;
    }
    
    
    private ParameterSpinner param;
    private JComboBox typeCombo;
    private JCheckBox writableBox;
    private HexSpinner indexField;
    private HexSpinner subindexField;
    private JButton deleteButton;
    final CanMasterDialog owner;
}
