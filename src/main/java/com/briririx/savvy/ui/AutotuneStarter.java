package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Starts an autotune later on the event thread with the settings last chosen in the autotune
 * dialog (its OK button with Alt held, in debug builds).
 */
class AutotuneStarter implements Runnable {

    private final AutotuneDialog2 owner;

    AutotuneStarter(AutotuneDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startAutotune(owner.getPlantSampleTime(),
            Toolbox.prefs.getDouble("autotune-max-perturbation", 10.0) / 100);
    }
}
