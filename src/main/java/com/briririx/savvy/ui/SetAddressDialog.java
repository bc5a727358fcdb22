/*
 * Builds a non-resizable dialog that stacks a warning, the MAC/IP panel, an AddressPicker, a
 * second warning and a Cancel/OK row, then shows itself from the constructor. A second layout pass
 * is queued through SetAddressDialogRefresh. On OK it turns the typed IP into a NetworkConfig via
 * the picker and can validate it. It then reads the device's current config from Firmware and,
 * after a confirmation prompt, writes the new config, updates Directory and saves the picker's
 * preferences. Any exception in that path is shown in an error dialog and leaves this dialog open.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.NetworkConfig;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 A dialog box to set the IP address of a device identified by its MAC address.
 Session is ended when the OK or Cancel button is clicked.
 */
public class SetAddressDialog extends JDialog
        implements ActionListener {

	/**
	 * actionPerformed reads its macField and ipField directly.
	 */
	private MacIpAddressPanel addressPanel;
	/**
	 * Receives this dialog at construction; builds the NetworkConfig from an address and saves its
	 * choices to preferences.
	 */
	private AddressPicker controller;

	private JButton okButton, cancelButton;

	// ------- Constructors  ---------

	public SetAddressDialog() {

		setResizable (false);
		setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);

		setTitle (Toolbox.getString ("DIALOG_SET_ADDR"));

		addressPanel = new MacIpAddressPanel();
		controller = new AddressPicker (this);

		// instructions
		JTextArea setupDevice = new JTextArea (Toolbox.getString ("WARNING_SETUP_DEVICE"));
		setupDevice.setLineWrap (true);
		setupDevice.setWrapStyleWord (true);
		setupDevice.setEditable (false);
		setupDevice.setBorder (new RedOutlineBorder());

		JTextArea deprecated = new JTextArea (Toolbox.getString ("WARNING_SET_IP_DEPRECATED"));
		deprecated.setLineWrap (true);
		deprecated.setWrapStyleWord (true);
		deprecated.setEditable (false);
		deprecated.setBorder (new RedOutlineBorder());

		// Cancel, OK button
		cancelButton = new JButton (Toolbox.getString ("BUTTON_CANCEL"));
		cancelButton.setActionCommand ("cancel");
		cancelButton.addActionListener (this);

		okButton = new JButton (Toolbox.getString ("BUTTON_OK"));
		okButton.setActionCommand ("ok");
		okButton.addActionListener (this);
		// Pressing Enter fires the "ok" command.
		getRootPane().setDefaultButton (okButton);

		Box bot = new Box (BoxLayout.X_AXIS);
		bot.add (Box.createHorizontalGlue());
		bot.add (cancelButton);
		bot.add (Box.createHorizontalStrut (5));
		bot.add (okButton);
		bot.add (Box.createHorizontalStrut (5));

		Container pane = getContentPane();
		pane.setLayout (new GridBagLayout());
		GridBagConstraints itemConstraints = new GridBagConstraints();
		// HORIZONTAL fill stretches every row to the width of the widest one.
		itemConstraints.fill = GridBagConstraints.HORIZONTAL;
		itemConstraints.insets = new Insets (20, 10, 10, 10);
		itemConstraints.anchor = GridBagConstraints.CENTER;
		itemConstraints.gridx = 0;
		itemConstraints.gridy = 0;
		pane.add (setupDevice, itemConstraints);

		itemConstraints.insets = new Insets (10, 10, 10, 10);
		itemConstraints.gridy = 1;
		pane.add (addressPanel, itemConstraints);

		itemConstraints.gridy = 2;
		itemConstraints.anchor = GridBagConstraints.WEST;
		pane.add (controller, itemConstraints);
		itemConstraints.gridy = 3;
		itemConstraints.anchor = GridBagConstraints.CENTER;
		pane.add (deprecated, itemConstraints);

		itemConstraints.gridy = 4;
		itemConstraints.insets = new Insets (2, 2, 10, 2);
		itemConstraints.anchor = GridBagConstraints.SOUTHEAST;
		pane.add (bot, itemConstraints);

		// Packs once before positioning so the dialog has a real size when shown.
		refreshLayout();

		// position the dialog near the middle of the usable screen area
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Placement uses a nominal 800 by 400 box, not the packed size. For example, a width of
		// 1920 gives (1920-800)/2 = 560, and a height of 1080 gives 340. Screens narrower than 820
		// clamp the left offset to 10.
		int farLeft = (bounds.width - 800) / 2;
		if (farLeft < 10) farLeft = 10;
		int topDown = (bounds.height - 400) / 2;
		if (topDown < 20) topDown = 20;

		// Adds bounds.x and bounds.y because the usable area need not start at the origin.
		Point topLeft = new Point (bounds.x + farLeft, bounds.y + topDown);
		this.setLocation (topLeft);

		// JDialog() is modeless by default, so this returns at once and the constructor finishes.
		setVisible (true);
		// Queued on the event thread so layout is redone after the window's first display pass.
		SwingUtilities.invokeLater (new SetAddressDialogRefresh (this));
	}

	/** Tell our widgets it's time to match their size to their enclosed components' preferred sizes */
	final void refreshLayout() {
		// Invalidate first so pack recomputes from current preferred sizes, for example after the
		// controller rebuilds its contents.
		getContentPane().invalidate();
		pack();
		WindowManager.ensureOnScreen (this);
	}

	/**  ActionListener interface -- handles the ok, cancel and disclose commands */
	@Override
	public void actionPerformed (ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals ("ok")) {
			InetAddress addr;
			NetworkConfig addrInfo;
			try {
				// Throws if the text does not resolve; the catch below shows the error and keeps
				// the dialog open.
				addr = InetAddress.getByName (addressPanel.ipField.getText());
				addrInfo = controller.collectNetInfo (addr);
				// Validation runs unless the "sysadmin-checks" preference is set false; it
				// defaults to true.
				if (Toolbox.prefs.getBoolean ("sysadmin-checks", true)) Device.validateConfig (addrInfo, false);
				int deviceNum = Device.parseMacToInt (addressPanel.macField.getText());

				// ask for confirmation before changing the address
				NetworkConfig oldAddrInfo = Firmware.getInfo (deviceNum);
				// JOptionPane shows each array element on its own line.
				String[] message = new String[] {
				                           Toolbox.getString ("DIALOG_SET_ADDR_CONF1") + Device.formatSerial (deviceNum),
				                           Toolbox.getString ("DIALOG_SET_ADDR_CONF2") +
				                           oldAddrInfo.ipAddress.getHostAddress() + Toolbox.getString ("DIALOG_SET_ADDR_CONF3") + addrInfo.ipAddress.getHostAddress()
				                       };

				int resp = JOptionPane.showConfirmDialog (null, message,
				           Toolbox.getString ("DIALOG_SET_ADDR_CONF_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
				           Toolbox.getIcon ("wrenchWarn.jpg"));
				// Only OK writes anything. Cancel or closing the prompt falls through to dispose
				// with no change.
				if (resp == JOptionPane.OK_OPTION) {
					// Firmware is updated first. If it throws, the Directory move and preference
					// save are skipped.
					Firmware.setInfo (deviceNum, addrInfo);
					Directory.moveDeviceRef (oldAddrInfo, addrInfo);
					controller.saveToPrefs();
				}
				// Reached after either confirm answer. An exception above skips it, so the user
				// can correct the fields.
				dispose();
			} catch (Exception ex) { Toolbox.showErrorDialog (ex, this); }

			// notice the user clicked the Cancel button
		} else if (cmd.equals ("cancel")) {
			dispose();
		}

		// rebuild the address panel for its new disclosure state
		else if (cmd.equals ("disclose")) {
			// Rebuilds the picker, then repacks, since its preferred size may have changed.
			controller.rebuildLayout();
			refreshLayout();
		} else throw new
			RuntimeException ("unexpected action command " + cmd);
	}

}
