/*
 * Finds devices by sending three probe packets and letting onResponse turn each usable reply into
 * a DeviceEntry during a 300 ms wait. It then drops repeated serials, asks each remaining entry
 * for its type and firmware during a second wait, and only then builds the dialog. The user types
 * or auto-fills new addresses per row, and OK pushes them out through DeviceConfigurer and
 * DeviceDirectory. Every ending goes through close, which saves the window position and shows the
 * log built up along the way; if no device answered, only the log is shown.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.HelpLauncher;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressKey;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceConfigurer;
import com.briririx.savvy.model.DeviceDirectory;
import com.briririx.savvy.model.DeviceTransport;
import com.briririx.savvy.model.NetworkSettings;
import com.briririx.savvy.model.ResponseListener;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Serves as the listener for its own probe replies, its buttons and its window events.
 */
public class NetworkSetupDialog extends JDialog	// Initial address selection
	implements ResponseListener, ActionListener, WindowListener {
	
	/** the list of devices found on the network */
	ArrayList devices = new ArrayList();
	
	/**
	 * Each probe is sent once at construction; onResponse hands whatever replies come back to
	 * DeviceEntry, which accepts the '#', '=' and 'q' layouts.
	 */
	public static final byte[] probeOne = {
		0x00, 0x00, 0x00, (byte)0x82, 
		(byte)'"', 0x00,
		0x01, 0x0F
	};
	public static final byte[] probeTwo = {
		0x00, 0x00, 0x00, (byte)0x82, 
		(byte)'<'
	};
	public static final byte[] probeThree = {
		0x00, 0x00, 0x00, (byte)0x82, 
		(byte)'p'
	};
	public static final byte[] deviceTypeQuery = {
		0x00, 0x00, 0x00, 0x02,
		0x00, 0x00, 0x00, (byte)0x81, 0x02, (byte)0x82
	};
	public static final byte[] firmwareQuery = {
		0x00, 0x00, 0x00, 0x02,
		0x00, 0x00, 0x00, (byte)0x82, 0x02
	};


	
	/** lines for the log */
	private StringBuffer log = new StringBuffer();

	// Components
	private AddressEntryPanel addressPanel;
	private EntryListPanel entryList;
	private JScrollPane scrollPane;
	private JTextArea warningArea;
	private JButton autoButton;
	private JButton okButton, cancelButton;
	private JButton infoButton;

	/**
	 * Blocks the calling thread for two 300 ms waits while replies are collected, and propagates
	 * IOException from sending and InterruptedException from sleeping.
	 */
	public NetworkSetupDialog() throws IOException, InterruptedException {
		
		log.append("searching for drive.web devices...\n");
		
		// Replies arriving during the sleep are appended to devices by onResponse.
		DeviceTransport.send(probeOne, this);
		DeviceTransport.send(probeTwo, this);
		DeviceTransport.send(probeThree, this);
		
		// wait for responses
		Thread.sleep(300L);
		
		// Once removed, late replies no longer add entries while the list is sorted and walked
		// below.
		DeviceTransport.removeListener(this); // disable listener


		log.append("\n");
		
		// With no devices the GUI is never built; the log is shown with a help anchor, and the
		// dialog is disposed.
		if (devices.isEmpty()) {	// no devices found -- abort

			log.append("no drive.web devices were found\n");

			log.append("\nDone\n");
			MessageDialog.showWithHelp(Toolbox.getText("TITLE_SETUP_NETWORK"),
										 log.toString(),
										 "start_savvy#ethernet");
			dispose();
		}
		else {	// devices were found
		
			// purge entries with duplicate serial numbers, keeping the first in sorted order
			log.append("checking for duplicates...\n");
			DeviceEntry last = null;
			synchronized (devices) {
				// Collections.sort is stable, so among equal serials the entry whose reply came
				// first stays first. Each entry is compared only with the last one kept: serials
				// 5, 5, 7 keep the first 5 and the 7.
				Collections.sort(devices, DeviceEntry.SERIAL_ORDER);
				for (Iterator i=devices.iterator(); i.hasNext();) {
					DeviceEntry de = (DeviceEntry)i.next();
					if (last!=null && last.serial==de.serial) {
						// Removing through the iterator avoids a ConcurrentModificationException
						// from the list.
						i.remove();
						log.append(" removing duplicate " + Device.serialToString(de.serial) + " (" + de.displayAddress() + ")\n");
					}
					else {
						last = de;
					}
				}
			}
			
			log.append("\n");
			
			// get more info about each device
			log.append("getting device information...\n");
			// Each entry registers itself as listener for its own two queries. An entry that does
			// not answer keeps its null type and -1 firmware.
			for (Iterator i=devices.iterator(); i.hasNext();) {
				DeviceEntry de = (DeviceEntry)i.next();
				de.queryDeviceType();
				de.queryFirmware();
			}
			
			// wait for responses
			Thread.sleep(300L);
			
			// Output the info collected
			for (Iterator i=devices.iterator(); i.hasNext();) {
				DeviceEntry de = (DeviceEntry)i.next();
				log.append(" " + de + "\n");
				// Unregistered after its line is logged, so later replies stop changing the entry.
				DeviceTransport.removeListener(de);
			}
			
			log.append("\n");
			
			// okay, create the GUI
			setResizable(false);
			setTitle(Toolbox.getText("TITLE_SETUP_NETWORK"));
			// Window closing is routed to windowClosing, which calls close, so the position is
			// saved and the log shown on that path too.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(this);
			
			// first, the client panel to hold the rows
			addressPanel = new AddressEntryPanel(this);
			// Must come after the duplicate purge, because the panel reads devices once and gives
			// each entry the addressField that autoAddress and applyAddresses rely on.
			entryList = new EntryListPanel(this);
			scrollPane = new JScrollPane(
				entryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.getViewport().setBackground(UiColors.listViewportBackground);
			scrollPane.setBorder(BorderFactory.createEtchedBorder());

			JPanel headingPanel = entryList.createHeader();
			
			warningArea = new JTextArea(Toolbox.getText("WARNING_SETUP_NETWORK"));
			warningArea.setLineWrap(true);
			warningArea.setWrapStyleWord(true);
			warningArea.setEditable(false);
			warningArea.setBorder(new RedFrameBorder());
			
			// now, the buttons
			autoButton = new JButton(Toolbox.getText("BUTTON_AUTO_ADDRESS"));
			autoButton.setActionCommand("auto");
			autoButton.addActionListener(this);
			
			okButton = new JButton(Toolbox.getText("BUTTON_OK"));
			okButton.setActionCommand("ok");
			okButton.addActionListener(this);
			getRootPane().setDefaultButton(okButton);

			cancelButton = new JButton(Toolbox.getText("BUTTON_CANCEL"));
			cancelButton.setActionCommand("cancel");
			cancelButton.addActionListener(this);
			
			Box buttonPanel = new Box(BoxLayout.X_AXIS);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(cancelButton);
			buttonPanel.add(Box.createHorizontalStrut(5));
			buttonPanel.add(okButton);
			buttonPanel.add(Box.createHorizontalStrut(5));
			
			infoButton = new JButton(Toolbox.getIcon("info.png"));
			infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
			infoButton.setToolTipText(Toolbox.getText("TOOLTIP_INFO_PAGE"));
			infoButton.setBorderPainted(false);
			infoButton.setContentAreaFilled(false);
			infoButton.setActionCommand("info");
			infoButton.addActionListener(this);
			
			Container contentPane = this.getContentPane();
			contentPane.setLayout(new GridBagLayout());

			// A two-column grid. Rows 0-2 span both columns. Column 0 holds the address panel
			// across rows 3-5, and column 1 holds the auto button, the info button and the
			// OK/Cancel box.
			GridBagConstraints c = new GridBagConstraints();

			// first row, the warning area

			c.fill		 = GridBagConstraints.HORIZONTAL;
			c.insets	 = new Insets(20, 10, 10, 10);
			c.anchor	 = GridBagConstraints.CENTER;
			c.gridwidth	 = 2;
			c.gridx		 = 0;
			c.gridy		 = 0;
			contentPane.add(warningArea, c);

			// second row, the header of the device list

			c.insets	 = new Insets(10, 10, 0, 10);
			// The same constraints object is reused, so gridx 0, gridwidth 2, fill and anchor
			// carry over from the warning row; only the changed fields are set.
			c.gridy		 = 1;
			contentPane.add(headingPanel, c);

			// third row, the device list

			c.fill		 = GridBagConstraints.BOTH;
			c.insets	 = new Insets( 0, 10, 10, 10);
			c.gridy		 = 2;
			contentPane.add(scrollPane, c);

			// next three rows, consisting of the new-address-entry pane 
			// that will appear on the left

			c.fill		 = GridBagConstraints.NONE;
			c.insets	 = new Insets(10, 10, 10, 10);
			c.anchor	 = GridBagConstraints.NORTHWEST;
			c.gridwidth	 = 1;
			c.gridheight = 3;
			c.gridy		 = 3;
			contentPane.add(addressPanel, c);

			// the auto-address button on the right

			c.anchor	 = GridBagConstraints.EAST;
			c.insets	 = new Insets(7, 10, 7, 10);
			c.gridheight = 1;
			c.gridx		 = 1;
			// gridy is still 3 from the address panel, so this button lands in row 3 of column 1.
			contentPane.add(autoButton, c);
			
			c.gridy = 4;
			contentPane.add(infoButton, c);

			// last row

			c.anchor	 = GridBagConstraints.SOUTHEAST;
			c.gridy		 = 5;
			contentPane.add(buttonPanel, c);

			// finalize layout
			
			setLocation(Toolbox.prefs.getInt("SetupNetwork-x", 50),
						Toolbox.prefs.getInt("SetupNetwork-y", 80));

			WindowManager.ensureOnScreen(this);
			setVisible(true);
			
			// lay out again now that the dialog is showing
			
			this.relayout();
		}
	}

	// implementation of ResponseListener interface
	
	@Override
	public void onResponse(DeviceAddress addr, int length, byte[] response) {
		
		// A 'q' reply shorter than 8 bytes is dropped. Any other reply DeviceEntry cannot parse,
		// including device error codes, is logged and skipped, so one bad reply does not stop
		// discovery.
		try {
			if (response[4]==(byte)'q' && response.length < 8) {
				return;
			}
			DeviceEntry de = new DeviceEntry(addr, response);
			if (de!=null) {
				synchronized (devices) {
					// devices is locked here and around the sort in the constructor.
					devices.add(de);
				}
			}
			
			log.append(" found " + de.displayAddress() + "\n");
		}
		catch (Exception e) { Toolbox.logException(e); }
	}
	
	/**
	 * Packs the dialog to its current content, for example after the address panel is shown or
	 * hidden, and keeps the window on screen.
	 */
	private void relayout() {
		// fix up layout
		this.getContentPane().invalidate();
		pack();
		
		WindowManager.ensureOnScreen(this);
		
		// The magic work-around!
		this.pack();
	}
	
	/**
	 * Fill in a set of address based on a calculation.
	 */
	
	public void autoAddress() {
		
		try {
			log.append("starting auto-address...\n");
			
			// try to use the first entry's new address as the base address
			InetAddress mentioned = null;
			DeviceEntry de = (DeviceEntry)devices.get(0);
			if (mentioned == null) {
				mentioned = de.newAddress();
				if (mentioned != null) {
					log.append(" using entry 1 (" + mentioned.getHostAddress() + ") as the base address\n");
					
					assignAddresses(mentioned, 1);
				}
			}
			
			if (mentioned == null) {
				// otherwise, search for an address by using the computer's own address
				InetAddress ma = findLocalAddress();
				if (ma==null) {
					ma = Device.intToAddress(0xc0a80101);	// 192.168.1.1
					log.append(" using the default base address (192.168.1.1)\n");
				}
				else {
					log.append(" using one of the computer's addresses (" + ma.getHostAddress() + ") as the base address\n");
				}
				
				assignAddresses(ma, 0);
			}
			
			log.append("\n");
		}
		catch (Exception e) {
			log.append("EXCEPTION: " + Toolbox.exceptionText(e) + "\n");
			Toolbox.logException(e);
		}
	}
	
	/**
	 * Returns the first IPv4 address, in interface enumeration order, that is neither loopback nor
	 * excluded by Device.isExcludedAddress, or null if there is none.
	 */
	private InetAddress findLocalAddress() throws java.net.SocketException {
		for (Enumeration interfaces = java.net.NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
			NetworkInterface i = (NetworkInterface)interfaces.nextElement();
			
			for (Enumeration addresses = i.getInetAddresses(); addresses.hasMoreElements();) {
				InetAddress a = (InetAddress)addresses.nextElement();
				if ( !(a instanceof Inet4Address) ) continue;
				if ( a.isLoopbackAddress() ) continue;
				if ( Device.isExcludedAddress(a) ) continue;
				
				return a;
			}
		}
		return null;
	}

	/**
	 * Each search starts just past the previous assignment, so the rows get increasing, distinct
	 * addresses. Only the text fields change; nothing reaches a device until OK is pressed, and
	 * anything typed in rows from offset onward is overwritten.
	 */
	private void assignAddresses(InetAddress ma, int offset)
		throws SocketException, java.net.UnknownHostException {
		int addr = Device.addressToInt(ma);
		
		for (int i=offset; i<devices.size(); i++) {
			DeviceEntry de = (DeviceEntry)devices.get(i);
			addr = nextFreeAddress(addr);
			String a = Device.addressToString(addr);
			log.append(" using " + a + " for entry " + (i+1) + "\n");
			de.addressField.setText(a);
		}
	}
	
	/**
	 * Always steps at least once, so the result is greater than the input as an int. All three
	 * checks run on every candidate, so one address can log several skip lines; the loop ends only
	 * at an address that passes all of them.
	 */
	private int nextFreeAddress(int addr)
		throws java.net.SocketException, java.net.UnknownHostException {

		boolean ok = false;
		while (!ok) {
			addr++;
			InetAddress test = Device.intToAddress(addr);
			ok = true;
			if (Device.isLoopback(test)) {
				log.append(" skipping " + Device.addressToString(addr) + " because it is the loopback address\n");
				ok = false;
			}
			if (DeviceDirectory.lookup(new AddressKey(test)) != null) {
				log.append(" skipping " + Device.addressToString(addr) + " because it is present in the Device Directory\n");
				ok = false;
			}
			if (Device.isInUse(test)) {
				log.append(" skipping " + Device.addressToString(addr) + " because it appears to be in use\n");
				ok = false;
			}
		}
		return addr;
	}
	
	/**
	 * Execute all the address changes.
	 * @param ns The common settings shared by all the entries.
	 */
	
	public void applyAddresses(NetworkSettings ns) {
		
		try {
			log.append("applying the new addresses...\n");

			// new addresses seen so far, to warn about duplicates
			
			Set set = new HashSet();
			
			for (Iterator i=devices.iterator(); i.hasNext();) {
				
				DeviceEntry de = (DeviceEntry)i.next();
				InetAddress newAddr = de.newAddress();
				InetAddress oldAddr = de.currentAddress();
				if (newAddr==null) continue;
			
				// A repeated new address is only warned about, and the device is still configured
				// with it.
				if (!set.add(newAddr)) {
					log.append(" WARNING: " + Device.serialToString(de.serial) + " has a duplicate new address " + newAddr.getHostAddress() + "\n");
				}
				
				ns.address = newAddr;
				
				boolean ok = true;
				
/* System admin checks! */
				try {
					// The checks run unless the "sysadmin-checks" preference is false; the default
					// is true.
					if (Toolbox.prefs.getBoolean("sysadmin-checks", true)) {
						Device.checkSettings(ns, false);
					}
				}
				catch (Exception e) {
					ok = false;
					log.append(Device.serialToString(de.serial) + " EXCEPTION: " + e.getMessage() + "\n");
				}
				if (ok) {
					// The device is configured first, and the directory is moved from the old key
					// to the new key only if that call returns.
					DeviceConfigurer.configure(de.serial, ns);
					DeviceDirectory.changeAddress(new AddressKey(oldAddr),
												new AddressKey(newAddr));
					log.append(" changing ");
					log.append(Device.serialToString(de.serial));
					log.append(" from ");
					log.append(oldAddr.getHostAddress());
					log.append(" to ");
					log.append(newAddr.getHostAddress());
					log.append("\n");
				}
			}
			
			log.append("\n");
			addressPanel.saveSettings();
		}
		catch (Exception e) {
			log.append("EXCEPTION: " + Toolbox.exceptionText(e) + "\n");
			Toolbox.logException(e);
		}
		
		close();
	}
	
	/**
	 * Stores the position before dispose and shows the full log after the dialog is hidden.
	 * Cancel, window closing and the end of applyAddresses all end here.
	 */
	public void close() {

		Toolbox.prefs.putInt("SetupNetwork-x", this.getX());
		Toolbox.prefs.putInt("SetupNetwork-y", this.getY());

		this.setVisible(false);
		this.dispose();
		log.append("Done");
		MessageDialog.show(Toolbox.getText("TITLE_SETUP_NETWORK"),
									 log.toString());
	}

	// Implementation of ActionListener
	
	public void actionPerformed(ActionEvent e) {
		// If getSettings throws, the error is shown and the dialog stays open for correction.
		// "disclose" is the only command that none of this class's buttons sets.
		String command = e.getActionCommand();
		if (command.equals("ok")) {
			try {
				applyAddresses(addressPanel.getSettings(null));
			}
			catch (Exception m) { Toolbox.showException(m, this); }
		}
		else if (command.equals("auto")) autoAddress();
		else if (command.equals("cancel")) {
			log.append("CANCELLED by user button\n\n");
			close();
		}
		
		else if (command.equals("info")) {

			try     { HelpLauncher.open("start_savvy#ethernet"); }
			catch (Exception m) { Toolbox.showException(m, this); }

		}

		else if (command.equals("disclose")) {
			addressPanel.toggleDisclosure();
			// The address panel changes size when it toggles, so the dialog is packed again.
			relayout();
		}

		else { throw new RuntimeException("unexpected action command " + command); }
	}
	
	// Implementation of WindowListener interface

	public void windowActivated  (WindowEvent e) { }
	public void windowClosed     (WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified  (WindowEvent e) { }
	public void windowOpened     (WindowEvent e) { }
	
	/**
	 * This is the only window event handled, and it counts as a cancel.
	 */
	public void windowClosing(WindowEvent e) {
		log.append("CANCELLED by user closing window\n\n");
		close();
	}

}
