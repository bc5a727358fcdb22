/*
 * Finds devices on the local networks and lets the user give them new IP addresses. The static
 * scanNetwork multicasts three discovery packets on each interface that has a non-loopback IPv4
 * address. It turns each reply into a DiscoveredDevice, drops repeated serial numbers and asks
 * each device for its model and firmware, and only then builds the dialog, which shows itself. The
 * dialog keeps the device list and the log started during the scan. Auto fills the address fields,
 * OK burns the entered addresses into the devices and moves their Device Directory entries, and
 * every exit goes through closeDialog, which shows the whole log.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ManualBuilder;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.EthernetDaemon;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.InetDeviceAddress;
import com.briririx.savvy.model.NetworkSettings;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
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
import javax.swing.ScrollPaneConstants;

public class SetupNetworkDialog extends JDialog implements ActionListener, WindowListener {

  /**
   * scanNetwork multicasts the first three, in this order, to port 48556 on each chosen interface.
   */
  public static final byte[] searchPacket = new byte[]{0, 0, 0, -126, 34, 0, 1, 15};
  public static final byte[] identifyPacket = new byte[]{0, 0, 0, -126, 60};
  public static final byte[] infoPacket = new byte[]{0, 0, 0, -126, 112};
  public static final byte[] addressQueryPacket = new byte[]{0, 0, 0, 2, 0, 0, 0, -127, 2, -126};
  public static final byte[] firmwareQueryPacket = new byte[]{0, 0, 0, 2, 0, 0, 0, -126, 2};

  /**
   * Holds DiscoveredDevice entries sorted by serial with no repeats; index 0 is shown to the user
   * as entry 1.
   */
  ArrayList devices;
  /**
   * Started by scanNetwork and appended to for the dialog's whole life; closeDialog shows it to
   * the user.
   */
  private StringBuffer log;

  private AddressFields addressPanel;
  private DeviceListPanel2 deviceTable;
  private JScrollPane tableScroll;
  private JTextArea warningArea;
  private JButton autoAddressButton;
  private JButton okButton, cancelButton, infoButton;

  /**
   * Performs discovery, then opens the dialog if any devices were found.
   */
  public static void scanNetwork() throws IOException {

    StringBuffer log = new StringBuffer();

    // One socket serves both the discovery and the per-device queries. The 400 ms timeout ends
    // each receive loop and caps how long each query waits.
    MulticastSocket socket = new MulticastSocket();
    socket.setSoTimeout(400);

    // find interfaces with a non-loopback IPv4 address, each of which will get discovery packets
    ArrayList interfaces = new ArrayList();

    log.append("searching for network interfaces...\n");
    // An interface qualifies if any of its addresses is IPv4 and not loopback; which such address
    // is kept does not matter, only that one exists.
    Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces();
    while (interfaceEnum.hasMoreElements()) {
      NetworkInterface networkInterface = (NetworkInterface) interfaceEnum.nextElement();
      InetAddress ipv4Address = null;
      for (Enumeration addressEnum = networkInterface.getInetAddresses(); addressEnum
          .hasMoreElements();) {
        InetAddress address = (InetAddress) addressEnum.nextElement();
        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
          ipv4Address = address;
        }
      }
      // only use interfaces that have an IPv4 address
      if (ipv4Address != null) {
        interfaces.add(networkInterface);
        log.append(" found " + networkInterface.getName() + "\n");
      }
    }
    log.append("\n");

    // send discovery packets on each interface
    ArrayList devices = new ArrayList();

    // One 1500-byte packet is reused for every reply on every interface. A receive shrinks its
    // length to the datagram just read, which is why the length is reset before each call.
    DatagramPacket response = new DatagramPacket(new byte[1500], 1500);

    log.append("searching for drive.web devices...\n");
    for (Iterator iter = interfaces.iterator(); iter.hasNext();) {
      NetworkInterface networkInterface = (NetworkInterface) iter.next();
      socket.setNetworkInterface(networkInterface);

      // multicast discovery packets
      socket.send(new DatagramPacket(searchPacket, searchPacket.length,
          EthernetDaemon.multicastAddress, 48556));
      socket.send(new DatagramPacket(identifyPacket, identifyPacket.length,
          EthernetDaemon.multicastAddress, 48556));
      socket.send(new DatagramPacket(infoPacket, infoPacket.length,
          EthernetDaemon.multicastAddress, 48556));

      // Replies are read until none arrives for 400 ms, so each interface takes at least that long
      // even when silent.
      while (true) {
        try {
          // re-initialize the packet's length before use
          response.setLength(1500);
          socket.receive(response);

          // ignore packets too short to hold a response
          if (response.getLength() > 7) {
            // Eight bytes are enough to reach the type byte at index 4; the constructor checks the
            // longer length each layout needs.
            DiscoveredDevice device;
            try {
              // A rejected reply is logged and the loop keeps listening rather than ending.
              device = new DiscoveredDevice(response, networkInterface);
            } catch (Exception e) {
              log.append(" ignoring response from " + response.getAddress().getHostAddress() + ": "
                  + Toolbox.exceptionText(e) + "\n");
              continue;
            }
            if (device != null) {
              devices.add(device);
            }
            log.append(" found " + device.getAddressText() + "\n");
          }
        } catch (SocketTimeoutException e) {
          break; // break out of while loop
        }
      }
    }
    log.append("\n");

    // With nothing found, the log is shown with a help link and no dialog is built.
    if (devices.isEmpty()) {
      log.append("no drive.web devices were found - check firewall?\n");
      log.append("\nDone\n");
      InfoDialog.showMessageWithHelp(Toolbox.getString("TITLE_SETUP_NETWORK"), log.toString(), "start_savvy#ethernet");
      socket.close();

    } else {

      // some devices appear multiple times; look for and remove duplicates

      log.append("checking for duplicates...\n");

      // sort by serial number
      Collections.sort(devices, DiscoveredDevice.serialComparator);

      // find and remove duplicates
      DiscoveredDevice previous = null;
      // After sorting, copies of a serial sit side by side, so comparing with the last kept entry
      // is enough: serials 7, 3, 7 sort to 3, 7, 7 and become 3, 7. Collections.sort is stable, so
      // the copy received first is the one kept.
      for (Iterator iter = devices.iterator(); iter.hasNext();) {
        DiscoveredDevice device = (DiscoveredDevice) iter.next();

        if (previous != null && previous.serialNumber == device.serialNumber) {

          // drop the repeated entry
          iter.remove();
          log.append(" removing duplicate " + Device.serialToString(device.serialNumber) + "\n");

        } else {
          previous = device;
        }
      }
      log.append("\n");

      // query all devices that had a response, to find out their type
      log.append("getting device information...\n");
      // Queries run one device at a time, and a silent device adds up to 400 ms per query.
      for (Iterator iter = devices.iterator(); iter.hasNext();) {
        DiscoveredDevice device = (DiscoveredDevice) iter.next();

        // Storing the model and firmware on the device lets its toString in the log include them.
        device.model = queryAddress(socket, device);
        device.firmwareVersion = queryFirmware(socket, device);
        log.append(" " + device + "\n");
      }
      log.append("\n");

      // The dialog makes itself visible in its constructor and does not use the socket, which is
      // closed once the constructor returns.
      new SetupNetworkDialog(devices, log);
      socket.close();
    }
  }

  private static DeviceType queryAddress(MulticastSocket socket, DiscoveredDevice device)
      throws IOException {
    // The request goes out through the interface the device answered on during discovery.
    socket.setNetworkInterface(device.networkInterface);

    // Byte 3 is 1 and bytes 4 to 6 carry the 24-bit serial, high byte first: serial 0x012345 gives
    // 0x01, 0x23, 0x45.
    byte[] packet = new byte[10];
    packet[3] = 1;
    packet[4] = (byte) (device.serialNumber >>> 16);
    packet[5] = (byte) (device.serialNumber >>> 8);
    packet[6] = (byte) device.serialNumber;
    packet[7] = (byte) 0x81;
    packet[8] = (byte) 0x02;
    packet[9] = (byte) 0x82;
    DatagramPacket packetObj = new DatagramPacket(packet, packet.length,
        EthernetDaemon.multicastAddress, 48556);

    // send the multicast packet
    socket.send(packetObj);

    // Stays -2 when no reply arrives in time or the reply lacks the expected bytes at 3 to 5, and
    // DeviceType.fromCode receives that code as it is.
    int modelCode = -2;
    try {
      // receive the response
      socket.receive(packetObj);
      // The reply is written over the 10-byte request array, so at most 10 bytes of it are seen;
      // the model code is byte 6, read unsigned.
      byte[] buffer = packetObj.getData();

      if (buffer[3] == (byte) 0x81 && buffer[4] == (byte) 0x03 && buffer[5] == (byte) 0x83) {
        modelCode = buffer[6] & 0xFF;
      }

    } catch (SocketTimeoutException e) {

      // no response
    }
    return DeviceType.fromCode(modelCode);
  }

  private static int queryFirmware(MulticastSocket socket, DiscoveredDevice device)
      throws IOException {

    socket.setNetworkInterface(device.networkInterface);

    // Same addressing as queryAddress: a 9-byte packet with two fixed bytes after the serial.
    byte[] packet = new byte[9];
    packet[3] = 1;
    packet[4] = (byte) (device.serialNumber >>> 16);
    packet[5] = (byte) (device.serialNumber >>> 8);
    packet[6] = (byte) device.serialNumber;
    packet[7] = (byte) 0x82;
    packet[8] = (byte) 0x02;
    DatagramPacket packetObj = new DatagramPacket(packet, packet.length,
        EthernetDaemon.multicastAddress, 48556);

    // send the multicast packet
    socket.send(packetObj);

    // -1 is returned on a timeout or an unexpected reply, and toString then leaves the version
    // out.
    int version = -1;
    try {
      // receive the response
      socket.receive(packetObj);
      byte[] buffer = packetObj.getData();

      // extract the 16-bit firmware version
      if (buffer[3] == (byte) 0x82 && buffer[4] == (byte) 0x03) {
        // Bytes 5 and 6 are read high first, so 0x01, 0x2A gives 298.
        version = (buffer[5] & 0xFF) << 8 | (buffer[6] & 0xFF);
      }

    } catch (SocketTimeoutException e) {

      // no response
    }
    return version;
  }

  private SetupNetworkDialog(ArrayList devices, StringBuffer log) {
    this.devices = devices;
    this.log = log;

    setResizable(false);
    setTitle(Toolbox.getString("TITLE_SETUP_NETWORK"));
    // avoid auto-close if the user clicks the close box
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Because the default close action is off, the close box reaches windowClosing, which logs the
    // cancel and shows the log.
    addWindowListener(this);

    // devices on the network
    this.addressPanel = new AddressFields(this);
    this.deviceTable = new DeviceListPanel2(this);
    tableScroll = new JScrollPane(deviceTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    tableScroll.getViewport().setBackground(Colors.PANEL_BG);
    tableScroll.setBorder(BorderFactory.createEtchedBorder());
    // The header sits in its own grid row above the scroll pane, not inside it, so it stays in
    // place while the list scrolls.
    JPanel headerPanel = deviceTable.createHeader();

    // warning
    warningArea = new JTextArea(Toolbox.getString("WARNING_SETUP_NETWORK"));
    warningArea.setLineWrap(true);
    warningArea.setWrapStyleWord(true);
    warningArea.setEditable(false);
    warningArea.setBorder(new RedBorder());

    // bottom buttons
    autoAddressButton = new JButton(Toolbox.getString("BUTTON_AUTO_ADDRESS"));
    autoAddressButton.setActionCommand("auto");
    autoAddressButton.addActionListener(this);

    okButton = new JButton(Toolbox.getString("BUTTON_OK"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(okButton);
    cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    Box buttonRow = new Box(BoxLayout.X_AXIS);
    buttonRow.add(Box.createHorizontalGlue());
    buttonRow.add(cancelButton);
    buttonRow.add(Box.createHorizontalStrut(5));
    buttonRow.add(okButton);
    buttonRow.add(Box.createHorizontalStrut(5));

    infoButton = new JButton(Toolbox.getIcon("info.png"));
    infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
    infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
    infoButton.setBorderPainted(false);
    infoButton.setContentAreaFilled(false);
    infoButton.setActionCommand("info");
    infoButton.addActionListener(this);

    // ================================ layout ==================================

    Container contentPane = getContentPane();
    // Rows 0 to 2 span both columns and hold the warning, the table header and the table. Below
    // them, the address panel takes column 0 across rows 3 to 5. Column 1 holds the Auto button,
    // the info button and the Cancel/OK row.
    contentPane.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(20, 10, 10, 10);
    c.anchor = GridBagConstraints.CENTER;
    // stretch across two columns
    c.gridwidth = 2;

    // add warning text
    c.gridx = 0;
    c.gridy = 0;
    contentPane.add(warningArea, c);

    // add table header
    c.insets = new Insets(10, 10, 0, 10);
    c.gridy = 1;
    contentPane.add(headerPanel, c);

    // add device table
    c.fill = GridBagConstraints.BOTH;
    // Only the table fills in both directions, so it is the part that stretches.
    c.insets = new Insets(0, 10, 10, 10);
    c.gridy = 2;
    contentPane.add(tableScroll, c);

    // --- switch to left column ---

    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 10, 10, 10);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridwidth = 1;
    c.gridheight = 3;

    // add address fields
    c.gridy = 3;
    contentPane.add(addressPanel, c);

    // add auto-button to the right of the address panel
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(7, 10, 7, 10);
    c.gridheight = 1;
    c.gridx = 1;
    contentPane.add(autoAddressButton, c);

    c.gridy = 4;
    contentPane.add(infoButton, c);

    c.anchor = GridBagConstraints.SOUTHEAST;
    c.gridy = 5;
    contentPane.add(buttonRow, c);

    // Restores the position saved by closeDialog, falling back to 50, 80.
    setLocation(Toolbox.prefs.getInt("SetupNetwork-x", 50), Toolbox.prefs.getInt("SetupNetwork-y", 80));

    setVisible(true);
    // Sizes are worked out again once the window is shown.
    repack();
  }

  /**
   * Invalidating the content pane makes pack measure the current components, for example after the
   * disclosure toggle has resized the address panel.
   */
  private void repack() {
    // pack again after keeping the window on screen
    getContentPane().invalidate();
    pack();
    WindowManager.keepOnScreen(this);
    pack();
  }

  public void autoAddress() {
    try {
      log.append("starting auto-address...\n");

      // this will be made the entry #1;
      // it must come from the user, to give him control over the IP zone
      InetAddress firstSubnetAddress = null;

      // The list is never empty here, because the private constructor is only reached after the
      // scan found a device.
      DiscoveredDevice firstDevice = (DiscoveredDevice) devices.get(0);
      firstSubnetAddress = firstDevice.getNewAddress();
      int seedIndex = 0;
      if (firstSubnetAddress != null) {
        seedIndex = 1;
        log.append(" using entry 1 (" + firstSubnetAddress.getHostAddress()
            + ") as the base address\n");
      } else {

        // get any of the local interfaces, filtering out unwanted addresses
        firstSubnetAddress = findLocalAddress();
        if (firstSubnetAddress == null) {

          // no local address - use default
          firstSubnetAddress = Device.intToAddress(192 << 24 | (168 << 16) | (1 << 8) | 1);
          log.append(" using the default base address (192.168.1.1)\n");
        } else {
          log.append(" using one of the computer's addresses ("
              + firstSubnetAddress.getHostAddress() + ") as the base address\n");
        }
      }

      assignAddresses(firstSubnetAddress, seedIndex);
      log.append("\n");

    } catch (Exception e) {
      log.append("EXCEPTION: " + Toolbox.exceptionText(e) + "\n");
      Toolbox.logException(e);
    }
  }

  /**
   * Returns the first non-loopback IPv4 address of this computer that is not excluded.
   */
  private InetAddress findLocalAddress() throws SocketException {
    Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces();
    while (interfaceEnum.hasMoreElements()) {
      NetworkInterface networkInterface = (NetworkInterface) interfaceEnum.nextElement();

      for (Enumeration addressEnum = networkInterface.getInetAddresses(); addressEnum
          .hasMoreElements();) {
        InetAddress address = (InetAddress) addressEnum.nextElement();

        if (address instanceof Inet4Address && !address.isLoopbackAddress()
            && !Device.isExcludedAddress(address)) {
          return address;
        }
      }
    }
    return null;
  }

  private void assignAddresses(InetAddress firstSubnetAddress, int seedIndex) throws SocketException,
      UnknownHostException {
    // start recommending the next logical address if possible
    int baseRecommendedAddress = Device.addressToInt(firstSubnetAddress);
    int recommendedAddress = baseRecommendedAddress;

    for (int i = seedIndex; i < devices.size(); i++) {
      DiscoveredDevice device = (DiscoveredDevice) devices.get(i);

      recommendedAddress = nextFreeAddress(recommendedAddress);
      String addressText = Device.addressToString(recommendedAddress);
      log.append(" using " + addressText + " for entry " + (i + 1) + "\n");
      device.addressField.setText(addressText);
    }
  }

  /**
   * Returns the first address after 'startAddress' which is not the loopback address, is not
   * present in the Device Directory and does not appear to be in use.
   * 
   * @param startAddress
   *          The address for which subsequent addresses should be tested
   * 
   * @return The lowest address obeying the constraints
   * 
   */
  private int nextFreeAddress(int startAddress) throws SocketException, UnknownHostException {
    // The search starts one past startAddress, so the start itself is never returned.
    int freeAddress = startAddress;
    boolean isFree = false;

    while (!isFree) {
      freeAddress++;
      InetAddress recommendedInetAddress = Device.intToAddress(freeAddress);
      // All three checks run on each candidate, so one address may be logged for more than one
      // reason. The loop has no upper bound and ends only on a free address.
      isFree = true;

      // test address against all the constraints

      if (Device.isLoopback(recommendedInetAddress)) {
        log.append(" skipping " + Device.addressToString(freeAddress)
            + " because it is the loopback address\n");
        isFree = false;
      }

      if (DeviceDirectory.getDevice(new InetDeviceAddress(recommendedInetAddress)) != null) {
        log.append(" skipping " + Device.addressToString(freeAddress)
            + " because it is present in the Device Directory\n");
        isFree = false;
      }
      if (Device.isInUse(recommendedInetAddress)) {
        log.append(" skipping " + Device.addressToString(freeAddress) + " because it appears to be in use\n");
        isFree = false;
      }
    }
    return freeAddress;
  }

  /**
   * Writes each entered address to its device. One settings object is reused, with only ipAddress
   * changed per device. A device whose field yields no address is left alone, and a repeated new
   * address only adds a warning. An exception stops the loop, so later devices keep their old
   * addresses and notifyApplied is skipped; the dialog closes either way.
   */
  public void applyAddresses(NetworkSettings globalSettings) {
    try {
      log.append("applying the new addresses...\n");
      HashSet usedAddresses = new HashSet();

      for (Iterator iter = devices.iterator(); iter.hasNext();) {
        DiscoveredDevice device = (DiscoveredDevice) iter.next();

        InetAddress newInetAddress = device.getNewAddress();
        // The old address is read before anything is sent, so the Directory entry can be moved
        // from it.
        InetAddress oldInetAddress = device.getCurrentAddress();

        // a null address means no new address, so don't change anything
        if (newInetAddress != null) {
          // HashSet.add returns false on a repeat, which is what marks a duplicate.
          if (!usedAddresses.add(newInetAddress)) {
            log.append(" WARNING: " + Device.serialToString(device.serialNumber)
                + " has a duplicate new address " + newInetAddress.getHostAddress() + "\n");
          }

          // put the new address into the settings to send
          globalSettings.ipAddress = newInetAddress;

          // burn the new address onto each device
          Firmware.saveFirmwareSettings(device.serialNumber, globalSettings);

          // update the device's entry in the Device Directory
          DeviceDirectory.moveDeviceAddress(new InetDeviceAddress(oldInetAddress),
              new InetDeviceAddress(newInetAddress));
          log.append(" changing ").append(Device.serialToString(device.serialNumber)).append(" from ")
              .append(oldInetAddress.getHostAddress()).append(" to ").append(
                  newInetAddress.getHostAddress()).append("\n");
        }
      }
      log.append("\n");

      addressPanel.notifyApplied();

    } catch (Exception e) {
      log.append("EXCEPTION: " + Toolbox.exceptionText(e) + "\n");
      Toolbox.logException(e);
    }

    // done, close this dialog
    closeDialog();
  }

  /**
   * Saves the position that the constructor reads, hides and disposes the dialog, then shows the
   * full log. OK, Cancel and the close box all end here.
   */
  public void closeDialog() {
    // Note location of this window, for later reuse.
    Toolbox.prefs.putInt("SetupNetwork-x", getX());
    Toolbox.prefs.putInt("SetupNetwork-y", getY());

    setVisible(false);
    dispose();
    log.append("Done");

    InfoDialog.showMessage(Toolbox.getString("TITLE_SETUP_NETWORK"), log.toString());
  }

  // --- actionPerformed -------------------------------------------------------

  public void actionPerformed(ActionEvent e) {
    // The commands come from the buttons set up in the constructor, plus disclose.
    String command = e.getActionCommand();

    if (command.equals("ok")) {
      try {
        // If reading the settings fails, the error is shown and the dialog stays open, since
        // applyAddresses is never reached.
        this.applyAddresses(addressPanel.getSettings(null));

      } catch (Exception ex) {
        Toolbox.showException(ex, this);
      }

    } else if (command.equals("auto")) {
      this.autoAddress();

    } else if (command.equals("cancel")) {
      log.append("CANCELLED by user button\n\n");
      closeDialog();

    } else if (command.equals("info")) {
      try {
        ManualBuilder.openPage("start_savvy#ethernet");
      } catch (Exception ex) {
        Toolbox.showException(ex, this);
      }

    } else if (command.equals("disclose")) {
      // The address panel changes size, so the window is packed again.
      addressPanel.toggleDisclosure();
      repack();

    } else {
      // Any other command is thrown as an error.
      throw new RuntimeException("unexpected action command " + command);
    }
  }

  // ================= WindowListener =========================

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  /**
   * Our own close box was pressed.
   */
  public void windowClosing(WindowEvent e) {
    // Ends the dialog the same way as the Cancel button, with its own cancel message in the log.
    log.append("CANCELLED by user closing window\n\n");
    closeDialog();
  }
}
