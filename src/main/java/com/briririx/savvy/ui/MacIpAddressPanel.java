/*
 * Builds a two-row form that pairs a right-aligned, localized MAC label and IP label with a text
 * field each, laid out by GridBagLayout. The fields are package-visible so the owning dialog reads
 * their text directly, and the MAC field starts prefilled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A panel with labelled fields for entering a MAC and an IP address.
 * This GUI widget performs no callbacks.
 */
class MacIpAddressPanel extends JPanel {

	private JLabel macLabel;
	private JLabel ipLabel;
	/**
	 * Package-private so SetAddressDialog can read getText() without accessors.
	 */
	JTextField macField;
	JTextField ipField;

	MacIpAddressPanel() {

		// etched border around panel
		setBorder (BorderFactory.createEtchedBorder());

		macLabel = new JLabel (Toolbox.getString ("DIALOG_MAC_ADDR"));
		macLabel.setHorizontalAlignment (SwingConstants.RIGHT);
		// Starts with the text "0-4-bb-" already filled in; 20 is the column width, not a length
		// limit.
		macField = new JTextField ("0-4-bb-", 20);

		ipLabel = new JLabel (Toolbox.getString ("DIALOG_IP_ADDR"));
		ipLabel.setHorizontalAlignment (SwingConstants.RIGHT);
		ipField = new JTextField ("", 20);

		setLayout (new GridBagLayout());
		GridBagConstraints itemConstraints = new GridBagConstraints();

		// One constraints object is reused for every add. GridBagLayout copies it on each add, so
		// later changes do not move earlier components.
		itemConstraints.insets = new Insets (5, 10, 5, 10);
		itemConstraints.anchor = GridBagConstraints.EAST;
		itemConstraints.gridx = 0;
		itemConstraints.gridy = 0;
		add (macLabel, itemConstraints);
		// Labels anchor EAST and fields anchor WEST, so each label sits flush against its field.
		itemConstraints.anchor = GridBagConstraints.WEST;
		itemConstraints.gridx = 1;
		add (macField, itemConstraints);

		// row 2: IP address
		itemConstraints.anchor = GridBagConstraints.EAST;
		itemConstraints.gridx = 0;
		itemConstraints.gridy = 1;
		add (ipLabel, itemConstraints);
		itemConstraints.anchor = GridBagConstraints.WEST;
		itemConstraints.gridx = 1;
		add (ipField, itemConstraints);
	}
}
