/*
 * Builds a modal, two-step chooser for setting up a new device. A type list on the left swaps in a
 * model sub panel below it, and picking a model swaps in a detail panel on the right that collects
 * the settings. Every button in these panels reports to this dialog's actionPerformed through its
 * action command, which selects the next panel and then re-derives whether OK is enabled from the
 * current detail panel. The legacy check box is saved as a preference, and toggling it makes the
 * type and sub panels hide or show their legacy choices. OK asks the detail panel to check and
 * create the device, and the dialog closes only if that succeeds.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceOpStn;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.ODV2SetupPanel;
import com.briririx.savvy.model.Odp2SetupPanel;
import com.briririx.savvy.model.PhantomOdpPanel;
import com.briririx.savvy.model.PhantomYaskawaF7Panel;
import com.briririx.savvy.model.SerialAddressPanel;
import com.briririx.savvy.model.SerialJlPanel;
import com.briririx.savvy.model.SerialPlPanel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Show a dialog box for selecting a device type to set up.
 */
public class CreateDialog extends DeviceDialog {
    private JFrame parentFrame;

    private TypePanel typePanel;
    /**
     * Current model chooser at column 0, row 1, or null; setSubPanel replaces it as a whole.
     */
    private SubPanel subPanel;
    /**
     * Current settings panel at column 2 spanning rows 0 and 1, or null; OK is enabled only while
     * this is non-null and reports valid input.
     */
    private OptionsPanel detailPanel;

    private JButton okButton;
    private JButton cancelButton;

    /**
     * Package-visible because TypePanel and OdpPanel read its state in their refresh methods to
     * decide whether legacy choices are shown.
     */
    JCheckBox legacyCheckBox;

    public CreateDialog(JFrame parentFrame) {
        super(parentFrame);
        this.parentFrame = parentFrame;

        setTitle(Toolbox.localize("TITLE_DIR_PHANTOM"));
        setModal(true);
        setResizable(false);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The initial state comes from the stored "create-phantom-legacy" preference, defaulting
        // to false, so the choice carries over between openings of the dialog.
        legacyCheckBox = new JCheckBox(Toolbox.localize("LABEL_SHOW_LEGACY"),
                                 Toolbox.prefs.getBoolean("create-phantom-legacy", false));
        legacyCheckBox.setActionCommand("legacy");
        legacyCheckBox.addActionListener(this);
        Box legacyGroup = new Box(BoxLayout.Y_AXIS);
        legacyGroup.add(legacyCheckBox);
        legacyGroup.add(Box.createVerticalGlue());
        legacyGroup.setBorder(indentBorder);

        // Must come after the check box is built, because the TypePanel constructor calls refresh,
        // which reads legacyCheckBox.
        typePanel = new TypePanel(this);

        cancelButton = new JButton(Toolbox.localize("BUTTON_CANCEL"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.localize("BUTTON_OK"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        // Starts disabled because no detail panel exists yet; actionPerformed enables it once a
        // detail panel reports valid input.
        okButton.setEnabled(false);
        // Enter presses OK, but a disabled default button does not fire, so Enter cannot skip the
        // validity check.
        this.getRootPane().setDefaultButton(okButton);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(okButton);
        buttonBox.add(Box.createHorizontalStrut(5));

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Grid: the type panel sits at (0,0) and the sub panel is added later at (0,1). The detail
        // panel goes at column 2 spanning rows 0 and 1, and row 3 holds the legacy box at column 0
        // with the buttons across columns 1 and 2.
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        contentPane.add(legacyGroup, constraints);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        contentPane.add(typePanel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 10, 2);
        contentPane.add(buttonBox, constraints);

        // Goes through the no-panel path, which packs the dialog to its initial size before it is
        // placed and shown.
        setDetailPanel(null);

        Rectangle parentBounds = parentFrame.getBounds();
        // Centres the dialog as if it were 800 by 400, with minimum offsets of 10 and 20. For a
        // 1000-wide parent, targetX is (1000-800)/2 = 100; a 600-wide parent gives -100, which is
        // clamped to 10.
        int targetX = (parentBounds.width - 800) / 2;
        if (targetX < 10)
            targetX = 10;
        int targetY = (parentBounds.height - 400) / 2;
        if (targetY < 20)
            targetY = 20;
        setLocation((parentBounds.x + targetX),
                    (parentBounds.y + targetY));

        // Because the dialog is modal, this call blocks until dispose, so the constructor returns
        // only after the user closes the dialog.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any exception from building a panel or creating the device is shown to the user, and the
        // OK state below is still recomputed.
        try {
            String command = e.getActionCommand();
            // Nothing is done here; the change only needs the OK-button update that follows the
            // chain.
            if (command.equals("update")) { // sent by a detail panel
            } else if (command.equals("legacy")) {
                // The new setting is saved at once, then both panels re-apply visibility. A
                // selected choice that becomes hidden is reset to none, and the panels that depend
                // on it are removed.
                Toolbox.prefs.putBoolean("create-phantom-legacy", legacyCheckBox.isSelected());
                typePanel.refresh();
                if (subPanel != null)
                    subPanel.refresh();
            } else if (command.equals("standalone")) {
                // Type buttons swap in a model sub panel, and setSubPanel also removes any detail
                // panel left over from the previous type.
                setSubPanel(new Model485Panel(this));
            } else if (command.equals("opstn")) {
                setSubPanel(new Voltage230Panel(this));
            } else if (command.equals("pl")) {
                setSubPanel(new PModelPanel(this));
            } else if (command.equals("jl")) {
                setSubPanel(new JlPanel(this));
            } else if (command.equals("e")) {
                setSubPanel(new SerialEPanel(this));
            } else if (command.equals("odp")) {
                setSubPanel(new OdpPanel(this));
            } else if (command.equals("odp2")) {
                setSubPanel(new Odp2Panel(this));
            } else if (command.equals("ode2")) {
                setSubPanel(new Ode2Panel(this));
            } else if (command.equals("odv2")) {
                setSubPanel(new Odv2ModelPanel(this));
            } else if (command.equals("yF7")) {
                setSubPanel(new Yf7ModelPanel(this));
            } else if (command.equals("dw210")) {
                // The dw21x and dw22x commands use the same two editor classes and differ only in
                // the device type passed.
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.M5S));
            } else if (command.equals("dw211")) {
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.DRIVE_PL));
            } else if (command.equals("dw212")) {
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.ODE2));
            } else if (command.equals("dw213")) {
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.ODP));
            } else if (command.equals("dw214")) {
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.ODP2));
            } else if (command.equals("dw215")) {
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.YASKAWA_F7));
            } else if (command.equals("dw216")) {
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.ODV2));
            } else if (command.equals("dw217")) {
                setDetailPanel(new DeviceEditorPanel(this, DeviceType.DRIVE_JLX));
            } else if (command.equals("dw220")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.M5M));
            } else if (command.equals("dw221")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.DRIVE_PL));
            } else if (command.equals("dw222")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.ODE2));
            } else if (command.equals("dw223")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.ODP));
            } else if (command.equals("dw224")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.ODP2));
            } else if (command.equals("dw225")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.YASKAWA_F7));
            } else if (command.equals("dw226")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.ODV2));
            } else if (command.equals("dw227")) {
                setDetailPanel(new SimpleDevicePanel(this, DeviceType.DRIVE_JLX));
            } else if (command.equals("dw230")) {
                // Both operator-station choices use the same address panel and differ only in
                // which entry of DeviceOpStn.MODELS they pass.
                setDetailPanel(new IpRangeField(this, DeviceType.OPSTN, DeviceOpStn.MODELS[0]));
            } else if (command.equals("dw231")) {
                setDetailPanel(new IpRangeField(this, DeviceType.OPSTN, DeviceOpStn.MODELS[1]));
            } else if (command.equals("serial-pl")) {
                setDetailPanel(new SerialPlPanel(this));
            } else if (command.equals("serial-jl")) {
                setDetailPanel(new SerialJlPanel(this));
            } else if (command.equals("serial-e")) {
                setDetailPanel(new SerialAddressPanel(this));
            }  else if (command.equals("serial-odp")) {
                setDetailPanel(new PhantomOdpPanel(this));
            }  else if (command.equals("serial-odp2")) {
                setDetailPanel(new Odp2SetupPanel(this));
            } else if (command.equals("serial-ode2")) {
                setDetailPanel(new com.briririx.savvy.model.Ode2Panel(this));
            } else if (command.equals("serial-odv2")) {
                setDetailPanel(new ODV2SetupPanel(this));
            } else if (command.equals("serial-yF7")) {
                setDetailPanel(new PhantomYaskawaF7Panel(this));
            } else if (command.equals("dw110")) {
                setDetailPanel(new AddDevicePanel(this, false));
            } else if (command.equals("dw111pl")) {
                setDetailPanel(new ModelAwareDevicePanel(this, false));
            } else if (command.equals("dw111jl")) {
                setDetailPanel(new ModelAwareDevicePanel(this, true));
            } else if (command.equals("dw112")) {
                setDetailPanel(new EthernetDevicePanel(this));
            } else if (command.equals("dw113")) {
                setDetailPanel(new OdpDevicePanel(this));
            } else if (command.equals("dw114")) {
                setDetailPanel(new AddDevicePanel(this, true));
            } else if (command.equals("dw115")) {
                setDetailPanel(new YaskawaF7ConfigPanel(this));
            } else if (command.equals("dw117")) {
                setDetailPanel(new BasicDeviceConfigPanel(this));
            } else if (command.equals("dw118")) {
                setDetailPanel(new OdpConfigPanel(this));
            } else if (command.equals("dw119")) {
                setDetailPanel(new NewDeviceIpRangePanel(this));
            } else if (command.equals("ok")) {
                // OK can only fire with a detail panel present, since the button is disabled
                // otherwise. When the check fails the dialog stays open so the input can be
                // corrected.
                if (detailPanel.checkDevice(null)) {
                    dispose();
                }
            } else if (command.equals("cancel")) {
                dispose();
            } else {
                // Unknown commands are only logged, then fall through to the OK update.
                Toolbox.log("Create unhandled action: " + command);
            }
        } catch (Exception ex) {
            Toolbox.showException(ex, this);
        }
        // Runs after every command, including "update" from a detail panel's field edits, so OK
        // always tracks the current panel's input.
        if (okButton != null)
            okButton.setEnabled((detailPanel != null) && detailPanel.isInputValid());
    }

    /**
     * Replaces the model chooser at (0,1); passing null just removes it. The detail panel is
     * always cleared because it belonged to the previous choice, and that call also repacks the
     * window.
     */
    void setSubPanel(SubPanel panel) {
        Container contentPane = getContentPane();
        if (subPanel != null)
            contentPane.remove(subPanel);
        subPanel = panel;
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 1;
        if (subPanel != null)
            contentPane.add(subPanel, constraints);

        setDetailPanel(null);
    }

    /**
     * Replaces the settings panel at column 2 and resizes the window to fit. Null removes it, as
     * happens at start and whenever the type or model changes.
     */
    void setDetailPanel(OptionsPanel panel) {
        Container contentPane = getContentPane();
        if (detailPanel != null)
            contentPane.remove(detailPanel);
        detailPanel = panel;

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridheight = 2;
        constraints.gridx = 2;
        constraints.gridy = 0;
        if (detailPanel != null)
            contentPane.add(detailPanel, constraints);
        // Pack resizes the dialog to the new panel's preferred size, which may push it past the
        // screen edge, so ensureOnScreen runs after it.
        contentPane.invalidate();
        pack();
        WindowManager.ensureOnScreen(this);
    }
}
