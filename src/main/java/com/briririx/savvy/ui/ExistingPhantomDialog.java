/*
 * Runs a modal dialog that edits an existing phantom device through a single detail panel chosen
 * from the device's features. The constructor picks the panel class, lays it out above the OK and
 * Cancel buttons and shows the dialog; being modal, the constructor returns only after the dialog
 * closes. actionPerformed passes the edited device to the panel's check on OK and enables OK only
 * while the panel accepts the input for that device.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FbCapabilities;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;

public class ExistingPhantomDialog extends DeviceDialog {
    private OptionsPanel detailPanel;
    private JButton cancelButton;
    private JButton okButton;
    private Device device;

    public ExistingPhantomDialog(JFrame f, Device p) {
        super(f);
        device = p;

        setTitle(Toolbox.localize("TITLE_DIR_PHANTOM"));
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // These asserts run only when assertions are enabled; otherwise a device with neither
        // feature falls through to the non-remote branch.
        assert (p != null);
        assert (p.hasExtendedPanel() || p.hasRemoteAccess());
        // A remote-access device that is model C gets a Dw24xDefaultConfigurer. Other remote
        // devices get a DeviceFormPanel if they have a legacy link, else a Dw24xConfigurer.
        // Without remote access, hardware flag 30 in the program tree selects Dw21xPanel, else
        // DeviceFormPanel. Each panel receives getType2() and the device itself.
        FbCapabilities hw = p.getProgram().getTree();
        if (p.hasRemoteAccess()) {
            if (p.isModelC()) {
                detailPanel = new Dw24xDefaultConfigurer(this, p.getType2(), p);
            } else {
                if (p.hasLegacyLink())
                    detailPanel = new DeviceFormPanel(this, p.getType2(), p);
                else
                    detailPanel = new Dw24xConfigurer(this, p.getType2(), p);
            }
        } else {
            if (hw.isHwFlag30())
                detailPanel = new Dw21xPanel(this, p.getType2(), p);
            else
                detailPanel = new DeviceFormPanel(this, p.getType2(), p);
        }

        // OK/cancel buttons:
        cancelButton = new JButton(Toolbox.localize("BUTTON_CANCEL"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.localize("BUTTON_OK"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        Box bb = new Box(BoxLayout.X_AXIS);
        bb.add(Box.createHorizontalGlue());
        bb.add(cancelButton);
        bb.add(Box.createHorizontalStrut(5));
        bb.add(okButton);
        bb.add(Box.createHorizontalStrut(5));

        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Layout:
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = 0;
        cp.add(detailPanel, c);
        // The buttons sit below the detail panel, anchored to the lower right with a 10-pixel
        // bottom inset.
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(2, 2, 10, 2);
        cp.add(bb, c);

        // Position, pack, and show:
        Rectangle rf = f.getBounds();
        // Same placement as the create dialog: offsets of half the width beyond 800 and half the
        // height beyond 400, clamped to 10 and 20. pack runs afterwards and sizes the dialog to
        // its content.
        int dx = (rf.width - 800) / 2;
        if (dx < 10)
            dx = 10;
        int dy = (rf.height - 400) / 2;
        if (dy < 20)
            dy = 20;
        setLocation(rf.x + dx, rf.y + dy);
        pack();
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String ac = e.getActionCommand();
            if (ac.equals("update")) {
                // Only the OK button state below is refreshed.
            } else if (ac.equals("ok")) {
                // A false check leaves the dialog open.
                if (detailPanel.checkDevice(device)) {
                    dispose();
                }
            } else if (ac.equals("cancel")) {
                dispose();
            } else {
                Toolbox.log("Create unhandled action: " + ac);
            }

        } catch (Exception ex) {
            Toolbox.reportException(ex, this);
        }
        if (okButton != null) {
            // Enablement uses isInputValidFor against the existing device, where the create dialog
            // uses isComplete.
            okButton.setEnabled(detailPanel != null && detailPanel.isInputValidFor(device));
        }
    }

}
