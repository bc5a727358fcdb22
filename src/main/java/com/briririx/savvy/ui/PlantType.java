package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A kind of process the autotuner perturbs: the panel asks for the process's response time, which
 * is the length of one perturbation; the test runs getCycles() of them.
 */
abstract class PlantType extends javax.swing.JPanel {

    final AutotuneDialog2 owner;
    private final String name;
    private final String prefKey;
    private final JSpinner timeSpinner;

    PlantType(AutotuneDialog2 owner, String name, String prefKey) {
        this.owner = owner;
        this.name = name;
        this.prefKey = "autotune-response-time-" + prefKey;
        timeSpinner = new JSpinner(new SpinnerNumberModel(
            Math.max(0.1, Math.min(100000.0, Toolbox.prefs.getDouble(this.prefKey, 10.0))), 0.1, 100000.0, 1.0));
        timeSpinner.addChangeListener(e -> {
            Toolbox.prefs.putDouble(this.prefKey, getSampleTime());
            owner.updateTimeEstimate();
        });
        add(new JLabel(Toolbox.getString("LABEL_RESPONSE_TIME")));
        add(timeSpinner);
        add(new JLabel("s"));
    }

    /** The response time of the process, in seconds: the length of one perturbation. */
    double getSampleTime() {
        return ((Number) timeSpinner.getValue()).doubleValue();
    }

    /** Time of a perturbation relative to the response time. */
    double getGainFactor() {
        return 1.0;
    }

    /** Number of perturbations in the test. */
    abstract int getCycles();

    @Override
    public String toString() {
        return name;
    }
}
