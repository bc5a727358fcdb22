/*
 * Computes Ziegler-Nichols settings for the gain, integral, derivative and filter spinners from
 * the gain, time constant, dead time and noise estimates. A closed/open-loop radio pair built in
 * createExtraControl chooses between two formula sets, and refreshDisplay recomputes on every
 * toggle, forcing the closed set when the ratio of dead time to time constant falls outside 0.1 to
 * 1.0. applyTuning stores the loop choice in preferences before passing to the superclass.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ZieglerNicholsPanel extends TuningMethodPanel {

    private JRadioButton closedLoopButton;
    private JRadioButton openLoopButton;

    final AutotuneDialog2 owner;

    ZieglerNicholsPanel(AutotuneDialog2 owner) {
        super(owner, "Ziegler-Nichols");
        this.owner = Objects.requireNonNull(owner);
    }

    protected Component createExtraControl() {
        closedLoopButton = new JRadioButton("\"closed loop\"");
        openLoopButton = new JRadioButton("\"open loop\"");

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(closedLoopButton);
        buttonGroup.add(openLoopButton);
        // Restores the loop choice saved by applyTuning, defaulting to closed.
        if (Toolbox.prefs.getBoolean("autotune-zn-closed", true))
            closedLoopButton.setSelected(true);
        else
            openLoopButton.setSelected(true);
        // Each toggle recomputes the spinners, which requires the estimates to be set beforehand.
        closedLoopButton.addActionListener((e) -> { refreshDisplay(); });
        openLoopButton.addActionListener((e) -> { refreshDisplay(); });

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(closedLoopButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(openLoopButton);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(Box.createHorizontalGlue());
        return buttonBox;
    }

    /**
     * Set up the spinners based on the estimates.
     */
    public void refreshDisplay() {
        double tuning, Ti, Td, Tf;
        double K = estimates[0];
        double Tc = estimates[1];
        double Tp = estimates[2];
        double noiseBand = estimates[3];
        double dt = Tc + Tp;
        boolean closed;
        // With Tc = 10 s and Tp = 0.5 s the ratio is 0.05, below 0.1, so closed is forced; with Tp
        // = 2 s it is 0.2 and the user's choice stands. If both are 0 the ratio is NaN, both tests
        // fail and the buttons decide.
        if ((Tp / Tc < 0.1) || (Tp / Tc > 1.0)) {
            closed = true;
            closedLoopButton.setSelected(true);
            // Open stays disabled while the ratio is out of range; the else branch enables it
            // again.
            openLoopButton.setEnabled(false);
        } else {
            openLoopButton.setEnabled(true);
            closed = closedLoopButton.isSelected();
        }

        if (pidEnabled) {
            if (closed) {
                // For K = 2, Tc = 10 and Tp = 2 (dt = 12): gain 1.2, Ti 6 s, Td 1.5 s, and Tf is
                // 1.5 times the noise estimate.
                tuning = 0.6 * K;
                Ti = dt / 2; // resetTime is Ti
                Td = dt / 8; // rateTime is Td
                Tf = Td * noiseBand;
                gainSpinner.setValue(tuning);               //Kc or gain above
                integralSpinner.setValue(Ti);               //Ti or Reset time
                derivativeSpinner.setValue(Td);             //Td or Rate time
                filterSpinner.setValue(Tf);
            } else {
                // Open-loop scales by Tc/Tp; the same example gives (1.2/2)(10/2) = 3, Ti 4 s, Td
                // 1 s. Tp = 0 with a positive Tc never reaches here, because the ratio test forces
                // closed.
                tuning = (1.2/K) * (Tc/Tp);
                Ti = 2.0 * Tp; // resetTime
                Td = 0.5 * Tp; // rateTime
                Tf = Td * noiseBand;
                gainSpinner.setValue(tuning);               //Kc or gain above
                integralSpinner.setValue(Ti);               //Ti or Reset time
                derivativeSpinner.setValue(Td);             //Td or Rate time
                filterSpinner.setValue(Tf);
            }
        } else {
            // Only gain and integral time are set in PI mode; the same example gives gain 0.9 and
            // Ti 10 s when closed, or 2.25 and about 6.67 s when open.
            if (closed) {
                tuning = 0.45 * K;
                Ti = dt / 1.2; // resetTime
                gainSpinner.setValue(tuning);
                integralSpinner.setValue(Ti);

            } else {
                tuning = (0.9/K) * (Tc/Tp);
                Ti = Tp / 0.3; // resetTime
                gainSpinner.setValue(tuning);
                integralSpinner.setValue(Ti);
            }
        }
    }

    @Override
    public void applyTuning(PidTuning pid) {
        // Saving the loop choice lets createExtraControl restore it next time.
        Toolbox.prefs.putBoolean("autotune-zn-closed", closedLoopButton.isSelected());
        super.applyTuning(pid);
    }
}
