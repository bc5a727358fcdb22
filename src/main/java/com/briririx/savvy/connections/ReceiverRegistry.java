package com.briririx.savvy.connections;

/**
 * Rebinds a drawing object to its source later, on the Swing event thread, for an object
 * that is not yet attached when its source changes.
 */
class ReceiverRegistry implements Runnable {

    private final DObject target;

    ReceiverRegistry(DObject target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.rebind();
    }
}
