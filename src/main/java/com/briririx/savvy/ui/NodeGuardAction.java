/*
 * Edits a 5-byte node guard block made of a tag, a 16-bit little-endian guard time, a second tag
 * and an 8-bit lifetime factor. The constructor checks that the tags located through
 * CanMasterDialog.NODE_GUARD_TAG_OFFSETS run consecutively from the first byte, then decodes the
 * values into two bounded spinners. encodeInto writes the values back with fixed tags 0x0C and
 * 0x0D.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class NodeGuardAction extends AbstractRowPanel {

    final CanMasterDialog owner;

    NodeGuardAction(CanMasterDialog owner) {
        // The default block is tag 0x0C, guard time 0x0032 = 50, tag 0x0D and lifetime factor 1.
        this(owner, new byte[]{(byte) 0xC, (byte) 0x32, (byte) 0x00, (byte) 0xD, (byte) 0x01}, 0);
    }

    NodeGuardAction(CanMasterDialog owner, byte[] blob, int offset) {
        super("Node Guard");
        this.owner = owner;

        // verify block
        for (int k = 0; k < 2; ++k) {
            // The tag at table position k must equal the first byte plus k, so a block starting
            // with 0x0C needs 0x0D as its second tag; any mismatch rejects the whole block.
            if (blob[offset + CanMasterDialog.NODE_GUARD_TAG_OFFSETS[k]] != blob[offset] + k) {
                throw new IllegalArgumentException("bad structure @" + k);
            }
        }

        // decode
        int guardTime = (blob[offset + 1] & 0xFF) | ((blob[offset + 2] & 0xFF) << 8);
        int lifetimeFactor = blob[offset + 4] & 0xFF;

        // constraint: guard time scalar
        if (guardTime < 0 || guardTime > 0xFFFF) {
            throw new IllegalArgumentException("guard time invalid");
        }

        // The spinner bounds match the field widths, 0..0xFFFF for guard time and 0..0xFF for
        // lifetime, so user edits stay encodable.
        guardTimeSpinner = new JSpinner(new SpinnerNumberModel(guardTime, 0, 0xFFFF, 1));
        guardTimeSpinner.setToolTipText("Guard Time");

        // constraint: lifetime scalar
        if (lifetimeFactor < 0 || lifetimeFactor > 0xFF) {
            throw new IllegalArgumentException("lifetime factor invalid");
        }

        lifetimeSpinner = new JSpinner(new SpinnerNumberModel(lifetimeFactor, 0, 0xFF, 1));
        lifetimeSpinner.setToolTipText("Lifetime Factor");

        JLabel starLabel = new JLabel("*");

        JLabel timeLabel = new JLabel("ms");

        // lay it down
        add(deleteButton);
        add(Box.createHorizontalStrut(30));
        add(guardTimeSpinner);
        add(Box.createHorizontalStrut(10));
        add(starLabel);
        add(Box.createHorizontalStrut(10));
        add(lifetimeSpinner);
        add(Box.createHorizontalStrut(10));
        add(timeLabel);
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(30));
        add(label);
    }

    // guard time
    private JSpinner guardTimeSpinner;

    // lifetime factor
    private JSpinner lifetimeSpinner;

    @Override
    public int encodeInto(byte[] blob, int offset) {
        int guardTime, lifetimeFactor;

        // guard time
        guardTime = ((Integer) guardTimeSpinner.getValue()).intValue();
        assert (guardTime >= 0) && (guardTime <= 0xFFFF);

        // lifetime factor
        lifetimeFactor = ((Integer) lifetimeSpinner.getValue()).intValue();
        assert (lifetimeFactor >= 0) && (lifetimeFactor <= 0xFF);

        // encode entry structure
        blob[offset++] = (byte) 0xC;
        blob[offset++] = (byte) guardTime;
        blob[offset++] = (byte) (guardTime >> 8);
        blob[offset++] = (byte) 0xD;
        blob[offset++] = (byte) lifetimeFactor;

        return offset;
    }
}
