/*
 * Builds and immediately shows a dialog with a DiscoveryFilterPanel above a right-aligned Cancel
 * and OK row. Because the constructor ends with pack and setVisible, creating the object is enough
 * to display it. OK asks the panel to save its settings and then disposes the dialog. Cancel, or
 * closing the window, disposes it without saving.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * A dialog for editing the discovery settings; OK saves them.
 */
public class DiscoverySetupDialog extends JDialog implements ActionListener {

    private DiscoveryFilterPanel contentPanel;

    private JButton cancelButton;
    private JButton okButton;

    public DiscoverySetupDialog(Frame f) {
        super(f);
        setTitle(Toolbox.getString("TITLE_SETUP_DISCOVERY"));

        // Closing from the window frame acts like Cancel: the settings are not saved.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setBackground(Colors.BG_DEFAULT_5);
        // Places the dialog 20 pixels right of and 40 below the owner's top-left corner. The owner
        // frame must not be null.
        setLocation(f.getX() + 20, f.getY() + 40);

        contentPanel = new DiscoveryFilterPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        // Pressing Enter triggers OK, which saves the settings.
        getRootPane().setDefaultButton(okButton);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        // The glue takes up the free width, which pushes both buttons to the right edge.
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(okButton);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(contentPanel, BorderLayout.CENTER);
        contentPane.add(buttonBox, BorderLayout.SOUTH);

        // pack sizes the dialog to its children's preferred sizes before it is shown.
        pack();
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The buttons are the only action sources
        Object o = evt.getSource();
        if (o == cancelButton) {
            dispose();
        }
        else if (o == okButton) {
            // Settings are saved before dispose, while the panel is still live.
            contentPanel.saveSettings();
            dispose();
        }
	}
}
