package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Deletes every selected entry, off the event thread. Polling of the affected devices is
 * paused meanwhile; each entry is deleted on the event thread, and failures are collected in
 * a progress dialog instead of stopping the others.
 */
class SelectionDeleter implements Runnable {

    public void run() {
        ArrayList devices = SelectionManager.getDevices();
        ArrayList selected = new ArrayList(SelectionManager.entries);
        ProgressDialog progress = new ProgressDialog(selected.size());
        try {
            for (int i = 0; i < selected.size(); i++) {
                progress.beginStep(i);
                SwingUtilities.invokeAndWait(new EntryTask(this, (SelectionEntry) selected.get(i), progress));
            }
            SelectionManager.clearSelection();
        } catch (Exception e) {
            progress.reportError(e);
        } finally {
            // getDevices paused these pollers; polling resumes even after a failure.
            for (Iterator i = devices.iterator(); i.hasNext();)
                ((Device) i.next()).refreshPollSets();
            progress.finish();
        }
    }
}
