package com.briririx.savvy.ui;

/**
 * Fits the zoom panel's content to its view when run.
 */
class RefreshTask implements Runnable {
    final ZoomPanel task;
    final DeviceClearTask owner;
    
    RefreshTask(DeviceClearTask owner, ZoomPanel p) {
        this.owner = owner;
        task = p;
    }

    public void run() {
        task.zoomToFit();
    }
}
