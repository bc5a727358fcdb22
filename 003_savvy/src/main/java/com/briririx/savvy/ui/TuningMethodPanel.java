package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Superclass of tuning methods, which apply some rule to a set of estimates to
 * predict appropriate settings for PID parameters.
 */
public abstract class TuningMethodPanel extends JPanel {

    /**
     * The display name.
     */
    public final String name;

    /**
     * Set by {@link #applyEstimates(double[], boolean)}.
     */
    protected double[] estimates = null;

    /**
     * Set by {@link #applyEstimates(double[], boolean)}.
     */
    protected boolean pidMode = true;

    /**
     * Show the tuning (gain) spinner.
     */
    protected JSpinner gainSpinner;

    /**
     * Show the integral model spinner.
     */
    protected JSpinner integralSpinner;

    /**
     * Show the derivative spinner.
     */
    protected JSpinner derivativeSpinner;

    /**
     * Show the filter model spinner.  Filter applies to PID only.
     */
    protected JSpinner filterSpinner;

    final TunerContext owner;

    public TuningMethodPanel(TunerContext owner, String name) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.name = name;

        JLabel kLabel = new JLabel(Toolbox.getString("LABEL_PROP_GAIN"));
        // The spinners edit the owner's PidParameters models directly, so computed values appear
        // in those shared models.
        gainSpinner = new JSpinner(this.owner.pidParameters.gainModel());

        JLabel tiLabel = new JLabel(Toolbox.getString("LABEL_INTEGRAL_TIME"));
        integralSpinner = new JSpinner(this.owner.pidParameters.integralModel());

        JLabel tdLabel = new JLabel(Toolbox.getString("LABEL_DERIVATIVE_TIME"));
        derivativeSpinner = new JSpinner(this.owner.pidParameters.derivativeModel());

        JLabel tfLabel = new JLabel(Toolbox.getString("LABEL_FILTER_TIME"));
        filterSpinner = new JSpinner(this.owner.pidParameters.filterModel());

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(kLabel, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(gainSpinner, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        add(tiLabel, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(integralSpinner, gbc);
        gbc.gridx = 2;
        add(new JLabel("s"), gbc);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        add(tdLabel, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(derivativeSpinner, gbc);
        gbc.gridx = 2;
        add(new JLabel("s"), gbc);
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.EAST;
        add(tfLabel, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(filterSpinner, gbc);
        gbc.gridx = 2;
        add(new JLabel("s"), gbc);
        // As in SpeedOptionPanel, this runs before subclass field initializers. The extra
        // component takes row 0, above the spinners in rows 1 to 4.
        Component extra = createExtraComponent();
        if (extra != null) {
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 3;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            add(extra, gbc);
        }

        setBackground(Theme.panelBackground);
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean supportsPid() {
        return true;
    }

    // return a component that should appear above the spinners, or null
    protected Component createExtraComponent() {
        return null;
    }

    /**
     * Supply the estimates and a flag requesting PID vs. PI computation to the panel.
     * {@link #computeSettings()} will be called to adjust the widgets.
     * 
     * @param estimates 4-element array of estimates: gain, time constant, dead time and noise.
     * @param pidMode Set to {@code true} by the {@link TuningFrame} to say that a PID
     * controller is wanted.  otherwise a PI controller will be requested.
     */
    public void applyEstimates(double[] estimates, boolean pidMode) {
        // Derivative and filter are forced to 0 in PI mode before computeSettings runs. PI rules
        // therefore only need to set the gain and integral values.
        this.estimates = estimates;
        this.pidMode = pidMode;
        if (!pidMode) {
            derivativeSpinner.setValue(0.0);
            filterSpinner.setValue(0.0);
        }
        derivativeSpinner.setEnabled(pidMode);
        filterSpinner.setEnabled(pidMode);
        if (TunerContext.debug)
            System.out.println("tuning method....." + this + (pidMode ? " (PID)" : " (PI)"));
        computeSettings();
    }

    /**
     * Apply the tuning rule to the estimates and apply the result to the gain, integral, derivative and filter models.
     * Uses the current state of {@link #pidMode} to decide whether the user wants a PID controller.
     */
    public abstract void computeSettings();

    /**
     * Collect values from the spinners and push the changes to the {@link PidParameters}.
     * This is called when the "set" button is pressed to configure the PID.
     * @param pid the parameters to update
     */
    public void applyTo(PidParameters pid) {
        double tuning, Ti, Td, Tf;
        // The casts assume the spinner models return Double values.
        tuning = ((Double) gainSpinner.getValue());
        Ti = ((Double) integralSpinner.getValue());
        Td = ((Double) derivativeSpinner.getValue());
        Tf = ((Double) filterSpinner.getValue());
        if (TunerContext.debug) {
            System.out.println("setting gain..................." + TunerContext.numberFormat.format(tuning)
                    + ", was " + TunerContext.numberFormat.format(pid.getGain()));
            System.out.println("setting integral TC............" + TunerContext.numberFormat.format(Ti) + " s, was "
                    + TunerContext.numberFormat.format(pid.getIntegralTime()) + " s");
            System.out.println("setting derivative TC.........." + TunerContext.numberFormat.format(Td) + " s, was "
                    + TunerContext.numberFormat.format(pid.getDerivativeTime()) + " s");
            System.out.println("setting filter TC.............." + TunerContext.numberFormat.format(Tf) + " s, was "
                    + TunerContext.numberFormat.format(pid.getFilterTime()) + " s");
        }
        // Errors are shown in a dialog rather than thrown, so the caller continues and may still
        // dispose the frame.
        try {
            // We have forced the derivative term to zero for PI
            pid.set(tuning, Ti, Td, Tf);
        } catch (Exception ex) {
            Toolbox.showErrorDialog(ex);
        }
    }
}
