/*
 * Builds a Swing tuning panel that turns process-model estimates into controller settings using
 * one of two ITAE formula sets, load rejection or setpoint tracking. The chosen set is read from
 * preferences under "autotune-itae-lr" when the controls are built, and written back in
 * applyTuning. Either radio button's action reruns refreshDisplay, which reads the estimates array
 * and sets the gain, integral, derivative and filter spinners.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ItaeTuningPanel extends TuningMethodPanel {
    private JLabel warningLabel;
    private JRadioButton loadRejectionButton;
    private JRadioButton setpointTrackingButton;

    ItaeTuningPanel(AutotuneDialog2 owner) {
        super(owner, "Integral of Time-Weighted Error");
    }

    @Override
    protected Component createExtraControl() {
        warningLabel = new JLabel();
        warningLabel.setVisible(false);
        warningLabel.setBorder(new RedOutlineBorder());

        loadRejectionButton = new JRadioButton("Load Rejection");
        setpointTrackingButton = new JRadioButton("Setpoint Tracking");
        ButtonGroup group = new ButtonGroup();
        group.add(loadRejectionButton);
        group.add(setpointTrackingButton);
        // A missing preference defaults to true, so load rejection is selected the first time.
        if (Toolbox.prefs.getBoolean("autotune-itae-lr", true))
            loadRejectionButton.setSelected(true);
        else
            setpointTrackingButton.setSelected(true);
        loadRejectionButton.addActionListener(e -> refreshDisplay());
        setpointTrackingButton.addActionListener(e -> refreshDisplay());

        Box top = new Box(BoxLayout.X_AXIS);
        top.add(Box.createHorizontalStrut(10));
        top.add(loadRejectionButton);
        top.add(Box.createHorizontalStrut(5));
        top.add(setpointTrackingButton);
        top.add(Box.createHorizontalStrut(10));
        top.add(Box.createHorizontalGlue());

        Box bottom = new Box(BoxLayout.X_AXIS);
        bottom.add(Box.createHorizontalStrut(10));
        bottom.add(warningLabel);
        bottom.add(Box.createHorizontalStrut(10));
        bottom.add(Box.createHorizontalGlue());

        Box topLevel = new Box(BoxLayout.Y_AXIS);
        topLevel.add(Box.createVerticalStrut(10));
        topLevel.add(top);
        topLevel.add(Box.createVerticalStrut(10));
        topLevel.add(bottom);
        topLevel.add(Box.createVerticalStrut(10));

        return topLevel;
    }

    @Override
    public boolean supportsDerivative() {
        return false;
    }


    @Override
    public void refreshDisplay() {
        // The estimates array is read by position, and the ratio L/T drives every formula below.
        double K = estimates[0];
        double T = estimates[1];
        double L = estimates[2];
        double r = estimates[3];

        // Validate the deadtime to time-constant ratio.
        double LT = L / T;
        // For example, L=2 and T=10 give 0.2, which passes, while L=15 and T=10 give 1.5, which
        // shows the warning.
        if (LT < 0.1 || LT > 1.0) {
            warningLabel.setText("WARNING: deadtime \u00f7 time-constant is outside recommended limits (0.1, 1.0)");
            warningLabel.setVisible(true);
        }

        if (loadRejectionButton.isSelected()) {
            // With K=1 and L/T=1, the power term is 1, so the gain is 1.357 and the integral time
            // is T/0.842, about 1.19·T.
            gainSpinner.setValue(1.357/K * Math.pow(L/T, -0.947));
            integralSpinner.setValue(T/0.842 * Math.pow(L/T, 0.738));
            double Td = 0.381 * T * Math.pow(L/T, 0.995);
            derivativeSpinner.setValue(Td);
            // The filter value is the derivative time scaled by r, so r=0 gives a filter of zero.
            filterSpinner.setValue(Td * r);
        } else {
            gainSpinner.setValue(0.965/K * Math.pow(L/T, -0.855));
            // The setpoint integral time uses a linear denominator rather than a power law; at
            // L/T=1 it is T/0.649.
            integralSpinner.setValue(T/(0.796-0.147*(L/T)));
            double Td = 0.308* T * Math.pow(L/T, 0.9292);
            derivativeSpinner.setValue(Td);
            filterSpinner.setValue(Td * r);
        }
    }

    @Override
    public void applyTuning(PidTuning tuning) {
        // The mode is saved so createExtraControl restores it on the next build.
        Toolbox.prefs.putBoolean("autotune-itae-lr", loadRejectionButton.isSelected());
        super.applyTuning(tuning);
    }
}
