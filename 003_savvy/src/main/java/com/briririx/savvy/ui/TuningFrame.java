/*
 * Opens a window that shows the gain, time constant and dead time estimates under a response
 * graph, lets the user choose a tuning method and PID or PI mode, and writes the resulting
 * settings to the owner's PID parameters. Each combo item is itself a TuningMethodPanel;
 * refreshTuningPanel places the selected one in grid row 4 and hands it the estimates whenever the
 * method or mode changes. Set saves the method index and mode to preferences, applies the panel's
 * values and closes the window unless Shift is held. Opening the frame restores the method and
 * mode from those same preference keys.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Display the tuning estimates and tuning methods.
 * If the user chooses a tuning method and clicks "Set",
 * {@link PidParameters#set(double, double, double, double)}
 * is called. Most of the action is in {@link TuningMethodPanel}.
 */
class TuningFrame extends JFrame implements ActionListener {
    /**
     * Estimates: gain, time constant, dead time and noise.
     */
    private final double[] estimates;

    private JTextArea warningArea;
    /**
     * The items are the owner's method panels, so the selected item is the panel to show.
     */
    private JComboBox methodCombo;
    // currently chosen tuning method panel 
    private TuningMethodPanel currentPanel = null;
    /**
     * Grouped so that only one can be selected; the PID state goes to the method panel and is
     * saved as autotune-pid.
     */
    private JRadioButton pidButton, piButton;
    private JButton cancelButton, setButton;

    /**
     * Source of the PID parameters to update and of the method list; requireNonNull rejects a null
     * owner at construction.
     */
    final TunerContext owner;

    /**
     * The graph is added unchanged as the top row and the event's x and y set the window position;
     * estimates must hold at least four values, because index 3, the noise value, is read in
     * refreshTuningPanel.
     */
    TuningFrame(TunerContext owner, double[] estimates, ResponseGraph graph, MouseEvent event) {
        super(Toolbox.getString("TITLE_SET_TUNING") + " " + owner.pidParameters.getName());
        this.owner = Objects.requireNonNull(owner);
        this.estimates = estimates;

        warningArea = new JTextArea(Toolbox.getString("WARNING_SET_TUNING"));
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        warningArea.setEditable(false);
        warningArea.setBorder(new PaddedBorder());
        warningArea.setColumns(40);
        warningArea.setRows(5);

        JLabel estLabel1 = new JLabel(Toolbox.getString("LABEL_EST_GAIN"));
        // Only the first three estimates are displayed; the noise value serves only to flag the
        // PID button.
        JLabel estLabel2 = new JLabel(TunerContext.shortFormat.format(estimates[0]));
        estLabel2.setFont(TunerContext.labelFont);
        JLabel estLabel3 = new JLabel(Toolbox.getString("LABEL_EST_TIME_CONSTANT"));
        JLabel estLabel4 = new JLabel(TunerContext.shortFormat.format(estimates[1]) + " s");
        estLabel4.setFont(TunerContext.labelFont);
        JLabel estLabel5 = new JLabel(Toolbox.getString("LABEL_EST_DEADTIME"));
        JLabel estLabel6 = new JLabel(TunerContext.shortFormat.format(estimates[2]) + " s");
        estLabel6.setFont(TunerContext.labelFont);

        JPanel tunePanel = new JPanel();
        tunePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object is reused, so each add changes only what differs: labels
        // right-aligned in column 0, values left-aligned in column 1, one row per estimate.
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        tunePanel.add(estLabel1, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        tunePanel.add(estLabel2, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        tunePanel.add(estLabel3, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        tunePanel.add(estLabel4, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        tunePanel.add(estLabel5, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        tunePanel.add(estLabel6, gbc);
        tunePanel.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_AUTOTUNE_EST")));

        JLabel methodLabel = new JLabel(Toolbox.getString("LABEL_TUNING_METHOD"));
        methodCombo = new JComboBox<>(owner.getMethods());
        // Restores the method index saved by the last Set, defaulting to the first method.
        methodCombo.setSelectedIndex(Toolbox.prefs.getInt("autotune-method", 0));
        // The listener is attached after the index is restored, so restoring the saved choice does
        // not call actionPerformed before the frame is built.
        methodCombo.addActionListener(this);
        // Up to 12 methods are listed before the popup scrolls.
        methodCombo.setMaximumRowCount(12);

        pidButton = new JRadioButton("PID");
        piButton = new JRadioButton("PI");
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(pidButton);
        buttonGroup.add(piButton);
        // With no saved preference PID is the default.
        if (Toolbox.prefs.getBoolean("autotune-pid", true))
            pidButton.setSelected(true);
        else
            piButton.setSelected(true);
        // As with the combo, listeners come after the initial selection so setting it triggers no
        // refresh.
        pidButton.addActionListener(this);
        piButton.addActionListener(this);

        Box methodBox = new Box(BoxLayout.X_AXIS);
        methodBox.add(Box.createHorizontalStrut(10));
        methodBox.add(methodLabel);
        methodBox.add(Box.createHorizontalStrut(5));
        methodBox.add(methodCombo);
        methodBox.add(Box.createHorizontalStrut(5));
        methodBox.add(Box.createHorizontalGlue());
        methodBox.add(pidButton);
        methodBox.add(Box.createHorizontalStrut(5));
        methodBox.add(piButton);
        methodBox.add(Box.createHorizontalStrut(10));

        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);

        setButton = new JButton(Toolbox.getString("BUTTON_SET"));
        setButton.addActionListener(this);
        setButton.setToolTipText(Toolbox.getString("TTT_TUNER_SET_SHIFT"));
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(setButton);
        buttonBox.add(Box.createHorizontalStrut(5));

        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        // A fresh constraints object drops the values left over from the estimate table.
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        cp.add(graph, gbc);
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        cp.add(tunePanel, gbc);
        // Later rows reuse the anchor and fill set above; only gridy changes.
        gbc.gridy = 2;
        cp.add(warningArea, gbc);
        gbc.gridy = 3;
        cp.add(methodBox, gbc);
        // currentPanel: gridy=4, set in refreshTuningPanel
        gbc.gridy = 5;
        cp.add(buttonBox, gbc);

        setBackground(ViewUtils.PANEL_BG);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLocation(event.getX(), event.getY());

        // refreshTuningPanel must run before setVisible, because it adds the method panel and
        // packs the frame, which fixes the initial size.
        refreshTuningPanel();
        setVisible(true);
    }

    /**
     * Handle user actions.
     */
    public void actionPerformed(ActionEvent e) {

        // Any exception from applying settings or rebuilding the panel is shown in an error dialog
        // instead of escaping to the event thread.
        try {
            if (e.getSource() == setButton) {
                // Preferences are written before the values are applied, so the choices are saved
                // whatever applyTo does.
                Toolbox.prefs.putInt("autotune-method", methodCombo.getSelectedIndex());
                Toolbox.prefs.putBoolean("autotune-pid", pidButton.isSelected());
                // currentPanel is null only when the combo has no selection, in which case nothing
                // is applied.
                if (currentPanel != null) {
                    currentPanel.applyTo(owner.pidParameters);
                }
                // Don't dispose if the shift key is held
                if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != ActionEvent.SHIFT_MASK)
                    dispose();
            } else if (e.getSource() == cancelButton) {
                // Cancel only closes the window; nothing is written to the parameters or to
                // preferences.
                dispose();
                if (TunerContext.debug)
                    System.out.println("tuning cancelled by user");
            } else {
                // assume pid and tuning method button only
                refreshTuningPanel();
            }
        } catch (Exception ex) {
            // Errors leave the frame open, so the user can adjust and retry.
            Toolbox.showErrorDialog(ex);
        }

    }

    /**
     * Show a new panel if the tuning method is changed.
     */
    private void refreshTuningPanel() {
        // Removing the old panel first keeps a single component in row 4; when only the PID/PI
        // choice changed, the same panel is removed and added back.
        Container cp = getContentPane();
        if (currentPanel != null)
            cp.remove(currentPanel);
        // The selected combo item is the panel object itself.
        currentPanel = (TuningMethodPanel) methodCombo.getSelectedItem();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        // Row 4 is the slot the constructor left free between the method selectors and the
        // buttons.
        gbc.gridy = 4;
        if (currentPanel != null) {
            // Methods that report no PID support disable the PID button.
            pidButton.setEnabled(currentPanel.supportsPid());
            // A method without PID support forces the PI button on.
            piButton.setSelected(!currentPanel.supportsPid());
            // When the noise estimate is too high for derivative action, the PID button is tinted
            // and gets a warning tooltip but stays selectable.
            if (!TunerContext.isLowNoise(estimates[3])) {
                pidButton.setBackground(ViewUtils.warningBackground);
                // The button must be opaque for the tint to be painted; the else branch undoes the
                // background, opacity and tooltip.
                pidButton.setOpaque(true);
                pidButton.setToolTipText(Toolbox.getString("WARN_TOO_NOISY_FOR_DERIVATIVE"));
            } else {
                pidButton.setBackground(ViewUtils.PANEL_BG);
                pidButton.setOpaque(false);
                pidButton.setToolTipText(null);
            }
            // Called after the button changes above, so the panel computes settings for the mode
            // that is now selected.
            currentPanel.applyEstimates(estimates, pidButton.isSelected());
            cp.add(currentPanel, gbc);
        }
        // After the child change the layout is invalidated and pack resizes the frame to fit the
        // new panel; ensureOnScreen runs last because packing can change the frame's size.
        cp.invalidate();
        pack();
        cp.repaint();
        WindowManager.ensureOnScreen(this);
    }

}
