/*
 * Builds a Swing panel that turns the inherited model parameters K, T, L and r in modelParams into
 * PID settings using one of two power-law formula sets, chosen with a pair of radio buttons.
 * buildPanel creates the buttons and the warning label that updateOutputs and saveSettings later
 * read, so it must run before either of them. The chosen formula set is read from the shared
 * preferences and written back under the same key.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Implements the ITAE tuning algorithm
 */
public class ItaeTuningPanel extends TuningPanel {
    private JLabel warningLabel;
    private JRadioButton loadRejectionButton;
    private JRadioButton setpointButton;
    final AutotuneDialog owner;

    ItaeTuningPanel(final AutotuneDialog owner) {
        super(owner, "Integral of Time-Weighted Error");
        this.owner = owner;
    }

    @Override
    protected Component buildPanel() {
        warningLabel = new JLabel();
        warningLabel.setVisible(false);
        warningLabel.setBorder(new PaddingBorder());
        loadRejectionButton = new JRadioButton("Load Rejection");
        setpointButton = new JRadioButton("Setpoint Tracking");
        ButtonGroup group = new ButtonGroup();
        group.add(loadRejectionButton);
        group.add(setpointButton);
        // A missing preference defaults to true, so Load Rejection is selected on first use;
        // saveSettings writes the same key.
        if (Toolbox.preferences.getBoolean("autotune-itae-lr", true)) {
            loadRejectionButton.setSelected(true);
        } else {
            setpointButton.setSelected(true);
        }
        // Either button recomputes the outputs when clicked, so switching formula sets refreshes
        // the fields at once.
        loadRejectionButton.addActionListener(e -> updateOutputs());
        setpointButton.addActionListener(e -> updateOutputs());

        Box radioBox = new Box(BoxLayout.X_AXIS);
        radioBox.add(Box.createHorizontalStrut(10));
        radioBox.add(loadRejectionButton);
        radioBox.add(Box.createHorizontalStrut(5));
        radioBox.add(setpointButton);
        radioBox.add(Box.createHorizontalStrut(10));
        radioBox.add(Box.createHorizontalGlue());

        Box warningBox = new Box(BoxLayout.X_AXIS);
        warningBox.add(Box.createHorizontalStrut(10));
        warningBox.add(warningLabel);
        warningBox.add(Box.createHorizontalStrut(10));
        warningBox.add(Box.createHorizontalGlue());

        Box panelBox = new Box(BoxLayout.Y_AXIS);
        panelBox.add(Box.createVerticalStrut(10));
        panelBox.add(radioBox);
        panelBox.add(Box.createVerticalStrut(10));
        panelBox.add(warningBox);
        panelBox.add(Box.createVerticalStrut(10));

        return panelBox;
    }

    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public void updateOutputs() {
        double K = modelParams[0];
        double T = modelParams[1];
        double L = modelParams[2];
        double r = modelParams[3];

        double x = L / T;
        // Shows the warning when the deadtime ratio is outside 0.1 to 1.0. For example, L=0.5 and
        // T=10 give 0.05, and T=0 with a positive L gives infinity, which also warns.
        if (x < 0.1 || x > 1.0) {
            warningLabel.setText("WARNING: deadtime ÷ time-constant is outside recommended limits (0.1, 1.0)");
            warningLabel.setVisible(true);
        }
        if (loadRejectionButton.isSelected()) {
            // With K=2, T=10 and L=2, the ratio is 0.2 and the gain is 1.357/2 × 0.2^-0.947 ≈
            // 3.12.
            gainField.setValue(1.357 / K * Math.pow(L / T, -0.947));
            integralTimeField.setValue(T / 0.842 * Math.pow(L / T, 0.738));
            double ti = 0.381 * T * Math.pow(L / T, 0.995);
            derivativeTimeField.setValue(ti);
            // The scaled derivative is the derivative time multiplied by the fourth model
            // parameter, r.
            scaledDerivativeField.setValue(ti * r);
        } else {
            gainField.setValue(0.965 / K * Math.pow(L / T, -0.855));
            // The setpoint set uses a linear divisor for the integral time: T=10 and L=2 give 10 /
            // (0.796 − 0.147×0.2) ≈ 13.04.
            integralTimeField.setValue(T / (0.796 - 0.147 * (L / T)));
            double ti = 0.308 * T * Math.pow(L / T, 0.9292);
            derivativeTimeField.setValue(ti);
            scaledDerivativeField.setValue(ti * r);
        }
    }

    @Override public void saveSettings(TuningSettings settings) {
        // Saves the selected formula set before delegating to the superclass, so the next
        // buildPanel call restores it.
        Toolbox.preferences.putBoolean("autotune-itae-lr", loadRejectionButton.isSelected());
        super.saveSettings(settings);
    }
}
