/*
 * Builds and shows a modal about box from inside its constructor. The logo button sits on the
 * left, the version, description and ID lines in the centre, a contact panel from AppSettings on
 * the right and an OK button at the bottom. The dialog listens to both buttons itself, and each
 * button disposes it; the logo button also opens a credits message box.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.VersionInfo;
import com.briririx.savvy.AppSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AboutDialog extends JDialog
                        implements ActionListener {
    private JButton logoButton;
    private JButton okButton;

    public AboutDialog() {
        super();
        // Because the dialog is modal, the setVisible(true) call at the end of the constructor
        // blocks until the dialog is disposed, so new AboutDialog() returns only after the user
        // closes it.
        setModal(true);

        setTitle(Toolbox.getString("ABOUT_TITLE"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        logoButton = new JButton();
        logoButton.setIcon(Toolbox.getIcon("wrenchSavvy.gif"));
        // Border, fill and focus painting are switched off so the button shows only its icon, and
        // the empty 30-pixel border below pads it.
        logoButton.setBorderPainted(false);
        logoButton.setContentAreaFilled(false);
        logoButton.setFocusPainted(false);
        logoButton.setMargin(Colors.NO_INSETS);
        logoButton.addActionListener(this);
        logoButton.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));

        JLabel versionLabel = new JLabel(Toolbox.getString("ABOUT_VERSION") + VersionInfo.current().version + Toolbox.getString("ABOUT_BUILD") + VersionInfo.current().getBuild());

        JLabel createdLabel = new JLabel(VersionInfo.current().description);

        JLabel idLabel = new JLabel("ID:");

        // The ID is shown in a read-only field ten columns wide, as uppercase hexadecimal: 255
        // becomes FF, and a negative ID prints in two's-complement form, so -1 becomes FFFFFFFF.
        JTextField idField = new JTextField(Integer.toHexString(AppSettings.getId()).toUpperCase(), 10);
        idField.setEditable(false);

        JPanel contactPanel = new JPanel();
        contactPanel.add(AppSettings.getContactPanel());
        contactPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        okButton.addAncestorListener(new FocusOnShowListener());
        // Making OK the default button lets Enter close the dialog.
        getRootPane().setDefaultButton(okButton);

        Box versionBox = new Box(BoxLayout.X_AXIS);
        // Glue on both sides centres the label, and the description and ID rows use the same
        // pattern.
        versionBox.add(Box.createHorizontalGlue());
        versionBox.add(versionLabel);
        versionBox.add(Box.createHorizontalGlue());

        Box createdBox = new Box(BoxLayout.X_AXIS);
        createdBox.add(Box.createHorizontalGlue());
        createdBox.add(createdLabel);
        createdBox.add(Box.createHorizontalGlue());

        Box idBox = new Box(BoxLayout.X_AXIS);
        idBox.add(Box.createHorizontalGlue());
        idBox.add(idLabel);
        idBox.add(Box.createHorizontalStrut(5));
        idBox.add(idField);
        idBox.add(Box.createHorizontalGlue());
        JPanel idPanel = new JPanel();
        idPanel.add(idBox);

        Box topBox = new Box(BoxLayout.Y_AXIS);
        topBox.add(Box.createVerticalGlue());
        topBox.add(versionBox);
        topBox.add(Box.createVerticalStrut(10));
        topBox.add(createdBox);
        topBox.add(Box.createVerticalStrut(10));
        topBox.add(idPanel);

        Box bottomBox = new Box(BoxLayout.X_AXIS);
        bottomBox.add(Box.createHorizontalGlue());
        bottomBox.add(okButton);
        bottomBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(logoButton, BorderLayout.WEST);
        contentPane.add(topBox, BorderLayout.CENTER);
        contentPane.add(contactPanel, BorderLayout.EAST);
        contentPane.add(bottomBox, BorderLayout.SOUTH);
        // pack must run before setLocationRelativeTo(null) so that the dialog is centred on the
        // screen at its final size.
        pack();

        setLocationRelativeTo(null);
        setVisible(true);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == logoButton) {
            // The about box is disposed before the credits box opens, so only one of them is on
            // screen; the credits box has no parent and shows fixed text with its own icon.
            dispose();
            JOptionPane.showMessageDialog(null, new Object[] {"created by", "Alex Morgan"}, "About drive.web", JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("AM-180.png"));
        } else if (source == okButton) {
            dispose();
        }
    }
}
