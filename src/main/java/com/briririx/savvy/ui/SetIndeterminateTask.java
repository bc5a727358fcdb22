/*
 * Event-thread task queued by ProgressDialog.setMaximum: a negative maximum switches the bar to
 * indeterminate, and any other value switches it back to determinate.
 */
package com.briririx.savvy.ui;

class SetIndeterminateTask implements Runnable {
    final int max;
    final ProgressDialog dlog;

    SetIndeterminateTask(ProgressDialog dlog, int max) {
        this.dlog = dlog;
        this.max = max;
    }

    public void run() {
        dlog.progressBar.setIndeterminate(max < 0);
    }
}
