/*
 * Edits one 21-byte PDO communication block as a row holding a transmission-type spinner and four
 * index/subindex pairs. Every tag byte carries the PDO index in its top three bits and a sequence
 * code 0x04..0x0B in its low bits, with data bytes placed between the tags. The constructor
 * validates the eight tags, range-checks each decoded value into its spinner, and nests the four
 * mapping pairs in a vertical box beside the transmission spinner. encodeInto rebuilds the tags
 * from the stored pdoIndex and writes the spinner values back in the same positions.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class PdoSetupAction extends AbstractRowPanel {

    final CanMasterDialog owner;

    /**
     * Each tag is 0x04..0x0B plus pdoIndex << 5, so for pdoIndex 2 the tags run 0x44..0x4B, and
     * pdoIndex 7 gives 0xE4..0xEB, which still fit in a byte.
     */
    PdoSetupAction(CanMasterDialog owner, int pdoIndex) {
        // default block: transmission type 1, mappings 0x2000..0x2003 sub-index 0
        this(owner, new byte[]{
            (byte) (0x04 + (pdoIndex << 5)),
            (byte) (0x05 + (pdoIndex << 5)),
            (byte) 0x01,
            (byte) (0x06 + (pdoIndex << 5)),
            (byte) (0x07 + (pdoIndex << 5)),
            (byte) 0x00, (byte) 0x20,
            (byte) 0x00,
            (byte) (0x08 + (pdoIndex << 5)),
            (byte) 0x01, (byte) 0x20,
            (byte) 0x00,
            (byte) (0x09 + (pdoIndex << 5)),
            (byte) 0x02, (byte) 0x20,
            (byte) 0x00,
            (byte) (0x0A + (pdoIndex << 5)),
            (byte) 0x03, (byte) 0x20,
            (byte) 0x00,
            (byte) (0x0B + (pdoIndex << 5)),
        }, 0);
    }

    PdoSetupAction(CanMasterDialog owner, byte[] blob, int offset) {
        // The name comes from the top three bits of the first tag, the same value later stored in
        // pdoIndex; the mask keeps it in 0..7 even though the signed byte sign-extends when
        // shifted.
        super(CanMasterDialog.PDO_NAMES[(blob[offset] >> 5) & 0x07]);
        this.owner = owner;

        // verify block
        for (int k = 0; k < 8; ++k) {
            // Tag k, located through CanMasterDialog.DATA_OFFSETS, must equal the first tag plus
            // k. Both sides are sign-extended bytes, so the check also holds for high PDO indices:
            // 0x84 is -124, and -124 + 1 = -123 is the byte 0x85.
            if (blob[offset + CanMasterDialog.DATA_OFFSETS[k]] != blob[offset] + k) {
                throw new IllegalArgumentException("bad structure @" + k);
            }
        }

        // decode
        pdoIndex = (blob[offset] & 0xFF) >> 5;
        if (pdoIndex < 0 || pdoIndex > 7) {
            throw new IllegalArgumentException("id invalid " + pdoIndex);
        }

        // Data bytes sit between the tags: transmission type at 2, then for each mapping k (0..3)
        // the index low byte at 5 + 4k, index high at 6 + 4k and subindex at 7 + 4k, so the third
        // mapping uses bytes 13, 14 and 15.
        int transmissionType = blob[offset + 2] & 0xFF;

        int index1 = (blob[offset + 5] & 0xFF) | ((blob[offset + 6] & 0xFF) << 8);
        int subindex1 = blob[offset + 7] & 0xFF;

        int index2 = (blob[offset + 9] & 0xFF) | ((blob[offset + 10] & 0xFF) << 8);
        int subindex2 = blob[offset + 11] & 0xFF;

        int index3 = (blob[offset + 13] & 0xFF) | ((blob[offset + 14] & 0xFF) << 8);
        int subindex3 = blob[offset + 15] & 0xFF;

        int index4 = (blob[offset + 17] & 0xFF) | ((blob[offset + 18] & 0xFF) << 8);
        int subindex4 = blob[offset + 19] & 0xFF;

        // constraint: transmission type range
        if (transmissionType < 0 || transmissionType > 0xFF) {
            throw new IllegalArgumentException("transmission type invalid");
        }

        transmissionSpinner = new JSpinner(new SpinnerNumberModel(transmissionType, 0, 0xFF, 1));
        // The maximum height is taken from this row's preferred size at this point, before the
        // spinner and mapping boxes are added, while the width is left wide.
        transmissionSpinner.setMaximumSize(new Dimension(4000, this.getPreferredSize().height));
        transmissionSpinner.setToolTipText("Transmission Type");

        // constraint: object dictionary index range
        if (index1 < 0 || index1 > 0x0000FFFF) {
            throw new IllegalArgumentException("object dictionary index 1 invalid");
        }

        indexFields[0] = new HexSpinner(16, true, true, 6);
        indexFields[0].setToolTipText("Object Dictionary Index 1");
        indexFields[0].setValue(index1);

        // constraint: object dictionary sub-index range
        if (subindex1 < 0 || subindex1 > 0x000000FF) {
            throw new IllegalArgumentException("object dictionary sub-index 1 invalid");
        }

        // These subindex spinners are 8 bits wide, unlike the 4-bit subindex in
        // PdoMappingEntryPanel, matching the full byte this block gives each subindex.
        subindexFields[0] = new HexSpinner(8, true, true, 4);
        subindexFields[0].setToolTipText("Object Dictionary Subindex 1");
        subindexFields[0].setValue(subindex1);

        Box box1 = new Box(BoxLayout.X_AXIS);
        JLabel indexLabel1 = new JLabel("1");
        box1.add(indexLabel1);
        box1.add(Box.createHorizontalStrut(10));
        box1.add(indexFields[0]);
        box1.add(subindexFields[0]);

        // constraint: object dictionary index range
        if (index2 < 0 || index2 > 0x0000FFFF) {
            throw new IllegalArgumentException("object dictionary index 2 invalid");
        }

        indexFields[1] = new HexSpinner(16, true, true, 6);
        indexFields[1].setToolTipText("Object Dictionary Index 2");
        indexFields[1].setValue(index2);

        // constraint: object dictionary sub-index range
        if (subindex2 < 0 || subindex2 > 0x000000FF) {
            throw new IllegalArgumentException("object dictionary sub-index 2 invalid");
        }

        subindexFields[1] = new HexSpinner(8, true, true, 4);
        subindexFields[1].setToolTipText("Object Dictionary Subindex 2");
        subindexFields[1].setValue(subindex2);

        Box box2 = new Box(BoxLayout.X_AXIS);
        JLabel indexLabel2 = new JLabel("2");
        box2.add(indexLabel2);
        box2.add(Box.createHorizontalStrut(10));
        box2.add(indexFields[1]);
        box2.add(subindexFields[1]);

        // constraint: object dictionary index range
        if (index3 < 0 || index3 > 0x0000FFFF) {
            throw new IllegalArgumentException("object dictionary index 3 invalid");
        }

        indexFields[2] = new HexSpinner(16, true, true, 6);
        indexFields[2].setToolTipText("Object Dictionary Index 3");
        indexFields[2].setValue(index3);

        // constraint: object dictionary sub-index range
        if (subindex3 < 0 || subindex3 > 0x000000FF) {
            throw new IllegalArgumentException("object dictionary sub-index 3 invalid");
        }

        subindexFields[2] = new HexSpinner(8, true, true, 4);
        subindexFields[2].setToolTipText("Object Dictionary Subindex 3");
        subindexFields[2].setValue(subindex3);

        Box box3 = new Box(BoxLayout.X_AXIS);
        JLabel indexLabel3 = new JLabel("3");
        box3.add(indexLabel3);
        box3.add(Box.createHorizontalStrut(10));
        box3.add(indexFields[2]);
        box3.add(subindexFields[2]);

        // constraint: object dictionary index range
        if (index4 < 0 || index4 > 0x0000FFFF) {
            throw new IllegalArgumentException("object dictionary index 4 invalid");
        }

        indexFields[3] = new HexSpinner(16, true, true, 6);
        indexFields[3].setToolTipText("Object Dictionary Index 4");
        indexFields[3].setValue(index4);

        // constraint: object dictionary sub-index range
        if (subindex4 < 0 || subindex4 > 0x000000FF) {
            throw new IllegalArgumentException("object dictionary sub-index 4 invalid");
        }

        subindexFields[3] = new HexSpinner(8, true, true, 4);
        subindexFields[3].setToolTipText("Object Dictionary Subindex 4");
        subindexFields[3].setValue(subindex4);

        Box box4 = new Box(BoxLayout.X_AXIS);
        JLabel indexLabel4 = new JLabel("4");
        box4.add(indexLabel4);
        box4.add(Box.createHorizontalStrut(10));
        box4.add(indexFields[3]);
        box4.add(subindexFields[3]);

        // mapping panel
        Box mapPanel = new Box(BoxLayout.Y_AXIS);
        mapPanel.add(box1);
        mapPanel.add(box2);
        mapPanel.add(box3);
        mapPanel.add(box4);

        // transmission panel
        Box transmissionPanel = new Box(BoxLayout.Y_AXIS);
        // Glue above and below centres the spinner vertically against the taller four-row mapping
        // panel.
        transmissionPanel.add(Box.createVerticalGlue());
        transmissionPanel.add(transmissionSpinner);
        transmissionPanel.add(Box.createVerticalGlue());

        // lay it down
        add(deleteButton);
        add(Box.createHorizontalStrut(30));
        add(transmissionPanel);
        add(Box.createHorizontalStrut(20));
        add(Box.createHorizontalGlue());
        add(mapPanel);
        add(Box.createHorizontalStrut(30));
        add(label);
    }

    /**
     * This is set from the first tag at construction and not reassigned, so a row always
     * re-encodes under the PDO index it was loaded with.
     */
    private int pdoIndex;

    // transmission type
    private JSpinner transmissionSpinner;

    // object dictionary indices
    protected HexSpinner[] indexFields = new HexSpinner[4];
    protected HexSpinner[] subindexFields = new HexSpinner[4];

    @Override
    public int encodeInto(byte[] blob, int offset) {
        int transmissionType;

        // transmission type
        transmissionType = (Integer) transmissionSpinner.getValue();
        assert (transmissionType >= 0) && (transmissionType <= 0xFF);

        // encode blob
        blob[offset++] = (byte) (0x04 + (pdoIndex << 5));
        blob[offset++] = (byte) (0x05 + (pdoIndex << 5));
        blob[offset++] = (byte) transmissionType;
        blob[offset++] = (byte) (0x06 + (pdoIndex << 5));

        // mappings
        for (int k = 0; k < 4; ++k) {
            int index = (int) indexFields[k].getLongValue();
            assert (index >= 0) && (index <= 0xFFFF);
            int subindex = (int) subindexFields[k].getLongValue();
            assert (subindex >= 0) && (subindex <= 0xFF);
            blob[offset++] = (byte) (0x07 + k + (pdoIndex << 5));
            blob[offset++] = (byte) index;
            blob[offset++] = (byte) (index >> 8);
            blob[offset++] = (byte) subindex;
        }

        // end
        blob[offset++] = (byte) (0x0B + (pdoIndex << 5));

        // done
        return offset;
    }
}
