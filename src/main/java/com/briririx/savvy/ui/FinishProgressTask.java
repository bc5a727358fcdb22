/*
 * Runs on the event thread, queued by ProgressDialog.finish from other threads: disposes the
 * dialog, then shows its collected log in an InfoWindow titled by message or a generic result
 * title.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class FinishProgressTask implements Runnable {
    final String message;
    final ProgressDialog dlog;

    FinishProgressTask(ProgressDialog dlog, String message) {
        this.dlog = dlog;
        this.message = message;
    }

    public void run() {
        dlog.dispose();
        if (dlog.log != null) {
            InfoWindow.show(message == null ?
                           Toolbox.getString("TITLE_GENERIC_RESULT") :
                           message,
                           dlog.log.toString());
        }
    }
}
