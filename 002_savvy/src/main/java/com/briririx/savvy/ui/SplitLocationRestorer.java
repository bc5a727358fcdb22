/*
 * Queued by FbDialog on the event thread; it restores the stored divider position and clamps it to
 * the pane's current minimum and maximum.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class SplitLocationRestorer implements Runnable {


    final FbDialog dialog;

    SplitLocationRestorer(FbDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        // Defaults to the current location, so with nothing stored the divider does not move.
        int loc = Toolbox.prefs.getInt("fb-dialog-split",dialog.splitPane.getDividerLocation());
        if (loc < dialog.splitPane.getMinimumDividerLocation())
            loc = dialog.splitPane.getMinimumDividerLocation();
        else if (loc > dialog.splitPane.getMaximumDividerLocation())
            loc = dialog.splitPane.getMaximumDividerLocation();
        dialog.splitPane.setDividerLocation(loc);
    }
}
