/*
 * Shows one 4-byte mapping record as an editable row and writes it back. The constructor decodes
 * the record as follows: byte 0 is a parameter id in 1..168, bytes 1-2 are a little-endian object
 * dictionary index, and byte 3 is packed, with the low four bits as subindex, bit 4 as the
 * writable flag and the top three bits as type. encode packs the widgets back into the same
 * layout. The delete button asks the enclosing PdoMappingListPanel to drop this row.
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

class PdoMappingEntryPanel extends Box implements ActionListener {

    final DeviceEditor owner;

    PdoMappingEntryPanel(DeviceEditor owner) {
        // The default record has parameter id 1 and index 0x2000 (bytes 0x00, 0x20); its byte 3 is
        // 0x10, which decodes to subindex 0, writable set and type 0 (8-bit Unscaled).
        this(owner, new byte[]{1, 0, 0x20, 0x10}, 0);
    }

    PdoMappingEntryPanel(DeviceEditor owner, byte[] blob, int offset) {
        super(BoxLayout.X_AXIS);
        this.owner = owner;

        // decode blob
        int deviceParameterId = blob[offset] & 0xFF;
        int objectDictionaryIndex = (blob[offset + 1] & 0xFF) | ((blob[offset + 2] & 0xFF) << 8);
        int objectDictionarySubindex = blob[offset + 3] & 0x0F;
        boolean writable = (blob[offset + 3] & 0x10) != 0;
        // Byte 3 is a signed byte, so the shift sign-extends, and the mask keeps three bits: 0xE0
        // gives -32 >> 5 = -1, and -1 & 7 = 7, the last scaler entry.
        int type = (blob[offset + 3] >> 5) & 0x07;

        // configure self
        this.setBorder(BorderFactory.createEtchedBorder());

        // constraint: id number range
        if ((deviceParameterId < 1) || (deviceParameterId > 168)) {
            throw new IllegalArgumentException("device parameter id invalid");
        }
        // The spinner is built only after the range check above passes, and encode reads the id
        // back from it through getParameterIndex.
        nodeIdField = new ParameterSpinner(owner.device.model, deviceParameterId, false);

        // scaler & type pulldown
        scalerCombo = new JComboBox(new String[]{
            "8-bit Unscaled", "16-bit Unscaled", "32-bit Unscaled", "16-bit Scaler 1",
            "16-bit Scaler 2", "16-bit Scaler 3", "16-bit Scaler 4", "16-bit Scaler 5"});
        if ((type < 0) || (type > 7)) {
            throw new IllegalArgumentException("type and scaler invalid");
        }
        // The type value indexes the eight combo entries directly, so the selected index and the
        // encoded type are the same number, 0..7.
        scalerCombo.setSelectedIndex(type);

        // writeable
        writableBox = new JCheckBox("Writable");
        writableBox.setSelected(writable);

        // fields
        indexField = new HexSpinner(16, true, true, 6);
        indexField.setToolTipText("Object Dictionary Index");
        // constraint: object dictionary index range
        if (objectDictionaryIndex < 0 || objectDictionaryIndex > 65535) {
            throw new IllegalArgumentException("object dictionary index invalid");
        }

        indexField.setValue(objectDictionaryIndex);

        subindexField = new HexSpinner(4, true, true, 4);
        subindexField.setToolTipText("Object Dictionary Subindex");
        if (objectDictionarySubindex < 0 || objectDictionarySubindex > 31) {
            throw new IllegalArgumentException("object dictionary sub-index invalid");
        }
        subindexField.setValue(objectDictionarySubindex);

        // delete button
        deleteButton = new JButton();
        deleteButton.addActionListener(this);
        deleteButton.setMargin(ViewUtils.NO_INSETS);
        deleteButton.setIcon(Toolbox.getIcon("canMaster/Delete.gif"));

        // assemble
        this.add(nodeIdField);
        this.add(Box.createHorizontalStrut(10));
        this.add(scalerCombo);
        this.add(Box.createHorizontalStrut(10));
        this.add(writableBox);
        this.add(Box.createHorizontalStrut(20));
        this.add(Box.createHorizontalGlue());
        this.add(indexField);
        this.add(Box.createHorizontalStrut(10));
        this.add(subindexField);
        this.add(Box.createHorizontalStrut(40));
        this.add(deleteButton);

        // lay down
        this.setMaximumSize(new Dimension(4000, this.getPreferredSize().height));
    }

    // identifier
    private ParameterSpinner nodeIdField;

    // type
    private JComboBox scalerCombo;

    // writeable
    private JCheckBox writableBox;

    // objectDictionaryIndex
    private HexSpinner indexField;

    // objectDictionarySubindex
    private HexSpinner subindexField;

    private JButton deleteButton;

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The row must sit inside a PdoMappingListPanel when the button fires, since removal goes
        // through that ancestor, which then re-lays out its whole column.
        PdoMappingListPanel parent = (PdoMappingListPanel) SwingUtilities.getAncestorOfClass(
                PdoMappingListPanel.class,
                this);
        parent.removeEntry(this);
    }

    /**
     * Writes four bytes at offset and returns offset + 4, so callers can chain records. Example:
     * parameter 3, index 0x1A00, subindex 2, writable, type 3 gives 0x03, 0x00, 0x1A, 0x72, where
     * 0x72 = 2 | 0x10 | 3 << 5.
     */
    public int encode(byte[] blob, int offset) {
        // identifier
        int deviceParameterId = nodeIdField.getParameterIndex();
        assert (deviceParameterId >= 1) && (deviceParameterId <= 168);

        // object dictionary index
        int objectDictionaryIndex = (int) indexField.getLongValue();
        assert (objectDictionaryIndex >= 0) && (objectDictionaryIndex <= 0xFFFF);

        // object dictionary sub-index
        int objectDictionarySubindex = (int) subindexField.getLongValue();
        assert (objectDictionarySubindex >= 0) && (objectDictionarySubindex <= 0x0F);

        // scaler & type
        int type = scalerCombo.getSelectedIndex();
        assert (type >= 0) && (type <= 7);

        // encode mapping structure
        blob[offset++] = (byte) deviceParameterId;
        blob[offset++] = (byte) objectDictionaryIndex;
        blob[offset++] = (byte) (objectDictionaryIndex >> 8);
        // Subindex, writable bit and type share this byte without masking, so the layout depends
        // on the asserted ranges, and those asserts only run when assertions are enabled.
        blob[offset++] = (byte) (objectDictionarySubindex
                | (writableBox.isSelected() ? 0x10 : 0x00)
                | (type << 5));

        return offset;
    }
}
