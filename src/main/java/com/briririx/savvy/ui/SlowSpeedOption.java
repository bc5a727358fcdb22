/*
 * Speed option for transients from 20 s to about 3.3 minutes, with 60 s allowed to settle.
 */
package com.briririx.savvy.ui;

/**
 * Slower than 20 sec transient.
 */
public class SlowSpeedOption extends SpeedOptionPanel {

    SlowSpeedOption(AutotuneDialog2 owner) {
        super(owner, "Slow", "20s < τ < 3.3m");
    }

    public double getSettleSeconds() {
        return 60;
    }

}
