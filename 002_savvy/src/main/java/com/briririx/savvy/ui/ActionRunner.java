/*
 * Replays its owner's click with a null event, which always ends in performAction.
 */
package com.briririx.savvy.ui;

class ActionRunner implements Runnable {
    final AbstractActionMenuItem owner;

    ActionRunner(AbstractActionMenuItem owner) {
        this.owner = owner;
    }

    public void run() {
        owner.actionPerformed (null);
    }

}
