package com.briririx.savvy.ui;

/**
 * Stores the panel's current result into the first slot of the given array.
 */

class ResultTask implements Runnable {

    final int[] result;
    final AutoscrollPanel panel;

    ResultTask( AutoscrollPanel panel, int[] result ) {
        this.panel = panel;
        this.result = result;
    }

    /**
     * Writes into a shared array so that a caller running this on another thread can read the
     * result afterwards.
     */
    public void run() {
        result[0] = panel.getModel().getPageCount();
    }
}
