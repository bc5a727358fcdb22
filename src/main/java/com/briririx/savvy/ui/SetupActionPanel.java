/*
 * Parses a startup script of variable-length ops into row panels and keeps them in order in rows.
 * The low five bits of each op select the row type and its byte length, and parsing stops at op
 * 31. rebuild redraws the column from rows. addAction inserts new rows ahead of the first Get row,
 * while addUploadAction appends them.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class SetupActionPanel extends Box {

    final CanMasterDialog owner;

    SetupActionPanel(CanMasterDialog owner, byte[] blob, int offset) {
        super(BoxLayout.Y_AXIS);
        this.owner = owner;

        // create panels and add them to container panel
        boolean go = true;
        while (go) {
            byte op = blob[offset];
            // Only the low five bits choose the case, so PDO tags that carry their index in the
            // top bits still land on case 4; for example, 0x44 & 0x1F = 4.
            switch (op & 0x1F) {
                case 0: // set 8-bit
                    rows.add(new DownloadAction(owner, blob, offset));
                    offset += 5;
                    break;
                case 1: // set 16-bit
                    rows.add(new DownloadAction(owner, blob, offset));
                    offset += 6;
                    break;
                case 2: // set 32-bit
                    rows.add(new DownloadAction(owner, blob, offset));
                    offset += 8;
                    break;
                case 4: // pdo comm
                    rows.add(new PdoSetupAction(owner, blob, offset));
                    // A PDO comm block is 21 bytes, matching what PdoSetupAction.encodeInto writes.
                    offset += 21;
                    break;
                case 12: // node guard
                    rows.add(new NodeGuardAction(owner, blob, offset));
                    offset += 5;
                    break;
                // All three Get sizes advance by five bytes, the fixed length that UploadAction
                // reads and writes.
                case 16: // get 8-bit
                    rows.add(new UploadAction(owner, blob, offset));
                    offset += 5;
                    break;
                case 17: // get 16-bit
                    rows.add(new UploadAction(owner, blob, offset));
                    offset += 5;
                    break;
                case 18: // get 32-bit
                    rows.add(new UploadAction(owner, blob, offset));
                    offset += 5;
                    break;
                // Terminate does not advance offset, and the script must contain it, because the
                // loop only ends here or by throwing; bytes after it are not read.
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

    ArrayList<AbstractRowPanel> rows = new ArrayList<AbstractRowPanel>();

    private void rebuild() {
        // lay panel(s) out
        this.removeAll();
        for (Iterator ii = rows.iterator(); ii.hasNext();) {
            AbstractRowPanel entry = (AbstractRowPanel) ii.next();
            this.add(entry);
        }
        this.add(Box.createVerticalStrut(200));
        this.add(Box.createVerticalGlue());
        this.invalidate();
        owner.validate();
    }

    final void addAction(AbstractRowPanel entry) {
        // insert before the first Get entry
        int idx;
        // The loop stops at the first UploadAction; if there is none, idx ends at rows.size() and
        // the entry is appended, so Get rows stay at the end.
        for (idx = 0; idx < rows.size(); ++idx) {
            if (rows.get(idx) instanceof UploadAction) {
                break;
            }
        }
        rows.add(idx, entry);
        rebuild();
    }

    final void addUploadAction(AbstractRowPanel entry) {
        rows.add(entry);
        rebuild();
    }

    final void removeAction(AbstractRowPanel entry) {
        // Removing a panel that is not in rows leaves the list unchanged, but the column is still
        // rebuilt.
        rows.remove(entry);
        rebuild();
    }
}
