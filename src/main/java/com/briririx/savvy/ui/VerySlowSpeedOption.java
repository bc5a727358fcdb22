/*
 * Speed option for transients slower than about 3.3 minutes, allowing 600 s to settle and showing
 * four rows instead of six.
 */
package com.briririx.savvy.ui;

/**
 * Slower than 3.3 min transient.
 */
public class VerySlowSpeedOption extends SpeedOptionPanel {

    VerySlowSpeedOption(AutotuneDialog2 owner) {
        super(owner, "Very Slow", "τ > 3.3m");
    }

    public int getRowCount() {
        return 4;
    }

    public double getSettleSeconds() {
        return 600;
    }

}
