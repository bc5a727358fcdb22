/*
 * Builds a Swing panel that computes PID settings from the inherited model parameters K, T, L and
 * r, with two radio buttons choosing between a smaller and a larger gain factor. buildPanel must
 * run before updateOutputs or saveSettings, because it creates the buttons they read. The choice
 * is restored from and saved to the shared preferences under one key.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Implements the Modified Ziegler-Nichols tuning algorithm
 */
public class ZieglerNicholsPanel extends TuningPanel {
    private JRadioButton minimalOvershootButton;
    private JRadioButton someOvershootButton;
    final AutotuneDialog owner;

    ZieglerNicholsPanel(final AutotuneDialog owner) {
        super(owner, "Modified Ziegler-Nichols");
        this.owner = owner;
    }

    @Override
    protected Component buildPanel() {
        minimalOvershootButton = new JRadioButton("Minimal Overshoot");
        someOvershootButton = new JRadioButton("Some Overshoot");
        ButtonGroup group = new ButtonGroup();
        group.add(minimalOvershootButton);
        group.add(someOvershootButton);
        // A missing preference defaults to true, which selects Minimal Overshoot on first use.
        if (Toolbox.preferences.getBoolean("autotune-mzn-nos", true)) {
            minimalOvershootButton.setSelected(true);
        } else {
            someOvershootButton.setSelected(true);
        }
        // Each button recomputes the outputs immediately when clicked.
        minimalOvershootButton.addActionListener(e -> updateOutputs());
        someOvershootButton.addActionListener(e -> updateOutputs());
        Box radioBox = new Box(BoxLayout.X_AXIS);
        radioBox.add(Box.createHorizontalStrut(10));
        radioBox.add(minimalOvershootButton);
        radioBox.add(Box.createHorizontalStrut(5));
        radioBox.add(someOvershootButton);
        radioBox.add(Box.createHorizontalStrut(10));
        radioBox.add(Box.createHorizontalGlue());
        return radioBox;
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

        // The two branches differ only in the gain coefficient. In both, the integral time is half
        // of T + L and the derivative time is a third of it.
        if (minimalOvershootButton.isSelected()) {
            // With K=2, T=10 and L=2, this gives gain 0.1, integral time 6 and derivative time 4,
            // while the other branch gives gain 0.165. K=0 yields an infinite gain.
            gainField.setValue(0.2 / K);
            integralTimeField.setValue((T + L) / 2);
            double ti = (T + L) / 3;
            derivativeTimeField.setValue(ti);
            scaledDerivativeField.setValue(ti * r);
        } else {
            gainField.setValue(0.33 / K);
            integralTimeField.setValue((T + L) / 2);
            double ti = (T + L) / 3;
            derivativeTimeField.setValue(ti);
            scaledDerivativeField.setValue(ti * r);
        }
    }

    @Override public void saveSettings(TuningSettings settings) {
        // Stores true only when Minimal Overshoot is selected, which matches the default read in
        // buildPanel.
        Toolbox.preferences.putBoolean("autotune-mzn-nos", minimalOvershootButton.isSelected());
        super.saveSettings(settings);
    }
}
