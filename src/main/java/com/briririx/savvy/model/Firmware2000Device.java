/*
 * Mirrors a model 2000 device's memory in five local byte arrays (device info, base data,
 * connection data, program data and user area), which the full constructor reads in one session
 * and the getters decode from fixed offsets. Each base-data setter opens a session, reads a fresh
 * copy of the block, patches a few bytes and writes the whole block back, so the local mirror
 * stays stale until syncWithDevice runs. syncWithDevice compares four per-region checksum bytes
 * with the cached ones, re-reads only the regions that differ and fires change events for what
 * changed. The rest uploads programs and user images, loads firmware files verified with SHA-512,
 * decodes the event log and object table, and keeps the device clock in step.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.PanelSimulatorDataMenuItem;
import com.briririx.savvy.ui.PrefsDialog;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.SymbolicDebuggerMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.text.ExtendedMessageFormat;

/**
 * Firmware implementation for model 2000 devices.
 **/
public class Firmware2000Device extends Firmware implements PacketReceiver {

	/**
	 * Local copy of the 160-byte device info block; getters read fixed offsets such as the save
	 * count at 16-19, the device id at 20-22 and the network addresses at 64-91. syncWithDevice
	 * never refreshes it; only writeBlocksOnEdt copies new contents in.
	 */
	private byte[] deviceInfo = new byte[160];
	/**
	 * 256-byte base data block made of length-prefixed UTF-8 fields: name length at 0, password
	 * length at 80, group length at 0x90, panel name length at 0xbc and panel key length at 0xd2,
	 * each followed by its text, then the aux icon at 0xfe and the access flag bit in 0xff.
	 * updateBaseData swaps in a new array, so a reference held elsewhere goes stale.
	 */
	private byte[] baseData = new byte[256];
	/**
	 * 320 bytes: 8-byte outgoing records from offset 0 and 2-byte incoming entries from offset
	 * 256, so 32 outgoing records fill exactly the first 256 bytes and 32 incoming entries fill
	 * the last 64.
	 */
	private byte[] connectionData = new byte[320];
	/**
	 * Sized for the largest program; only getProgramSize() bytes, 2048 before version 0x2106 and
	 * 8192 after, are read from the device, in 512-byte sectors.
	 */
	private byte[] programData = new byte[8192];
	/**
	 * Sized for the largest user area; getUserAreaBlockCount decides how many 256-byte pages are
	 * actually filled from the device.
	 */
	private byte[] userArea = new byte[32768];
	/**
	 * One checksum byte per region in the order base, connection, program, user. The constructor
	 * stores what each region's first read returns, and syncWithDevice replaces the whole array
	 * with the device's current four bytes once changed regions are reloaded.
	 */
	byte[] checksums = new byte[4];

	/**
	 * Set by receive and cleared by isUpdaterRunning once its state is TERMINATED; volatile so a
	 * reference written on one thread is seen by threads calling getUpdaterStatus.
	 */
	private volatile FirmwareStateUpdater updater = null;

	// package-visible for use by extending classes
	BlockContainer protocolHandler;

	/**
	 * Built by the full constructor from the loaded user area; placeholder instances leave it
	 * null, which refreshConnections checks before notifying.
	 */
	private UserData userData;

	/**
	 * Reported in hex by getAuxState and by the Auxilliary State line of getInfoReport.
	 */
	int auxState = 0x0000;

	/**
	 * -1 means the extended flags have not been read yet; hasRtcFlag then stores either 0 or the
	 * 0x4000 bit. A failed read leaves it at -1, so the next call reads again.
	 */
	private int cachedFlags = -1;

	/**
	 * Named formats made available to event log patterns through ExtendedMessageFormat, which
	 * looks them up by the format name given in a pattern element.
	 */
	protected static Map eventFormatters = new HashMap();

	// SDO abort code descriptions
	static Map sdoAbortMessages;

	static {
		// Each key registers its own FormatFactory instance; the key is what a log pattern names
		// to select it.
		eventFormatters.put("ipv4", new FormatFactory());
		eventFormatters.put("hex", new FormatFactory());
		eventFormatters.put("hex4", new FormatFactory());
		eventFormatters.put("sn", new FormatFactory());
		eventFormatters.put("ptp", new FormatFactory());
		eventFormatters.put("CANabort", new FormatFactory());
		eventFormatters.put("bytes2", new FormatFactory());
		eventFormatters.put("bytes4", new FormatFactory());
		eventFormatters.put("sensor", new FormatFactory());
		eventFormatters.put("accel", new FormatFactory());
		eventFormatters.put("radioError", new FormatFactory());
		// Abort codes are keyed by boxed Integer values, so a lookup must pass an int; a Long with
		// the same value finds nothing.
		sdoAbortMessages = new HashMap();
		sdoAbortMessages.put(84082688, "Toggle bit not alternated");
		sdoAbortMessages.put(84148224, "SDO protocol timed out");
		sdoAbortMessages.put(84148225, "Client/server command specifier not valid or unknown");
		sdoAbortMessages.put(84148226, "Invalid block size (block mode only)");
		sdoAbortMessages.put(84148227, "Invalid sequence number (block mode only)");
		sdoAbortMessages.put(84148228, "CRC error (block mode only)");
		sdoAbortMessages.put(84148229, "Out of memory");
		sdoAbortMessages.put(100728832, "Unsupported access to an object");
		sdoAbortMessages.put(100728833, "Attempt to read a write only object");
		sdoAbortMessages.put(100728834, "Attempt to write a read only object");
		sdoAbortMessages.put(100794368, "Object does not exist in the object dictionary");
		sdoAbortMessages.put(100925505, "Object cannot be mapped to the PDO");
		sdoAbortMessages.put(100925506, "The number and length of the objects to be mapped would exceed PDO length");
		sdoAbortMessages.put(100925507, "General parameter incompatibility reason");
		sdoAbortMessages.put(100925511, "General internal incompatibility in the device");
		sdoAbortMessages.put(101056512, "Access failed due to a hardware error");
		sdoAbortMessages.put(101122064, "Data type does not match; length of service parameter does not match");
		sdoAbortMessages.put(101122066, "Data type does not match; length of service parameter too high");
		sdoAbortMessages.put(101122067, "Data type does not match; length of service parameter too low");
		sdoAbortMessages.put(101253137, "Sub-index does not exist");
		sdoAbortMessages.put(101253168, "Value range of parameter exceeded (only for write access)");
		sdoAbortMessages.put(101253169, "Value of parameter written too high");
		sdoAbortMessages.put(101253170, "Value of parameter written too low");
		sdoAbortMessages.put(101253174, "Maximum value is less than minimum value");
		sdoAbortMessages.put(134217728, "General error");
		sdoAbortMessages.put(134217760, "Data cannot be transferred or stored to the application");
		sdoAbortMessages.put(134217761, "Data cannot be transferred or stored to the application because of local control");
		sdoAbortMessages.put(134217762, "Data cannot be transferred or stored to the application because of the present device state");
		sdoAbortMessages.put(134217763, "Object dictionary dynamic generation fails or no object dictionary is present");
	}

	/**
	 * Full constructor: reads every region and builds the handler and user data.
	 */
	protected Firmware2000Device(Device device, int version) throws InterruptedException {
		this(device, version, false);
	}

	/**
	 * With placeholder set only the device info block is read, so the other arrays stay zeroed and
	 * protocolHandler and userData stay null. Otherwise all regions are read in one session, the
	 * protocol handler and user data are created, and the device clock may be corrected.
	 */
	protected Firmware2000Device(Device device, int version, boolean placeholder) throws InterruptedException {
		super(device, version);

		// fetch DEVICE INFO if we need it

		if (placeholder) {
			// closeSession sits in finally so the session is closed even if the read throws.
			startSession();
			try {
				readHeader160(deviceInfo);
			} finally {
				closeSession();
			}
		} else {

			// fetch the full dataset
			startSession();
			// Each region's first read returns a byte that is stored as that region's checksum;
			// later page or sector reads of the same region discard their return values. The
			// sleeps of getPollDelay() milliseconds separate consecutive reads.
			try {

				// grab the DEVICE INFO block
				readHeader160(deviceInfo);
				Thread.sleep(getPollDelay());

				// grab the BASE DATA block
				checksums[0] = readBlock256(baseData);
				Thread.sleep(getPollDelay());

				// grab the CONNECTION DATA block
				checksums[1] = readBlock320(connectionData);

				// grab the PROGRAM DATA block
				checksums[2] = readSectorStatus(0, programData);
				// Sector 0 was read above with its checksum kept, so the loop starts at 1:
				// getProgramSize()/512 is 4 sectors for 2048 bytes or 16 for 8192.
				for (int i = 1; i < getProgramSize() / 512; i++) {
					Thread.sleep(getPollDelay());
					readSectorStatus(i, programData);
				}

				// grab the USER DATA block
				checksums[3] = readPage256(0, userArea);
				// Page 0 must be read before this call, because the page count comes from the
				// signature and count byte stored in page 0.
				int blocks = getUserAreaBlockCount(userArea);
				for (int i = 1; i < blocks; i++) {
					Thread.sleep(getPollDelay());
					readPage256(i, userArea);
				}
			} finally {
				closeSession();
			}

			// stash the protocol handler and wake up any listeners
			protocolHandler = createProtocolHandler();
			device.setProgram(protocolHandler);

			// load the user area
			userData = createUserData();

			// sync RTC if needed
			if (supportsClockSetting()) {
				// Device time is read again here rather than taken from the blocks already loaded.
				long now = getRtcTime();
				long local = System.currentTimeMillis();
				// An invalid device time marks the battery low only when the device reports the
				// RTC flag bit.
				if (!isValidTime(now)) {
					if (hasRtcFlag()) device.setBatteryLow();
				}
				// Auto-set needs no stored password, a non-zero limit and a difference above the
				// limit in milliseconds; e.g. limit 2000 with the device 5 s behind gives |local -
				// now| = 5000 > 2000, so the clock is set and the log shows an error of -5.0s.
				long maxSetError = PrefsDialog.getClockAutosetLimit();
				String passwd = getPassword();
				if (passwd.equals("") && maxSetError != 0 && Math.abs(local - now) > maxSetError) {
					long delta = now - local;
					// Writes the time at the moment of setting, not the earlier local sample.
					setRtcTime(System.currentTimeMillis());
					Toolbox.logFine("setting clock on " + device + ", error was " + (delta / 1000.0) + "s");
				}
			}
		}
	}

	/**
	 * Protected factory hooks that subclasses can override; the full constructor calls each once
	 * after all regions are loaded.
	 */
	protected BlockContainer createProtocolHandler() {
		return new Fbe2000Device(this);
	}

	protected UserData createUserData() {
		return new UserData2000(this);
	}

	public String toString() {
		return "Firmware2000 " + device;
	}

	public String getPlatformCode() {
		return "dwM5";
	}

	/**
	 * Delay in milliseconds slept between consecutive block reads and writes in most multi-block
	 * loops here.
	 */
	public long getPollDelay() {
		return 5;
	}

	// device info

	protected byte[] getTransactionLock() {
		// Sends a 16-byte query with 0x82 at byte 3 and 4 at byte 4; reply bytes 5-10 describe the
		// current lock holder.
		byte[] cmd = new byte[16];
		cmd[3] = (byte) 0x82;
		cmd[4] = (byte) 4;
		byte[] reply = sendAndReceive(cmd);
		// A zero sum of bytes 5-10 is taken as no lock and returns null.
		if ((reply[5] + reply[6] + reply[7] + reply[8] + reply[9] + reply[10]) == 0) return null; // if all zeros then no lock

		return new byte[] { reply[8], reply[7], reply[6], reply[5], reply[10], reply[9], };
	}

	public int getDeviceId() {
		// Packs the three id bytes at 20-22, passing the highest offset first.
		return Device.packThreeBytes(deviceInfo[22], deviceInfo[21], deviceInfo[20]);
	}

	/**
	 * Little-endian 32-bit value from bytes 16-19; e.g. bytes 0x10,0x27,0,0 give 10000.
	 */
	public int getSaveCount() {
		return (deviceInfo[16] & 0xff) | ((deviceInfo[17] & 0xff) << 8) | ((deviceInfo[18] & 0xff) << 16)
				| ((deviceInfo[19] & 0xff) << 24);
	}

	/**
	 * Same little-endian layout at bytes 56-59; getProcessorName, getPayloadFlagMask and
	 * isSpecialLayout all decode this value.
	 */
	public int getChipId() {
		return (deviceInfo[56] & 0xff) | ((deviceInfo[57] & 0xff) << 8) | ((deviceInfo[58] & 0xff) << 16)
				| ((deviceInfo[59] & 0xff) << 24);
	}

	public int getClockSetCount() {
		return (deviceInfo[40] & 0xff) | ((deviceInfo[41] & 0xff) << 8) | ((deviceInfo[42] & 0xff) << 16)
				| ((deviceInfo[43] & 0xff) << 24);
	}

	/**
	 * Firmware before 0x2017 is treated as type 1, which getHardwareName reports as the block1
	 * board.
	 */
	public int getHardwareType() {
		if (version < 0x2017) return 1;
		return (deviceInfo[48] & 0xff) | ((deviceInfo[49] & 0xff) << 8) | ((deviceInfo[50] & 0xff) << 16)
				| ((deviceInfo[51] & 0xff) << 24);
	}

	public String getVersionString() {
		// Bytes 52-55 are combined little-endian and handed to versionToString.
		int versionStringAsInt = (deviceInfo[52] & 0xff) | ((deviceInfo[53] & 0xff) << 8) | ((deviceInfo[54] & 0xff) << 16)
				| ((deviceInfo[55] & 0xff) << 24);
		return versionToString(versionStringAsInt);
	}

	public int getMaxParamCount() {
		return 32;
	}

	public NetworkConfig getSettings() {
		// Offsets in device info: IP 64, router 68, mask 72, SNTP 76, backup router 80, DNS 84 and
		// 88, PTP domain and priority 92 and 93, radio mode 96; writeNetworkConfig uses the same
		// layout shifted down by 64.
		NetworkConfig settings = new NetworkConfig();
		settings.ipAddress = Device.bytesToInet(deviceInfo[64], deviceInfo[65], deviceInfo[66], deviceInfo[67]);
		settings.subnetMask = Device.bytesToInet(deviceInfo[72], deviceInfo[73], deviceInfo[74], deviceInfo[75]);
		settings.router = Device.bytesToInet(deviceInfo[68], deviceInfo[69], deviceInfo[70], deviceInfo[71]);

		settings.sntpServer = Device.bytesToInet(deviceInfo[76], deviceInfo[77], deviceInfo[78], deviceInfo[79]);
		settings.backupRouter = Device.bytesToInet(deviceInfo[80], deviceInfo[81], deviceInfo[82], deviceInfo[83]);

		InetAddress server0 = Device.bytesToInet(deviceInfo[84], deviceInfo[85], deviceInfo[86], deviceInfo[87]);
		InetAddress server1 = Device.bytesToInet(deviceInfo[88], deviceInfo[89], deviceInfo[90], deviceInfo[91]);

		if (server0 == null || server0.isAnyLocalAddress()) {
			// no nameserver addresses - do nothing
		} else {
			if (server1 == null || server1.isAnyLocalAddress()) {
				// one nameserver address
				settings.dnsServers = new InetAddress[1];
				settings.dnsServers[0] = server0;
			} else {
				// two nameserver addresses
				settings.dnsServers = new InetAddress[2];
				settings.dnsServers[0] = server0;
				settings.dnsServers[1] = server1;

			}
		}

		// PTP values and radio mode are copied as raw signed bytes.
		settings.ptpDomain = deviceInfo[92];
		settings.ptpPriority = deviceInfo[93];
		settings.radioMode = deviceInfo[96];

		return settings;
	}


	// persistent base data

	public String getName() {
		String name = null;
		try {
			// Returns null rather than an empty string when the length byte is 0 or above 80; the
			// bytes after the length are decoded as UTF-8.
			int len = baseData[0] & 0xff;
			if (len > 0 && len <= 80) {
				name = new String(baseData, 1, len, "UTF-8");
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		return name;
	}

	public String getPassword() {
		String password = "";
		try {
			// Returns "" when the length is 0 or 64 and above; the constructor treats "" as no
			// password and only then allows the clock to be auto-set.
			int len = baseData[80] & 0xff;
			if (len > 0 && len < 64) {
				password = new String(baseData, 81, len, "UTF-8");
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		return password;
	}

	public boolean hasAccessPassword() {
		// Bit 0 of the last base byte selects access-password mode; getInfoReport calls the other
		// mode modify.
		return (baseData[0xff] & 0x01) != 0;
	}

	public boolean supportsBlockTransfer() {
		return true;
	}

	public int getAuxIcon() {
		// Masked so icon indices 128-255, stored as negative bytes, come back positive.
		return baseData[0xfe] & 0xff;
	}

	public boolean supportsGroups() {
		return true;
	}

	public String getGroup() {
		return parseGroup(baseData);
	}

	/**
	 * Static so any base data block can be parsed; returns "0" when no group is stored, that is
	 * when the length byte is 0 or at least 44.
	 */
	public static String parseGroup(byte[] baseData) {
		String group = "0";
		try {
			int len = baseData[0x90] & 0xff;
			if (len > 0 && len < 44) {
				group = new String(baseData, 0x91, len, "UTF-8");
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		return group;
	}

	public boolean hasPanel() {
		return true;
	}

	public String getPanelName() {
		return parsePanelName(baseData);
	}

	/**
	 * Static like parseGroup; returns "" when the length byte is 0 or at least 22, with the text
	 * starting at 0xbd.
	 */
	public static String parsePanelName(byte[] baseData) {
		String name = "";
		try {
			int len = baseData[0xbc] & 0xff;
			if (len > 0 && len < 22) {
				name = new String(baseData, 0xbd, len, "UTF-8");
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		return name;
	}

	/**
	 * Same form as the panel name, with its length at 0xd2 and text at 0xd3; an empty key is
	 * reported as no panel password.
	 */
	public String getPanelKey() {
		String key = "";
		try {
			int len = baseData[0xd2] & 0xff;
			if (len > 0 && len < 22) {
				key = new String(baseData, 0xd3, len, "UTF-8");
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		return key;
	}

	// interconnects

	protected Link getIncomingLink(int connection) {
		Link link = null;
		// Indices outside 0..getParamCount()-1 give null instead of reading outside the incoming
		// entries.
		if (connection >= 0 && connection < getParamCount()) {
			link = parseIncomingConnection(connectionData, connection);
		}
		return link;
	}

	protected Route getOutgoingRoute(int connection) {
		return getOutgoingConnectionFrom(connection, connectionData);
	}

	/**
	 * Takes any connection block, so setOutgoingConnectionPeriod can read from a freshly fetched
	 * copy instead of the cached one.
	 */
	protected Route getOutgoingConnectionFrom(int connection, byte[] data) {
		Route route = null;
		if (connection >= 0 && connection < getPageCount()) {
			route = readOutgoingConnection(device, data, connection);
		}
		return route;
	}

	/**
	 * Linear scan returning the first enabled route whose port equals page and whose address
	 * equals addr, or -1; loopback destinations are compared as the device's own address because
	 * the resolving overload is used.
	 */
	protected int findOutgoingIndex(InetAddress addr, int page) {
		for (int i = 0; i < getPageCount(); i++) {
			Route route = readOutgoingConnection(device, connectionData, i);
			if (route != null) {
				if (route.port == page) {
					if (route.address.equals(addr)) return i;
				}
			}
		}
		return -1;
	}

	// program

	public ProgramStep getPdoMapping(int address) {
		// Address 0 maps to the shared EXECUTE_ZERO step; any other address n is decoded from
		// programData starting at byte n*4, e.g. address 3 starts at byte 12, matching the 4 bytes
		// per step that appendObjectBytes writes.
		if (address == 0) {
			return ProgramStep.EXECUTE_ZERO;
		} else {
			return new ProgramStep(programData, address * 4);
		}
	}

	@Override
	public boolean isReady() {
		// receive uses this to decide whether payload byte 4 is read as a sequence number.
		return version >= 0x2006;
	}

	public int getAuxState() {
		return auxState;
	}

	public InetAddress getAddress() {
		return device.address.getInetAddress();
	}

	private static Link parseIncomingConnection(byte[] data, int index) {
		if (data != null && isIncomingConnectionEnabled(data, index)) {
			// An entry is enabled when its 2-byte value is non-zero, and that value becomes the
			// link code; e.g. index 3 reads bytes 262 and 263.
			int offset = 256 + index * 2;
			return new Link(Device.combineBytes(data[offset], data[offset + 1]));
		}
		return null;
	}

	private static boolean isIncomingConnectionEnabled(byte[] data, int index) {
		int offset = 256 + index * 2;
		return Device.combineBytes(data[offset], data[offset + 1]) != 0;
	}

	public int getMaxPageCount() {
		return 32;
	}

	private static Route readOutgoingConnection(Device device, byte[] data, int index) {
		// Resolving form, used for lookups and change notices; refreshConnections and
		// getInfoReport call the raw form to see stored addresses.
		return readOutgoingConnection(device, data, index, true);
	}

	// a loopback destination is replaced by the device's own address when resolveLoopback is set
	private static Route readOutgoingConnection(Device device, byte[] data, int index, boolean resolveLoopback) {
		// Record i spans bytes i*8 to i*8+7: bytes 0-1, 2 and 3 go to the Route constructor in
		// that order, and bytes 7 down to 4 form the address, so it is stored reversed; e.g. bytes
		// 4-7 = 1,0,168,192 give 192.168.0.1.
		if (data != null && isOutgoingConnectionEnabled(data, index)) {
			int offset = 0 + index * 8;
			InetAddress address = Device.bytesToInet(data[offset + 7], data[offset + 6], data[offset + 5], data[offset + 4]);
			if (resolveLoopback && address.isLoopbackAddress()) {
				address = device.getAddress().getInetAddress();
			}
			return new Route(Device.combineBytes(data[offset + 0], data[offset + 1]), data[offset + 2] & 0xff, data[offset + 3] & 0xff, address);
		}
		return null;
	}

	private static boolean isOutgoingConnectionEnabled(byte[] data, int index) {
		// Byte 2 doubles as the enable flag: zero means the record is free, which is what
		// addOutgoingConnection searches for.
		return data[0 + index * 8 + 2] != 0;
	}

	/**
	 * Drops outgoing connections that do not target this device's address and unused incoming connections, then
	 * writes the given program's steps to the device.
	 */
	@Override
	public void refreshConnections(BlockContainer program) {
		// Nothing at all happens when the device has no address.
		InetAddress address = device.getAddress().getInetAddress();
		List steps = null;
		if (address != null) {
			startSession();
			try {
				ArrayList localPorts = new ArrayList();
				for (int i = 0; i < getPageCount(); i++) {
					// Reads the stored address without loopback replacement when testing
					// route.matches against the device address.
					Route route = readOutgoingConnection(device, connectionData, i, false);
					if (route != null) {
						if (route.matches(address)) {
							// Ports of kept routes are collected as Integer values and later
							// decide which incoming slots survive.
							localPorts.add(Integer.valueOf(route.port));
						} else {
							// A route to another address is cleared by writing zeros and the any
							// address, the same form clearOutgoingConnection uses.
							writeConnection(i, 0, 0, 0, EthernetDaemon.anyAddress);
						}
					}
				}
				// The program's connections are allocated after the outgoing sweep, given the
				// ports kept so far and the device address.
				if (program != null) {
					steps = program.getProgramSteps();
					if (steps != null) {
						program.allocateConnections(steps, localPorts, address);
					}
				}
				// Incoming slot i is disabled unless i is among the kept ports; contains(i) boxes
				// i to Integer, matching the boxed ports added above.
				for (int i = 0; i < getParamCount(); i++) {
					Link link = parseIncomingConnection(connectionData, i);
					if (!localPorts.contains(i) && link != null) {
						writeConnectionSlot(i, 0);
					}
				}
				// Steps are applied and uploaded only when a program with steps was given, still
				// inside the same session.
				if (steps != null) {
					program.applyConnections(steps, localPorts);
					uploadProgramBlocks(steps);
				}
			} finally {
				closeSession();
			}
			// After the session closes, user data listeners are told and the mirror is refreshed
			// through the checksums.
			if (userData != null) {
				userData.notifyChanged();
			}
			syncWithDevice();
		}
	}

	// read configuration data

	public byte[] getUserAreaBytes() {
		// Returns the live array, not a copy; syncWithDevice may swap in a new array, leaving an
		// earlier reference stale.
		return userArea;
	}

	private int getUserAreaBlockCount(byte[] userArea) {
		// Defaults to the whole memory in 256-byte pages, 8, 32 or 128 by version. When page 0
		// carries the fixed signature in bytes 0-2 and 4-6, byte 7 gives the page count instead,
		// as uploadImage writes it; e.g. byte 7 = 5 reads pages 0-4 only. Byte 3 is not checked.
		int blocks = getMemorySize() / 256;

		if (userArea[0] == 31 && userArea[1] == (byte) 139 && userArea[2] == 8 && userArea[4] == (byte) 186 && userArea[5] == (byte) 173
				&& userArea[6] == (byte) 172) blocks = userArea[7] & 0xff;

		return blocks;
	}

	// alter configuration data

	/**
	 * Sets the device name in the base data block.
	 * 
	 * @param name
	 *          the name string for the device
	 */
	public void setName(String name) {
		// Reads the current block first so every field other than the name is written back
		// unchanged.
		try {
			startSession();
			try {
				byte[] baseData = new byte[256];
				readBlock256(baseData);

				// An empty name writes only a zero length; the old name bytes stay in the block
				// but are no longer read.
				if (name.equals("")) {
					baseData[0] = 0;
				} else {
					byte[] nameBytes = name.getBytes("UTF-8");
					// The limit is in UTF-8 bytes, not characters: 40 two-byte characters encode
					// to 80 bytes and are rejected.
					if (nameBytes.length < 80) {
						baseData[0] = (byte) nameBytes.length;
						System.arraycopy(nameBytes, 0, baseData, 1, nameBytes.length);
					} else {
						throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));
					}
				}

				writeBlock256(baseData);
			} finally {
				closeSession();
			}
		} catch (Throwable t) {
			// Checked exceptions from the session, encoding and validation are rethrown unchanged
			// without being declared.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Sets the device password and its access flag in the base data block.
	 * 
	 * @param password
	 *          the password string for the device
	 */
	public void setPassword(String password, boolean useAsAccessPassword) {
		try {
			startSession();
			try {
				byte[] baseData = new byte[256];
				readBlock256(baseData);

				// An empty password has no special branch: it writes length 0, which getPassword
				// reads back as "" and so re-enables clock auto-set in the constructor.
				byte[] passwordBytes = password.getBytes("UTF-8");
				if (passwordBytes.length < 64) {
					baseData[80] = (byte) passwordBytes.length;
					System.arraycopy(passwordBytes, 0, baseData, 81, passwordBytes.length);
				} else {
					throw new Exception(Toolbox.getString("ERR_PASSWORD_TOO_LONG"));
				}

				if (useAsAccessPassword) {
					// Only bit 0 of byte 0xff is changed; the other bits survive the
					// read-modify-write.
					baseData[0xff] |= 0x01;
				} else {
					baseData[0xff] &= ~0x01;
				}

				writeBlock256(baseData);
			} finally {
				closeSession();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}


	/**
	 * Sets the device's aux icon index at offset 0xfe in the base data block.
	 */
	public void setAuxIcon(int idx) {
		try {
			// The index is checked before a session is opened, so a bad value never touches the
			// device.
			if(idx < 0 || idx > 0xff) {
				throw new Exception("invalid aux icon index: " + idx);
			}

			startSession();
			try {
				byte[] baseData = new byte[256];
				readBlock256(baseData);

				// Values 128-255 are stored as negative bytes, e.g. 200 is stored as -56, and
				// getAuxIcon masks them back to 200.
				baseData[0xfe] = (byte)idx;

				writeBlock256(baseData);
			} finally {
				closeSession();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}


	/**
	 * sets the device's group at offset 0x90 in the base data block.
	 */
	public void setGroup(String group) {
		try {
			startSession();
			try {
				byte[] baseData = new byte[256];
				readBlock256(baseData);

				byte[] groupBytes = group.getBytes("UTF-8");
				// The group must encode to fewer than 44 bytes, matching the length test in
				// parseGroup.
				if (groupBytes.length < 44) {
					baseData[0x90] = (byte) groupBytes.length;
					System.arraycopy(groupBytes, 0, baseData, 0x91, groupBytes.length);
				} else {
					throw new Exception(Toolbox.getString("ERR_GROUP_TOO_LONG"));
				}

				writeBlock256(baseData);
			} finally {
				closeSession();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * sets the device's service panel name at offset 0xbc in the base data block.
	 */
	public void setPanelName(String panelName) {
		try {
			startSession();
			try {
				byte[] baseData = new byte[256];
				readBlock256(baseData);

				byte[] panelNameBytes = panelName.getBytes("UTF-8");
				// The panel name and key share the 22-byte limit that their parsers also test.
				if (panelNameBytes.length < 22) {
					baseData[0xbc] = (byte) panelNameBytes.length;
					System.arraycopy(panelNameBytes, 0, baseData, 0xbd, panelNameBytes.length);
				} else {
					throw new Exception(Toolbox.getString("ERR_PANEL_NAME_TOO_LONG"));
				}

				writeBlock256(baseData);
			} finally {
				closeSession();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	/**
	 * sets the device's service panel key at offset 0xd2 in the base data block.
	 */
	public void setPanelKey(String panelKey) {
		try {
			startSession();
			try {
				byte[] baseData = new byte[256];
				readBlock256(baseData);

				byte[] panelKeyBytes = panelKey.getBytes("UTF-8");
				if (panelKeyBytes.length < 22) {
					baseData[0xd2] = (byte) panelKeyBytes.length;
					System.arraycopy(panelKeyBytes, 0, baseData, 0xd3, panelKeyBytes.length);
				} else {
					throw new Exception(Toolbox.getString("ERR_PANEL_KEY_TOO_LONG"));
				}

				writeBlock256(baseData);
			} finally {
				closeSession();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}


	// interconnects

	/**
	 * Adds an outgoing connection in the first free slot of the device connection data.
	 * 
	 * @param parameter
	 *          the parameter whose value this connection sends.
	 * @param period
	 *          the transmission period.
	 * @param port
	 *          the destination port
	 * @param address
	 *          the destination ip address
	 */
	public void addOutgoingConnection(int parameter, int period, int port, InetAddress address) {
		try {
			int connNum = 0;

			startSession();
			try {
				byte[] connData = new byte[320];
				readBlock320(connData);

				// Scans for the first record whose byte 2 is zero among getPageCount() records.
				for (connNum = 0; connNum < getPageCount(); connNum++) {
					if (isOutgoingConnectionEnabled(connData, connNum) == false) break;
				}
				// When every record is in use, connNum equals getPageCount() and the add fails.
				if (connNum >= getPageCount()) throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));
				// Written by record index; the block read above only served to find a free record.
				writeConnection(connNum, parameter, period, port, address);
			} finally {
				closeSession();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Removes the specified outgoing connection from the device connection data.
	 * 
	 * @param connNum
	 *          the connection number of the connection to remove from the device
	 */
	public void clearOutgoingConnection(int connNum) {
		// Writes the disabled form directly without reading the current block first.
		startSession();
		try {
			writeConnection(connNum, 0, 0, 0, EthernetDaemon.anyAddress);
		} finally {
			closeSession();
		}
	}

	/**
	 * Set the data rate that the device connection will report at.
	 * 
	 * @param connNum
	 *          the connection number of the connection for which to set the period
	 * @param period
	 *          the period
	 */
	public void setOutgoingConnectionPeriod(int connNum, int period) {
		// connNum must name an enabled record: otherwise getOutgoingConnectionFrom returns null
		// and reading route.parameter throws. The freshly read record supplies every field but the
		// period.
		startSession();
		try {
			byte[] connData = new byte[320];
			readBlock320(connData);
			Route route = getOutgoingConnectionFrom(connNum, connData);
			writeConnection(connNum, route.parameter, period, route.port, route.address);
		} finally {
			closeSession();
		}
	}

	/**
	 * Creates a new incoming device connection
	 */
	public int addIncomingConnection(int preferredPort, int parameter) {
		try {
			int index = -1;
			startSession();
			try {
				byte[] connData = new byte[320];
				readBlock320(connData);
				// A negative preferredPort asks for automatic choice: the first index not claimed
				// in Directory for this device's address and not already enabled.
				if (preferredPort < 0) {
					for (index = 0; index < getParamCount(); index++) {
						if (Directory.hasEndpoint(device.getAddress().getInetAddress(), index)) continue; // don't use any
						// internally claimed parameters
						if (isIncomingConnectionEnabled(connData, index)) continue; // don't use any
						// parameters already used as incoming connections
						break; // use the first we find
					}
					if (index >= getParamCount()) throw new Exception(Toolbox.getString("ERR_CREATE_DST_CONN"));
				} else {
					// An explicit port is used as given; only whether it is already enabled is
					// checked, against the cached connectionData rather than the block just read.
					index = preferredPort;
					if (isIncomingConnectionEnabled(connectionData, index)) {
						throw new Exception("Incoming connection already exists at " + index);
					}
				}
				// A slot is enabled by writing the parameter as its value, so parameter 0 leaves
				// it disabled.
				writeConnectionSlot(index, parameter);
			} finally {
				closeSession();
			}
			return index;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Removes the specified incoming connection from the device.
	 * 
	 * @param index
	 *          the connection number of the connection to remove from the device
	 */
	public void clearIncomingConnection(int index) {
		startSession();
		try {
			writeConnectionSlot(index, 0);
		} finally {
			closeSession();
		}
	}

	/**
	 * Clears all existing incoming and outgoing connections from the device.
	 */
	public void clearAllConnections(boolean fireEvents) {
		// Reads a fresh block and clears only records and slots that are enabled, so unused ones
		// cost no writes.
		startSession();
		try {
			byte[] connData = new byte[320];
			readBlock320(connData);
			for (int i = 0; i < getPageCount(); i++) {
				if (isOutgoingConnectionEnabled(connData, i)) {
					writeConnection(i, 0, 0, 0, EthernetDaemon.anyAddress);
				}
			}
			for (int i = 0; i < getParamCount(); i++) {
				if (isIncomingConnectionEnabled(connData, i)) {
					writeConnectionSlot(i, 0);
				}
			}
		} finally {
			closeSession();
		}
		// Listeners are told only when asked, and only after the session has closed.
		if (fireEvents) getUserData().notifyChanged();
	}

	// program data

	public int getProgramSize() {
		// Same version split as the object buffer: 2048 bytes before 0x2106, 8192 from then on.
		return (version < 0x2106) ? 2048 : 8192;
	}

  /**
   * Uploads inside its own session, then refreshes the mirror once the session is closed.
   */
  public void writeProgram(List newProgram) {
    startSession();
    try {
      uploadProgramBlocks(newProgram);
    } finally {
      closeSession();
    }
    syncWithDevice();
  }

	/**
	 * Encodes every step as 4 bytes, appends END, and writes only the 512-byte sectors that hold
	 * data; e.g. 200 steps plus END take 804 bytes, 804/512 = 1 with remainder 292, so 2 sectors
	 * are written.
	 */
	private byte[] uploadProgramBlocks(List newProgram) {
		try {
			byte[] programData = new byte[8192];
			int end = 0;
			for (Iterator i = newProgram.iterator(); i.hasNext();) {
				end = appendObjectBytes(end, programData, (ProgramStep) i.next());
			}
			end = appendObjectBytes(end, programData, ProgramStep.END);

			// The buffer is 8192 bytes whatever getProgramSize() reports.
			int blocks = end / 512;
			if (end % 512 != 0) blocks++;

			for (int i = 0; i < blocks; i++) {
				writeSector512(i, programData);
				Thread.sleep(getPollDelay());
			}

			// resetSlots follows the last sector write, and a further 100 ms pause comes before
			// returning.
			resetSlots();
      Thread.sleep(100);

			return programData;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Refuses a step once end reaches the buffer length; 2048 steps fill 8192 bytes, and END
	 * counts too, so 2047 program steps is the most that still accepts END.
	 */
	private int appendObjectBytes(int end, byte[] programData, ProgramStep object) {
		try {
			if (end >= programData.length) {
				throw new Exception(device + Toolbox.getString("ERR_OUT_OF_PROGRAM_SPACE"));
			}
			// The encoded value is stored most significant byte first, e.g. 0x01020304 becomes 01
			// 02 03 04.
			int temp = object.encode();
			programData[end++] = (byte) (temp >>> 24);
			programData[end++] = (byte) (temp >>> 16);
			programData[end++] = (byte) (temp >>> 8);
			programData[end++] = (byte) (temp >>> 0);
			return end;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Sends the save command to the device.
	 */
	public void saveConfiguration() throws InterruptedException {
		// resetCounters runs, then the session is held for another 100 ms before closing.
		startSession();
		try {
			resetCounters();
			Thread.sleep(100);
		} finally {
			closeSession();
		}
	}

	/**
	 * Saves the configuration only for firmware versions before 0x2008.
	 */
	public void saveConfigurationIfNeeded() throws InterruptedException {
		// Later firmware gets no explicit save from this call.
		if (version < 0x2008) saveConfiguration();
	}

	/**
	 * Forces a reset of the device.
	 */
	public void resetDevice() {
		startSession();
		try {
			setSlot(5);
		} finally {
			closeSession();
		}
	}

	/**
	 * Sends the commit-all command to the device.
	 */
	public void commitAll() {
		startSession();
		try {
			clearSlots();
		} finally {
			closeSession();
		}
	}

	public UserData getUserData() {
		return userData;
	}

	public int getMemorySize() {
		return getMemorySizeFor(version);
	}

	/**
	 * Static so the size can be found from a version alone; e.g. 0x2012 gives 8192, which
	 * getUserAreaBlockCount turns into 32 pages.
	 */
	public static int getMemorySizeFor(int version) {
		if (version < 0x2010) {
			return 2048;
		} else if (version < 0x2106) {
			return 8192;
		} else {
			return 32768;
		}
	}

	/**
	 * Pads the image to whole 256-byte pages and stamps bytes 4-7 with the signature and page
	 * count that getUserAreaBlockCount reads back; e.g. a 700-byte image becomes 3 pages of 768
	 * bytes with byte 7 = 3. An image already a multiple of 256 is stamped in the caller's own
	 * array, and an empty one has no byte 4 and throws.
	 */
	public void uploadImage(byte[] image) throws InterruptedException {
		int blocks;

		// pad to whole blocks
		blocks = image.length / 256;
		if (image.length % 256 != 0) {
			blocks++;
			byte[] temp = new byte[blocks * 256];
			System.arraycopy(image, 0, temp, 0, image.length);
			image = temp;
		}

		// set size code
		image[4] = (byte) 0xba;
		// Bytes 4-6 hold the fixed signature and byte 7 the page count, which must stay in this
		// order for getUserAreaBlockCount to recognise it.
		image[5] = (byte) 0xad;
		image[6] = (byte) 0xac;
		image[7] = (byte) blocks;

		startSession();
		try {

			// write in 256b blocks
			Thread.sleep(getPollDelay());
			for (int i = 0; i < blocks; i++) {
				writePage256(i, image);
				// Pages are spaced by a fixed 6 ms, not getPollDelay().
				Thread.sleep(6);
			}
			// writeSlot(0) is sent once, only after every page has been written.
			writeSlot(0);
		} finally {
			closeSession();
		}
	}

	public boolean supportsFirmwareUpdate() {
		return true;
	}

	public void setCapabilities(byte[] capabilities) {
		try {
			// Exactly 8 bytes are required before any session is opened.
			if (capabilities.length != 8) throw new Exception("Bad capabilities byte length");

			startSession();
			try {
				writeHeader(capabilities);
			} finally {
				releaseSession();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public boolean supportsPersistentMemory() {
		return version >= 0x2012;
	}

	public int requestStatus() throws IOException {
		// Passes this object as the PacketReceiver for the request.
		return requestConfig((PacketReceiver) this);
	}

	public int requestValues(List ids) throws IOException {
		return requestValues(this, ids);
	}

	/**
	 * synchronized so the check and the clearing of a finished updater happen together; returns
	 * false and drops the reference once its state is TERMINATED.
	 */
	public synchronized boolean isUpdaterRunning() {
		if (updater != null) {
			if (updater.getState() == Thread.State.TERMINATED) updater = null;
		}
		return updater != null;
	}

	public String getUpdaterStatus() {
		// Otherwise builds the updater's state plus its stack trace, one tab-indented frame per
		// line.
		if (updater == null) return device.address + " updater is null";

		final StringBuffer buf = new StringBuffer();
		buf.append(device.address + " updater state is " + updater.getState() + "\n");

		final StackTraceElement[] stack = updater.getStackTrace();
		for (int i = 0, len = stack.length; i < len; i++) {
			buf.append("\t" + stack[i].toString() + "\n");
		}
		return buf.toString();
	}

	/**
	 * Every packet is acknowledged first, whether or not an updater is started.
	 */
	public final void receive(int payloadLength, byte[] data) {
		device.acknowledgeAsync(payloadLength);

		if (!isUpdaterRunning()) { // don't allow multiple updates simultaneously
			// Only config or poll replies start an updater; the full packet is passed on only for
			// poll replies.
			final boolean isRegularFw = isConfigReply(data);
			final boolean isRecoveryFw = isPollReply(data);
			if (isRegularFw || isRecoveryFw) { // only data packets that contain firmware
				// The payload starts at byte 4, and for ready firmware byte 4 is also read as the
				// sequence number.
				byte[] payload = extractBytes(data, 4);
				int sequence = 0;
				if (isReady()) sequence = readByteAt(data, 4);
				updater = new FirmwareStateUpdater(this, payload, sequence, isRecoveryFw ? data : null);
			}
		}
	}

	/**
	 * Copies the checksums on the Swing event thread and waits, returning a snapshot;
	 * invokeAndWait throws if called from the event thread itself.
	 */
	private byte[] readChecksumsOnEdt() throws InterruptedException, InvocationTargetException {
		final byte[] checksums = new byte[4];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				System.arraycopy(Firmware2000Device.this.checksums, 0, checksums, 0, 4);
			}
		});
		return checksums;
	}

	/**
	 * Copies into the existing arrays on the event thread, so references held elsewhere see the
	 * new data. Only len bytes of program are copied, and each source must fit its target of 160,
	 * 256, 320, 8192 and 32768 bytes.
	 */
	private void writeBlocksOnEdt(final byte[] deviceInfo, final byte[] base, final byte[] connection, final byte[] program, final int len,
			final byte[] user) throws InterruptedException, InvocationTargetException {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				System.arraycopy(deviceInfo, 0, Firmware2000Device.this.deviceInfo, 0, deviceInfo.length);
				System.arraycopy(base, 0, Firmware2000Device.this.baseData, 0, base.length);
				System.arraycopy(connection, 0, Firmware2000Device.this.connectionData, 0, connection.length);
				System.arraycopy(program, 0, Firmware2000Device.this.programData, 0, len);
				System.arraycopy(user, 0, Firmware2000Device.this.userArea, 0, user.length);
			}
		});
	}

	private void updateBaseData(byte[] newData) {
		if (newData != null) {
			// The new block is installed before the checks, because each ...Changed helper
			// compares oldData with the current baseData field.
			byte[] oldData = baseData;
			baseData = newData;

			if (baseNameChanged(oldData)) {
				device.fireEvent(new DeviceEvent(this, 9));
			}
			if (passwordChanged(oldData)) {
				device.fireEvent(new DeviceEvent(this, 10));
			}
			if (accessFlagChanged(oldData)) {
				device.fireEvent(new DeviceEvent(this, 38));
			}
			if (auxIconChanged(oldData)) {
				device.fireEvent(new DeviceEvent(this, 39));
			}
			if (groupChanged(oldData)) {
				device.fireEvent(new DeviceEvent(this, 11));
			}
			// A panel name change dispatches event 34 to PanelData and also fires event 11, the
			// same code a group change fires.
			if (panelNameChanged(oldData)) {
				PanelData.dispatchEvent(new DeviceEvent(getUserData(), 34));
				device.fireEvent(new DeviceEvent(this, 11));
			}
			if (panelKeyChanged(oldData)) {
				PanelData.dispatchEvent(new DeviceEvent(getUserData(), 35));
			}
		}
	}

	/**
	 * Installs the new block, then notifies both the old and the new parameter of each changed
	 * record, so a parameter losing a connection and one gaining it both hear about it.
	 */
	private void updateConnectionData(byte[] newData) {
		if (newData != null) {
			byte[] oldData = connectionData;

			connectionData = newData;

			for (int i = 0; i < getPageCount(); i++) {
				if (outgoingConnectionChanged(i, oldData)) {
					Route oldConn = readOutgoingConnection(device, oldData, i);
					if (oldConn != null) notifyParameterOfConnectionChange(oldConn.parameter);
					Route newConn = readOutgoingConnection(device, connectionData, i);
					if (newConn != null) notifyParameterOfConnectionChange(newConn.parameter);
				}
			}
			for (int i = 0; i < getParamCount(); i++) {
				if (incomingConnectionChanged(i, oldData)) {
					Link oldConn = parseIncomingConnection(oldData, i);

					if (oldConn != null) notifyParameterOfConnectionChange(oldConn.code);
					Link newConn = parseIncomingConnection(connectionData, i);
					if (newConn != null) notifyParameterOfConnectionChange(newConn.code);
				}
			}

			// Fired once per update, even when no record changed.
			Connection.fireEvent(new DeviceEvent(this, 1));
		}
	}

	/**
	 * Replaces the array and fires event 7 on the protocol handler.
	 */
	private void updateProgramData(byte[] newData) {
		if (newData != null) {
			programData = newData;
			protocolHandler.fireEvent(new DeviceEvent(this, 7));
		}
	}

	private void updateUserArea(byte[] newData) {
		if (newData != null) {
			userArea = newData;
			userData.notifyChanged();
		}
	}

	public void syncWithDevice() {
		try {
			// readBytes(4) fetches the device's current checksum bytes; each region whose byte
			// differs from the cached one is re-read in full into a new buffer and handed to its
			// update method. No session is opened here; refreshConnections and writeProgram call
			// this after closing theirs.
			byte[] newChecksums = readBytes(4);
			if (newChecksums[0] != checksums[0]) {
				byte[] newBaseData = new byte[256];
				readBlock256(newBaseData);
				updateBaseData(newBaseData);
			}
			if (newChecksums[1] != checksums[1]) {
				byte[] newConnectionData = new byte[320];
				readBlock320(newConnectionData);
				updateConnectionData(newConnectionData);
			}
			if (newChecksums[2] != checksums[2]) {
				byte[] newProgramData = new byte[8192];
				for (int i = 0; i < getProgramSize() / 512; i++) {
					readSectorStatus(i, newProgramData);
					Thread.sleep(getPollDelay());
				}
				updateProgramData(newProgramData);
			}
			if (newChecksums[3] != checksums[3]) {
				byte[] newUserArea = new byte[32768];
				// Page 0 comes first again, because it decides how many user pages follow.
				readPage256(0, newUserArea);
				int blocks = getUserAreaBlockCount(newUserArea);
				for (int i = 1; i < blocks; i++) {
					Thread.sleep(getPollDelay());
					readPage256(i, newUserArea);
				}
				updateUserArea(newUserArea);
			}
			// Replaced only after every changed region has been read and applied, so a failure
			// part way leaves the old checksums and the next call re-reads each region that still
			// differs.
			checksums = newChecksums;

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Each helper compares a length byte plus its text range of oldData with the already-installed
	 * baseData: name 0-79, password 80-143, group 0x90-0xbb, panel name 0xbc-0xd1, panel key
	 * 0xd2-0xe7.
	 */
	private boolean baseNameChanged(byte[] oldData) {
		for (int i = 0; i < 80; i++) {
			if (oldData[0 + i] != baseData[0 + i]) return true;
		}
		return false;
	}

	private boolean passwordChanged(byte[] oldData) {
		for (int i = 0; i < 64; i++) {
			if (oldData[80 + i] != baseData[80 + i]) return true;
		}
		return false;
	}

	private boolean accessFlagChanged(byte[] oldData) {
		return oldData[0xff] != baseData[0xff];
	}

	private boolean auxIconChanged(byte[] oldData) {
		return oldData[0xfe] != baseData[0xfe];
	}

	private boolean groupChanged(byte[] oldData) {
		for (int i = 0; i < 44; i++) {
			if (oldData[0x90 + i] != baseData[0x90 + i]) return true;
		}
		return false;
	}

	private boolean panelNameChanged(byte[] oldData) {
		for (int i = 0; i < 22; i++) {
			if (oldData[0xbc + i] != baseData[0xbc + i]) return true;
		}
		return false;
	}

	private boolean panelKeyChanged(byte[] oldData) {
		for (int i = 0; i < 22; i++) {
			if (oldData[0xd2 + i] != baseData[0xd2 + i]) return true;
		}
		return false;
	}

	/**
	 * Outgoing record i covers bytes i*8 to i*8+7 and incoming slot i covers 256+i*2 and the next
	 * byte; both compare with connectionData, so the new block must already be installed.
	 */
	private boolean outgoingConnectionChanged(int index, byte[] oldConnectionData) {
		int offset = 0 + index * 8;
		for (int i = 0; i < 8; i++) {
			if (oldConnectionData[offset + i] != connectionData[offset + i]) return true;
		}
		return false;
	}

	private boolean incomingConnectionChanged(int index, byte[] oldConnectionData) {
		int offset = 256 + index * 2;
		for (int i = 0; i < 2; i++) {
			if (oldConnectionData[offset + i] != connectionData[offset + i]) return true;
		}
		return false;
	}

	public boolean isPlaceholder() {
		return true;
	}

	public boolean isUpToDateWithRevision() {
		return version >= 0x2019;
	}

	/**
	 * Opens a session and releases it with no transfer in between.
	 */
	public void resetLock() {
		startSession();
		releaseSession();
	}

	/**
	 * Built mostly from the cached blocks, but the clock line and the transaction lock are read
	 * live from the device. The byte lengths are printed as signed bytes.
	 */
	public String getInfoReport() {
		StringBuffer info = new StringBuffer();

		info.append("\n\n");

		info.append("-- User Info ---------------------------------------------\n");
		info.append("Name ................... " + getName() + " (byte length " + baseData[0] + ")\n");
		info.append("Group .................. " + getGroup() + " (byte length " + baseData[0x90] + ")\n");
		info.append(Toolbox.getString("INFO_OP_PANEL_SYSTEM") + getPanelName() + " (byte length " + baseData[0xbc] + ")\n");
		info.append(getPanelKey().length() == 0 ? Toolbox.getString("INFO_OP_PANEL_PSWD_NO") : Toolbox.getString("INFO_OP_PANEL_PSWD_YES"));
		info.append("\n\n");

		// hardware-specific stuff
		info.append(getExtraInfo());

		// usage report
		protocolHandler.appendDescription(info);

		info.append("-- Miscellaneous -----------------------------------------\n");
		info.append("Platform .................." + getPlatformCode() + "\n");
		info.append("Hardware .................." + getHardwareName() + "\n");
		info.append("Firmware Build Identifier: " + getVersionString() + "\n");
		info.append("Auxilliary State: 0x" + Integer.toHexString(getAuxState()) + "\n");
		
		if (supportsClockSetting()) {
			info.append("Device Clock: ");

			info.append(formatTimestamp(getRtcTime()));
			info.append("\n");

			// Bytes 32-35 hold either a source code 1-3, in which case bytes 36-39 give when the
			// clock was last set and the code picks savvy, SNTP or PTP, or otherwise a timestamp
			// themselves; then the times at 32 and 36 are printed as savvy and SNTP when non-zero.
			int count = (deviceInfo[32] & 0xff) | ((deviceInfo[33] & 0xff) << 8) | ((deviceInfo[34] & 0xff) << 16)
					| ((deviceInfo[35] & 0xff) << 24);
			long rtc;
			if (count > 0 && count < 4) {
				rtc = readTimestamp(deviceInfo, 36);

				if (count == 1) {
					info.append("  last set by savvy on " + formatTimestamp(rtc) + "\n");
				} else if (count == 2) {
					info.append("  last set by SNTP on " + formatTimestamp(rtc) + "\n");
				} else if (count == 3) {
					info.append("  last set by PTP on " + formatTimestamp(rtc) + "\n");
				}
			} else {
				rtc = readTimestamp(deviceInfo, 32);
				if (rtc != 0) {
					info.append("  last set by savvy on " + formatTimestamp(rtc) + "\n");
				}

				rtc = readTimestamp(deviceInfo, 36);
				if (rtc != 0) {
					info.append("  last set by SNTP on " + formatTimestamp(rtc) + "\n");
				}
			}
		}

		info.append("Persistent memory save count: " + getSaveCount() + "\n");

		// The lock query is sent without opening a session.
		byte[] lockOwner = getTransactionLock();
		boolean active = lockOwner != null;
		info.append("Transaction lock active?: " + active + "\n");

		if (active) {
			info.append("Transaction lock held by ");
			info.append((lockOwner[0] & 0xff));
			info.append(".");
			info.append((lockOwner[1] & 0xff));
			info.append(".");
			info.append((lockOwner[2] & 0xff));
			info.append(".");
			info.append((lockOwner[3] & 0xff));
			info.append(":");
			// The last two lock bytes are joined by combineBytes into the port printed after the
			// colon.
			info.append(Device.combineBytes(lockOwner[4], lockOwner[5]));
			info.append("\n");
		}

		info.append("\n\n");

		if (getParamCount() > 0) {
			info.append("-- Incoming Device Connections ----------------------------\n");

			for (int i = 0; i < getParamCount(); i++) {
				info.append("[" + i + "] ");
				Link link = parseIncomingConnection(connectionData, i);
				if (link == null) {
					info.append("DISABLED");
				} else {
					info.append("ENABLED parameter " + link.code);
				}
				info.append("\n");
			}
			info.append("\n\n");
		}

		if (getPageCount() > 0) {
			info.append("-- Outgoing Device Connections ----------------------------\n");

			for (int i = 0; i < getPageCount(); i++) {
				info.append("[" + i + "] ");
				Route route = readOutgoingConnection(device, connectionData, i, false);
				if (route == null) {
					info.append("DISABLED");
				} else {
					info.append("ENABLED  parameter " + route.parameter);
					// The stored period is multiplied by the device's default scale to print
					// milliseconds.
					info.append(", period " + route.period * device.getDefaultScale() + " ms ");
					if (route.address == null) {
						info.append("--> to IP <null>");
					} else {
						info.append("--> to IP " + route.address.getHostAddress() + " [" + route.port + "]");
					}
				}
				info.append("\n");
			}
			info.append("\n\n");
		}

		// Only with the demo capability does the report include the stored password, the panel key
		// and the raw hardware and processor details.
		if (Capabilities.hasDemoCapability()) {
			info.append("-- Factory Only Info -----------------------------------------\n");
			info.append("Password ............. " + getPassword() + " (byte length " + baseData[80] + ")\n");
			info.append("Password Mode ........ " + (hasAccessPassword() ? "access" : "modify") + "\n");
			info.append(Toolbox.getString("INFO_OP_PANEL_PASSWORD") + getPanelKey() + " (byte length " + baseData[0xd2] + ")\n");
			info.append("Hardware ............. " + getHardwareName() + " (0x" + Integer.toHexString(getHardwareType()) + ")\n");
			info.append("Processor ............ " + getProcessorName() + "\n");
			info.append("Owner ................ " + protocolHandler.getOwnerId() + "\n");
			info.append("\n\n");
		}

		return info.toString();
	}

	public String getExtraInfo() {
		return "";
	}

	/**
	 * Types 1-3 have names; anything else is shown in hex, e.g. 7 gives Unknown (0x7).
	 */
	public String getHardwareName() {
		int hardwareType = getHardwareType();
		switch (hardwareType) {
		case 1:
			return "Smarty2 block1";
		case 2:
			return "Speedy2";
		case 3:
			return "Smarty2 block2";
		default:
			return "Unknown (0x" + Integer.toHexString(hardwareType) + ")";
		}
	}

	/**
	 * Splits the 32-bit chip id into bit fields: model with bits 0-4 cleared, architecture bits
	 * 20-27, version bits 0-4, core bits 5-7, memory type bits 28-30, two flash sizes in bits 8-11
	 * and 12-15, and SRAM size in bits 16-19. E.g. 0x275b0940 gives architecture 0x75, version 0,
	 * core 2, memory type 2, flash codes 9 and 0, SRAM code 0xb.
	 */
	public String getProcessorName() {

		StringBuffer buf = new StringBuffer();

		int chipId = getChipId();

		// Clearing bits 0-4 lets every revision of a model match the same case.
		switch (chipId & ~0x1f) {
		case 0x271a0740:
			buf.append("Atmel AT91SAM7XC128");
			break;
		case 0x271b0940:
			buf.append("Atmel AT91SAM7XC256");
			break;
		case 0x271c0a40:
			buf.append("Atmel AT91SAM7XC512");
			break;
		case 0x275a0740:
			buf.append("Atmel AT91SAM7X128");
			break;
		case 0x275b0940:
			buf.append("Atmel AT91SAM7X256");
			break;
		case 0x275c0a40:
			buf.append("Atmel AT91SAM7X512");
			break;
		default:
			buf.append("Unknown type 0x" + Integer.toHexString(chipId));
		}
		buf.append(" (");

		// 0xff00000 masks bits 20-27, and the shift by 20 brings them down to one byte.
		int chipType = (chipId & 0xff00000) >>> 20;
		switch (chipType) {
		case 0x19:
			buf.append("AT91SAM9xx series");
			break;
		case 0x29:
			buf.append("AT91SAM9XExx series");
			break;
		case 0x34:
			buf.append("AT91x34 series");
			break;
		case 0x39:
			buf.append("CAP9 series");
			break;
		case 0x40:
			buf.append("AT91x40 series");
			break;
		case 0x42:
			buf.append("AT91x42 series");
			break;
		case 0x55:
			buf.append("AT91x55 series");
			break;
		case 0x60:
			buf.append("AT91SAM7Axx series");
			break;
		case 0x63:
			buf.append("AT91x63 series");
			break;
		case 0x70:
			buf.append("AT91SAM7Sxx series");
			break;
		case 0x71:
			buf.append("AT91SAM7XCxx series");
			break;
		case 0x72:
			buf.append("AT91SAMSExx series");
			break;
		case 0x73:
			buf.append("AT91SAM7Lxx series");
			break;
		case 0x75:
			buf.append("AT91SAM7Xxx series");
			break;
		case 0x92:
			buf.append("AT91x92 series");
			break;
		case 0xf0:
			buf.append("AT75Cxx series");
			break;
		default:
			buf.append("Unknown architecture 0x" + Integer.toHexString(chipType));
			break;
		}
		buf.append(", ");

		int chipVersion = (chipId & 0x1f);
		buf.append("version 0x" + Integer.toHexString(chipVersion));
		buf.append(", ");

		int cpuType = (chipId & 0xe0) >>> 5;
		switch (cpuType) {
		case 0x1:
			buf.append("ARM946ES core");
			break;
		case 0x2:
			buf.append("ARM7TDMI core");
			break;
		case 0x4:
			buf.append("ARM920T core");
			break;
		case 0x5:
			buf.append("ARM926EJS core");
			break;
		default:
			buf.append("Unknown CPU 0x" + Integer.toHexString(cpuType));
			break;
		}
		buf.append(", ");

		int flashType = (chipId & 0x70000000) >>> 28;
		switch (flashType) {
		case 0x0:
			buf.append("ROM");
			break;
		case 0x1:
			buf.append("ROMless or on-chip Flash");
			break;
		case 0x2:
			buf.append("Embedded Flash");
			break;
		case 0x3:
			buf.append("ROM and Embedded Flash");
			break;
		case 0x4:
			buf.append("SRAM emulating ROM");
			break;
		default:
			buf.append("Unknown nonvolatile program memory type 0x" + Integer.toHexString(flashType));
			break;
		}
		buf.append(": ");

		int flashSize = (chipId & 0xf00) >>> 8;
		switch (flashSize) {
		case 0x0:
			buf.append("0KB");
			break;
		case 0x1:
			buf.append("8KB");
			break;
		case 0x2:
			buf.append("16KB");
			break;
		case 0x3:
			buf.append("32KB");
			break;
		case 0x5:
			buf.append("64KB");
			break;
		case 0x7:
			buf.append("128KB");
			break;
		case 0x9:
			buf.append("256KB");
			break;
		case 0xa:
			buf.append("512KB");
			break;
		case 0xc:
			buf.append("1MB");
			break;
		case 0xe:
			buf.append("2MB");
			break;
		default:
			buf.append("Unknown nonvolatile program memory 1 size 0x" + Integer.toHexString(flashSize));
			break;
		}
		buf.append(" + ");

		flashSize = (chipId & 0xf000) >>> 12;
		switch (flashSize) {
		case 0x0:
			buf.append("0KB");
			break;
		case 0x1:
			buf.append("8KB");
			break;
		case 0x2:
			buf.append("16KB");
			break;
		case 0x3:
			buf.append("32KB");
			break;
		case 0x5:
			buf.append("64KB");
			break;
		case 0x7:
			buf.append("128KB");
			break;
		case 0x9:
			buf.append("256KB");
			break;
		case 0xa:
			buf.append("512KB");
			break;
		case 0xc:
			buf.append("1MB");
			break;
		case 0xe:
			buf.append("2MB");
			break;
		default:
			buf.append("Unknown nonvolatile program memory 2 size 0x" + Integer.toHexString(flashSize));
			break;
		}
		buf.append(", SRAM: ");

		int sramSize = (chipId & 0xf0000) >>> 16;
		switch (sramSize) {
		case 0x1:
			buf.append("1KB");
			break;
		case 0x2:
			buf.append("2KB");
			break;
		case 0x4:
			buf.append("112KB");
			break;
		case 0x5:
			buf.append("4KB");
			break;
		case 0x6:
			buf.append("80KB");
			break;
		case 0x7:
			buf.append("160KB");
			break;
		case 0x8:
			buf.append("8KB");
			break;
		case 0x9:
			buf.append("16KB");
			break;
		case 0xa:
			buf.append("32KB");
			break;
		case 0xb:
			buf.append("64KB");
			break;
		case 0xc:
			buf.append("128KB");
			break;
		case 0xd:
			buf.append("256KB");
			break;
		case 0xe:
			buf.append("96KB");
			break;
		case 0xf:
			buf.append("512KB");
			break;
		default:
			buf.append("Unknown SRAM size 0x" + Integer.toHexString(sramSize));
			break;
		}

		buf.append(")");

		return buf.toString();
	}

	public int getObjectBufferSize() {
		return (version < 0x2106) ? 2048 : 13312;
	}

	public int getObjectSlotCount() {
		return (version < 0x2106) ? 20 : 128;
	}

	/**
	 * Reads the whole object area in 512-byte sectors, 4 for 2048 bytes or 26 for 13312, then sums
	 * the 16-bit little-endian values at bytes 2-3 of each 4-byte slot entry; e.g. slot bytes 2-3
	 * = 0x10,0x01 add 0x0110 = 272.
	 */
	public int getTotalObjectSize() throws InterruptedException {
		byte[] map = new byte[getObjectBufferSize()];
		int blocks = map.length / 512;
		for (int i = 0; i < blocks; i++) {
			readSectorFast(i, map);
			Thread.sleep(getPollDelay());
		}
		int slots = getObjectSlotCount();
		int totalDynamic = 0;
		for (int i = 0; i < slots; i++) {
			int offset = ((map[4 * i + 3] & 0xff) << 8) | (map[4 * i + 2] & 0xff);
			totalDynamic += offset;
		}
		return totalDynamic;
	}

	/**
	 * Object table reporting exists only from 0x2012; earlier firmware, or any failure while
	 * reading, falls back to the superclass report after logging.
	 */
	public String getObjectUsageReport() {
		if (version >= 0x2012) {
			try {
				byte[] map = new byte[getObjectBufferSize()];
				int blocks = map.length / 512;
				for (int i = 0; i < blocks; i++) {
					readSectorFast(i, map);
					Thread.sleep(getPollDelay());
				}
				int slots = getObjectSlotCount();
				int[] o = new int[slots];
				for (int i = 0; i < slots; i++) {
					o[i] = ((map[4 * i + 3] & 0xff) << 8) | (map[4 * i + 2] & 0xff);
				}
				int used = 0;
				int totalDynamic = 0;
				for (int i = 0; i < slots; i++) {
					if (o[i] != 0) used++;
					totalDynamic += o[i];
				}
				StringBuffer info = new StringBuffer();
				info.append("Object capacity used:   ");
				// Both lines are ratios handed to PERCENT_FORMAT: total size over the buffer size,
				// and non-zero slots over the slot count, e.g. 5 of 20 slots gives 0.25.
				info.append(BlockContainer.PERCENT_FORMAT.format(((double) totalDynamic) / getObjectBufferSize()));
				info.append("\n");
				info.append("Object count used:      ");
				info.append(BlockContainer.PERCENT_FORMAT.format(((double) used) / slots));
				info.append("\n");
				return info.toString();
			} catch (Exception e) {
				Toolbox.logException(e);
			}
		}
		return super.getObjectUsageReport();
	}

	/**
	 * The area starts with one 4-byte entry per slot, id in bytes 0-1 and size in bytes 2-3, both
	 * little-endian, followed by object data packed in slot order. Each object's offset is the
	 * running sum of earlier sizes: sizes 10, 0, 6 give offsets 0, 10, 10, so with 20 slots the
	 * third object starts at 80 + 10 = 90.
	 */
	public String getObjectDump(boolean reformat) throws UnsupportedEncodingException, InterruptedException {
		if (version < 0x2012) {
			return super.getObjectDump(reformat);
		} else {
			byte[] map = new byte[getObjectBufferSize()];
			int blocks = map.length / 512;
			for (int i = 0; i < blocks; i++) {
				readSectorFast(i, map);
				Thread.sleep(getPollDelay());
			}
			if (reformat) {
				int slots = getObjectSlotCount();
				int[] i = new int[slots];
				int[] s = new int[slots];
				int[] o = new int[slots];
				for (int j = 0; j < slots; j++) {
					i[j] = ((map[4 * j + 1] & 0xff) << 8) | (map[4 * j + 0] & 0xff);
					s[j] = ((map[4 * j + 3] & 0xff) << 8) | (map[4 * j + 2] & 0xff);
				}
				o[0] = 0;
				for (int j = 1; j < slots; j++) {
					// Empty slots add 0, so they take no space in the running offset.
					o[j] = o[j - 1] + s[j - 1];
				}
				StringBuffer objects = new StringBuffer();
				for (int j = 0; j < slots; j++) {
					if (s[j] == 0) continue;
					objects.append("[");
					objects.append(j);
					objects.append("] ");
					objects.append(i[j]);
					objects.append(" : ");
					// The same bytes are shown both as hex and as US-ASCII text.
					objects.append(Device.hexDump(map, 4 * slots + o[j], s[j]));
					objects.append(" : ");
					objects.append(new String(map, 4 * slots + o[j], s[j], "US-ASCII"));
					objects.append(" (length = ");
					objects.append(s[j]);
					objects.append(")\n");
				}
				return objects.toString();
			} else {
				return Device.hexDump(map);
			}
		}
	}

	/**
	 * instructionOnly notifies parameter 4102; full notifies 4104-4114 and 4119-4121.
	 */
	public void requestStatusMessages(boolean instructionOnly, boolean full) {

		if (instructionOnly) {
			notifyParameterOfChange(4102);
		}

		if (full) {
			for (int i = 8; i <= 18; i++) {
				notifyParameterOfChange(4096 + i);
			}
			for (int i = 23; i <= 25; i++) {
				notifyParameterOfChange(4096 + i);
			}
		}
	}

	public void onMenuBuild(JMenu menu) {
		// The debugger item depends on the major version; the panel simulator item is always
		// added.
		if (getMajorVersion() >= 0x2019) {
			menu.add(new SymbolicDebuggerMenuItem(device));
		}
		menu.add(new PanelSimulatorDataMenuItem(this));
	}

	/**
	 * Writes the current settings back with PTP priority zeroed, addressed by this device's id
	 * through writeNetworkConfig.
	 */
	public void resetNetwork() {
		NetworkConfig settings = getSettings();
		settings.ptpPriority = 0;
		writeNetworkConfig(getDeviceId(), settings);
	}

	public String toJavaSource() {
		StringBuffer buf = new StringBuffer();
		appendByteArray(buf, "BASE_DATA", baseData);
		appendByteArray(buf, "PROGRAM_DATA", programData);
		appendByteArray(buf, "USER_DATA", userArea);
		return buf.toString();
	}

	/**
	 * Emits a Java array initializer up to the last non-zero byte, 16 values per line; trailing
	 * zeros are dropped, and an all-zero array still emits its first byte because last starts at
	 * 0.
	 */
	private static void appendByteArray(StringBuffer buf, String name, byte[] data) {
		buf.append("\tprivate static final byte[] ");
		buf.append(name);
		buf.append(" = {\n\t\t");
		int last = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) last = i;
		}
		int count = 0;
		for (int i = 0; i <= last; i++) {
			appendHexByte(buf, data[i]);
			if (++count >= 16) {
				buf.append("\n\t\t");
				count = 0;
			}
		}
		buf.append("\n\t};\n\n");
	}

	/**
	 * Values above 127 get a (byte) cast so the literal compiles: -1 becomes (byte)0xff and 10
	 * becomes 0x0a.
	 */
	private static void appendHexByte(StringBuffer buf, byte b) {
		int i = b & 0xff;
		if (i > 127) {
			buf.append("(byte)");
		}
		buf.append("0x");
		String hex = Integer.toHexString(i);
		if (hex.length() == 1) buf.append("0");
		buf.append(hex);
		buf.append(", ");
	}

	/**
	 * Reads the 160-byte info page by id but fills only ipAddress, from bytes 0x40-0x43, the
	 * offset getSettings also uses.
	 */
	public static NetworkConfig readNetworkConfig(int id) throws UnknownHostException {
		byte[] data = new byte[160];
		multicastReadPage(id, data);
		NetworkConfig settings = new NetworkConfig();
		byte[] ipAddress = new byte[4];
		ipAddress[0] = data[0x40];
		ipAddress[1] = data[0x41];
		ipAddress[2] = data[0x42];
		ipAddress[3] = data[0x43];
		settings.ipAddress = InetAddress.getByAddress(ipAddress);
		return settings;
	}

	/**
	 * Builds a 128-byte page laid out like device info shifted down by 64: IP 0, router 4, mask 8,
	 * SNTP 0x0c, backup router 0x10, DNS 0x14 and 0x18, PTP 0x1c-0x1d, radio mode 0x20.
	 */
	public static void writeNetworkConfig(int id, NetworkConfig settings) {
		byte[] data = new byte[128];

		// OJO LOCKING DE DEVICEINFO NETWORK SETTINGS

		multicastCommand8(id);
		try {
			byte[] ba;

			// ipAddress has no fallback and must be set; the other addresses default to the any
			// address when null.
			ba = settings.ipAddress.getAddress();
			for (int i = 0; i < 4; i++)
				data[0x00 + i] = ba[i];

			InetAddress temp = settings.subnetMask;
			if (temp == null) temp = EthernetDaemon.anyAddress;
			ba = temp.getAddress();
			for (int i = 0; i < 4; i++)
				data[0x08 + i] = ba[i];

			temp = settings.router;
			if (temp == null) temp = EthernetDaemon.anyAddress;
			ba = temp.getAddress();
			for (int i = 0; i < 4; i++)
				data[0x04 + i] = ba[i];

			temp = settings.sntpServer;
			if (temp == null) temp = EthernetDaemon.anyAddress;
			ba = temp.getAddress();
			for (int i = 0; i < 4; i++)
				data[0x0c + i] = ba[i];

			temp = settings.backupRouter;
			if (temp == null) temp = EthernetDaemon.anyAddress;
			ba = temp.getAddress();
			for (int i = 0; i < 4; i++)
				data[0x10 + i] = ba[i];

			// dns servers
			if (settings.dnsServers != null) {
				temp = settings.dnsServers[0];
				if (temp == null) temp = EthernetDaemon.anyAddress;
				ba = temp.getAddress();
				for (int i = 0; i < 4; i++)
					data[0x14 + i] = ba[i];

				if (settings.dnsServers.length > 1) {
					temp = settings.dnsServers[1];
					if (temp == null) temp = EthernetDaemon.anyAddress;
					ba = temp.getAddress();
					for (int i = 0; i < 4; i++)
						data[0x18 + i] = ba[i];
				}
			}

			// ptp parameters
			data[0x1c] = settings.ptpDomain;
			data[0x1d] = settings.ptpPriority;

			// radio mode
			data[0x20] = settings.radioMode;

			multicastWritePage(id, data);

		} finally {
			// multicastCommand10 sits in finally so it pairs with multicastCommand8 even if the
			// write throws.
			multicastCommand10(id);
		}
	}

	/**
	 * Same command 8 and command 10 bracket as writeNetworkConfig around the serial write.
	 */
	public static void writeSerialNumber(int id, int serial) {
		multicastCommand8(id);
		try {
			multicastWriteSerial(id, serial);
		} finally {
			multicastCommand10(id);
		}
	}

	/**
	 * Demo mode is reported when bit 0x40000000 of the value read from 0x1015 is clear; the value
	 * is read only while cachedFlags is -1, and a failed read gives false.
	 */
	public boolean isDemoModeActive() {
		if (cachedFlags == -1) {
			try {
				long flags = (long) device.readValue(0x1015, TransferType.UINT32_TYPE);
				return ((int) flags & 0x40000000) == 0;
			} catch (Exception e) {
				Toolbox.logException(e);
				return false;
			}
		}
		return false;
	}

	public boolean supportsClockSetting() {
		return true;
	}

	public boolean hasRtcFlag() {

		// if the flags are uninitialized, fetch and interpret them now.
		if (cachedFlags == -1) {
			// Phantom devices cache 0 without reading, so they never report the RTC flag.
			if (device.isPhantom()) {
				cachedFlags = 0;
			} else {
				// read extended flags
				try {
					long temp = (long) device.readValue(0x1015, TransferType.UINT32_TYPE);
					// Only bit 0x4000 is kept, so the cache holds 0 or 0x4000 and the result is
					// true exactly when that bit was set.
					cachedFlags = (int) temp & 0x4000;
				} catch (Exception e) {
					Toolbox.logException(e);
				}
			}
		}

		// flags have been cached; answer the RTC question
		return cachedFlags == 0x4000;
	}


	public long getRtcTime() {
		long ms = getDeviceTime();
		if (Capabilities.reportsRtcTransactions()) {
			System.out.println(device + " getting RTC : " + ms);
		}
		return ms;
	}

	/**
	 * Written in its own session; the optional trace prints the value before the write.
	 */
	public void setRtcTime(long ms) {
		if (Capabilities.reportsRtcTransactions()) {
			System.out.println(device + " setting RTC : " + ms);
		}

		startSession();
		try {
			writeTime(ms);
		} finally {
			closeSession();
		}
	}

	/**
	 * Little-endian unsigned seconds at offset to offset+3, scaled to milliseconds; masking with
	 * 0xffL stops the top byte from sign-extending, so bytes 0,0,0,0x80 give 2147483648 s.
	 */
	public long readTimestamp(byte[] data, int offset) {
		return 1000L * ((data[offset + 3] & 0xffL) << 24 | (data[offset + 2] & 0xffL) << 16 | (data[offset + 1] & 0xffL) << 8
				| (data[offset + 0] & 0xffL));
	}

	/**
	 * Inverse of readTimestamp, truncating to whole seconds and the low 32 bits; e.g. 1500 ms
	 * gives 1 s and bytes 1,0,0,0.
	 */
	public byte[] encodeTimestamp(long ms) {
		byte[] b = new byte[4];
		long sec = ms / 1000;
		b[0] = (byte) sec;
		b[1] = (byte) (sec >> 8);
		b[2] = (byte) (sec >> 16);
		b[3] = (byte) (sec >> 24);
		return b;
	}

	/**
	 * Invalid times are shown as elapsed seconds with a plus sign, e.g. 90000 ms gives "+90".
	 */
	public String formatTimestamp(long ms) {
		if (isValidTime(ms)) {
			return DateFormat.getDateTimeInstance().format(new Date(ms));
		} else {
			StringBuffer buf = new StringBuffer();
			buf.append("+");
			buf.append(ms / 1000);
			return buf.toString();
		}
	}

	// eventlog services
	public boolean isFirmwareLocked() {
		// True for any device that is not a phantom.
		return !device.isPhantom();
	}

	@Override
	public boolean hasLog() { return true; }

	/**
	 * Two 512-byte sectors fill a 1024-byte buffer: byte 0 is the start index and byte 4 the entry
	 * count of a ring of 127 8-byte entries starting at offset 8, and 8 + 127*8 is exactly 1024.
	 */
	public String getEventLog() throws InterruptedException {
		StringBuffer buf = new StringBuffer();
		byte[] data = new byte[1024];
		readSector512(0, data);
		Thread.sleep(getPollDelay());
		readSector512(1, data);

		int index = data[0] & 0xff;
		int count = data[4] & 0xff;
		for (int i = 0; i < count; i++) {
			int pointer = index + i;
			// Wraps around the ring: e.g. index 120 and i 10 give pointer 130 - 127 = 3, so the
			// entry starts at 8 + 24 = 32.
			if (pointer >= 127) pointer -= 127;
			int base = 8 + pointer * 8;

			// The 12-bit event code is byte 4 plus the low nibble of byte 5; bytes 0-3 hold the
			// timestamp and bytes 6-7 the data value.
			int eventAndData = (data[base + 5] & 0x0f) << 8 | (data[base + 4] & 0xff);

			// Codes 0xf00 and above are user events with the low byte printed as the user number;
			// code 0 marks an empty entry and prints nothing.
			if ((eventAndData & 0x0f00) == 0xf00) {
				// user-defined event
				buf.append(formatTimestamp(readTimestamp(data, base)));
				buf.append(Toolbox.getString("LOG_USER_1"));
				buf.append(eventAndData & 0xff);
				buf.append(Toolbox.getString("LOG_USER_2"));
				int userData = (data[base + 7] & 0xff) << 8 | (data[base + 6] & 0xff);
				// The two bytes are read unsigned and then moved into signed range, e.g. 0xfffe
				// gives 65534 - 65536 = -2.
				if (userData > 32767) userData -= 65536;
				buf.append(userData);
				buf.append("\n");
			} else if (eventAndData != 0 && eventAndData != 0xfff) {
				// The pattern key is built from the code, e.g. 0x1a3 gives LOG_1A3, and the
				// pattern is formatted with the value as argument 0 and 0 as argument 1.
				String key = formatEventKey(eventAndData);
				String fmt = Toolbox.getString(key);

				buf.append(formatTimestamp(readTimestamp(data, base)));
				int userData = (data[base + 7] & 0xff) << 8 | (data[base + 6] & 0xff);
				if (userData > 32767) userData -= 65536;
				Object[] args = new Object[2];
				args[0] = userData;
				args[1] = 0;
				if (fmt != null) {
					try {
						// format appends to buf and returns the same buffer; a pattern the
						// formatter rejects falls back to printing the raw code and value.
						buf = new ExtendedMessageFormat(fmt, eventFormatters).format(args, buf, null);
					} catch (IllegalArgumentException e) {
						Toolbox.logFine("bad pattern: " + fmt);
						Toolbox.logException(e);
						buf.append(" :  event code 0x");
						buf.append(formatHex4(eventAndData));
						buf.append(", data ");
						buf.append(userData);
					}
				} else {
					buf.append(" :  Unknown event code 0x");
					buf.append(formatHex4(eventAndData));
					buf.append(", data 0x");
					buf.append(formatHex4(userData));
					buf.append(" [");
					buf.append(userData);
					buf.append("]");
				}
				buf.append("\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Pads to four upper-case hex digits, e.g. 0x1a gives 001A; a negative value yields eight
	 * digits and substring(4) keeps the low four, e.g. -2 gives FFFE.
	 */
	public static String formatHex4(int i) {
		String hex = Integer.toHexString(i).toUpperCase();
		switch (hex.length()) {
		case 4:
			return hex;
		case 3:
			return "0" + hex;
		case 2:
			return "00" + hex;
		case 1:
			return "000" + hex;
		default:
			return hex.substring(4);
		}
	}

	/**
	 * Pads only to three digits, matching 12-bit event codes: 5 gives LOG_005, 0x3c gives LOG_03C
	 * and 0x123 gives LOG_123.
	 */
	public static String formatEventKey(int i) {
		StringBuffer buf = new StringBuffer(8);
		String hex = Integer.toHexString(i).toUpperCase();
		switch (hex.length()) {
		case 1:
			buf.append("LOG_00");
			break;
		case 2:
			buf.append("LOG_0");
			break;
		default:
			buf.append("LOG_");
		}
		buf.append(hex);
		return buf.toString();
	}


	public void commitTransaction() {
		startSession();
		try {
			commitPage();
		}
		finally {
			closeSession();
		}
	}


	public int getProtocolCode() {
		return -5;
	}

	public BlockContainer getProtocolHandler() {
		return protocolHandler;
	}

	/**
	 * Picks the header flag bit that this chip model accepts; 0 for any other model means
	 * hasMatchingTypeFlags rejects every image.
	 */
	private int getPayloadFlagMask() {
		switch (getChipId() & ~0x1f) {
		case 0x271b0940: // AT91SAM7XC256
			return 1;
		case 0x271c0a40: // AT91SAM7XC512
			return 2;
		default:
			return 0;
		}
	}

	public boolean isFirmwareUpToDate() {
		// Chips whose mask is 1 count as up to date without asking the superclass.
		if (getPayloadFlagMask() == 1) return true;

		return super.isFirmwareUpToDate();
	}
	
	public boolean supportsAlternateFlags() {
		return version >= 0x2012;
	}
	
	public boolean isSpecialLayout() {
		switch (getChipId() & ~0x1f) {
		case 0x271b0940: // AT91SAM7XC256
			return true;
		case 0x271c0a40: // AT91SAM7XC512
			return true;
		default:
			return false;
		}		
	}
	
	/*
	 * Returns true if the image header's type and flash flags are acceptable for this device.
	 */
	public boolean isCompatibleImage(byte[] data) {
		return hasMatchingTypeFlags(data) && isFlashCompatible(data);
	}

	/**
	 * Bytes 0-3 are read little-endian and must share a bit with the mask; e.g. flags 3 suit both
	 * listed models, while flags 1 suit only the model with mask 1.
	 */
	private boolean hasMatchingTypeFlags(byte[] buf) {
		int userFlags = (buf[0] & 0xff) | ((buf[1] & 0xff) << 8) | ((buf[2] & 0xff) << 16) | ((buf[3] & 0xff) << 24);
		return (userFlags & getPayloadFlagMask()) != 0;
	}

	/**
	 * Bit 1 of the code flags in bytes 4-7 marks an image that needs version 0x2012 or later.
	 */
	private boolean isFlashCompatible(byte[] data) {
		int codeFlags = (data[4] & 0xff) | ((data[5] & 0xff) << 8) | ((data[6] & 0xff) << 16) | ((data[7] & 0xff) << 24);
		return (codeFlags & 2) == 0 || supportsAlternateFlags();
	}

	/**
	 * The file is a 16-byte header, then 272-byte code blocks, then a 64-byte SHA-512 digest of
	 * the header and blocks. Everything is read and checked before the device is touched, so a bad
	 * file never reaches it.
	 */
	public void loadFirmwareFromStream(final InputStream in, final ProgressListener progressListener, final boolean advanceOnSuccess, final boolean recovery) {
		try {

			// download image
			byte[] buf = new byte[16];
			ArrayList codeBlocks = new ArrayList();
			try {

				// prepare a secure hash
				MessageDigest md = MessageDigest.getInstance("SHA-512");

				// read blocks into memory
				boolean checked = false;
				int count;
				// A header shorter than 16 bytes is rejected before any flag checks.
				if ((count = readFully(in, buf)) != 16) {
					throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
				}
				md.update(buf, 0, buf.length);
				if (!hasMatchingTypeFlags(buf)) {
					throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
				}

				if (!isFlashCompatible(buf)) {
					throw new Exception(Toolbox.getString("ERR_FW_REQUIRES_FLASH1"));
				}

				// From here each full 272-byte read is a code block; a short read must be exactly
				// the digest length.
				buf = new byte[272];
				while ((count = readFully(in, buf)) > 0) {

					// if more data, append
					if (count == 272) {
						// A new buffer is allocated after each stored block, because the list
						// keeps the array itself.
						codeBlocks.add(buf);
						md.update(buf, 0, buf.length);
						buf = new byte[272];

						// if not enough data, done!
					} else if (count != md.getDigestLength()) {
						throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
					} else {
						// verify sha
						byte[] sha = md.digest();
						// The digest of everything hashed so far is compared with the first 64
						// bytes of the short final read.
						for (int i = 0; i < md.getDigestLength(); i++) {
							if (sha[i] != buf[i]) throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
						}
						checked = true;
					}
				}

				// if insufficient data, done!
				if (!checked) {
					// A stream that ends without a digest chunk is rejected even if every block
					// was well formed.
					throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
				}

			} finally {
				// The stream is closed in finally, whether reading succeeded or failed.
				if (in != null) in.close();
			}

	    // pause polling while we are sending
	    device.pausePoller();

	        // blast to the device
	    startSession();
	    try {
	    	
	    	// clearPage runs once before any block is written.
	    	clearPage();
	    	
				progressListener.setStatus(Toolbox.getString("LOADING_FIRMWARE") + device.address);

				int i = 0;
				for (Iterator j = codeBlocks.iterator(); j.hasNext();) {
					writeAuxBlock((byte[]) j.next());
					i++;
					progressListener.updateProgress(i, codeBlocks.size());
				}

	    } catch (Exception e) {
				// Transfer errors go to the listener instead of being thrown; with
				// advanceOnSuccess the progress is still driven to 1.0.
				progressListener.reportError(e);
				if (advanceOnSuccess) progressListener.updateProgress(1.0);
			} finally {
				// Version 0x2000 keeps the session and asks the user to cycle power instead of
				// releasing it.
				if (version != 0x2000) {
		    	releaseSession();
				} else {
			    Toolbox.showMessage("Please cycle power on the device and then press OK.");
				}
			}

	    // request UI update with progress listener's status report
	    SwingUtilities.invokeAndWait(new Runnable() {
	    	// finish runs on the event thread while this thread waits, so this method must not be
	    	// called from the event thread.
	    	public void run() {
	    		progressListener.finish();
	    	}
	    });
	    
	    // Only the recovery form starts a background rediscovery of the device.
	    if(recovery) {
	    	AddressUtils.discoverInBackground(device.getAddress(), progressListener, advanceOnSuccess);
	    }

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}


	public boolean supportsFirmwareRecovery() {
		// Needs backing store support, version 0x2023 or later and one of the two drive types.
		return device.supportsBackingStore() && version >= 0x2023 && (device.getType2() == DeviceType.DRIVE_PL || device.getType2() == DeviceType.DRIVE_JLX);
	}


	/**
	 * Same verification scheme with 208-byte blocks and no flag checks; instead the header's first
	 * four bytes, little-endian, must equal the device's raw type unless debug is enabled, in
	 * which case a mismatch only prints a warning.
	 */
	public void loadFirmwareFromStream(InputStream in, ProgressListener progressListener, boolean advanceOnSuccess) {
		try {

			// download image
			byte[] header = new byte[16];
			ArrayList codeBlocks = new ArrayList();
			try {

				// prepare a secure hash
				MessageDigest md = MessageDigest.getInstance("SHA-512");

				// read blocks into memory
				boolean checked = false;
				int count;
				// The header is hashed first, so the final digest covers it as well as every
				// block.
				if ((count = readFully(in, header)) != 16) throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
				md.update(header, 0, header.length);

				byte[] buf = new byte[208];
				while ((count = readFully(in, buf)) > 0) {

					// if more data, append
					if (count == 208) {
						codeBlocks.add(buf);
						md.update(buf, 0, buf.length);
						buf = new byte[208];

						// if not enough data, done!
					} else if (count != md.getDigestLength()) {
						throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
					} else {
						// verify sha
						byte[] sha = md.digest();
						for (int i = 0; i < md.getDigestLength(); i++) {
							if (sha[i] != buf[i]) throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
						}
						checked = true;
					}
				}

				// if insufficient data, done!
				if (!checked) throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));

			} finally {
				if (in != null) in.close();
			}

			// ensure device type match
			int genericType = ((header[0] & 0xff) | ((header[1] & 0xff) << 8) | ((header[2] & 0xff) << 16) | ((header[3] & 0xff) << 24));
			// Checked after the file is fully read, and before the poller is paused or any session
			// opened.
			if (genericType != device.getRawType()) {
				if (Capabilities.isDebugEnabled()) {
					System.out.print("WARNING: device type mismatch: file is type " + genericType + "; device is type " + device.getRawType()
							+ "; proceeding due to DEBUG capability");
				} else {
					throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
				}
			}
			if (!Capabilities.isDebugEnabled() && genericType != device.getRawType()) throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));

	        // pause polling while we are sending
	        device.pausePoller();

	        // blast to the device
	        int block = 0;
	        // Progress counts double the block count: the erase jumps to half, then each block
	        // adds one, so with 10 blocks progress shows 10/20 after erase and 20/20 after the
	        // last block.
	        int stepMax = codeBlocks.size() * 2;
	        startSession();
	        try {
		        progressListener.setStatus(Toolbox.getString("ERASING") + device.address);
		        progressListener.updateProgress(block += stepMax / 2, stepMax);
		        // The erase polls every 1000 ms up to 20 times; blocks and the final command 3
		        // poll every 10 ms up to 50 times; each allows 3 retries.
		        sendCommandWithRetries((byte) 1, 1000, null, 20, 3);
		        progressListener.setStatus(Toolbox.getString("PROGRAMMING") + device.address);
		        for (Iterator j = codeBlocks.iterator(); j.hasNext();) {
			        byte[] data = (byte[]) j.next();
			        sendCommandWithRetries((byte) 2, 10, data, 50, 3);
			        progressListener.updateProgress(++block, stepMax);
		        }
		        sendCommandWithRetries((byte) 3, 10, null, 50, 3);

	        } catch (Exception e) {
						progressListener.reportError(e);
						if (advanceOnSuccess) progressListener.updateProgress(1.0);
					} finally {
						// sendQuery(0) runs before the session closes, even after a failure.
						sendQuery((byte) 0);
		        closeSession();
					}

	        // request UI update with progress listener's status report
	        SwingUtilities.invokeAndWait(new Runnable() {
	        	public void run() {
	        		progressListener.finish();
	        	}
	        });

			// Unlike the recovery form, this one always starts a background rediscovery.
			AddressUtils.discoverInBackground(device.getAddress(), progressListener, advanceOnSuccess);
			
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * retries counts extra attempts, so 3 allows up to 4; only a timeout leads to another attempt,
	 * while a rejection is rethrown at once.
	 */
	private void sendCommandWithRetries(byte command, int pause, byte[] data, int cycles, int retries) {
		try {
			for (int i = 0; i <= retries; i++) {
				if (sendCommandOnce(command, pause, data, cycles)) return;
				Toolbox.logFine("retrying load device firmware " + describeFunction(command));
			}
			throw new Exception("Load device firmware failed for " + describeFunction(command));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// polls the command status until it is acknowledged (0x10), stays pending (0x20) or is rejected
	private boolean sendCommandOnce(byte command, int pause, byte[] data, int cycles) {
		try {
			// Sends the command once, then polls its status with command | 0x70, e.g. 0x72 for
			// command 2.
			sendQuery(command, data);

			int count = 0;
			while (true) {
				// The sleep comes before the count test, so with cycles 50 and pause 10 there are
				// 50 polls and 51 sleeps, about 510 ms, before false is returned.
				Thread.sleep(pause);
				if (++count > cycles) {
					return false;
				}
				byte[] temp = sendQuery((byte) (command | 0x70));
				// Status is read big-endian from the first four reply bytes, and only bits 4-7
				// decide the outcome.
				int check = ((temp[0] & 0xff) << 24) | ((temp[1] & 0xff) << 16) | ((temp[2] & 0xff) << 8) | (temp[3] & 0xff);
				if ((check & 0xf0) == 0x10) {
					return true;
				} else if ((check & 0xf0) != 0x20) {
					throw new Exception("Load firmware was NAK'ed for " + describeFunction(command) + " with result 0x" + Integer.toHexString(check));
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Works because generic casts are erased: T is inferred as RuntimeException at call sites,
		// so no throws clause is demanded while the original Throwable is thrown as is; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}

}
