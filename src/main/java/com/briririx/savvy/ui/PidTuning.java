package com.briririx.savvy.ui;

import javax.swing.SpinnerNumberModel;

/**
 * The PID loop that a tuning method reads and sets: its gains and times (in seconds), the
 * deadband and offset, and spinner models bounding each setting.
 */
public interface PidTuning {

    String getName();

    double getSamplePeriod();

    double getDeadband();

    double getOffset();

    /** Reads the loop's process measurement now (the autotuner samples it). */
    double readSecondaryValue() throws InterruptedException;

    void setOffset(double offset, int unitCode);

    double getGain();

    double getIntegralTime();

    double getDerivativeTime();

    double getFilterTime();

    /** A negative gain sets the loop's reverse action. */
    void setTuning(double gain, double integralTime, double derivativeTime, double filterTime);

    SpinnerNumberModel getGainModel();

    SpinnerNumberModel getIntegralModel();

    SpinnerNumberModel getDerivativeModel();

    SpinnerNumberModel getFilterModel();
}
