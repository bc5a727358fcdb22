package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Superclass of the different speed options.
 */
public abstract class SpeedOptionPanel extends JPanel {

    /**
     * Short descriptive name of the speed option.
     */
    public final String name;

    /**
     * Human-readable description of the speed option.
     */
    public final String description;

    protected JTextArea textArea;

    final AutotuneDialog2 owner;

    public SpeedOptionPanel(AutotuneDialog2 owner, String name, String description) {
        super();
        // The owner is required. Subclasses reach the tuner through it.
        this.owner = Objects.requireNonNull(owner);
        this.name = name;
        this.description = description;
        textArea = new JTextArea();
        textArea.setText(description);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The description spans all three grid columns so it wraps across the full panel width.
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        add(textArea, gbc);
        // This is called from the superclass constructor, before any subclass field initializers
        // have run. Overrides must not depend on their own initialized fields.
        Component extra = createExtraComponent();
        if (extra != null) {
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 3;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            add(extra, gbc);
        }
    }

    @Override
    public String toString() {
        // The name is returned so that combo boxes and lists show it directly.
        return name;
    }

    /**
     * Return the number of rows; subclasses may override.
     */
    public int getRowCount() {
        // This is the default row count. VerySlowSpeedOption lowers it to 4.
        return 6;
    }

    // return a component that should appear below the text description, or null
    protected Component createExtraComponent() {
        return null;
    }

    /**
     * Return the settle time in seconds for this speed option.
     */
    public abstract double getSettleSeconds();

    public int getSampleLimit() {
        // This is the default cap on collected samples. Subclasses may override it.
        return 500;
    }
}
