/*
 * Runnable that calls zoomToFit on the ZoomPanel given at construction each time it runs.
 */
package com.briririx.savvy.ui;

class RefreshTask implements Runnable {
    final ZoomPanel panel;
    final DeviceClearTask owner;
    
    RefreshTask(DeviceClearTask owner, ZoomPanel p) {
        this.owner = owner;
        panel = p;
    }

    public void run() {
        panel.zoomToFit();
    }
}
