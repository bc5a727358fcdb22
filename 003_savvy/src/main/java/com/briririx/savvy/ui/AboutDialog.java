package com.briririx.savvy.ui;

import com.briririx.savvy.Environment;
import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;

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
import javax.swing.WindowConstants;

/**
 * Show information about this application.
 */
public class AboutDialog extends JDialog implements ActionListener {

    /**
     * Both buttons report to this dialog's actionPerformed, which tells them apart by comparing
     * the event source with these fields.
     */
    private JButton okButton, iconButton;

    public AboutDialog() {
        super();
        setModal(true);
        setTitle(Toolbox.getString("ABOUT_TITLE"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        iconButton = new JButton();
        iconButton.setIcon(Toolbox.getIcon("wrenchSavvy.gif"));
        // With border, content fill and focus painting turned off, the button draws as a bare
        // image but still fires clicks.
        iconButton.setBorderPainted(false);
        iconButton.setContentAreaFilled(false);
        iconButton.setFocusPainted(false);
        iconButton.setMargin(Theme.margin);
        iconButton.addActionListener(this);
        // The 30-pixel empty border sets the padding around the icon on every side.
        iconButton.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));

        // Version and build are joined straight onto the localized prefixes, so any spacing has to
        // come from those resource strings.
        JLabel topLabel = new JLabel(Toolbox.getString("ABOUT_VERSION") + Toolbox.getBuildInfo().version +
                Toolbox.getString("ABOUT_BUILD") + Toolbox.getBuildInfo().getBuild());
        JLabel creditLabel = new JLabel(Toolbox.getBuildInfo().copyright);

        JLabel idLabel = new JLabel("ID:");
        // A read-only text field, unlike a label, still lets the ID be selected and copied; 10 is
        // its preferred width in columns.
        JTextField idField = new JTextField(Environment.getId(), 10);
        idField.setEditable(false);

        JPanel logoPanel = new JPanel();
        logoPanel.add(Environment.createLogoPanel());
        logoPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        okButton.addAncestorListener(new ShowFocusListener());
        // As the root pane's default button, OK is triggered by the Enter key.
        getRootPane().setDefaultButton(okButton);

        // Glue on both sides centers each single-item row within the vertical info box.
        Box topBox = new Box(BoxLayout.X_AXIS);
        topBox.add(Box.createHorizontalGlue());
        topBox.add(topLabel);
        topBox.add(Box.createHorizontalGlue());

        Box creditBox = new Box(BoxLayout.X_AXIS);
        creditBox.add(Box.createHorizontalGlue());
        creditBox.add(creditLabel);
        creditBox.add(Box.createHorizontalGlue());

        Box idBox = new Box(BoxLayout.X_AXIS);
        idBox.add(Box.createHorizontalGlue());
        idBox.add(idLabel);
        idBox.add(Box.createHorizontalStrut(5));
        idBox.add(idField);
        idBox.add(Box.createHorizontalGlue());

        // Wrapping the row in a JPanel with its default FlowLayout keeps the text field at its
        // preferred size instead of growing to fill the box.
        JPanel idPanel = new JPanel();
        idPanel.add(idBox);

        Box infoBox = new Box(BoxLayout.Y_AXIS);
        // Glue at the top and bottom splits any extra height, keeping the block vertically
        // centered when the side components are taller.
        infoBox.add(Box.createVerticalGlue());
        infoBox.add(Box.createVerticalStrut(10));
        infoBox.add(topBox);
        infoBox.add(Box.createVerticalStrut(5));
        infoBox.add(creditBox);
        infoBox.add(Box.createVerticalStrut(5));
        infoBox.add(idPanel);
        infoBox.add(Box.createVerticalStrut(5));
        infoBox.add(Toolbox.buildFirmwareLabels());
        infoBox.add(Box.createVerticalGlue());

        // The token panel is optional: when createTokenPanel returns null neither it nor its
        // spacer is added, and when present it comes after the bottom glue.
        JPanel macroList = MacroManager.createTokenPanel();
        if (macroList != null) {
            infoBox.add(macroList);
            infoBox.add(Box.createVerticalStrut(5));
        }

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(okButton);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(iconButton, BorderLayout.WEST);
        cp.add(infoBox, BorderLayout.CENTER);
        cp.add(logoPanel, BorderLayout.EAST);
        cp.add(buttonBox, BorderLayout.SOUTH);

        // pack must follow all the adds so the size fits the finished layout; centering with a
        // null parent afterwards uses that final size.
        pack();

        setLocationRelativeTo(null);

        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The dialog is disposed before the message appears, so the credits show on their own;
        // that message box is also modal and blocks until dismissed.
        if (source == iconButton) {
            dispose();
            JOptionPane.showMessageDialog(null,
                    new Object[]{"created by", "Sam Carter"},
                    "About Example Suite",
                    JOptionPane.INFORMATION_MESSAGE,
                    Toolbox.getIcon("SC-180.png"));
        } else if (source == okButton) {
            dispose();
        }
    }

}
