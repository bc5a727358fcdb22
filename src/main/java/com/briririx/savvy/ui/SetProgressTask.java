/*
 * Event-thread task queued by ProgressDialog.updateProgress to set the bar to a percentage value.
 */
package com.briririx.savvy.ui;

class SetProgressTask implements Runnable {
    final int p;
    final ProgressDialog dlog;

    SetProgressTask(ProgressDialog dlog, int p) {
        this.dlog = dlog;
        this.p = p;
    }

    public void run() {
        dlog.progressBar.setValue(p);
    }
}
