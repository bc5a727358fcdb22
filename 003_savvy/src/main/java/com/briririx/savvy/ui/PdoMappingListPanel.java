/*
 * Stacks PdoMappingEntryPanel rows vertically and keeps them in the entries list. addEntry and
 * removeEntry change the list, then rebuild the whole column and revalidate the owner.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class PdoMappingListPanel extends Box {

    final DeviceEditor owner;

    PdoMappingListPanel(DeviceEditor owner, int n, byte[] blob, int offset) {
        super(BoxLayout.Y_AXIS);
        this.owner = owner;

        // create panels and add them to container panel
        for (int i = 0; i < n; ++i) {
            // Records are 4 bytes each, so with offset 10 and n = 3 they start at 10, 14 and 18;
            // an n of zero or less yields no rows.
            entries.add(new PdoMappingEntryPanel(owner, blob, offset + i * 4));
        }

        // lay it down
        rebuild();
    }

    ArrayList entries = new ArrayList();

    private void rebuild() {
        // lay panel(s) out
        this.removeAll();
        for (Iterator ii = entries.iterator(); ii.hasNext();) {
            PdoMappingEntryPanel entry = (PdoMappingEntryPanel) ii.next();
            this.add(entry);
        }
        this.add(Box.createVerticalStrut(100));
        this.add(Box.createVerticalGlue());
        this.invalidate();
        owner.validate();
    }

    final void addEntry(PdoMappingEntryPanel entry) {
        entries.add(entry);
        rebuild();
    }

    final void removeEntry(PdoMappingEntryPanel entry) {
        entries.remove(entry);
        rebuild();
    }
}
