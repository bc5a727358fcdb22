package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class AboutDialog extends JDialog implements ActionListener {

	/**
	 * Kept as fields so actionPerformed can tell the two event sources apart by identity.
	 */
	private JButton iconButton, okButton;

	public AboutDialog(){

		setModal(true);
		setTitle(Toolbox.getString("ABOUT_TITLE"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);


		iconButton = new JButton();
		iconButton.setIcon(Toolbox.getIcon("wrenchSavvy.gif"));
		iconButton.setBorderPainted(false);
		iconButton.setContentAreaFilled(false);
		iconButton.setFocusPainted(false);
		iconButton.setMargin(Palette.NO_INSETS);
		iconButton.addActionListener(this);
		// With no border, fill or focus ring, the icon looks like a plain picture but still fires
		// clicks; the empty border pads it by 30 pixels on each side.
		iconButton.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
 


		JLabel appNameLabel = new JLabel(Toolbox.getString("ABOUT_VERSION") +
				Toolbox.getBuildInfo().version +
				Toolbox.getString("ABOUT_BUILD") +
				Toolbox.getBuildInfo().buildDate());

		JLabel copyrightLabel = new JLabel(Toolbox.getBuildInfo().copyright);
		
		
		JLabel serialNumberLabel = new JLabel("ID:");
		// The ID goes in a read-only text field, ten columns wide, rather than a label, so its
		// text can still be selected and copied.
		JTextField serialNumberText = new JTextField(Capabilities.getSavvyIdHex(),10);
		serialNumberText.setEditable(false);

		JPanel vendorInfo = new JPanel();
		vendorInfo.add(Capabilities.createVendorInfoPanel());

		vendorInfo.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));

		
		// Ticked when Capabilities.isLicensed() is true and then disabled, so it only reports that
		// state and the user cannot change it.
		JCheckBox sfdCheckBox = new JCheckBox("Signal Flow Diagram", Capabilities.isLicensed() );
		sfdCheckBox.setEnabled(false);
		
		
		
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		okButton.addAncestorListener(new FocusOnAncestorListener());
		JRootPane rp = this.getRootPane();
		rp.setDefaultButton(okButton);

		
		// Glue on both sides centres each label horizontally within its row.
		Box appNameLabelBox = new Box(BoxLayout.X_AXIS);
		appNameLabelBox.add(Box.createHorizontalGlue());
		appNameLabelBox.add(appNameLabel);
		appNameLabelBox.add(Box.createHorizontalGlue());

		Box copyrightLabelBox = new Box(BoxLayout.X_AXIS);
		copyrightLabelBox.add(Box.createHorizontalGlue());
		copyrightLabelBox.add(copyrightLabel);
		copyrightLabelBox.add(Box.createHorizontalGlue());
		
		Box serialNumberBox = new Box(BoxLayout.X_AXIS);
		serialNumberBox.add(Box.createHorizontalGlue());
		serialNumberBox.add(serialNumberLabel);
		serialNumberBox.add(Box.createHorizontalStrut(5));
		serialNumberBox.add(serialNumberText);
		serialNumberBox.add(Box.createHorizontalGlue());

		JPanel serialPanel = new JPanel();
		serialPanel.add(serialNumberBox);
		
		Box sfdBox = new Box(BoxLayout.X_AXIS);
		sfdBox.add(sfdCheckBox);
		sfdBox.add(Box.createHorizontalGlue());
		
		// Vertical glue at both ends centres the stacked rows when the dialog is taller than they
		// need.
		Box centre = new Box(BoxLayout.Y_AXIS);
		centre.add(Box.createVerticalGlue());
		centre.add(Box.createVerticalStrut(10));
		centre.add(appNameLabelBox);
		centre.add(Box.createVerticalStrut(5));
		centre.add(copyrightLabelBox);
		centre.add(Box.createVerticalStrut(5));
		centre.add(serialPanel);
		
		centre.add(Box.createVerticalStrut(5));
		centre.add(Toolbox.buildVersionPanel());
		centre.add(Box.createVerticalStrut(5));
		centre.add(sfdBox);
		centre.add(Box.createVerticalGlue());
		
		
		Box buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		
		Container container = this.getContentPane();
		container.setLayout(new BorderLayout());

		container.add(iconButton, BorderLayout.WEST);
		container.add(centre, BorderLayout.CENTER);
		container.add(vendorInfo, BorderLayout.EAST);
		container.add(buttonPanel, BorderLayout.SOUTH);

		// pack sizes the dialog before it is centred on the screen; setVisible must come last
		// because on a modal dialog it blocks.
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}


	@Override
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		// The about dialog is disposed before the credits message opens, so the two are never
		// shown together.
		if ( source == iconButton){
			this.dispose();
			JOptionPane.showMessageDialog(null, 
					new Object[]{"created by", "Pat Example"},
					"About drive.web", JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("PE-180.png"));
		} else	if ( source == okButton ){
			this.dispose();
		}

	}
}
