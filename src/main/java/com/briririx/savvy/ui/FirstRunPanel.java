/*
 * Builds the scrolling content of the first-run dialog: vendor info, intro and demo text, the
 * license, a password header and description, a grid of labelled password fields, and cancel and
 * accept buttons. The password fields are created here but stored in the owning FirstRunDialog,
 * and both buttons send their commands to that dialog, so its actionPerformed reads what the user
 * typed here. The outer rows use explicit gridy values 0 to 7 on one reused GridBagConstraints, so
 * each inset or fill change carries over to later rows until it is reset. The Scrollable methods
 * make the panel follow the viewport's width and scroll vertically.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Must be built after its dialog exists, because it writes the dialog's password fields and
 * registers the dialog as the buttons' listener.
 */
class FirstRunPanel extends JPanel implements Scrollable {

    final FirstRunDialog dialog;

    FirstRunPanel(FirstRunDialog dialog) {
        super();
        this.dialog = dialog;
        setBackground(ViewUtils.WHITE);
        setOpaque(true);
        setLayout(new GridBagLayout());
        JPanel passwordPanel = null;

        GridBagConstraints gc = new GridBagConstraints();
        // -1 is GridBagConstraints.RELATIVE. With gridx set, each component in passwordPanel goes
        // below the last one already in its column, so each label shares a row with its field.
        gc.gridy = -1;
        gc.insets.top = 5;
        gc.insets.bottom = 5;

        passwordPanel = new JPanel(new GridBagLayout());
        passwordPanel.setBackground(ViewUtils.WHITE);
        passwordPanel.setOpaque(true);

        // Labels go in column 0, right-aligned with a 20-pixel gap before column 1. Each field
        // then resets the right inset and anchor so that it is centred in column 1.
        gc.gridx = 0;
        gc.insets.right = 20;
        gc.anchor = GridBagConstraints.EAST;
        JLabel adminLabel = new JLabel(Toolbox.getString("LABEL_ADMIN"));
        adminLabel.setFont(FirstRunDialog.bodyFont);
        adminLabel.setForeground(FirstRunDialog.textColor);
        adminLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordPanel.add(adminLabel, gc);
        gc.gridx = 1;
        gc.insets.right = 0;
        gc.anchor = GridBagConstraints.CENTER;
        // Stored on the dialog rather than here, because the dialog's accept handler reads it.
        dialog.adminField = new JPasswordField(20);
        passwordPanel.add(dialog.adminField, gc);
        gc.gridx = 0;
        gc.insets.right = 20;
        gc.anchor = GridBagConstraints.EAST;
        JLabel adminConfirmLabel = new JLabel(Toolbox.getString("LABEL_ADMIN_CONFIRM"));
        adminConfirmLabel.setFont(FirstRunDialog.bodyFont);
        adminConfirmLabel.setForeground(FirstRunDialog.textColor);
        adminConfirmLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordPanel.add(adminConfirmLabel, gc);
        gc.gridx = 1;
        gc.insets.right = 0;
        gc.anchor = GridBagConstraints.CENTER;
        dialog.adminConfirmField = new JPasswordField(20);
        passwordPanel.add(dialog.adminConfirmField, gc);
        gc.gridx = 0;
        gc.insets.right = 20;
        gc.anchor = GridBagConstraints.EAST;
        JLabel engineerLabel = new JLabel(Toolbox.getString("LABEL_ENGINEER"));
        engineerLabel.setFont(FirstRunDialog.bodyFont);
        engineerLabel.setForeground(FirstRunDialog.textColor);
        engineerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordPanel.add(engineerLabel, gc);
        gc.gridx = 1;
        gc.insets.right = 0;
        gc.anchor = GridBagConstraints.CENTER;
        dialog.engineerField = new JPasswordField(20);
        passwordPanel.add(dialog.engineerField, gc);
        gc.gridx = 0;
        gc.insets.right = 20;
        gc.anchor = GridBagConstraints.EAST;
        JLabel operateLabel = new JLabel(Toolbox.getString("LABEL_OPERATE"));
        operateLabel.setFont(FirstRunDialog.bodyFont);
        operateLabel.setForeground(FirstRunDialog.textColor);
        operateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordPanel.add(operateLabel, gc);
        gc.gridx = 1;
        gc.insets.right = 0;
        gc.anchor = GridBagConstraints.CENTER;
        dialog.operateField = new JPasswordField(20);
        passwordPanel.add(dialog.operateField, gc);
        gc.gridx = 0;
        gc.insets.right = 20;
        gc.anchor = GridBagConstraints.EAST;
        JLabel viewLabel = new JLabel(Toolbox.getString("LABEL_VIEW"));
        viewLabel.setFont(FirstRunDialog.bodyFont);
        viewLabel.setForeground(FirstRunDialog.textColor);
        viewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        passwordPanel.add(viewLabel, gc);
        gc.gridx = 1;
        gc.insets.right = 0;
        gc.anchor = GridBagConstraints.CENTER;
        dialog.viewField = new JPasswordField(20);
        passwordPanel.add(dialog.viewField, gc);



        // From here the constraints apply to this panel's own rows. Each row spans both columns
        // and is stretched horizontally with weightx 1, so the wrapping text areas get the full
        // panel width.
        gc.gridx = 0;
        gc.weightx = 1;
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.CENTER;
        gc.insets.top = 20;
        gc.insets.bottom = 20;
        gc.insets.left = 0;
        gc.insets.right = 0;

        JPanel logoPanel = new JPanel();
        logoPanel.setBackground(ViewUtils.WHITE);
        JPanel vendorPanel = Capabilities.createVendorInfoPanel();
        vendorPanel.setBackground(ViewUtils.WHITE);
        logoPanel.add(vendorPanel);
        gc.gridy = 0;
        add(logoPanel, gc);

        JTextArea intro = new JTextArea(Toolbox.getString("INTRO_TEXT"));
        intro.setFont(FirstRunDialog.bodyFont);
        intro.setForeground(FirstRunDialog.accentColor);
        intro.setLineWrap(true);
        intro.setWrapStyleWord(true);
        intro.setEditable(false);
        gc.gridy = 1;
        // These 40-pixel side insets stay in force for the demo text on row 2 as well.
        gc.insets.left = 40;
        gc.insets.right = 40;
        add(intro, gc);

        JTextArea demo = new JTextArea(Toolbox.getString("DEMO_TEXT"));
        demo.setFont(FirstRunDialog.bodyFont);
        demo.setForeground(ViewUtils.MUTED_GREEN);
        demo.setLineWrap(true);
        demo.setWrapStyleWord(true);
        demo.setEditable(false);
        gc.gridy = 2;

        add(demo, gc);

        // The pane asks for a 300 by 400 viewport, but horizontal fill still stretches it to the
        // row's width.
        LicensePane licenseText = new LicensePane(new Dimension(300, 400));

        gc.gridy = 3;
        gc.insets.left = 10;
        gc.insets.right = 10;
        add(licenseText, gc);

        // Restores the 40-pixel sides that were narrowed for the license row. The header gets a
        // 10-pixel bottom gap, against 20 for the description below it.
        gc.insets.left = 40;
        gc.insets.right = 40;
        gc.insets.bottom = 10;
        JLabel passwordHeader = new JLabel(Toolbox.getString("PASSWORD_HEADER"));
        passwordHeader.setFont(FirstRunDialog.headerFont);
        passwordHeader.setForeground(FirstRunDialog.headerColor);
        passwordHeader.setHorizontalAlignment(SwingConstants.CENTER);
        gc.gridy = 4;
        add(passwordHeader, gc);
        gc.insets.bottom = 20;
        JTextArea passwordDescription = new JTextArea(Toolbox.getString("PASSWORD_DESCRIPTION"));
        passwordDescription.setFont(FirstRunDialog.descriptionFont);
        passwordDescription.setForeground(FirstRunDialog.accentColor);
        passwordDescription.setLineWrap(true);
        passwordDescription.setWrapStyleWord(true);
        passwordDescription.setEditable(false);
        gc.gridy = 5;
        add(passwordDescription, gc);

        // Row 6 keeps row 5's insets: 40 at the sides and 20 above and below.
        gc.gridy = 6;
        add(passwordPanel, gc);

        // The two buttons split row 7, with cancel in column 0 and accept in column 1. With fill
        // NONE each keeps its preferred size, centred in its column.
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.gridy = 7;
        JButton cancel = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        // These commands must match the strings tested in FirstRunDialog.actionPerformed; that
        // method ignores any other command.
        cancel.setActionCommand("cancel");
        cancel.addActionListener(dialog);
        cancel.setBackground(ViewUtils.WHITE);
        gc.gridx = 0;
        add(cancel, gc);

        JButton accept = new JButton(Toolbox.getString("BUTTON_ACCEPT"));
        accept.setActionCommand("accept");
        accept.addActionListener(dialog);
        accept.setBackground(ViewUtils.WHITE);
        gc.gridx = 1;
        add(accept, gc);
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
        // Arrow scrolling moves 20 pixels and page scrolling moves 350.
        return 20;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction) {
        return 350;
    }

    public Dimension getPreferredScrollableViewportSize() {
        // Returns the preferred size of the whole content; the dialog places the scroll pane with
        // explicit bounds.
        return getPreferredSize();
    }

    public boolean getScrollableTracksViewportWidth() {
        // Tracking the width keeps the panel exactly as wide as the viewport, so the text areas
        // wrap instead of widening it.
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        // Not tracking the height lets the panel be taller than the viewport, and the vertical
        // scrollbar, which is always shown, scrolls it.
        return false;
    }
}
