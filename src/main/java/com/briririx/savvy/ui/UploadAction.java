/*
 * Edits a 5-byte Get op made of an op byte, a little-endian object dictionary index, a subindex
 * byte and a parameter id. The low two bits of the op byte give the value size. The constructor
 * checks each decoded field before putting it in its widget. encodeInto writes the same five bytes
 * back, choosing op 0x10, 0x11 or 0x12 from the size selector.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class UploadAction extends AbstractRowPanel {

    final CanMasterDialog owner;

    UploadAction(CanMasterDialog owner) {
        // The default op is 0x11 (16-bit), with index 0x2000, subindex 0 and parameter id 1.
        this(owner, new byte[]{0x11, 0x00, 0x20, 0x00, 0x01}, 0);
    }

    UploadAction(CanMasterDialog owner, byte[] blob, int offset) {
        super("Get");
        this.owner = owner;

        // decode blob
        int objectDictionaryIndex = (blob[offset + 1] & 0xFF) | ((blob[offset + 2] & 0xFF) << 8);
        int objectDictionarySubindex = blob[offset + 3] & 0xFF;
        // Only the low two bits of the op are read, so 0x12 gives 2 (32-bit); the value 3 is
        // rejected below.
        int type = blob[offset] & 0x03;
        int deviceParameterId = blob[offset + 4] & 0xFF;

        // configure self
        indexField = new HexSpinner(16, true, true, 6);
        indexField.setToolTipText("Object Dictionary Index");
        // constraint: object dictionary index range
        if (objectDictionaryIndex < 0 || objectDictionaryIndex > 0x0000FFFF) {
            throw new IllegalArgumentException("object dictionary index invalid");
        }
        indexField.setValue(objectDictionaryIndex);

        subindexField = new HexSpinner(8, true, true, 4);
        subindexField.setToolTipText("Object Dictionary Subindex");
        // constraint: object dictionary sub-index range
        if (objectDictionarySubindex < 0 || objectDictionarySubindex > 0x000000FF) {
            throw new IllegalArgumentException("object dictionary sub-index invalid");
        }
        subindexField.setValue(objectDictionarySubindex);

        typeCombo = new JComboBox(new String[]{"8-bit", "16-bit", "32-bit"});
        // The three combo entries match type values 0, 1 and 2, so the selected index maps
        // straight back to op 0x10 plus that index in encodeInto.
        if (type < 0 || type > 2) {
            throw new IllegalArgumentException("type invalid");
        }
        typeCombo.setSelectedIndex(type);

        // constraint: node id number range
        if (deviceParameterId < 1 || deviceParameterId > 168) {
            throw new IllegalArgumentException("device parameter id invalid");
        }

        nodeIdField = new ParameterSpinner(owner.parameter.device, deviceParameterId, true);

        // lay it down
        add(deleteButton);
        add(Box.createHorizontalStrut(30));
        add(typeCombo);
        add(Box.createHorizontalStrut(20));
        add(indexField);
        add(Box.createHorizontalStrut(10));
        add(subindexField);
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(10));
        add(nodeLabel);
        add(Box.createHorizontalStrut(10));
        add(nodeIdField);
        add(Box.createHorizontalStrut(30));
        add(label);
    }

    protected JComboBox typeCombo;

    private ParameterSpinner nodeIdField;

    private HexSpinner indexField;

    private HexSpinner subindexField;

    /**
     * This field is initialized at its declaration, so it already exists when the constructor body
     * adds it to the row.
     */
    private JLabel nodeLabel = new JLabel("Parameter");

    @Override
    public int encodeInto(byte[] blob, int offset) {
        int index, subindex;

        // object dictionary index
        index = (int) indexField.getLongValue();
        assert (index >= 0) && (index <= 0xFFFF);

        // object dictionary sub-index
        subindex = (int) subindexField.getLongValue();
        assert (subindex >= 0) && (subindex <= 0xFF);

        // target
        int deviceParameterId = nodeIdField.getParameterIndex();
        assert (deviceParameterId >= 1) && (deviceParameterId <= 168);

        // size
        switch (typeCombo.getSelectedIndex()) {
            case 0: // 8-bit
                blob[offset++] = 0x10;
                break;
            case 1: // 16-bit
                blob[offset++] = 0x11;
                break;
            case 2: // 32-bit
                blob[offset++] = 0x12;
                break;
            default:
                throw new IllegalArgumentException("type invalid");
        }

        // encode mapping structure
        blob[offset++] = (byte) index;
        blob[offset++] = (byte) (index >> 8);
        blob[offset++] = (byte) subindex;
        // Example: 32-bit, index 0x6041, subindex 0 and parameter 5 encode as 0x12, 0x41, 0x60,
        // 0x00, 0x05, and the method returns offset + 5.
        blob[offset++] = (byte) deviceParameterId;
        return offset;
    }
}
