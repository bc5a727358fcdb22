/*
 * Runs a modal dialog that creates a new phantom device in two picks after a family is chosen.
 * Family commands such as "pl" or "odp2" install a selection panel of variant radio buttons. Each
 * variant command then installs a detail panel that gathers the device settings. Every control
 * reports to actionPerformed, which swaps the panels and then recomputes whether OK may be
 * pressed. OK asks the detail panel to check the device and closes only if that check passes, and
 * the legacy check box is shared state that selection panels read to decide which buttons to
 * enable.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceOpStn;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.EPhantomPanel;
import com.briririx.savvy.model.SerialJlPanel;
import com.briririx.savvy.model.Ode2Panel;
import com.briririx.savvy.model.Odp2Panel;
import com.briririx.savvy.model.OdpPanel;
import com.briririx.savvy.model.Odv2Panel;
import com.briririx.savvy.model.SerialPlPanel;
import com.briririx.savvy.model.PhantomDevicePanel;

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

public class CreatePhantomDialog extends DeviceDialog {
    private JFrame frame;
    /**
     * Package-visible so selection panels such as JlPanel can read it in updateState. It is
     * created before any selection panel exists, so those reads always find it set.
     */
    JCheckBox legacyCheck;
    /**
     * Currently shown detail panel, or null while no variant is chosen; OK stays disabled while it
     * is null.
     */
    private OptionsPanel detailPanel;
    /**
     * Currently shown variant panel in column 0, row 1; null until the first family command
     * arrives.
     */
    private BasePanel selectionPanel;
    private JButton cancelButton;
    private JButton okButton;
    private TypeSelectorPanel typePanel;


    public CreatePhantomDialog(JFrame f) {
        super(f);
        frame = f;

        setTitle(Toolbox.localize("TITLE_DIR_PHANTOM"));
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Legacy devices check box:
        legacyCheck =
                new JCheckBox(Toolbox.localize("LABEL_SHOW_LEGACY"), Toolbox.prefs.getBoolean("create-phantom-legacy", false));
        // The initial state comes from the stored "create-phantom-legacy" preference, default
        // false, and the "legacy" command writes it back.
        legacyCheck.setActionCommand("legacy");
        legacyCheck.addActionListener(this);
        // A column box with glue below it keeps the check box at the top of its etched cell.
        Box lb = new Box(BoxLayout.Y_AXIS);
        lb.add(legacyCheck);
        lb.add(Box.createVerticalGlue());
        lb.setBorder(etchedPanelBorder);

        // Type panel:
        typePanel = new TypeSelectorPanel(this);

        // OK/cancel buttons:
        cancelButton = new JButton(Toolbox.localize("BUTTON_CANCEL"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.localize("BUTTON_OK"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        // Stays disabled until a detail panel reports valid input, since actionPerformed
        // recomputes this after every event.
        okButton.setEnabled(false);
        // Pressing Enter in the dialog triggers OK through the root pane.
        getRootPane().setDefaultButton(okButton);
        Box bb = new Box(BoxLayout.X_AXIS);
        bb.add(Box.createHorizontalGlue());
        bb.add(cancelButton);
        bb.add(Box.createHorizontalStrut(5));
        bb.add(okButton);
        bb.add(Box.createHorizontalStrut(5));

        Container cp = getContentPane();
        // Grid used: type panel at column 0 row 0, selection panel at column 0 row 1, legacy box
        // at column 0 row 3, buttons at column 1 row 3, detail panel at column 2 spanning rows 0
        // and 1. One constraints object is reused, and fields set for an earlier add carry into
        // later ones, which is why width, fill and insets are set only for the last add.
        cp.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Layout:
        c.gridx = 0;
        c.gridy = 3;
        c.anchor = GridBagConstraints.NORTHWEST;
        cp.add(lb, c);
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        cp.add(typePanel, c);
        c.gridx = 1;
        c.gridy = 3;
        // Spanning columns 1 and 2 places the buttons under the detail panel column.
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 10, 2);
        cp.add(bb, c);

        // Initialize empty details panel (this also packs the dialog):
        setDetailPanel((OptionsPanel) null);

        // Position and show:
        Rectangle rf = f.getBounds();
        // Places the dialog as if it were 800 by 400 and centered over the parent, with offsets of
        // at least 10 and 20 pixels. For example, a 1200-pixel wide frame gives dx = (1200 - 800)
        // / 2 = 200, while a 700-pixel frame gives -50, which is clamped to 10.
        int dx = (rf.width - 800) / 2;
        if (dx < 10)
            dx = 10;
        int dy = (rf.height - 400) / 2;
        if (dy < 20)
            dy = 20;
        setLocation(rf.x + dx, rf.y + dy);
        // The dialog is modal, so this call blocks and the constructor returns only after the
        // dialog is closed.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each command is handled inside the try block. An exception is reported against this
        // dialog and does not skip the OK button refresh that follows.
        try {
            String ac = e.getActionCommand();
            if (ac.equals("update")) {
                // Only the OK button state below is refreshed.
            } else if (ac.equals("legacy")) {
                // The choice is saved first, then the type panel and the current selection panel
                // are refreshed; selection panels read legacyCheck directly in their updateState.
                Toolbox.prefs.putBoolean("create-phantom-legacy", legacyCheck.isSelected());
                typePanel.refresh();
                if (selectionPanel != null) {
                    selectionPanel.updateState();
                }
            } else if (ac.equals("standalone")) {
                // Family commands replace the selection panel. setSelectionPanel also clears the
                // detail panel, so OK becomes disabled until a variant is picked again.
                setSelectionPanel(new SmartySpeedyModePanel(this));
            } else if (ac.equals("opstn")) {
                setSelectionPanel(new Mode230Panel(this));
            } else if (ac.equals("pl")) {
                setSelectionPanel(new PlModePanel(this));
            } else if (ac.equals("jl")) {
                setSelectionPanel(new JlPanel(this));
            } else if (ac.equals("mc")) {
                setSelectionPanel(new McPanel(this));
            } else if (ac.equals("e")) {
                setSelectionPanel(new SpeedySerialEPanel(this));
            } else if (ac.equals("odp")) {
                setSelectionPanel(new OdpModePanel(this));
            } else if (ac.equals("odp2")) {
                setSelectionPanel(new Odp2ModePanel(this));
            } else if (ac.equals("ltpb")) {
                setSelectionPanel(new LtpbPanel(this));
            } else if (ac.equals("canMaster")) {
                setSelectionPanel(new CanMasterPanel(this));
            } else if (ac.equals("ode2")) {
                setSelectionPanel(new Ode2ModePanel(this));
            } else if (ac.equals("ode3")) {
                setSelectionPanel(new Ode3ModePanel(this));
            } else if (ac.equals("odv2")) {
                setSelectionPanel(new OdvModePanel(this));
            } else if (ac.equals("yF7")) {
                setSelectionPanel(new Yf7ModePanel(this));
            } else if (ac.equals("dw210")) {
                // Variant commands replace only the detail panel. One DeviceType can arrive
                // through several panel classes, e.g. DRIVE_PL through dw211 (Dw21xPanel), dw221
                // (DeviceFormPanel) and dw271 (Dw24xDefaultConfigurer).
                setDetailPanel(new Dw21xPanel(this, DeviceType.M5S));
            } else if (ac.equals("dw211")) {
                setDetailPanel(new Dw21xPanel(this, DeviceType.DRIVE_PL));
            } else if (ac.equals("dw212")) {
                setDetailPanel(new Dw21xPanel(this, DeviceType.ODE2));
            } else if (ac.equals("dw213")) {
                setDetailPanel(new Dw21xPanel(this, DeviceType.ODP));
            } else if (ac.equals("dw214")) {
                setDetailPanel(new Dw21xPanel(this, DeviceType.ODP2));
            } else if (ac.equals("dw215")) {
                setDetailPanel(new Dw21xPanel(this, DeviceType.YASKAWA_F7));
            } else if (ac.equals("dw216")) {
                setDetailPanel(new Dw21xPanel(this, DeviceType.ODV2));
            } else if (ac.equals("dw217")) {
                setDetailPanel(new Dw21xPanel(this, DeviceType.DRIVE_JLX));
            } else if (ac.equals("dw220")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.M7M));
            } else if (ac.equals("dw221")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.DRIVE_PL));
            } else if (ac.equals("dw222")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.ODE2));
            } else if (ac.equals("dw223")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.ODP));
            } else if (ac.equals("dw224")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.ODP2));
            } else if (ac.equals("dw225")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.YASKAWA_F7));
            } else if (ac.equals("dw226")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.ODV2));
            } else if (ac.equals("dw227")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.DRIVE_JLX));
            } else if (ac.equals("dw228")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.ODE3));
            } else if (ac.equals("dw224S")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.LTPB));
            } else if (ac.equals("dw229")) {
                setDetailPanel(new DeviceFormPanel(this, DeviceType.CAN_MASTER));
            } else if (ac.equals("dw270")) {
                setDetailPanel(new Dw24xDefaultConfigurer(this, DeviceType.M7M));
            } else if (ac.equals("dw271")) {
                setDetailPanel(new Dw24xDefaultConfigurer(this, DeviceType.DRIVE_PL));
            } else if (ac.equals("dw274")) {
                setDetailPanel(new Dw24xDefaultConfigurer(this, DeviceType.ODP2));
            } else if (ac.equals("dw277")) {
                setDetailPanel(new Dw24xDefaultConfigurer(this, DeviceType.DRIVE_JLX));
            } else if (ac.equals("dw278")) {
                setDetailPanel(new Dw24xDefaultConfigurer(this, DeviceType.ODE3));
            } else if (ac.equals("dw279")) {
                setDetailPanel(new Dw24xDefaultConfigurer(this, DeviceType.CAN_MASTER));
            } else if (ac.equals("dw281")) {
                setDetailPanel(new Dw24xDefaultConfigurer(this, DeviceType.MC));
            } else if (ac.equals("dw230-070")) {
                // The four OPSTN variants share one panel class and differ only by which
                // DeviceOpStn.MODELS entry is passed, indices 0 to 3.
                setDetailPanel(new IpAddressPanel(this, DeviceType.OPSTN,
                                                  DeviceOpStn.MODELS[0]));
            } else if (ac.equals("dw230-050")) {
                setDetailPanel(new IpAddressPanel(this, DeviceType.OPSTN,
                                                  DeviceOpStn.MODELS[1]));
            } else if (ac.equals("dw230-097")) {
                setDetailPanel(new IpAddressPanel(this, DeviceType.OPSTN,
                                                  DeviceOpStn.MODELS[2]));
            } else if (ac.equals("dw260")) {
                setDetailPanel(new IpAddressPanel(this, DeviceType.OPSTN,
                                                  DeviceOpStn.MODELS[3]));
            } else if (ac.equals("dw240")) {
                setDetailPanel(new Dw24xConfigurer(this, DeviceType.M7S));
            } else if (ac.equals("dw244")) {
                setDetailPanel(new Dw24xConfigurer(this, DeviceType.ODP2));
            } else if (ac.equals("dw248")) {
                setDetailPanel(new Dw24xConfigurer(this, DeviceType.ODE3));
            } else if (ac.equals("dw244S")) {
                setDetailPanel(new Dw24xConfigurer(this, DeviceType.LTPB));
            } else if (ac.equals("dw249")) {
                setDetailPanel(new Dw24xConfigurer(this, DeviceType.CAN_MASTER));
            } else if (ac.equals("serial-pl")) {
                setDetailPanel(new SerialPlPanel(this));
            } else if (ac.equals("serial-jl")) {
                setDetailPanel(new SerialJlPanel(this));
            } else if (ac.equals("serial-e")) {
                setDetailPanel(new EPhantomPanel(this));
            } else if (ac.equals("serial-odp")) {
                setDetailPanel(new OdpPanel(this));
            } else if (ac.equals("serial-odp2")) {
                setDetailPanel(new Odp2Panel(this));
            } else if (ac.equals("serial-ode2")) {
                setDetailPanel(new Ode2Panel(this));
            } else if (ac.equals("serial-odv2")) {
                setDetailPanel(new Odv2Panel(this));
            } else if (ac.equals("serial-yF7")) {
                setDetailPanel(new PhantomDevicePanel(this));
            } else if (ac.equals("serial-mc")) {
                // Fully qualified because this package has its own McPanel, which is the selection
                // panel created for "mc".
                setDetailPanel(new com.briririx.savvy.model.McPanel(this));
            } else if (ac.equals("dw110")) {
                setDetailPanel(new AddDevicePanel(this, false));
            } else if (ac.equals("dw111pl")) {
                setDetailPanel(new ModelAwareDevicePanel(this, false));
            } else if (ac.equals("dw111jl")) {
                setDetailPanel(new ModelAwareDevicePanel(this, true));
            } else if (ac.equals("dw112")) {
                setDetailPanel(new EthernetDevicePanel(this));
            } else if (ac.equals("dw113")) {
                setDetailPanel(new OdpDevicePanel(this));
            } else if (ac.equals("dw114")) {
                setDetailPanel(new AddDevicePanel(this, true));
            } else if (ac.equals("dw115")) {
                setDetailPanel(new YaskawaF7ConfigPanel(this));
            } else if (ac.equals("dw117")) {
                setDetailPanel(new BasicDeviceConfigPanel(this));
            } else if (ac.equals("dw118")) {
                setDetailPanel(new OdpConfigPanel(this));
            } else if (ac.equals("dw119")) {
                setDetailPanel(new ModelConfigPanel(this));
                // ---- Dialog control buttons:
            } else if (ac.equals("ok")) {
                // Passes null as the device, where ExistingPhantomDialog passes the device being
                // edited; a false result leaves the dialog open.
                if (detailPanel.checkDevice(null)) {
                    dispose();
                }
            } else if (ac.equals("cancel")) {
                dispose();
            } else {
                // Unknown commands are only logged, and the OK refresh below still runs.
                Toolbox.log("Create unhandled action: " + ac);
            }

        } catch (Exception ex) {
            Toolbox.reportException(ex, this);
        }
        if (okButton != null) {
            // Recomputed after every command, including ones that threw, so OK is enabled only
            // when a detail panel exists and reports its input valid.
            okButton.setEnabled(detailPanel != null && detailPanel.isInputValid());
        }
    }

    /**
     * Swaps the variant panel in column 0 row 1, removing the old one first so two panels never
     * share the cell. It then clears the detail panel, because that variant belonged to the old
     * family; the clear also repacks the dialog.
     */
    private void setSelectionPanel(BasePanel p) {
        Container cp = getContentPane();
        if (selectionPanel != null) {
            cp.remove(selectionPanel);
        }
        selectionPanel = p;
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = 1;
        if (selectionPanel != null) {
            cp.add(selectionPanel, c);
        }
        setDetailPanel((OptionsPanel) null);
    }

    /**
     * Swaps the detail panel in column 2, spanning rows 0 and 1, and accepts null to leave the
     * cell empty. Invalidating and packing resize the dialog to fit the new content, and
     * WindowManager.ensureOnScreen runs after pack so it works with the new bounds.
     */
    private void setDetailPanel(OptionsPanel p) {
        Container cp = getContentPane();
        if (detailPanel != null) {
            cp.remove(detailPanel);
        }
        detailPanel = p;
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridheight = 2;
        c.gridx = 2;
        c.gridy = 0;
        if (detailPanel != null) {
            cp.add(detailPanel, c);
        }
        cp.invalidate();
        pack();
        WindowManager.ensureOnScreen(this);
    }

}
