package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Vertical list of startup operations decoded from a blob until a terminate opcode.
 */
public class StartupListPanel extends Box {

    final DeviceEditor owner;

    StartupListPanel(DeviceEditor owner, byte[] blob, int offset) {
        super(BoxLayout.Y_AXIS);
        this.owner = owner;

        // create panels and add them to container panel
        boolean go = true;
        while (go) {
            byte op = blob[offset];
            // Only the low five bits pick the opcode; the upper bits may carry other data, such as
            // a PDO index.
            switch (op & 0x1F) {
                case 0: // set 8-bit
                    entries.add(new SetObjectPanel(owner, blob, offset));
                    offset += 5;
                    break;
                case 1: // set 16-bit
                    entries.add(new SetObjectPanel(owner, blob, offset));
                    offset += 6;
                    break;
                case 2: // set 32-bit
                    entries.add(new SetObjectPanel(owner, blob, offset));
                    offset += 8;
                    break;
                case 4: // pdo comm
                    entries.add(new PdoCommPanel(owner, blob, offset));
                    // A PDO comm block is 21 bytes, matching what PdoCommPanel.encode writes.
                    offset += 21;
                    break;
                case 12: // node guard
                    entries.add(new NodeGuardPanel(owner, blob, offset));
                    offset += 5;
                    break;
                case 16: // get 8-bit
                    entries.add(new GetObjectPanel(owner, blob, offset));
                    offset += 5;
                    break;
                // Every get op is five bytes whatever its size: opcode, index, subindex, parameter
                // id.
                case 17: // get 16-bit
                    entries.add(new GetObjectPanel(owner, blob, offset));
                    offset += 5;
                    break;
                case 18: // get 32-bit
                    entries.add(new GetObjectPanel(owner, blob, offset));
                    offset += 5;
                    break;
                // The terminate byte itself is consumed by no panel; a blob lacking it runs past
                // its end and throws.
                case 31: // terminate
                    go = false;
                    break;
                default:
                    throw new IllegalArgumentException("startup op invalid: " + op);
            }
        }

        // lay it down
        rebuild();
    }

    ArrayList entries = new ArrayList();

    private void rebuild() {
        // lay panel(s) out
        this.removeAll();
        for (Iterator ii = entries.iterator(); ii.hasNext();) {
            TitledOpPanel entry = (TitledOpPanel) ii.next();
            this.add(entry);
        }
        this.add(Box.createVerticalStrut(200));
        this.add(Box.createVerticalGlue());
        this.invalidate();
        owner.validate();
    }

    /**
     * New non-Get entries go before the first Get entry, so Get operations stay last; with no Get
     * present the entry is appended.
     */
    final void insertEntry(TitledOpPanel entry) {
        // insert before the first Get entry
        int idx;
        for (idx = 0; idx < entries.size(); ++idx) {
            if (entries.get(idx) instanceof GetObjectPanel) {
                break;
            }
        }
        entries.add(idx, entry);
        rebuild();
    }

    final void addEntry(TitledOpPanel entry) {
        entries.add(entry);
        rebuild();
    }

    final void removeEntry(TitledOpPanel entry) {
        entries.remove(entry);
        rebuild();
    }
}
