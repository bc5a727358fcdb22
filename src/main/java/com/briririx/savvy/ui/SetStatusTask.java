/*
 * Event-thread task queued by ProgressDialog.setStatus to set the status label's text.
 */
package com.briririx.savvy.ui;

class SetStatusTask implements Runnable {
    final String msg;
    final ProgressDialog dlog;

    SetStatusTask(ProgressDialog dlog, String msg) {
        this.dlog = dlog;
        this.msg = msg;
    }

    public void run() {
        dlog.statusLabel.setText(msg);
    }
}
