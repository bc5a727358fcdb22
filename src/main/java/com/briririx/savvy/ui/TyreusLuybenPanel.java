package com.briririx.savvy.ui;

/**
 * <p>Tyreus-Luyben tuning method. </p>
 * 
 */
public class TyreusLuybenPanel extends TuningMethodPanel {
    TyreusLuybenPanel(AutotuneDialog2 owner) {
        super(owner, "Tyreus-Luyben");
    }

    /**
     * Set up the spinners based on the estimates.
     */
    public void refreshDisplay() {
        // With dt = Tc + Tp: for K=3.2 and dt=12.6 this gives gain 1.0, Ti 27.72 s, Td 2.0 s, and
        // Tf = 2.0 × noise.
        double tuning, Ti, Td, Tf;
        double K = estimates[0];
        double Tc = estimates[1];
        double Tp = estimates[2];
        double noiseBand = estimates[3];
        double dt = Tc + Tp;
        if (pidEnabled) {
            tuning = K / 3.2;
            Ti = 2.2 * dt; // resetTime is Ti
            Td = dt / 6.3; // rateTime is Td
            Tf = Td * noiseBand;
            gainSpinner.setValue(tuning);
            integralSpinner.setValue(Ti);
            derivativeSpinner.setValue(Td);
            filterSpinner.setValue(Tf);
        } else {
            // Derivative and filter were already zeroed by applyEstimates for PI.
            tuning = K / 3.2;
            Ti = 2.2 * dt; // resetTime is Ti
            gainSpinner.setValue(tuning);
            integralSpinner.setValue(Ti);
        }
    }
}
