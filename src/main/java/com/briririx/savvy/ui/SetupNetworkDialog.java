package com.briririx.savvy.ui;

import com.briririx.savvy.model.EthernetDaemon;
import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PacketAgent;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.IpDeviceAddress;
import com.briririx.savvy.model.NetworkConfig;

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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * Dialog for setting up the network addresses of drive.web devices.
 * It does the following:
 *
 * <ul>
 *   <li>Sends network discovery packets
 *   <li>Gathers all responses to the discovery packets
 *   <li>Removes duplicate entries (same serial number)
 *   <li>Requests the firmware version and device type of each device
 *   <li>Displays the device information to the user and appropriate
 *       text boxes in which the user can enter the new addresses
 *   <li>If the user clicks the Auto Address button, assigns consecutive
 *       addresses by inserting them into the text boxes.
 *   <li>If the user clicks OK, validates the new addresses,
 *       reprograms all devices, and updates the Device Directory.
 *   <li>Logs all its actions to a dialog box for the user to read
 * </ul>
 */
public class SetupNetworkDialog
    extends JDialog
    implements PacketAgent, ActionListener, WindowListener
{

    // discovery packets

    public static final byte[]
        DISCOVERY_PACKET_A = {0, 0, 0, -126, 34, 0, 1, 15},
        DISCOVERY_PACKET_B = {0, 0, 0, -126, 60},
        DISCOVERY_PACKET_C = {0, 0, 0, -126, 112};

    public static final byte[]
        ADDRESS_PACKET_D = {0, 0, 0, 2, 0, 0, 0, -127, 2, -126};

    public static final byte[]
        ADDRESS_PACKET_E = {0, 0, 0, 2, 0, 0, 0, -126, 2};

    /**
     * Devices that answered the discovery packets; access is
     * synchronized on the list itself.
     */
    ArrayList<DeviceEntry> devices = new ArrayList<>();

    /**
     * Log text shown to the user when the dialog finishes.
     */
    private StringBuffer log = new StringBuffer();


    /*----------------------------*
     *  Components and Widgets
     *----------------------------*/

    private AddressPicker picker;
    private EntryListPanel entryList;
    private JScrollPane scrollPane;
    private JTextArea warningArea;
    private JButton autoAddressButton, okButton, cancelButton, infoButton;

    /*-----------------------------------------------------------*
     *  Constructors
     *-----------------------------------------------------------*/

    public SetupNetworkDialog()
        throws IOException, InterruptedException
    {
        // search for devices

        log.append("searching for drive.web devices...\n");
        // Each send registers this dialog for replies, so replies arrive in onResponse() until the
        // listener is removed below.
        EthernetDaemon.broadcastToAgent(DISCOVERY_PACKET_A, this);
        EthernetDaemon.broadcastToAgent(DISCOVERY_PACKET_B, this);
        EthernetDaemon.broadcastToAgent(DISCOVERY_PACKET_C, this);
        // Replies are collected for 300 ms only. A device that answers later is left out of the
        // list.
        Thread.sleep(300);
        // Stop listening before sorting and building rows, so that no late reply can change the
        // list after this point.
        EthernetDaemon.removeAgent(this);
        log.append("\n");

        // With no devices the dialog is never built. Only the log is shown, and the caller gets a
        // disposed dialog.
        if (devices.isEmpty())
        {
		    log.append("no drive.web devices were found\n");
            log.append("\nDone\n");
            InfoWindow.show(
            	Toolbox.getString("TITLE_SETUP_NETWORK"), log.toString(),
            	"start_savvy#ethernet"
                );
            dispose();
            return;
        }

        // remove duplicate entries (same serial number)

        log.append("checking for duplicates...\n");
        // This is the same lock onResponse() takes when it adds an entry.
        synchronized (devices)
        {
    		// sort entries by ascending serial number so that
            // duplicates are adjacent

    		Collections.sort(devices, DeviceEntry.SERIAL_ORDER);

            // remove duplicates

            DeviceEntry prev = null, entry;
            for (Iterator i = devices.iterator(); i.hasNext(); )
            {
                entry = (DeviceEntry) i.next();
                // Collections.sort is stable, so for each serial the entry that was received first
                // is kept and the later ones are removed.
                if ((prev != null) && (prev.serial == entry.serial))
                {
                	i.remove();
                	log.append(
                        " removing duplicate " + Device.formatSerial(entry.serial)
                        + " (" + entry.getIpString() + ")\n"
                        );
                }
                else
                {
                	prev = entry;
                }
            }
        }
        log.append("\n");

        // send out requests for each entry's device type and
        // firmware version and wait a bit for the responses

        log.append("getting device information...\n");
        // All requests go out before a single wait, so the delay stays at 300 ms however many
        // devices there are.
        for (DeviceEntry de : devices)
        {
        	de.requestDeviceType();
            de.requestFirmware();
        }
        Thread.sleep(300);

        // log the entries and stop listening for their responses

        for (DeviceEntry de : devices)
        {
            log.append(" " + de + "\n");
            // After this, deviceType and firmwareVersion no longer change, so the rows built below
            // show the values gathered so far.
            EthernetDaemon.removeAgent(de);
        }
        log.append("\n");

        // build the dialog

        setResizable(false);
        setTitle(Toolbox.getString("TITLE_SETUP_NETWORK"));
        // Closing the window goes through windowClosing(), so the cancel is logged and the
        // position is saved like with the Cancel button.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);

        picker = new AddressPicker(this);

        // The list panel gives each entry its address field. autoAddress() and applyAddresses()
        // depend on those fields, so the list must be final by now.
        entryList = new EntryListPanel(this);

        scrollPane = new JScrollPane(
            entryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
            );
        scrollPane.getViewport().setBackground(Palette.PANEL_BACKGROUND);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());

        JPanel headerRow = entryList.createHeaderRow();

        warningArea = new JTextArea(Toolbox.getString("WARNING_SETUP_NETWORK"));
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        warningArea.setEditable(false);
        final Border
            outerBorder = new RedOutlineBorder();
        warningArea.setBorder(outerBorder);
        
        autoAddressButton = new JButton(Toolbox.getString("BUTTON_AUTO_ADDRESS"));
        autoAddressButton.setActionCommand("auto");
        autoAddressButton.addActionListener(this);

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        final Box ok_cancel_row = new Box(BoxLayout.X_AXIS);
        ok_cancel_row.add(Box.createHorizontalGlue());
        ok_cancel_row.add(cancelButton);
        ok_cancel_row.add(Box.createHorizontalStrut(5));
        ok_cancel_row.add(okButton);
        ok_cancel_row.add(Box.createHorizontalStrut(5));
        
        infoButton = new JButton(Toolbox.getIcon("info.png"));
		infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
		infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
		infoButton.setBorderPainted(false);
		infoButton.setContentAreaFilled(false);
		infoButton.setActionCommand("info");
		infoButton.addActionListener(this);

        final Container root = getContentPane();
        root.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(20, 10, 10, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        // The warning, header and list span both columns. Below them, the picker takes column 0
        // over three rows, next to the Auto, Info and OK/Cancel rows in column 1.
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        root.add(warningArea, gbc);
        gbc.insets = new Insets(10, 10, 0, 10);
        gbc.gridy++;
        root.add(headerRow, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 10, 10, 10);
        gbc.gridy++;
        root.add(scrollPane, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10, 10, 10, 10);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbc.gridy++;
        root.add(picker, gbc);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(7, 10, 7, 10);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        root.add(autoAddressButton, gbc);
        gbc.gridy++;
        root.add(infoButton, gbc);
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridy++;
        root.add(ok_cancel_row, gbc);
		
		// This restores the position that closeDialog() stored last time.
		setLocation(
            Toolbox.prefs.getInt("SetupNetwork-x", 50),
            Toolbox.prefs.getInt("SetupNetwork-y", 80)
            );
		WindowManager.ensureOnScreen(this);
		
		setVisible(true);
    	// The layout is refreshed after the dialog is visible, once the picker and list have their
    	// real sizes.
    	refreshLayout();
    }

    /**
     * Implementation of {@code BleAgent}'s {@code onResponse()} method:
     * adds an entry for each device answering a discovery packet.
     */
    @Override
    public void receive(DeviceAddress da, int n, byte[] packet)
    {
        try
        {
    		// 'q' packets with fewer than 8 bytes are ignored
    		
            if ((packet[4] == 0x71) && (packet.length < 8))
            	return; // ignore

    		// read the serial number, IP address, and other
            // information from the packet into a new entry
        
            DeviceEntry de = new DeviceEntry(da, packet);

            if (de != null)
            {
                synchronized (devices)
                {
                    devices.add(de);
                }
	        }
	        log.append(" found " + de.getIpString() + "\n");
        }
        catch (Exception e)
        {
            Toolbox.logException(e);
        }
    }

    private void refreshLayout()
    {
		// The dialog is packed, moved so it stays on screen, and packed again.
		getContentPane().invalidate();
		pack();
		WindowManager.ensureOnScreen(this);
		pack();
    }

    /*-----------------------------------------------------------*
     *  Private Instance Methods
     *-----------------------------------------------------------*/

    /**
     * Fills in the new address fields with free addresses.
     * <p>
     * If the new address field of entry #1 holds an address, that
     * address is the base and the following entries are filled in.
     * <p>
     * Otherwise the base is one of the computer's IPv4 addresses (not
     * the loopback address), or 192.168.1.1 if none is found, and all
     * entries are filled in.
     */
    public void autoAddress()
    {
        try
        {
         log.append("starting auto-address...\n");
         // The constructor returns early on an empty list, so index 0 always exists once the
         // dialog is shown.
         DeviceEntry firstEntry = devices.get(0);
         InetAddress baseAddr = firstEntry.getNewAddress();
         if (baseAddr != null)
         {
			log.append(
                " using entry 1 (" + baseAddr.getHostAddress()
                + ") as the base address\n"
                );
            // Entry 1 keeps the address the user typed. The search starts above it, so entries 2
            // and later get the following free addresses.
            assignAddresses(baseAddr, 1);
         }
         else // use a computer address as a base address
         {
			baseAddr = findLocalAddress();
            if (baseAddr == null)
            {
                baseAddr = Device.intToInet(-1062731519); // 192.168.1.1
 				log.append(
                    " using the default base address (192.168.1.1)\n"
                    );
            }
            else
    			log.append(
                    " using one of the computer's addresses (" +
                    baseAddr.getHostAddress() + ") as the base address\n"
                    );
            assignAddresses(baseAddr, 0);
         }
         log.append("\n");
        }
        catch (Exception e)
        {
            log.append("EXCEPTION: " + Toolbox.stackTraceText(e) + "\n");
    		Toolbox.logException(e);
        }
    }

    /**
     * Returns the first IPv4 address of this computer that is not the
     * loopback address and not rejected by {@code Device.isLinkLocal},
     * or null if there is none.
     */
    private InetAddress findLocalAddress()
    	throws SocketException
    {
        InetAddress addr;
		for (
            Enumeration i = NetworkInterface.getNetworkInterfaces();
            i.hasMoreElements();
            )
        {
            NetworkInterface netIf = (NetworkInterface) i.nextElement();
			for (
                Enumeration j = netIf.getInetAddresses();
                j.hasMoreElements();
			    )
        	{
                addr = (InetAddress) j.nextElement();
	            if (
                    ( ! (addr instanceof Inet4Address))
                    || addr.isLoopbackAddress()
                    || Device.isLinkLocal(addr)
                    )
                    continue;
                return addr;
            }
        }
        
        return null;
    }

    /**
     * Sequentially assigns to the new address fields of the discovery
     * entries starting at a given index the first addresses greater than
     * (but not equal to) a given address that are not in use.
     */
    private void assignAddresses(final InetAddress baseAddr, final int startPos)
    	throws SocketException, UnknownHostException
    {
		// now assign free addresses to
        // entries starting with the first

        int highAddress = Device.toIntAddress(baseAddr);
        String addrStr;
        DeviceEntry de;
        for (int i = startPos; i < devices.size(); i++)
        {
        	de = devices.get(i);
	        highAddress = nextFreeAddress(highAddress);
            addrStr = Device.formatIpBigEndian((long) highAddress);
            log.append(" using " + addrStr + " for entry " + (i + 1) + "\n");
            de.addressField.setText(addrStr);
        }
    }

    /**
     * Returns the first address larger than a given address that is not
     * the loopback address, is not in the Device Directory and does not
     * seem to be in use.
     */
    private int nextFreeAddress(int address)
        throws SocketException, UnknownHostException
    {
	boolean found = false;
        InetAddress addrObj;
        while ( ! found)
        {
            // The address is incremented before it is checked, so the address passed in is never
            // returned.
            address++;
            // The address counts as free only if none of the three checks below clears this flag.
            found = true;
			addrObj = Device.intToInet(address);

           	// safety check 1: make sure it isn't the loopback address

            if (Device.isLocalAddress(addrObj))
            {
               	found = false;
                log.append(
                    " skipping " + Device.formatIpBigEndian((long) address)
   					+ " because it is the loopback address\n"
                	);
            }

            // safety check 2: make sure it does not appear in the device directory

            if (Directory.getDevice(new IpDeviceAddress(addrObj)) != null)
            {
               	found = false;
                log.append(
                    " skipping " + Device.formatIpBigEndian((long) address)
   					+ " because it is present in the Device "
                    + "Directory\n"
                	);
            }

            // safety check 3: make sure IP address is not in use
           
            if (Device.isAddressInUse(addrObj))
            {
            	found = false;
                log.append(
                    " skipping " + Device.formatIpBigEndian((long) address) 
                	+ " because it appears to be in use\n"
                	);
            }
        }
        return address;
    }

    /**
     * Applies the new address of each entry that has one: warns about
     * duplicate new addresses, validates the configuration (if enabled),
     * sends it to the device and moves its Device Directory entry.
     * Closes the dialog afterwards.
     */
    public void applyAddresses(NetworkConfig defaultNC)
    {
       	try
		{
            log.append("applying the new addresses...\n");
            // A duplicate new address only causes a warning. It is still applied to the device.
            HashSet<InetAddress> newAddrs = new HashSet<>();
            InetAddress currentAddr, newAddr;
            // One config object is shared by all devices. Only ipAddress changes for each device,
            // and the other settings from the picker apply to all of them.
            final NetworkConfig nc = defaultNC;
            for (DeviceEntry de : devices)
            {
            	newAddr = de.getNewAddress();
                currentAddr = de.getCurrentAddress();
                if (newAddr != null)
                {
                    if ( ! newAddrs.add(newAddr))
                    {
                    	log.append(
                            " WARNING: " + Device.formatSerial(de.serial)
                            + " has a duplicate new address "
                            + newAddr.getHostAddress() + "\n"
                            );
                    }
                    nc.ipAddress = newAddr;
                    boolean okToChange = true;
                    try
                    {
		                // Validation runs unless the "sysadmin-checks" preference is set to false.
		                // If it is missing, it counts as true.
		                if (Toolbox.prefs.getBoolean("sysadmin-checks", true))
                        {
    		                Device.validateConfig(nc, false);
	                    }
                    }
                    catch (Exception e)
                    {
                    	// A failed validation skips only this device. The loop goes on with the
                    	// next one.
                    	okToChange = false;
                        log.append(
                            Device.formatSerial(de.serial) + " EXCEPTION: "
                        	+ e.getMessage() + "\n"
                    	    );
                    }
                    if (okToChange)
                    {
                        Firmware.setInfo(
                        	de.serial, nc
						);
                        // The Directory entry moves only after the new config has been sent with
                        // Firmware.setInfo.
                        Directory.moveDevice(
                            new IpDeviceAddress(currentAddr),
                            new IpDeviceAddress(newAddr)
                            );
        		        log.append(" changing ");
                        log.append(Device.formatSerial(de.serial));
                        log.append(" from ");
        		        log.append(currentAddr.getHostAddress());
		                log.append(" to ");
        		        log.append(newAddr.getHostAddress());
        		        log.append("\n");
                    }
                }
            }
            log.append("\n");
            // The picker settings are saved only if every device was handled without an exception
            // escaping.
            picker.saveToPrefs();
    	}
    	catch (Exception e)
    	{
			log.append("EXCEPTION: " + Toolbox.stackTraceText(e) + "\n");
    		Toolbox.logException(e);
    	}
        // The dialog closes even after an exception, so the user always sees the log.
        closeDialog();
    }

    public void closeDialog()
    {
		// The position is stored for the next time the dialog opens, whether it was closed by OK,
		// Cancel or the window.
		Toolbox.prefs.putInt("SetupNetwork-x", getX());
		Toolbox.prefs.putInt("SetupNetwork-y", getY());
		setVisible(false);
    	dispose();
	    log.append("Done");
        InfoWindow.show(Toolbox.getString("TITLE_SETUP_NETWORK"), log.toString());
    }


    /*-----------------------------------------------------------*
     * ActionListener Implementation
     *-----------------------------------------------------------*/

    public void actionPerformed(ActionEvent e)
    {
	String cmd = e.getActionCommand();
        if (cmd.equals("ok"))
        {
            // If collectNetInfo throws, the error is shown and the dialog stays open, so nothing is
            // applied.
            try { applyAddresses(picker.collectNetInfo(null)); }
            catch (Exception ex) { Toolbox.showErrorDialog(ex, this); }
		    return;
        }
        if (cmd.equals("auto"))
        {
            autoAddress();
            return;
        }
        if (cmd.equals("cancel"))
        {
        	log.append("CANCELLED by user button\n\n");
        	closeDialog();
		    return;
        }
        if (cmd.equals("info"))
        {
        	try { ManualGenerator.openPage("start_savvy#ethernet"); }
        	catch (Exception ex){ Toolbox.showErrorDialog(ex, this); }
        	return;
        }
        // The "disclose" command changes the picker's layout, so the dialog is packed again to fit
        // it.
        if (cmd.equals("disclose"))
        {
        	picker.rebuildLayout();
			refreshLayout();

        	return;
        }
        else throw new RuntimeException("unexpected action command " + cmd);
    }

    /*-----------------------------------------------------------*
     *  WindowListener Implementation
     *-----------------------------------------------------------*/

    public void windowActivated  (WindowEvent e) {}
    public void windowClosed     (WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified  (WindowEvent e) {}
    public void windowOpened     (WindowEvent e) {}
    public void windowClosing    (WindowEvent e)
    {
    	log.append("CANCELLED by user closing window\n\n");
        closeDialog();
        return;
    }

}
