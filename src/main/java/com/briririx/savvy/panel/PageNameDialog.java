/*
 * Modal dialog that names one page of an operator panel and picks the device whose user data
 * stores that name. The constructor looks up any existing link for the page and panel name and
 * prefills the text field from it. It then fills the device box and blocks in setVisible until the
 * dialog is disposed. OK hands the existing record (or null), the chosen device, the page index
 * and the typed name to PanelData.assignTileLink.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.DeviceEntry;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.Palette;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
* Dialog box for entering a name for a page of panels.
*/
public class PageNameDialog extends JDialog
	implements ActionListener
{
	private int pageIndex;
	private OperatorPanel panelElement;
	private JTextField nameField;
	/**
	 * Existing link for this page, or null when the page has no name yet; it prefills the field
	 * and decides which device is preselected.
	 */
	private DeviceEntry currentRecord = null;
	private JComboBox deviceBox;
	private JButton okButton, cancelButton;

	/**
	* Creates a new <code>PageNameDialog</code> instance.
	*
	* @param owner the owning frame
	* @param page the page index
	* @param pe the <code>OperatorPanel</code> the page belongs to
	*/
	public PageNameDialog( AbstractFrame owner, int page, OperatorPanel pe )
	{
		super( owner );
		pageIndex = page;
		panelElement = pe;

		setTitle( Toolbox.getString("PANEL_PANEL_NAME_DIALOG_TITLE"));
		setModal( true );
		setResizable( false );
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		setBackground( Palette.DISABLED_BACKGROUND );

		nameField = new JTextField();
		currentRecord = PanelData.findLink( page, pe.getPanelName() );
		if (currentRecord != null) {
			nameField.setText(currentRecord.getName());
		}
		
		JLabel label = new JLabel( Toolbox.getString("LABEL_STORE_IN"));
		deviceBox = new JComboBox();
		// Picking a listed device enables OK, also when none was preselected.
		deviceBox.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				okButton.setEnabled( deviceBox.getSelectedItem() != null );
			}
		});
		cancelButton = new JButton( Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.setActionCommand( "cancel" );
		cancelButton.addActionListener( this );
		okButton = new JButton( Toolbox.getString("BUTTON_OK"));
		okButton.setActionCommand( "ok" );
		okButton.addActionListener( this );
		// Enter in the text field triggers OK through the root pane's default button.
		getRootPane().setDefaultButton( okButton );
		
		Container cp = getContentPane();
		cp.setLayout( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.BOTH;
		// The name field spans four columns in row 0, the label and device box share row 1, and
		// Cancel and OK sit in columns 2 and 3 of row 2.
		gbc.gridy = 0; gbc.gridx = 0;
		gbc.insets = new Insets( 20, 20, 5, 20 );
		gbc.gridwidth = 4;
		cp.add( nameField, gbc );
		
		gbc.gridy = 1; gbc.gridx = 0;
		gbc.insets = new Insets( 5, 20, 10, 0 );
		gbc.gridwidth = 1;
		cp.add( label, gbc );

		gbc.gridx = 1;
		gbc.insets = new Insets( 5, 0, 10, 5 );
		cp.add( deviceBox, gbc );
		
		gbc.gridy = 2;
		gbc.gridx = 2;
		gbc.gridwidth = 1;
		gbc.insets = new Insets( 5, 5, 5, 5 );
		cp.add( cancelButton, gbc );
		
		gbc.gridx = 3;
		cp.add( okButton, gbc );
		
		// Must run after okButton exists, because it sets the button's enabled state.
		populateDevices();

		pack();

		Palette.centerBelow( this, owner );
		// The dialog is modal, so this call returns only once the dialog is disposed.
		setVisible( true );
	}

	/**
	* Fills the device box with the devices holding user data for this panel,
	* preselecting the current record's device or else the one of least weight.
	*/
	private void populateDevices()
	{
		deviceBox.removeAllItems();
		
		Device defaultDevice = null;
		// Only a device whose load is below 1.0 can become the default. For example, loads 0.7,
		// 0.3 and 1.2 preselect the 0.3 device; if every load is 1.0 or more, the default stays
		// null.
		double weight, minWeight = 1.0;
		for (Device d : (ArrayList<Device>) Directory.getDeviceList()) {
			// A device qualifies when it has user data and its second firmware's program equals
			// this panel's name.
			if (d.hasUserData() && panelElement.getPanelName().equals( d.getFirmware2().getProgram() )) {
				deviceBox.addItem(d);
				weight = d.getUserData().getLoad();
				if (weight < minWeight) {
					minWeight = weight;
					defaultDevice = d;
				}
			}
		}
		if (currentRecord != null) {
			deviceBox.setSelectedItem(currentRecord.getDevice());
		}
		else {
			deviceBox.setSelectedItem(defaultDevice);
		}
		// With no selection, OK stays disabled until the user picks a device.
		okButton.setEnabled(deviceBox.getSelectedItem() != null);
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		String command = e.getActionCommand();
		if (command.equals( "cancel" )) {
			dispose();
		}
		else if (command.equals( "ok" )) {
			// dispose runs only if assignTileLink returns normally; on an exception the dialog
			// stays open and shows the error.
			try {
				PanelData.assignTileLink(currentRecord, (Device) deviceBox.getSelectedItem(), pageIndex, nameField.getText());
				dispose();
			}
			catch (Exception ax2) {
				Toolbox.showException(ax2);
			}
		} else
			throw new RuntimeException( "unhandled Action command in PanelPageNameDialog: " + command );
	}

}// PageNameDialog
