/*
 * Provides a modal dialog that edits one parameter by choosing among its value entries on a
 * vertical slider, next to a preview of the tile's renderer for that parameter. Each slider
 * position is an index into the value entries. Moving the slider, or clicking a label button
 * outside touch mode, writes that entry's value to the parameter at once. If a write fails, the
 * slider is moved back once to the parameter's current value and the error is shown. Done only
 * closes the dialog, so values already written stay in place.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ValueEntry;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParameterSliderDialog extends JDialog
    implements ActionListener, ChangeListener {

    /**
     * Used for the Done button in touch mode.
     */
    private static final Dimension buttonSize = new Dimension(64, 48);
    private static final Dimension wideButtonSize = new Dimension(128, 48);

    //////////////////////////////////////////////
    // INSTANCE
    //////////////////////////////////////////////

    private Parameter parameter;
    private PanelTile tile;

    /**
     * Slider positions index this array, so position i stands for options[i].
     */
    private ValueEntry[] options;

    private ZoomPanel previewPanel;
    private JSlider slider;
    private JButton doneButton;
    private PanelTile preview = null;
    /**
     * Set once a failed write has moved the slider back, and cleared by the next successful write.
     */
    private boolean rollbackPending = false;


    public ParameterSliderDialog(final AbstractFrame windowframe,
        final Parameter parameter, final PanelTile tile) {
        super(windowframe);

        this.parameter = parameter;
        this.tile = tile;

        // UI
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBackground(Palette.DISABLED_BACKGROUND);

        // Position within the owner
        setMaximumSize(new Dimension(windowframe.getWidth() - 20,
                windowframe.getHeight() - 40));
        setLocation(windowframe.getX() + 10, windowframe.getY() + 30);

        // Set up canvas for graphical preview of the associated PanelTile
        previewPanel = new ZoomPanel();
        previewPanel.setBorder(BorderFactory.createEtchedBorder());
        previewPanel.setPreferredSize(new Dimension(384, 480));

        // slider
        options = parameter.getValueEntries();
        int initialIndex = PTSwitch.findIndex(options, parameter.getValue());
        // if no match is found, snap to the default (0) position
        if (initialIndex == Integer.MAX_VALUE) {
            initialIndex = 0;
        }

        // The range runs from 0 to options.length - 1, so three entries give 0 to 2. The inverted
        // setting below puts index 0 at the top.
        slider = new JSlider(SwingConstants.VERTICAL,
                0, options.length - 1, initialIndex);
        if (Capabilities.isTouchMode()) {
            slider.setUI(new SliderThumbUI(slider));
        }

        // set up the slider specs
        slider.setInverted(true);
        slider.setMajorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);

        // Labels are shown only for up to 16 entries; longer lists show ticks alone.
        if (options.length <= 16) {
            // set up labels
            Dictionary labels = buildLabelTable();
            slider.setLabelTable(labels);
            slider.setPaintLabels(true);
        }

        slider.addChangeListener(this);

        // Form buttons
        doneButton = new JButton(Toolbox.getString("BUTTON_DONE"));
        if (Capabilities.isTouchMode()) {
            doneButton.setPreferredSize(buttonSize);
        }
        doneButton.addActionListener(this);

        getRootPane().setDefaultButton(doneButton);

        // layout
        GridBagConstraints c = new GridBagConstraints();
        Container content = getContentPane();
        content.setLayout(new GridBagLayout());

        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;

        c.insets = new Insets(5, 10, 5, 5);
        c.gridy = 0;
        // The preview sits in column 1 and the slider in column 3, with Done in row 1 spanning
        // columns 2 and 3.
        c.gridx = 1;
        content.add(previewPanel, c);

        c.insets = new Insets(20, 5, 20, 5);
        c.gridx = 3;
        content.add(slider, c);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridy = 1;
        c.gridx = 2;
        c.gridwidth = 2;
        content.add(doneButton, c);

        pack();
        // The preview is built after pack, and setVisible then blocks until the modal dialog is
        // disposed.
        updatePreview();
        setVisible(true);
    }

    /**
     * Keys are the slider indices. Texts over 15 characters are cut to their first 12 characters
     * plus "...", with the full text as the tooltip, so a 20-character text shows as 15. Touch
     * mode uses plain labels. Otherwise each label is a button whose action command is the entry's
     * value as a string, which actionPerformed parses and applies.
     */
    private Dictionary buildLabelTable() {
        Dictionary labels = new Hashtable(options.length);
        for (int i = 0; i < options.length; i++) {
            String s = options[i].getText();
            if (Capabilities.isTouchMode()) {
                JLabel labelItem;
                if (s.length() > 15) {
                    JLabel label = new JLabel(s.substring(0, 12) + "...");
                    label.setToolTipText(s);
                    labelItem = label;
                } else {
                    labelItem = new JLabel(s);
                }
                labels.put(i, labelItem);
            } else {
                JButton buttonItem;
                if (s.length() > 15) {
                    JButton button = new JButton(s.substring(0, 12)
                                    + "...");
                    button.setToolTipText(s);
                    buttonItem = button;
                } else {
                    buttonItem = new JButton(s);
                }
                buttonItem.setActionCommand(Double.toString(options[i].getValue()));
                buttonItem.addActionListener(this);
                labels.put(i, buttonItem);
            }
        }
        return labels;
    }


    public void dispose() {
        if (preview != null) {
            preview.reset();
        }
        if (previewPanel != null) {
            previewPanel.clearModel();
        }
        super.dispose();
    }

    // rebuild the preview tile for the parameter
    private void updatePreview() {
        if (preview != null) {
            preview.reset();
        }
        // Built from the tile's renderer and the parameter, then wrapped in an identity
        // RenderContext that serves as both the tile's viewer and the panel's model, and zoomed to
        // fit.
        preview = PTMeter.createRendererFor(tile.tileData.getRenderer(), parameter);
        Symbol viewer = preview.buildSymbol((RenderContext) null);
        RenderContext transform = new RenderContext(viewer,
                RenderRule.identityRule);
        preview.viewer = transform;
        previewPanel.setModel(transform);
        previewPanel.zoomToFit();
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == doneButton) {
            dispose();
        } else {
            // Any source other than Done is a label button; a command that fails to parse is only
            // logged.
            try {
                // might be an alternate means of controlling the slider
                double newValue = Double.parseDouble(
                        actionEvent.getActionCommand());
                applyValue(newValue);
            } catch (Exception ex) {
                Toolbox.logException(ex);
            }
        }
    }

    public void stateChanged(ChangeEvent changeEvent) {
        // Maps the slider index to its entry's value; for example, position 2 writes
        // options[2].getValue().
        double d = options[slider.getValue()].getValue();
        applyValue(d);
    }

    /**
     * On the first failure, the slider is moved back to the index of the parameter's current
     * value, or to 0 if that value matches no entry. That move calls stateChanged and so
     * applyValue again; if that write also fails, the flag prevents another move. The error is
     * shown on every failure.
     */
    private void applyValue(double value) {
        try {
            parameter.setValue(value);
            rollbackPending = false;
        } catch (Exception ex) {
            if (rollbackPending == false) {
                // resetting the slider triggers stateChanged() again; this
                // flag keeps a repeated failure from looping
                rollbackPending = true;
                // go back to what the parameter's actual value is
                int index = PTSwitch.findIndex(options, parameter.getValue());
                slider.setValue(index == Integer.MAX_VALUE ? 0 : index);
            }
            Toolbox.showError(ex);
        }
    }

}
