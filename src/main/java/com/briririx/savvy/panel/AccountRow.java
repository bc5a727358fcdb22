/*
 * Shows one login-tile credential as a horizontal row: username, passcode and destination labels,
 * with a delete button pushed to the right edge. The button sends its action to the owning dialog
 * under the "delete" command.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.Palette;

import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AccountRow extends JPanel
{
	private JLabel usernameLabel, passcodeLabel, destinationLabel;
	private JButton deleteButton;
	/**
	 * The labels are built from this entry once, in the constructor, so assigning a new entry
	 * later does not change what the row shows.
	 */
	TileEntry credential;
	final LoginTileDialog controller;
	
	AccountRow(LoginTileDialog controller, TileEntry credential)
	{
		super();
		this.controller = controller;
		this.credential = credential;
		setOpaque(true);
		setBorder(LoginTileDialog.ROW_BORDER);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		usernameLabel = new JLabel("username: " + credential.username);
		add(usernameLabel);
		add(Box.createHorizontalStrut(10));
		passcodeLabel = new JLabel("passcode: " + Integer.toString(credential.passcode));
		add(passcodeLabel);
		add(Box.createHorizontalStrut(10));
		// The destination number is shown as a name looked up through the controller.
		destinationLabel = new JLabel("destination: " + controller.getDestinationName(credential.destination));
		add(destinationLabel);
		add(Box.createHorizontalGlue());
		deleteButton = new JButton();
		deleteButton.setMargin(Palette.NO_INSETS);
		deleteButton.setIcon(Toolbox.getIcon("userEnum/Delete.gif"));
		deleteButton.setToolTipText(Toolbox.getString("TTT_DELETE"));
		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(controller);
		add(deleteButton);
	}
	
	/**
	 * Insets come from the shared row constant, not from the border set in the constructor.
	 */
	@Override
	public Insets getInsets()
	{
		return LoginTileDialog.ROW_INSETS;
	}
}
