/*
 * Models one device of this firmware family by caching its memory blocks (info, user settings,
 * connection table, program and user data) and turning most getters and setters into reads and
 * writes at fixed byte offsets in them. The full constructor reads every block under the device
 * lock, pausing between transfers, and keeps a version byte for four of them. refresh later
 * rereads only the blocks whose version moved and swaps them in through the set...Block methods,
 * which fire model events for what changed. Further methods decode the event log, object store and
 * processor descriptor, and load firmware images checked by a trailing SHA-512 digest.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceMenuAction;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.FirmwareMenuAction;
import com.briririx.savvy.ui.PrefsDialog;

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
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.text.ExtendedMessageFormat;

/**
 * Device transfers run between lock() and unlock() or releaseLock(); in most methods the release
 * sits in a finally block, so it runs even when a transfer throws. Checked exceptions are rethrown
 * unchecked through sneakyThrow, which is why many overrides wrap their whole body in catch
 * Throwable.
 */
public class Firmware2000 extends Action implements Locked {
	
	/**
	 * Read once by the constructor and not reread by any method here. Fields decoded from it
	 * include the save count (bytes 16-19), serial number (20-22), clock source data (32-39),
	 * hardware type (48-51), build identifier (52-55), processor descriptor (56-59) and network
	 * settings (64-96).
	 */
	private byte[] infoBlock = new byte[160];
	/**
	 * Each text field is a length byte followed by UTF-8 bytes: name at 0/1, password at 80/81,
	 * group at 144/145, panel name at 188/189 and panel password at 210/211. The aux icon is at
	 * 254, and the access-password flag is bit 0 of byte 255.
	 */
	private byte[] userBlock = new byte[256];
	/**
	 * 32 outgoing rows of 8 bytes fill offsets 0-255 and 32 incoming rows of 2 bytes fill 256-319,
	 * so 32*8 + 32*2 = 320, matching both capacity getters.
	 */
	private byte[] connectionBlock = new byte[320];
	/**
	 * Sized for the largest program, 2*4096 bytes or 2048 four-byte steps; older builds use only
	 * the first getProgramSize() bytes.
	 */
	private byte[] programBlock = new byte[8192];
	/**
	 * Sized for the largest userDataSizeFor result; smaller builds use only 2048 or 8192 of these
	 * bytes.
	 */
	private byte[] userDataBlock = new byte[32768];
	
	/**
	 * Version bytes for the user, connection, program and user data blocks, in that index order;
	 * refresh compares them with fresh values to decide which blocks to reread.
	 */
	byte[] blockVersions = new byte[4];
	
	/**
	 * Set by handleUpdate and cleared by isUpdating once the thread has terminated; volatile so
	 * every thread sees the latest reference.
	 */
	private volatile UpdateThread updater = null;
	
	Project project;
	private UserData firmware;
	/**
	 * Reported by getAuxState and printed in getDiagnostics; this class only reads it.
	 */
	int auxState = 0;
	
	/**
	 * -1 means parameter 0x1015 has not been read yet. isClockManaged stores the masked
	 * clock-managed bit here once a read succeeds, or 0 for a virtual device.
	 */
	private int cachedFlags = -1;
	
	//	value formatters for event log patterns
	protected static Map formatters = new HashMap();
	static{
		// Registry handed to ExtendedMessageFormat in readEventLog. An event pattern can name one
		// of these keys as a format type, such as {0,hex4}, and its argument is then formatted by
		// that factory.
		formatters.put("ipv4", new FormatFactory());
		formatters.put("hex", new FormatFactory());
		formatters.put("hex4", new FormatFactory());
		formatters.put("", new FormatFactory());
		formatters.put("", new FormatFactory());
		formatters.put("CANabort", new FormatFactory());
		formatters.put("bytes2", new FormatFactory());
		formatters.put("bytes4", new FormatFactory());
		formatters.put("sensor", new FormatFactory());
		formatters.put("accel", new FormatFactory());
		formatters.put("radioError", new FormatFactory());
	}
	
	/**
	 * Maps 32-bit abort codes, boxed as Integer keys, to readable messages; a lookup must use an
	 * Integer of the same value, e.g. errorMessages.get(Integer.valueOf(code)).
	 */
	static Map errorMessages;
	static{
		errorMessages = new HashMap();
		errorMessages.put(new Integer(0x05030000), "Toggle bit not alternated");
		errorMessages.put(new Integer(0x05040000), "SDO protocol timed out");
		errorMessages.put(new Integer(0x05040001), "Client/server command specifier not valid or unknown");
		errorMessages.put(new Integer(0x05040002), "Invalid block size (block mode only)");
		errorMessages.put(new Integer(0x05040003), "Invalid sequence number (block mode only)");
		errorMessages.put(new Integer(0x05040004), "CRC error (block mode only)");
		errorMessages.put(new Integer(0x05040005), "Out of memory");
		errorMessages.put(new Integer(0x06010000), "Unsupported access to an object");
		errorMessages.put(new Integer(0x06010001), "Attempt to read a write only object");
		errorMessages.put(new Integer(0x06010002), "Attempt to write a read only object");
		errorMessages.put(new Integer(0x06020000), "Object does not exist in the object dictionary");
		errorMessages.put(new Integer(0x06040041), "Object cannot be mapped to the PDO");
		errorMessages.put(new Integer(0x06040042), "The number and length of the objects to be mapped would exceed PDO length");
		errorMessages.put(new Integer(0x06040043), "General parameter incompatibility reason");
		errorMessages.put(new Integer(0x06040047), "General internal incompatibility in the device");
		errorMessages.put(new Integer(0x06060000), "Access failed due to a hardware error");
		errorMessages.put(new Integer(0x06070010), "Data type does not match; length of service parameter does not match");
		errorMessages.put(new Integer(0x06070012), "Data type does not match; length of service parameter too high");
		errorMessages.put(new Integer(0x06070013), "Data type does not match; length of service parameter too low");
		errorMessages.put(new Integer(0x06090011), "Sub-index does not exist");
		errorMessages.put(new Integer(0x06090030), "Value range of parameter exceeded (only for write access)");
		errorMessages.put(new Integer(0x06090031), "Value of parameter written too high");
		errorMessages.put(new Integer(0x06090032), "Value of parameter written too low");
		errorMessages.put(new Integer(0x06090036), "Maximum value is less than minimum value");
		errorMessages.put(new Integer(0x08000000), "General error");
		errorMessages.put(new Integer(0x08000020), "Data cannot be transferred or stored to the application");
		errorMessages.put(new Integer(0x08000021), "Data cannot be transferred or stored to the application because of local control");
		errorMessages.put(new Integer(0x08000022), "Data cannot be transferred or stored to the application because of the present device state");
		errorMessages.put(new Integer(0x08000023), "Object dictionary dynamic generation fails or no object dictionary is present");
	}

	/**
	 * Full load: the same as the three-argument constructor with isQuick false.
	 */
	protected Firmware2000(Device device, int serialNumber) throws InterruptedException{
		this(device, serialNumber, false);
	}
	
	/**
	 * With isQuick, only the info block is read. Otherwise all five blocks are read, the project
	 * and user data models are built, and the device clock is checked and possibly reset.
	 * InterruptedException comes from the pauses between transfers.
	 */
	protected Firmware2000(Device device, int serialNumber, boolean isQuick) throws InterruptedException{
		super(device, serialNumber);
		if(isQuick){
			//	only the info block is read
			lock();
			try{
				readInfoBlock(this.infoBlock);
			} finally {
				unlock();
			}
		} else {
			lock();
			try{
				readInfoBlock(this.infoBlock);
				
				// Pause between transfers; getTransferDelay is 5 ms here and subclasses can
				// override it.
				Thread.sleep(getTransferDelay());
				this.blockVersions[0] = readUserBlock(this.userBlock);		
				Thread.sleep(getTransferDelay());
				this.blockVersions[1] = readConnectionBlock(this.connectionBlock);
				// Segment 0 is read on its own because its return value is the program block
				// version; the loop then fetches segments 1 onward into the same buffer.
				this.blockVersions[2] = readProgramSegment(0, this.programBlock);
				// One segment per 512 bytes: a 2048-byte program gives segments 0 to 3, and an
				// 8192-byte program gives segments 0 to 15.
				for(int i=1; i<getProgramSize()/512; i++){
					Thread.sleep(getTransferDelay());
					readProgramSegment(i, this.programBlock);
				}
				this.blockVersions[3] = readUserDataSegment(0, this.userDataBlock);
				// Example: if segment 0 carries the gzip header and tag with byte 7 equal to 5,
				// segments 1 to 4 are read next. Without the tag the count is
				// getUserDataSize()/256, e.g. 32768/256 = 128.
				int p = userDataBlockCount(this.userDataBlock);
				//  the first block tells how many blocks follow
				for(int i=1; i<p; i++){
					Thread.sleep(getTransferDelay());
					readUserDataSegment(i, this.userDataBlock);
				}
			} finally {
				unlock();
			}
			
			// The models are created only after every block is cached and the lock is released;
			// device.setProject then attaches the project to the device object.
			this.project = createProject();
			device.setProject(project);	
			this.firmware = createUserData();
			if (hasClock()) {
				long deviceTime = getClock();
				long systemTime = System.currentTimeMillis();
				// A device time that isAbsoluteTime rejects, on a device whose clock is managed,
				// is reported through device.handleUnsetClock before the drift check below.
				if (!isAbsoluteTime(deviceTime) && isClockManaged()) device.handleUnsetClock();
					 
				// without a password, set the clock when it is off by more than the preference limit
				long limit = PrefsDialog.getClockAutosetLimit();
				// Example: with no stored password and a limit of 2000 ms, a device clock 5000 ms
				// behind gives a difference of 5000 > 2000. The clock is set and the logged error
				// is -5.0 seconds. A limit of 0 turns the check off.
				if (getPassword().equals("") && limit != 0 && Math.abs(systemTime - deviceTime) > limit) {
					setClock(System.currentTimeMillis());
					Toolbox.logDebug("setting clock on " + device + ", error was " + ((deviceTime - systemTime)/1000.0) + "");
				}
			}
		}
	}
	
	/**
	 * Factory hooks called once by the full constructor; a subclass can return its own Project or
	 * UserData model.
	 */
	protected Project createProject() {
		return new DeviceProject(this);
	}
	
	protected UserData createUserData() {
		return new DeviceUserData(this);
	}
	
	@Override
	public String toString(){
		return "Firmware2000 " + device;
	}
	@Override
	public String getPlatform(){
		return "";
	}
	
	public long getTransferDelay(){
		return 5;
	}
	
	/**
	 * Asks the device who holds the transaction lock, using a 16-byte request with 0x82 at index 3
	 * and 4 at index 4. Returns null when response bytes 5-10 add up to 0. Otherwise it returns
	 * six bytes; getDiagnostics prints the first four as a dotted address and the last two as a
	 * port word.
	 */
	@Override
	protected byte[] readLockOwner(){
		byte[] request = new byte[16];
	
		request[3] = (byte) 0x82;  //  command
		request[4] = 4;
		byte[] response = sendRequest(request);
		if(response[5] + response[6] + response[7] + 
				response[8] + response[9] + response[10] == 0){
			return null;
		}
		//  address bytes reversed, then the two port bytes swapped
		return new byte[]{response[8], response[7], response[6],
						response[5], response[10], response[9]};
	}
	
	/**
	 * The serial number sits in info bytes 20-22, which are passed to Device.serialFromBytes in
	 * descending index order.
	 */
	@Override
	public int getSerialNumber() {
		return Device.serialFromBytes(infoBlock[22], infoBlock[21], infoBlock[20]);
	}
	
	/**
	 * Writing is allowed over USB, or on any link when the value equals the current serial number.
	 * Any other case throws, and the exception is rethrown unchecked.
	 */
	@Override
	public void setSerialNumber(int snum){
		try {
			if (device.link.isUsb() || snum == getSerialNumber()) {
				lock();
				try{
					writeSerialNumber(snum);
				} finally {
					releaseLock();
				}
			} else {
				throw new Exception("setSerialNumber only supported on USB");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Decodes the cached info block: address at 64, gateway at 68, subnet at 72, NTP server at 76,
	 * PTP server at 80, two DNS slots at 84 and 88, then ipMode at 92, configFlags at 93 and
	 * options at 96. encodeNetworkConfig writes the same fields 64 bytes earlier in its buffer.
	 */
	@Override
	public AddressHolder getNetworkConfig(){
		AddressHolder holder = new AddressHolder();
		holder.address = Device.addressFromBytes(infoBlock[64], infoBlock[65], infoBlock[66], infoBlock[67]);
		holder.subnet = Device.addressFromBytes(infoBlock[72], infoBlock[73], infoBlock[74], infoBlock[75]);
		holder.gateway = Device.addressFromBytes(infoBlock[68], infoBlock[69], infoBlock[70], infoBlock[71]);
		holder.ntpServer = Device.addressFromBytes(infoBlock[76], infoBlock[77], infoBlock[78], infoBlock[79]);
		holder.ptpServer = Device.addressFromBytes(infoBlock[80], infoBlock[81], infoBlock[82], infoBlock[83]);
		
		InetAddress add1 = Device.addressFromBytes(infoBlock[84], infoBlock[85], infoBlock[86], infoBlock[87]);
		InetAddress add2 = Device.addressFromBytes(infoBlock[88], infoBlock[89], infoBlock[90], infoBlock[91]);
		// dns stays null unless the first slot holds a real (not any-local) address. The array
		// gets two entries only when the second slot holds one too.
		if ((add1 != null) && !add1.isAnyLocalAddress()) {
			if ((add2 == null) || add2.isAnyLocalAddress()) {
				holder.dns =  new InetAddress[1];
				holder.dns[0] = add1;
			} else {
				holder.dns =  new InetAddress[2];
				holder.dns[0] = add1;
				holder.dns[1] = add2;
			}
		}
		holder.ipMode = infoBlock[92];
		holder.configFlags = infoBlock[93];
		holder.options = infoBlock[96];
		return holder;
	}
	
	/**
	 * Accepted only over USB, where the holder is encoded by encodeNetworkConfig; any other link
	 * raises an exception that is rethrown unchecked.
	 */
	@Override
	public void setNetworkConfig(AddressHolder holder) {
		try {
			if (device.link.isUsb()) {
				lock();
				try{
					writeNetworkBlock(encodeNetworkConfig(holder));
				} finally {
					releaseLock();
				}
			} else {
				throw new Exception("setSerialNumber only supported on USB");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
		
	}
	
	/**
	 * Returns null, not "", when the length byte is 0 or above 80; decoding errors are logged and
	 * also give null.
	 */
	@Override
	public String getName(){
		String s = null;
		try{
			int length = userBlock[0] & 0xff;
			if((length > 0) && (length <= 80)){
				s = new String(userBlock, 1, length, "UTF-8");
			}
		} catch(Exception e){
			Toolbox.logException(e);
		}
		return s;
	}
	
	/**
	 * A length byte of 0, or of 64 or more, yields "". The constructor treats "" as no password
	 * when deciding whether to correct the clock.
	 */
	@Override
	public String getPassword(){
		String result = "";
		try{
			int length = userBlock[80] & 0xff;
			if((length > 0) && (length < 64)){
				result = new String(userBlock, 81, length, "UTF-8");
			}
		} catch(Exception e){
			Toolbox.logException(e);
		}
		return result;
	}
	
	/**
	 * Set or cleared by setPassword's remember_me argument; getDiagnostics shows it as access or
	 * modify.
	 */
	@Override
	public boolean isAccessPassword(){
		return (userBlock[255] & 0x01) != 0;
	}
	@Override
	public boolean supportsAuxIcon(){
		return true;
	}
	/**
	 * Stored unsigned, so the range is 0-255, the same range setAuxIcon accepts.
	 */
	@Override
	public int getAuxIcon(){
		return userBlock[254] & 0xff;
	}
	@Override
	public boolean supportsGroup(){
		return true;
	}
	@Override
	public String getGroup(){
		return groupOf(userBlock);
	}
	
	/**
	 * Static so it can decode any 256-byte user block, not just the cached one. A length of 0, or
	 * of 44 or more, returns the default "0".
	 */
	public static String groupOf(byte[] userBlock){
		String result = "0";
		try{
			int length = userBlock[144] & 0xff;
			if((length > 0) && (length < 44)){
				result = new String(userBlock, 145, length, "UTF-8");
			}
		} catch(Exception e){
			Toolbox.logException(e);
		}
		return result;
	}
	@Override
	public boolean supportsPanel(){
		return true;
	}
	@Override
	public String getPanelName(){
		return panelNameOf(userBlock);
	}

	/**
	 * Static counterpart for the panel name; lengths 1 to 21 are decoded and anything else gives
	 * "".
	 */
	public static String panelNameOf(byte[] userBlock){
		String result = "";
		try{
			int length = userBlock[188] & 0xff;
			if((length > 0) && (length < 22)){
				result = new String(userBlock, 189, length, "UTF-8");
			}
		} catch(Exception e){
			Toolbox.logException(e);
		}
		return result;
	}
	
	/**
	 * Same scheme at offset 210 with text from 211; lengths 1 to 21 are decoded.
	 */
	@Override
	public String getPanelPassword(){
		String result = "";
		try{
			int length = userBlock[210] & 0xff;
			if((length > 0) && (length < 22)){
				result = new String(userBlock, 211, length, "UTF-8");
			}
		} catch(Exception e){
			Toolbox.logException(e);
		}
		return result;
	}
	/**
	 * Returns null for a row outside 0..getIncomingCount()-1 or for an unused row.
	 */
	@Override
	protected IncomingConnection getIncoming(int row){
		IncomingConnection connection = null;
		if((row >= 0) && (row < getIncomingCount())){
			connection = readIncoming(connectionBlock, row);
		}
		return connection;
	}
	@Override
	protected OutgoingConnection getOutgoing(int row){
		return outgoingFrom(row, connectionBlock);
	}

	/**
	 * Works on any connection buffer, so setOutgoingPeriod can use a freshly fetched block;
	 * loopback addresses are replaced by the local address.
	 */
	protected OutgoingConnection outgoingFrom(int row, byte[] buffer){
		OutgoingConnection connection = null;
		if((row >= 0) && (row < getOutgoingCount())){
			connection = readOutgoing(device, buffer, row);
		}
		return connection;
	}
	
	/**
	 * Returns the first row whose port and address both match, or -1. Rows are read with loopback
	 * conversion, so a row stored as loopback matches the network's local address.
	 */
	@Override
	protected int findOutgoing(InetAddress add, int port){
		OutgoingConnection connection;
		for(int i=0; i<getOutgoingCount(); i++){
			connection = readOutgoing(device, connectionBlock, i);
			if(connection != null){
				if((connection.port == port) && 
					connection.address.equals(add)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Address 0 yields the shared EXECUTE_FIRST step. Any other address builds a step from byte
	 * offset address*4, e.g. 12 for address 3.
	 */
	@Override
	public ProgramStep getProgramStep(int address) {
				
		if(address == 0)
			return ProgramStep.EXECUTE_FIRST;
		return new ProgramStep(programBlock, address * 4);
		
	}
	
	/**
	 * Build thresholds throughout compare the inherited buildDate with fixed values; update
	 * sequence numbers are used from build 8198 on.
	 */
	@Override
	public boolean supportsUpdateSequence() {
		return buildDate >= 8198;
	}
	
	@Override
	public int getAuxState() {
		return auxState;
	}

	@Override
	public InetAddress getAddress() {
		return device.link.getAddress();
	}
	/**
	 * Little-endian 32-bit value from info bytes 16-19; e.g. bytes 03 01 00 00 give 259. The next
	 * two getters decode the same way at offsets 56 and 40.
	 */
	public int getSaveCount(){
		return (infoBlock[16] & 0xff) | ((infoBlock[17] & 0xff) << 8) |
			((infoBlock[18] & 0xff) << 16) | ((infoBlock[19] & 0xff) << 24);		
	}

	public int getProcessorDescriptor(){
		return (infoBlock[56] & 0xff) | ((infoBlock[57] & 0xff) << 8) |
			((infoBlock[58] & 0xff) << 16) | ((infoBlock[59] & 0xff) << 24);		
	}
	
	public int getInfoValue(){
		return (infoBlock[40] & 0xff) | ((infoBlock[41] & 0xff) << 8) |
			((infoBlock[42] & 0xff) << 16) | ((infoBlock[43] & 0xff) << 24);		
	}
	
	/**
	 * Builds below 8215 report type 1 without reading the info block; later builds decode bytes
	 * 48-51 little-endian.
	 */
	@Override
	public int getHardwareType(){
		return buildDate < 8215 ? 1 :
			(infoBlock[48] & 0xff) | ((infoBlock[49] & 0xff) << 8) |
			((infoBlock[50] & 0xff) << 16) | ((infoBlock[51] & 0xff) << 24);		
	}
	
	/**
	 * The local buildDate hides the field of the same name; it is decoded from info bytes 52-55
	 * only for formatting.
	 */
	@Override
	public String getBuildIdentifier(){
		int buildDate = (infoBlock[52] & 0xff) | ((infoBlock[53] & 0xff) << 8) |
		((infoBlock[54] & 0xff) << 16) | ((infoBlock[55] & 0xff) << 24);
		return formatBuildDate(buildDate); 
	}
	
	@Override
	public int getOutgoingCapacity(){
		return 32;
	}
	
	/**
	 * Incoming rows start at 256 with two bytes each, so row 5 is at 266-267. The word there is
	 * the parameter, and 0 means unused, so parameter 0 cannot be held by an incoming row.
	 */
	private static IncomingConnection readIncoming(byte[] buffer, int row){
		IncomingConnection output = null;
		if((buffer != null) && isIncomingSet(buffer, row)){
			final int index = 256 + row*2;
			output = new IncomingConnection(Device.wordFromBytes(buffer[index], buffer[index+1]));
		}
		return output;
	}
	private static boolean isIncomingSet(byte[] buffer, int row){
		final int index = 256 + row*2;
		return Device.wordFromBytes(buffer[index], buffer[index+1]) != 0;
	}
	
	@Override
	public int getIncomingCapacity(){
		return 32;
	}
	
	private static OutgoingConnection readOutgoing(Device target, byte[] buffer, int index){
		return readOutgoing(target, buffer, index, true); 
	}
	/**
	 * Each outgoing row is 8 bytes from index*8. Bytes 0-1 are the parameter word, bytes 2 and 3
	 * are the next two constructor values, and bytes 4-7 are the IPv4 address in reversed order.
	 * convertLoop false keeps a loopback address as stored, which trimConnections and
	 * getDiagnostics rely on.
	 */
	private static OutgoingConnection readOutgoing(Device target, byte[] buffer, int index, boolean convertLoop){
		OutgoingConnection output = null;
		if((buffer != null) && (isOutgoingSet(buffer, index))){
			final int offset = index*8;
			InetAddress address = Device.addressFromBytes(buffer[0+offset+7], 
						buffer[0+offset+6], buffer[0+offset+5], 
						buffer[0+offset+4]);
			// loopback stands for the network's local address
			if (convertLoop && address.isLoopbackAddress()) {
				address = target.getNetwork().getLocalAddress();	
			}
			output = new OutgoingConnection(Device.wordFromBytes(buffer[0+offset+0], buffer[0+offset+1]), 
					buffer[0+offset+2] & 0xff, buffer[0+offset+3] & 0xff,
					address);
		}
		return output;
	}
	/**
	 * A row counts as in use when byte 2 is non-zero, so writing zeros there frees it.
	 */
	private static boolean isOutgoingSet(byte[] buffer, int index){
		final int offset = index*8;
		return buffer[0+offset+2] != 0;
	}
	
	/**
	 * Does nothing when the network has no local address. Under one lock, outgoing rows to other
	 * addresses are cleared and the ports of kept rows are collected. The project's program is
	 * then pruned, and incoming rows whose index is not in the collected list (after
	 * pruneForAddress has been given it) are cleared. Finally the pruned program is written; the
	 * model reload and refresh run after the lock is released.
	 */
	@Override
	public void trimConnections(Project p){
		//  clears outgoing connections to other addresses and incoming rows not in use
		
		InetAddress add = device.getNetwork().getLocalAddress();
		ArrayList outgoingChoices;
		int i;
		List paramChoices = null;
		
		if(add != null){
			lock();
			try{
				IncomingConnection incoming;
				OutgoingConnection outgoing;
				outgoingChoices = new ArrayList();
				for(i=0; i<getOutgoingCount(); i++){
					// Raw rows, without loopback conversion, so isTo compares the stored address
					// itself.
					outgoing = readOutgoing(device, this.connectionBlock, i, false);
					if(outgoing != null){
						if(outgoing.isTo(add)){
							outgoingChoices.add(Integer.valueOf(outgoing.port));
						}else{
							writeOutgoing(i, 0, 0, 0, NetworkHub.anyAddress);
						}
					}
				}
		
				if(p != null){
					paramChoices = p.buildProgram();
					if(paramChoices != null){
						p.pruneForAddress(paramChoices, outgoingChoices, add);
					}
				}
				for(i=0; i<getIncomingCount(); i++){
					incoming = readIncoming(this.connectionBlock, i);
					if(!outgoingChoices.contains(i) && (incoming != null)){
						writeIncoming(i, 0);
					}
				}	
				
				// paramChoices is non-null only when p was given and buildProgram returned a list,
				// so p is non-null here.
				if (paramChoices != null) {
					p.pruneForPorts(paramChoices, outgoingChoices);
					writeProgram(paramChoices);	
				}
			} finally {
				unlock();
			}
			if(firmware != null){
				firmware.reload();
			}
			refresh();
		}
		
	}
	
	/**
	 * Reads the current user block from the device, replaces the name and writes all 256 bytes
	 * back, leaving the other fields as the device had them. This method does not touch the cached
	 * userBlock; refresh swaps that in through setUserBlock.
	 */
	@Override
	public void setName(String name){
		try {
			lock();
			try{
				final byte[] buffer = new byte[256];
				readUserBlock(buffer);

				// An empty name only zeroes the length byte; the old text bytes stay but readers
				// ignore them.
				if(name.equals("")){
					buffer[0] = 0;
				}else{
					byte[] bytes;
					bytes = name.getBytes("UTF-8");
					// Names of 79 or more UTF-8 bytes are refused, so at most 78 bytes are stored,
					// although getName accepts lengths up to 80. The limit counts bytes: 40
					// two-byte characters make 80 and are refused.
					if(bytes.length >= 79){
						throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));
					}
					buffer[0] = (byte) (bytes.length);
					System.arraycopy(bytes, 0, buffer, 1, bytes.length);
				}

				writeUserBlock(buffer);
			 } finally {
				unlock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * Same read-patch-write pattern; passwords of 63 or more UTF-8 bytes are refused. remember_me
	 * sets bit 0 of byte 255, false clears it, and the other bits are kept.
	 */
	@Override
	public void setPassword(String dev_password, boolean remember_me){
		try {
			lock();
			try{
				final byte[] buffer = new byte[256];
				readUserBlock(buffer);
				byte[] bytes;
				bytes = dev_password.getBytes("UTF-8");
				if(bytes.length >= 63){
					throw new Exception(Toolbox.getString("ERR_PASSWORD_TOO_LONG"));
				}
				buffer[80] = (byte) (bytes.length);
				System.arraycopy(bytes, 0, buffer, 81, bytes.length);
				if(remember_me){
					buffer[255] |= (byte) (0x01);
				}else{
					buffer[255] &= (byte) (~0x01);
				}
				writeUserBlock(buffer);
			} finally {
				unlock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	@Override
	public void setAuxIcon(int iconIndex){
		try {
			// The range is checked before locking, so a bad index never reaches the device.
			if(iconIndex < 0 || iconIndex > 0xff){
				throw new Exception("invalid aux icon index: " + iconIndex);
			}
			lock();
			try{
				final byte[] buffer = new byte[256];
				readUserBlock(buffer);
				buffer[254] = (byte) (iconIndex);
				writeUserBlock(buffer);
			} finally {
				unlock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * Groups of 43 or more bytes are refused; the length goes to byte 144 and the text from 145.
	 */
	@Override
	public void setGroup(String retroName){
		try {
			lock();
			try{
				final byte[] buffer = new byte[256];
				readUserBlock(buffer);
				byte[] bytes;
				bytes = retroName.getBytes("UTF-8");
				if(bytes.length >= 43){
					throw new Exception(Toolbox.getString("ERR_GROUP_TOO_LONG"));
				}
				buffer[144] = (byte) (bytes.length);
				System.arraycopy(bytes, 0, buffer, 145, bytes.length);
				writeUserBlock(buffer);
			} finally {
				unlock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * Panel names of 21 or more bytes are refused, leaving at most 20 bytes from offset 189.
	 */
	@Override
	public void setPanelName(String panelName){
		try {
			lock();
			try{
				final byte[] buffer = new byte[256];
				readUserBlock(buffer);
				byte[] bytes;
				bytes = panelName.getBytes("UTF-8");
				if(bytes.length >= 21){
					throw new Exception(Toolbox.getString("ERR_PANEL_NAME_TOO_LONG"));
				}
				buffer[188] = (byte) (bytes.length);
				System.arraycopy(bytes, 0, buffer, 189, bytes.length);
				writeUserBlock(buffer);
			} finally {
				unlock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * Same 20-byte limit for the panel password, stored from offset 211.
	 */
	@Override
	public void setPanelPassword(String panelPassword){
		try {
			lock();
			try{
				final byte[] buffer = new byte[256];
				readUserBlock(buffer);
				byte[] bytes;
				bytes = panelPassword.getBytes("UTF-8");
				if(bytes.length >= 21){
					throw new Exception(Toolbox.getString("ERR_PANEL_KEY_TOO_LONG"));
				}
				buffer[210] = (byte) (bytes.length);
				System.arraycopy(bytes, 0, buffer, 211, bytes.length);
				writeUserBlock(buffer);
			} finally {
				unlock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	//  uses the first free outgoing row
	@Override
	public void addOutgoing(int param, int period, int port, InetAddress address) {
		// Reads a fresh connection block and takes the first row whose byte 2 is zero. When all
		// getOutgoingCount() rows are in use, the localized ERR_CREATE_SRC_CONN error is thrown.
		try {
			lock();
			try{
				final byte[] buffer = new byte[320];
				readConnectionBlock(buffer);
				int i=0;
				while((i < getOutgoingCount()) && isOutgoingSet(buffer, i)){
					i++;
				}

				if(i >= getOutgoingCount()){
					throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));
				}
				writeOutgoing(i, param, period, port, address);
			} finally {
				unlock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Frees the row by writing zeros and the any-address; no range check is made here.
	 */
	@Override
	public void removeOutgoing(int row){
		lock();
		try {
			writeOutgoing(row, 0, 0, 0, NetworkHub.anyAddress);
		} finally {
			unlock();
		}
	}
	/**
	 * The row must be in use in the freshly read block: param, port and address are copied from it
	 * and only the period is replaced.
	 */
	@Override
	public void setOutgoingPeriod(int row, int period){
		lock();
		try {
			final byte[] buffer = new byte[320];
			readConnectionBlock(buffer);
			final OutgoingConnection connection = outgoingFrom(row, buffer);
			writeOutgoing(row, connection.param, period, connection.port, connection.address);
		} finally {
			unlock();
		}
	}
	
	//  a negative row picks the first free one
	@Override
	public int addIncoming(int requestedRow, int param){
		// A requestedRow below 0 scans from row 0 for the first row that is neither taken in
		// DeviceRegistry for the local address nor set in the fresh block; e.g. if rows 0 and 1
		// are taken, row 2 is used. A non-negative row is checked against the cached connection
		// block and refused if already set. Returns the row actually written.
		try {
			lock();
			int row = requestedRow;
			try{
				final byte[] buffer = new byte[320];
				readConnectionBlock(buffer);

				if(requestedRow < 0){
					row = 0;
					while((row < getIncomingCount()) &&
							(DeviceRegistry.isIncomingRowTaken(device.getNetwork().getLocalAddress(), row) ||
							isIncomingSet(buffer, row))){
						row++;
					}
					if(row >= getIncomingCount()){
						throw new Exception(Toolbox.getString("ERR_CREATE_DST_CONN"));
					}
				}else{
					if(isIncomingSet(connectionBlock, row)){
						throw new Exception("Incoming connection already exists at " + row);
					}
				}
				writeIncoming(row, param);
			} finally {
				unlock();
			}
			return row;
			
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * Writing parameter 0 marks the incoming row unused, as isIncomingSet reads it.
	 */
	@Override
	public void removeIncoming(int row){
		lock();
		try {
			writeIncoming(row, 0);
		} finally {
			unlock();
		}
	}
	
	/**
	 * Only rows in use in a freshly read block are rewritten. updateModel reloads the user data
	 * model after the lock is released.
	 */
	@Override
	public void clearConnections(boolean updateModel){
		lock();
		try{
			final byte[] buffer = new byte[320];
			readConnectionBlock(buffer);
			for(int i=0; i<getOutgoingCount(); i++){
				if(isOutgoingSet(buffer, i)){
					this.writeOutgoing(i, 0, 0, 0, NetworkHub.anyAddress);
				}
			}
			for(int i=0; i<getIncomingCount(); i++){
				if(isIncomingSet(buffer, i)){
					writeIncoming(i, 0);
				}
			}
		} finally {
			unlock();
		}
		if(updateModel){
			getUserData().reload();
		}
	}

	/**
	 * 2048 bytes (512 steps) below build 8454 and 8192 from then on; read loops fetch
	 * getProgramSize()/512 segments.
	 */
	public int getProgramSize(){
		return buildDate < 8454 ? 2048 : 2*4096;
	}
	
	/**
	 * Writes under the lock, then refresh rereads the program block if its version changed, which
	 * fires the project event.
	 */
	@Override
	public void setProgram(List program) {
		lock();
		try {
			writeProgram(program);
		} finally {
			unlock();
		}
		refresh();
	}

	/**
	 * Encodes every step plus a trailing END_STEP, writes only the 512-byte segments that hold
	 * data, then commits; callers hold the lock. Example: 10 steps plus END make 44 bytes, one
	 * segment; 128 steps plus END make 516 bytes, two segments.
	 */
	private byte[] writeProgram(List program){
		try {
			byte[] buffer = new byte[8*1024];
			int pos = 0;
			for(ProgramStep e : (List<ProgramStep>)program) {	
				pos = appendStep(pos, buffer, e);
			}
			pos = appendStep(pos, buffer, ProgramStep.END_STEP);
			int numEraseBlocks = pos / 512;
			if(pos % 512 != 0){
				numEraseBlocks++;
			}
			for(int i = 0; i<numEraseBlocks; i++){
				writeProgramSegment(i, buffer);
				Thread.sleep(getTransferDelay());
			}

			commitProgram();
			Thread.sleep(100);
			return buffer;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Throws the out-of-space error once pos reaches the end of the 8192-byte buffer, i.e. when a
	 * 2049th word would be written; otherwise returns pos + 4.
	 */
	private int appendStep(int pos, byte[] buffer, ProgramStep p) {
		try{
			if(pos >= buffer.length){
				throw new Exception(this.device + Toolbox.getString("ERR_OUT_OF_PROGRAM_SPACE"));
			}
			int key = p.packedKey();
			//  big-endian, 4 bytes
			buffer[pos++] = (byte) (key >>> 24);
			buffer[pos++] = (byte) (key >>> 16);
			buffer[pos++] = (byte) (key >>> 8);
			buffer[pos++] = (byte) (key >>> 0);
			return pos;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * The reset and a 100 ms pause both happen inside the lock.
	 */
	@Override
	public void restart() throws InterruptedException {
		lock();
		try{
			resetDevice();
			Thread.sleep(100);
		} finally {
			unlock();
		}
	}	
	
	/**
	 * Only builds below 8200 are restarted.
	 */
	@Override
	public void restartIfRequired() throws InterruptedException {
		if (buildDate < 8200) {
			restart();
		}
	}
	
	@Override
	public void saveSettings(){
		lock();
		try {
			sendCommand(5);
		} finally {
			unlock();
		}
		
	}

	@Override
	public void factoryReset(){
		lock();
		try {
			sendFactoryReset();
		} finally {
			unlock();
		}
	}

	@Override
	public UserData getUserData() {
		return firmware;
	}

	@Override
	public int getUserDataSize(){
		return userDataSizeFor(buildDate);
	}
	
	/**
	 * Static so the size can be found from a build value alone: below 8208 it is 2048, below 8454
	 * it is 8192, otherwise 32768 bytes.
	 */
	public static int userDataSizeFor(int buildDate){
		if(buildDate < 8208){
			return 2048;
		}else if(buildDate < 8454){
			return 8192;
		}else{
			return 32768;
		}
	}
	
	/**
	 * Pads the image to whole 256-byte blocks and tags the first block with three tag bytes and
	 * the block count. It then writes every block with a 6 ms gap and finishes the write. Example:
	 * a 1000-byte image becomes 4 blocks, 1024 bytes, with zeros after byte 999.
	 */
	@Override
	public void writeUserData(byte[] fwImage) throws InterruptedException{
		// pad image data to a multiple of the block size
		int totalBlocks, i;
		byte[] data;
		
		totalBlocks = fwImage.length / 256;
		
		// When the length is already a multiple of 256, the caller's array is used as is, so the
		// tag below is written into it.
		if (fwImage.length % 256 == 0)
			data = fwImage;
		else {
			totalBlocks++;
			data = new byte[256 * totalBlocks];
			System.arraycopy(fwImage, 0, data, 0, fwImage.length);	
		}
		
		//	tag the first block with the block count
		data[4] = (byte) 0xba; data[5] = (byte) 0xad; data[6] = (byte) 0xac;
		// The count is stored in one byte, and the largest area, 32768/256 = 128 blocks, fits;
		// userDataBlockCount reads it back from byte 7.
		data[7] = (byte) totalBlocks;
		
		lock();
		try {
			Thread.sleep(getTransferDelay());
		
			for (i=0; i < totalBlocks; i++) {
				writeUserDataSegment(i, data);
				Thread.sleep(6);
			}
			finishUserDataWrite(0);
		} finally {
			unlock();
		}
	}
	
	/**
	 * Returns the cached array itself, so a caller that changes it changes this object's copy.
	 */
	@Override
	public byte[] getUserDataBytes() {
		return userDataBlock;
	}
	
	//  a gzip header carrying the block tag gives the block count; otherwise the whole area is read
	private int userDataBlockCount(byte[] bytes) {
		// Bytes 0-2 are the gzip magic and deflate method. In a gzip header, bytes 4-7 are the
		// modification-time field, which writeUserData overwrites with the tag and count.
		int totalBlocks = getUserDataSize() / 256;
		
		if (bytes[0] == 31 && bytes[1] == (byte) 0x8b && bytes[2] == 8 && bytes[4] == (byte) 0xba &&
				bytes[5] == (byte) 0xad && bytes[6] == (byte) 0xac) {
			totalBlocks = 0xff & bytes[7];
		}
		return totalBlocks;
	}
	
	@Override
	public boolean supportsUserData() {
		return true;
	}
	
	/**
	 * Exactly 8 bytes are accepted; other lengths throw before the lock is taken.
	 */
	@Override
	public void setCapabilities(byte[] capabilities) {
		try{
			if (capabilities.length != 8) {
				throw new Exception("Bad capabilities byte length");
			}
			lock();
			try{
				writeCapabilities(capabilities);
			} finally {
				releaseLock();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
		
	@Override
	public boolean supportsObjectStore() {
		return buildDate >= 8210;
	}
	
	@Override
	public int queryStatus() throws IOException{
		return requestStatus((Locked) this);
	}
	
	@Override
	public int sendMessages(List messages) throws IOException{
		return deliverMessages(this, messages);
	}
	
	/**
	 * Synchronized so the check and the reset of a terminated updater happen together. A thread in
	 * any state other than TERMINATED, including NEW, counts as updating.
	 */
	@Override
	public synchronized boolean isUpdating() {
		if(updater != null && updater.getState() == Thread.State.TERMINATED){
			updater = null;
		}
		return updater != null;
	}

	/**
	 * Debug text giving the link, the thread state and one stack frame per line, or a note that no
	 * updater exists.
	 */
	@Override
	public String describeUpdater() {
		if (updater == null)
			return device.link + " updater is null";
			else {
				StringBuffer buffer = new StringBuffer();
				buffer.append(device.link + " updater state is " + updater.getState() + "\n");
				StackTraceElement[] elements = updater.getStackTrace();
				for (int i = 0, length = elements.length; i < length; i++)
					buffer.append("\t" + elements[i].toString() + "\n");
				return buffer.toString();
			}
	}

	/**
	 * Every call is noted on the device first, even when it is then ignored. Data that is neither
	 * a program update nor a firmware update is dropped. Requirements, and from build 8198 on a
	 * sequence number, are extracted with offset 4; firmware data is passed only for firmware
	 * updates.
	 */
	@Override
	public final void handleUpdate(final int index, final byte[] data){
		device.noteUpdate(index);
		//	don't start another update while one is running
		if (isUpdating()) return;
		
		boolean programCase = isProgramUpdate(data);
		boolean firmwareCase = isFirmwareUpdate(data);
		
		if(programCase || firmwareCase){
			final byte[] requirements = extractRequirements(data, 4);
			final int sequenceNumber = supportsUpdateSequence() ? extractSequenceNumber(data, 4) : 0;
			byte[] firmwareData = firmwareCase ? data : null;
		
			updater =  new UpdateThread(this, 
					requirements, sequenceNumber, firmwareData);
			
		}

	}
	
	/**
	 * Runs BlockVersionQuery on the Swing event thread and waits for it, so this method cannot be
	 * called from that thread. The 4-byte array is filled there and returned.
	 */
	private byte[] queryBlockVersions() throws InterruptedException, InvocationTargetException {
		byte[] fw = new byte[4];
		SwingUtilities.invokeAndWait(new BlockVersionQuery(this, fw));
		return fw;
	}
	

	/**
	 * Same blocking hand-off to the event thread for BlockVersionUpdate.
	 */
	private void applyBlockVersions(byte[] ifw, byte[] rc, byte[] clk, byte[] btv, int numConnBlocks,
										byte[] pif) throws
		InterruptedException, InvocationTargetException
	{
		SwingUtilities.invokeAndWait(new BlockVersionUpdate(this, 
				ifw, rc, clk, btv, numConnBlocks, pif));
	}
	
	/**
	 * Swaps in the new block first, because the change detectors compare the old copy with
	 * this.userBlock; then one event is fired per changed region. A panel name change posts event
	 * 34 and also fires event 11, the code a group change fires. Null is ignored.
	 */
	private void setUserBlock(byte[] newUserBlock){
		if(newUserBlock != null){
			byte[] oldUserBlock = this.userBlock;
			this.userBlock = newUserBlock;
		
			if(nameChanged(oldUserBlock)){
				device.fireEvent(new ModelEvent(this, 9));
			}
			if(passwordChanged(oldUserBlock)){
				device.fireEvent(new ModelEvent(this, 10));
			}
			if(accessModeChanged(oldUserBlock)){
				device.fireEvent(new ModelEvent(this, 38));
			}
			if(auxIconChanged(oldUserBlock)){
				device.fireEvent(new ModelEvent(this, 39));
			}

			if(groupChanged(oldUserBlock)){
				device.fireEvent(new ModelEvent(this, 11));
			}
			if(panelNameChanged(oldUserBlock)){
				PanelEvents.post(new ModelEvent(getUserData(), 34));
				device.fireEvent(new ModelEvent(this, 11));
			}
			if(panelPasswordChanged(oldUserBlock)){
				PanelEvents.post(new ModelEvent(getUserData(), 35));
			}
		}
	}
	
	/**
	 * Each changed row invalidates both the parameter it held before and the one it holds now. One
	 * connection event is then published for the whole block.
	 */
	private void setConnectionBlock(byte[] newConnectionBlock){
		if(newConnectionBlock != null){
			byte[] oldConnectionBlock = this.connectionBlock;
			this.connectionBlock = newConnectionBlock;
		
			OutgoingConnection outgoing;
			IncomingConnection incoming;
			//  invalidate the parameters of every changed row, old and new
			for(int i=0; i<getOutgoingCount(); i++){
				if(outgoingChanged(i, oldConnectionBlock)){
					outgoing = readOutgoing(device, oldConnectionBlock, i);
					if(outgoing != null){
						invalidateParameter(outgoing.param);
					}
					outgoing = readOutgoing(device, this.connectionBlock, i);
					if(outgoing != null){
						invalidateParameter(outgoing.param);
					}
				}
			}
			for(int i=0; i<getIncomingCount(); i++){
				if(incomingChanged(i, oldConnectionBlock)){
					incoming = readIncoming(oldConnectionBlock, i);
					if(incoming != null){
						invalidateParameter(incoming.param);
					}
					incoming = readIncoming(this.connectionBlock, i);
					if(incoming != null){
						invalidateParameter(incoming.param);
					}
				}
			}
	
			connectionEvents.publish(new ModelEvent(this, 1));
		}
	}
	
	/**
	 * Replaces the program block and fires event 7 on the project, so project must already exist,
	 * as it does after the full constructor.
	 */
	private void setProgramBlock(byte[] newProgram){
		if(newProgram != null){
			this.programBlock = newProgram;
			project.fireEvent(new ModelEvent(this, 7));
		}
	}
	
	/**
	 * The user data model is told after the swap so it sees the new bytes.
	 */
	private void setUserDataBlock(byte[] newData){
		if (newData != null) {
			this.userDataBlock = newData;
			firmware.dataChanged();
		}
	}
	
	//  rereads every block whose version on the device has changed
	@Override
	public void refresh(){
		// Reads the four version bytes, then rereads and swaps in each block whose byte differs
		// before storing the new versions. If a read throws midway, blockVersions keeps its old
		// value, so the next refresh tries the same blocks again. Errors are rethrown unchecked.
		byte[] newBlockVersions;
		try {
			newBlockVersions = readBlockVersions(4);
			byte[] buffer;
			if(newBlockVersions[0] != this.blockVersions[0]){
				buffer = new byte[256];
				readUserBlock(buffer);
				setUserBlock(buffer);
			}
			
			if(newBlockVersions[1] != this.blockVersions[1]){
				buffer = new byte[320];
				readConnectionBlock(buffer);

				setConnectionBlock(buffer);
			}

			if(newBlockVersions[2] != this.blockVersions[2]){
				buffer = new byte[8*1024];
				// Only getProgramSize()/512 segments are fetched into the new 8192-byte buffer.
				for(int i=0; i<getProgramSize()/512; i++){
					readProgramSegment(i, buffer);
					Thread.sleep(getTransferDelay());
				}
				setProgramBlock(buffer);
			}
			
			if(newBlockVersions[3] != this.blockVersions[3]){
				buffer = new byte[32768];
				readUserDataSegment(0, buffer);
				int p = userDataBlockCount(buffer);
				//  the first block tells how many blocks follow
				for(int i=1; i<p; i++){
					Thread.sleep(getTransferDelay());
					readUserDataSegment(i, buffer);
				}
				setUserDataBlock(buffer);
			}

			this.blockVersions = newBlockVersions;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	private boolean nameChanged(byte[] oldUserBlock){
		// Compares the whole 80-byte name area, length byte included. The next detectors do the
		// same for the password (80-143), group (144-187), panel name (188-209) and panel password
		// (210-231).
		for(int i=0; i<80; i++){
			if(oldUserBlock[0 + i] != this.userBlock[0 + i]){
				return true;
			}
		}
		
		return false;
	}
	
	private boolean passwordChanged(byte[] oldUserBlock){
		for(int i=0; i<64; i++){
			if(oldUserBlock[80 + i] != this.userBlock[80 + i]){
				return true;
			}
		}
		
		return false;
	}
	
	private boolean accessModeChanged(byte[] oldUserBlock){
		return oldUserBlock[255] != this.userBlock[255];
	}

	private boolean auxIconChanged(byte[] oldUserBlock){
		return oldUserBlock[254] != this.userBlock[254];
	}
	
	private boolean groupChanged(byte[] oldUserBlock){
		for(int i=0; i<44; i++){
			if(oldUserBlock[144 + i] != this.userBlock[144 + i]){
				return true;
			}
		}
		
		return false;
	}

	private boolean panelNameChanged(byte[] oldUserBlock){
		for(int i=0; i<22; i++){
			if(oldUserBlock[188 + i] != this.userBlock[188 + i]){
				return true;
			}
		}
		
		return false;
	}

	private boolean panelPasswordChanged(byte[] oldUserBlock){
		for(int i=0; i<22; i++){
			if(oldUserBlock[210 + i] != this.userBlock[210 + i]){
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Compares the 8 bytes of one outgoing row; incomingChanged compares the 2 bytes at 256 +
	 * row*2.
	 */
	private boolean outgoingChanged(int row, byte[] oldConnectionBlock){
		final int offset = row*8;
		for(int i=0; i<8; i++){
			if(oldConnectionBlock[0 + offset + i] != 
				this.connectionBlock[0 + offset + i]){
				return true;
			}
		}
		return false;
	}
	
	private boolean incomingChanged(int row, byte[] oldConnectionBlock){
		final int offset = 256 + row*2;
		for(int i=0; i<2; i++){
			if(oldConnectionBlock[offset + i] != this.connectionBlock[offset + i]){
				return true;
			}
		}
		return false;
	}	
	
	@Override
	public boolean supportsLocking() {
		return true;
	}
	
	@Override
	public boolean supportsRemoteClock() {
		return (buildDate >= 8217) ;
	}
	
	/**
	 * Takes the device lock and immediately releases it through releaseLock.
	 */
	@Override
	public void resetLock() {
		lock();
		releaseLock();		
	}
	
	/**
	 * Builds a text report from cached blocks plus a live lock-owner query; the factory section is
	 * added only when Capabilities.canUseFactory() allows it.
	 */
	@Override
	public String getDiagnostics(){
		byte[] struct;
		struct = infoBlock;
		StringBuffer result = new StringBuffer();
		OutgoingConnection cInfo;
		IncomingConnection dInfo;

		result.append("\n\n");
		result.append("-- User Info ---------------------------------------------\n");
		result.append("Name ................... " + getName() + " (byte length " + userBlock[0] + ")\n");
		result.append("Group .................. " + getGroup() + " (byte length " + userBlock[144] + ")\n");
		result.append(Toolbox.getString("INFO_OP_PANEL_SYSTEM") + getPanelName() + " (byte length " + userBlock[188] + ")\n");
		result.append(getPanelPassword().length() == 0 ? 
			Toolbox.getString("INFO_OP_PANEL_PSWD_NO") :
			Toolbox.getString("INFO_OP_PANEL_PSWD_YES"));
		result.append("\n\n");
		result.append(getExtraInfo());
		result.append(project.describe());
		result.append("-- Miscellaneous -----------------------------------------\n");
		result.append("Platform ..................");
		result.append(getPlatform());
		result.append("\n");
		result.append("Hardware ..................");
		result.append(hardwareName());
		result.append("\n");
		result.append("Firmware Build Identifier: ");
		result.append(getBuildIdentifier());
		result.append("\n");
		result.append("Auxilliary State: 0x" + Integer.toHexString(getAuxState()));
		result.append("\n");
		if (hasClock()) {
			result.append("Device Clock: ");
			result.append(formatTime(getClock()));
			result.append("\n");
			// Info bytes 32-35 hold a little-endian clock source code. Codes 1-3 mean the last-set
			// time is at 36. Any other value makes the code treat 32 and 36 as two separate times
			// and print each non-zero one.
			int source = (struct[32] & 0xff) | ((struct[33] & 0xff) << 8) |
				((struct[34] & 0xff) << 16) | ((struct[35] & 0xff) << 24);
			long lastSet = 0;
			if (source > 0 && source < 4) {
				lastSet = decodeTime(struct, 36);
				if (source == 1) result.append("" + formatTime(lastSet) + "\n");
				else if (source == 2) 
					 result.append("  last set by SNTP on " + formatTime(lastSet) + "\n");
				else if (source == 3) 
					result.append("  last set by PTP on " + formatTime(lastSet) + "\n");
			} else {
				lastSet = decodeTime(struct, 32);
				if (lastSet != 0) result.append("" + formatTime(lastSet) + "\n");
				lastSet = decodeTime(struct, 36);
				if (lastSet != 0) result.append("  last set by SNTP on " + formatTime(lastSet) + "\n");
 			}
		}
		result.append("Persistent memory save count: " + getSaveCount() + "\n");
		// A live device query, unlike the rest of the report, which uses cached blocks.
		byte[] lockowner = readLockOwner();
		boolean locked = lockowner != null;
		result.append("Transaction lock active?: " + locked + "\n");
		if (locked) {
			result.append("Transaction lock held by ");
			result.append(lockowner[0] & 0xff);
			result.append(".");
			result.append(lockowner[1] & 0xff);
			result.append(".");
			result.append(lockowner[2] & 0xff);
			result.append(".");
			result.append(lockowner[3] & 0xff);
			result.append(":");
			result.append(Device.wordFromBytes(lockowner[4], lockowner[5]));
			result.append("\n");
		}
		result.append("\n\n");
		if(getIncomingCount() > 0){
			result.append("-- Incoming Device Connections ----------------------------\n");
			
			for(int i=0; i<getIncomingCount(); i++){
				result.append("[" + i + "] ");
				dInfo = readIncoming(connectionBlock, i);  
				if(dInfo == null){
					result.append("DISABLED");
				}else{
					result.append("ENABLED parameter " + dInfo.param);
				}
				result.append("\n");
			}
			result.append("\n\n");
		}

		if(getOutgoingCount() > 0){
			result.append("-- Outgoing Device Connections ----------------------------\n");
			
			for(int i=0; i<getOutgoingCount(); i++){
				result.append("[" + i + "] ");
				cInfo = readOutgoing(device, connectionBlock, i, false);
				if(cInfo == null){
					result.append("DISABLED");
				}else{
					result.append("ENABLED  parameter " + cInfo.param);
					// The period is scaled by device.getPeriodUnit(); e.g. a period byte of 10
					// with a unit of 50 prints 500.
					result.append(", period " + cInfo.period*device.getPeriodUnit() + "");
					if(cInfo.address == null){
						result.append("--> to IP <null>");
					}else{
						result.append("" + cInfo.address.getHostAddress() + " [" + cInfo.port + "]");
					}
				}
				result.append("\n");
			}
			result.append("\n\n");
		}
		
		if( (Capabilities.canUseFactory()) ){
			result.append("-- Factory Only Info -----------------------------------------\n");
			result.append("Password ............. " + getPassword() + " (byte length " + userBlock[80] + ")\n");
			result.append("Password Mode ........ " + 
				(isAccessPassword() ? "access" : "modify") + "\n");
			result.append(Toolbox.getString("INFO_OP_PANEL_PASSWORD") + getPanelPassword() + " (byte length " + userBlock[210] + ")\n");
			result.append("Hardware ............. " + hardwareName() + 
				"" + Integer.toHexString(getHardwareType()) + ")\n");
			result.append("Processor ............ " + processorName() + "\n");
			result.append("Owner ................ " + project.getOwner() + "\n");
			result.append("\n\n");
		}
		return result.toString();
	}
	
	public String getExtraInfo(){
		return "";
	}
	
	/**
	 * Only types 1-3 have names; any other type prints in hex, e.g. 0x1f.
	 */
	public String hardwareName(){
		int hardwareID = getHardwareType();
		switch(hardwareID){
			case 1:
				return "Smarty2 block1";
			case 2:
				return "Speedy2";
			case 3:
				return "Smarty2 block2";
			default:
				return "Unknown (0x" + Integer.toHexString(hardwareID) + ")";
		}
	}
	
	/**
	 * Splits the 32-bit processor descriptor into fields and prints a label for each, and
	 * unrecognized values print in hex. Bits 5-31 identify the chip, 20-27 the architecture, 0-4
	 * the version, 5-7 a CPU field, 28-30 the nonvolatile memory type, 8-11 and 12-15 two memory
	 * sizes, and 16-19 the SRAM size.
	 */
	public String processorName(){
		StringBuffer result = new StringBuffer();
		int procDescriptor = getProcessorDescriptor();
		switch(procDescriptor & 0xFFFFFFE0) {
			case 0x271A0740:
				result.append("");
				break;
			case 0x271B0940:
				result.append("");
				break;
			case 0x271C0A40:
				result.append("");
				break;
			case 0x275A0740:
				result.append("");
				break;
			case 0x275B0940:
				result.append("");
				break;
			case 0x275C0A40:
				result.append("");
				break;
			default:
				result.append("Unknown type 0x" + Integer.toHexString(procDescriptor));
		}
		result.append(" (");
			
		// Example: descriptor 0x12345678 gives architecture (0x02300000 >>> 20) = 0x23, version
		// 0x78 & 0x1F = 0x18 and CPU field (0x78 & 0xE0) >>> 5 = 3.
		int architecture = (procDescriptor & 0x0FF00000) >>> 20;
		switch(architecture) {
			case 0x19:
				result.append("");
				break;
			case 0x29:
				result.append("");
				break;
			case 0x34:
				result.append("AT91x34 series");
				break;
			case 0x39:
				result.append("CAP9 series");
				break;
			case 0x40:
				result.append("AT91x40 series");
				break;
			case 0x42:
				result.append("AT91x42 series");
				break;
			case 0x55:
				result.append("AT91x55 series");
				break;
			case 0x60:
				result.append("");
				break;
			case 0x63:
				result.append("AT91x63 series");
				break;
			case 0x70:
				result.append("");
				break;
			case 0x71:
				result.append("");
				break;
			case 0x72:
				result.append("");
				break;
			case 0x73:
				result.append("");
				break;
			case 0x75:
				result.append("");
				break;
			case 0x92:
				result.append("AT91x92 series");
				break;
			case 0xF0:
				result.append("");
				break;
			default:
				result.append("Unknown architecture 0x" + Integer.toHexString(architecture));
		}
		result.append(", ");
		result.append("version 0x" + Integer.toHexString(procDescriptor & 0x1F));			
		result.append(", ");
		
		int thisZones = (procDescriptor & 0xE0) >>> 5;
		switch(thisZones) {
			case 1:
				result.append("");
				break;
			case 2:
				result.append("");
				break;
			case 4:
				result.append("");
				break;
			case 5:
				result.append("");
				break;
			default:
				result.append("Unknown CPU 0x" + Integer.toHexString(thisZones));
			}				
		result.append(", ");
		
		// Continuing the example, 0x12345678 gives memory type 1, sizes 6 and 5 from bits 8-11 and
		// 12-15, and SRAM field 4.
		int zones1Type = (procDescriptor & 0x70000000) >>> 28;
		switch(zones1Type) {
			case 0:
				result.append("");
				break;
			case 1:
				result.append("ROMless or on-chip Flash");
				break;
			case 2:
				result.append("Embedded Flash");
				break;
			case 3:
				result.append("ROM and Embedded Flash");
				break;
			case 4:
				result.append("SRAM emulating ROM");
				break;
			default:
				result.append("Unknown nonvolatile program memory type 0x" + Integer.toHexString(zones1Type));
		}
		result.append(": ");
		int zones1Size = (procDescriptor & 0x0F00) >>> 8;
		switch(zones1Size) {
			case 0:
				result.append("");
				break;
			case 1:
				result.append("");
				break;
			case 2:
				result.append("");
				break;
			case 3:
				result.append("");
				break;
			case 5:
				result.append("");
				break;
			case 7:
				result.append("");
				break;
			case 9:
				result.append("");
				break;
			case 10:
				result.append("");
				break;
			case 12:
				result.append("");
				break;
			case 14:
				result.append("");
				break;
			default:
				result.append("Unknown nonvolatile program memory 1 size 0x" + Integer.toHexString(zones1Size));
		}
		result.append(" + ");
		int nvram0size = (procDescriptor & 0x0000F000) >>> 12;
		switch(nvram0size) {
			case 0:
				result.append("");
				break;
			case 1:
				result.append("");
				break;
			case 2:
				result.append("");
				break;
			case 3:
				result.append("");
				break;
			case 5:
				result.append("");
				break;
			case 7:
				result.append("");
				break;
			case 9:
				result.append("");
				break;
			case 10:
				result.append("");
				break;
			case 12:
				result.append("");
				break;
			case 14:
				result.append("");
				break;
			default:
				result.append("Unknown nonvolatile program memory 2 size 0x" + Integer.toHexString(nvram0size));
		}
		result.append(", SRAM: ");
		int sramSize = (procDescriptor & 0x000F0000) >>> 16;
		switch(sramSize) {
			case 1:
				result.append("");
				break;
			case 2:
				result.append("");
				break;
			case 4:
				result.append("");
				break;
			case 5:
				result.append("");
				break;
			case 6:
				result.append("");
				break;
			case 7:
				result.append("");
				break;
			case 8:
				result.append("");
				break;
			case 9:
				result.append("");
				break;
			case 10:
				result.append("");
				break;
			case 11:
				result.append("");
				break;
			case 12:
				result.append("");
				break;
			case 13:
				result.append("");
				break;
			case 14:
				result.append("");
				break;
			case 15:
				result.append("");
				break;
			default:
				result.append("Unknown SRAM size 0x" + Integer.toHexString(sramSize));
		}
		result.append(")");
		return result.toString();
	}
	
	/**
	 * The object store buffer holds 2048 bytes below build 8454 and 13*1024 = 13312 after; it is
	 * read in 512-byte segments, 4 or 26 of them.
	 */
	public int infoBufferSize() {
		return buildDate < 8454 ? 2048 : 13 * 1024;
	}
	
	/**
	 * Number of 4-byte index entries at the start of that buffer: 20 or 128.
	 */
	public int objectSlots() {
		return (buildDate < 8454) ? 20 : 128;
	}
	
	/**
	 * Reads the whole store from the device, then sums the little-endian size word (bytes 2-3) of
	 * each index entry; e.g. entries of 12 and 300 bytes give 312.
	 */
	public int usedSize() throws InterruptedException{
		byte[] buffer = new byte[infoBufferSize()];
		for(int i=0; i<buffer.length/512; i++){
			readObjectSegment(i, buffer);
			Thread.sleep(getTransferDelay());
		}
		int objects = objectSlots();
		int used = 0;
		int j=0;
		for(int i=0; i<objects; i++){
			j=i*4;
			used += ((buffer[j+3] & 0xFF) << 8) | (buffer[j+2] & 0xFF);
		}
		return used;
	}
	
	/**
	 * From build 8210 on, reports bytes used against infoBufferSize() and non-empty slots against
	 * objectSlots() through Project.percentFormat; e.g. 512 of 2048 bytes passes 0.25. Earlier
	 * builds, and any exception, fall back to the superclass text.
	 */
	@Override
	public String getObjectUsage() {
		if(buildDate >= 8210){
			try {
				final byte[] buffer = new byte[infoBufferSize()];
				for(int i=0; i<buffer.length/512; i++){
					readObjectSegment(i, buffer);
					Thread.sleep(getTransferDelay());
				}
				int objects = objectSlots();
				int[] sizes = new int[objects];
				for (int i=0; i<objects; i++) {
					sizes[i] = ((buffer[i*4+3] & 0xFF) << 8) | (buffer[i*4+2] & 0xFF);
				}
				int used = 0, numberInUse = 0;
				for (int i=0; i<objects; i++) {
					if(sizes[i] != 0){
						numberInUse++;
					}
					used += sizes[i];
				}
				StringBuffer info = new StringBuffer();
				info.append("Object capacity used:   ");
				info.append(Project.percentFormat.format((double) used / infoBufferSize()));
				info.append("\nObject count used:      ");
				info.append(Project.percentFormat.format((double) numberInUse / objects));
				info.append("\n");
				return info.toString();
			} catch (Exception ex){
				Toolbox.logException(ex);
			}
		}
		
		return super.getObjectUsage();
	}
	
	/**
	 * Each 4-byte index entry holds a user ID (bytes 0-1) and a size (bytes 2-3), both
	 * little-endian. Object data follows the index back to back in slot order, so object i starts
	 * at 4*objectSlots() plus the sizes of all earlier slots. For example, with 20 slots and a
	 * 10-byte slot 0, slot 1 starts at 90.
	 */
	@Override
	public String dumpObjects(boolean structured) throws UnsupportedEncodingException, InterruptedException{
		if(buildDate >= 8210){
			final byte[] buffer = new byte[infoBufferSize()];
			for(int i=0; i<buffer.length/512; i++){
				readObjectSegment(i, buffer);
				Thread.sleep(getTransferDelay());
			}
			if(structured){
				int indexSize = 4;
				int objects = objectSlots();
				int[] userIDs = new int[objects];
				int[] sizes = new int[objects];
				int[] offsets = new int[objects];
				for(int i=0; i<objects; i++){
					userIDs[i] = ((buffer[i*indexSize+1] & 0xFF) << 8) | (buffer[i*indexSize] & 0xFF);
					sizes[i] = ((buffer[i*indexSize+3] & 0xFF) << 8) | (buffer[i*indexSize+2] & 0xFF);
				}
				
				offsets[0] = 0;
				for(int i=1; i<objects; i++){
					offsets[i] = offsets[i-1] + sizes[i-1];
				}
				StringBuffer info = new StringBuffer();
				for(int i=0; i<objects; i++){
					if(sizes[i] != 0){
						info.append("[");
						info.append(i);
						info.append("] ");
						info.append(userIDs[i]);
						info.append(" : ");
						info.append(Device.hexString(buffer, indexSize * objects + offsets[i], sizes[i]));
						info.append(" : ");
						info.append(new String(buffer, indexSize * objects + offsets[i], sizes[i], "US-ASCII"));
						info.append(" (length = ");
						info.append(sizes[i]);
						info.append(")\n");
					}
				}
				return info.toString();
			}else{
				// Unstructured mode dumps the whole raw buffer, index included.
				return Device.hexDump(buffer);
			}
		}else{
			return super.dumpObjects(structured);
		}
	}
	
	/**
	 * A soft reset clears setting 0x1006. A hard reset clears 0x1008 to 0x1012 and 0x1017 to
	 * 0x1019, since 18 is 0x12 and 23-25 are 0x17-0x19.
	 */
	@Override
	public void resetSettings(boolean doSoft, boolean doHard){
		if(doSoft){
			resetSetting(0x1006);
		}
		if(doHard){
			for(int i=8; i<=18; i++){
				resetSetting(0x1000 + i);
			}
			for(int i=23; i<=25; i++){
				resetSetting(0x1000 + i);
			}
		}
	}
	
	@Override
	public void addMenuItems(JMenu menu ){
		// The device menu entry is offered only from build 8217; the firmware entry is always
		// added.
		if (getBuildDate() >= 8217) menu.add(new DeviceMenuAction(device));
		menu.add(new FirmwareMenuAction(this));
	}
	
	/**
	 * Rewrites the cached network settings with configFlags cleared, passing the serial number as
	 * the hub address to writeNetworkConfig.
	 */
	public void clearNetworkConfig(){
		AddressHolder newConfig = getNetworkConfig();
		newConfig.configFlags = 0;
		writeNetworkConfig(getSerialNumber(), newConfig);
	}
	
	/**
	 * Emits the user, program and user data blocks as Java byte-array declaration text.
	 */
	public String dumpBlocks(){
		StringBuffer sb = new StringBuffer();
		appendBlock(sb, "BASE_DATA", userBlock);
		appendBlock(sb, "PROGRAM_DATA", programBlock);
		appendBlock(sb, "USER_DATA", userDataBlock);
		return sb.toString();
	}
	
	/**
	 * Writes only up to the last non-zero byte, 16 values per line. An all-zero buffer leaves last
	 * at 0, so exactly one byte is written.
	 */
	private static void appendBlock(StringBuffer sb, String name, byte[] buffer){
		sb.append("	"); //tab
		sb.append("private static final byte[] ");
		sb.append(name);
		sb.append("");
		// trailing zeros are left out
		int last = 0;
		for(int i=0; i<buffer.length; i++){
			if(buffer[i] != 0) last = i;
		}
		
		addByteSpecs:{
			int packingX = 0;
			for(int i=0; i<=last; i++){
				appendByte(sb, buffer[i]);
				packingX++;
				if(packingX >= 16){
					sb.append("\n\t\t");
					packingX = 0;
				}
			}
		}
		sb.append("");
	}
	
	/**
	 * Values above 127 get a (byte) prefix so the literal fits a byte, and hex is padded to two
	 * digits: 10 is written as 0a and 200 as (byte) followed by c8.
	 */
	private static void appendByte(StringBuffer sb, byte value){
		int unsigned = value & 0xff;
		if(unsigned > 127){
			sb.append("(byte)");
		}
		sb.append("");
		String hex = Integer.toHexString(unsigned);
		if(hex.length() == 1) sb.append("0");
		sb.append(hex);
		sb.append(", ");
	}
	
	/**
	 * Only the address (hub info bytes 64-67) is filled, and the other holder fields keep their
	 * defaults. A 4-byte array never triggers getByAddress's UnknownHostException.
	 */
	public static AddressHolder readNetworkConfig(int hubAddr) throws UnknownHostException{
		byte[] readBuffer = new byte[160];
		readHubInfoBlock(hubAddr, readBuffer);
		InetAddress address;
		AddressHolder holder = new AddressHolder();
		byte[] bytes = new byte[4]; 
		bytes[0] = readBuffer[64];
		bytes[1] = readBuffer[65];
		bytes[2] = readBuffer[66];
		bytes[3] = readBuffer[67];
		address = InetAddress.getByAddress(bytes);
		holder.address = address;
		
		return holder;
	}
	
	/**
	 * The hub lock is held around the write and released in finally.
	 */
	public static void writeNetworkConfig(int hubAddr, AddressHolder newAddress){
		lockHub(hubAddr);
		try {
			byte[] writeBuffer = encodeNetworkConfig(newAddress);
			writeHubNetworkBlock(hubAddr, writeBuffer);
		} finally {
			unlockHub(hubAddr);
		}
	}
	
	//   missing addresses are written as the any-address
	private static byte[] encodeNetworkConfig(AddressHolder holder){
		// The 128-byte layout is address 0, gateway 4, subnet 8, NTP 12, PTP 16, DNS 20 and 24,
		// ipMode 28, configFlags 29 and options 32, i.e. the info block offsets minus 64.
		// holder.address must be set; the other null addresses become the any-address.
		byte[] writeBuffer = new byte[128];
		byte[] bytes = holder.address.getAddress();
		for(int i=0; i<4; i++){
			writeBuffer[0 + i] = bytes[i];
		}
		InetAddress subnet = holder.subnet;
		if (subnet == null) subnet = NetworkHub.anyAddress;
		bytes = subnet.getAddress();
		for(int i=0; i<4; i++){
			writeBuffer[8 + i] = bytes[i];
		}
		InetAddress gateway = holder.gateway;
		if (gateway == null) gateway = NetworkHub.anyAddress;
		bytes = gateway.getAddress();
		for(int i=0; i<4; i++){
			writeBuffer[4 + i] = bytes[i];
		}
		InetAddress ntpEtc = holder.ntpServer;
		if (ntpEtc == null) ntpEtc = NetworkHub.anyAddress;
		bytes = ntpEtc.getAddress();
		for(int i=0; i<4; i++){
			writeBuffer[12 + i] = bytes[i];
		}
		InetAddress ptpEtc = holder.ptpServer;
		if (ptpEtc == null) ptpEtc = NetworkHub.anyAddress;
		bytes = ptpEtc.getAddress();
		for(int i=0; i<4; i++){
			writeBuffer[16 + i] = bytes[i];
		}
		InetAddress dns = null;
		// Without a dns array both slots stay zero, and with one entry only the first slot is
		// filled.
		if(holder.dns != null){
			dns = holder.dns[0];
			if (dns == null) dns = NetworkHub.anyAddress;
			bytes = dns.getAddress();

			for(int i=0; i<4; i++){
				writeBuffer[20 + i] = bytes[i];
			}
			if(holder.dns.length > 1){
				dns = holder.dns[1];
				if (dns == null) dns = NetworkHub.anyAddress;
				bytes = dns.getAddress();
				for(int i=0; i<4; i++){
					writeBuffer[24 + i] = bytes[i];
				}
			}
		}
		
		writeBuffer[28] = holder.ipMode;
		writeBuffer[29] = holder.configFlags;
		writeBuffer[32] = holder.options;
		
		return writeBuffer;
	}
	
	/**
	 * Same hub lock pattern for a single settings write.
	 */
	public static void writeSetting(int hubAddr, int flags){
		lockHub(hubAddr);
		try {
			writeHubSetting(hubAddr, flags);
		} finally {
			unlockHub(hubAddr);
		}
	}
	
	/**
	 * While the cache is unset, reads parameter 0x1015 on each call and returns true when bit
	 * 0x40000000 is clear. Once isClockManaged has filled cachedFlags, it returns false without
	 * reading. Read errors are logged and give false.
	 */
	@Override
	public boolean isClockUnlocked(){
		if(cachedFlags == -1){
			try{
				int paramFlags = (int) device.readParameter(0x1015, ParamType.INTEGER);

				return (paramFlags & 0x40000000) == 0;
			} catch (Exception ex) {
				Toolbox.logException(ex);
				return false;
			}
		}else{
			return false;
		}
	}
	
	@Override
	public boolean hasClock(){
		return true;
	}
	
	/**
	 * Virtual devices count as unmanaged without a read. Otherwise bit 0x4000 of parameter 0x1015
	 * is cached; a failed read leaves -1, so the next call tries again.
	 */
	@Override
	public boolean isClockManaged(){
		if(cachedFlags == -1){
			if (device.isVirtual()){
				cachedFlags = 0;
			} else {
				try{
					cachedFlags = ((int) device.readParameter(0x1015, ParamType.INTEGER)) & 0x00004000;
				} catch (Exception ex) {
					Toolbox.logException(ex);
				}				
			}
		}
		return cachedFlags == 0x00004000;
	}
	
	/**
	 * A live device read on each call; the value is printed when debugging is enabled.
	 */
	@Override
	public long getClock(){
		long clockTime = readClock();
		if(Capabilities.isDebugEnabled()){
			System.out.println(device + " getting RTC : " + clockTime);
		}
		return clockTime;
	}
	
	@Override
	public void setClock(long theTime){
		if(Capabilities.isDebugEnabled()){
			System.out.println(device + " setting RTC : " + theTime);
		}
		lock();
		try {
			writeClock(theTime);
		} finally {
			unlock();
		}
	}
	
	//  little-endian seconds to milliseconds
	@Override
	public long decodeTime(byte[] theBuffer, int offset){
		// Example: bytes 10 27 00 00 are 0x2710 = 10000 seconds, returned as 10000000 ms. The &
		// 0xFFL masks keep each byte unsigned.
		return  1000L * 
			(((theBuffer[3 + offset] & 0xFFL) << 24) |
			((theBuffer[2 + offset] & 0xFFL) << 16) |
			((theBuffer[1 + offset] & 0xFFL) << 8) |
			(theBuffer[0 + offset] & 0xFFL));
	}
	
	/**
	 * Sub-second milliseconds are dropped, so 1500 ms becomes 1 second, bytes 01 00 00 00; only
	 * the low 32 bits of the seconds are kept.
	 */
	@Override
	public byte[] encodeTime(long theTime){
		byte[] clockBuffer = new byte[4];
		theTime /= 1000L;
		clockBuffer[0] = (byte)theTime;
		clockBuffer[1] = (byte)(theTime >> 8);
		clockBuffer[2] = (byte)(theTime >> 16);
		clockBuffer[3] = (byte)(theTime >> 24);
		return clockBuffer;
	}
	
	/**
	 * Absolute times use the default locale date-time format; other times print as + followed by
	 * whole seconds, e.g. 65000 ms as +65.
	 */
	@Override
	public String formatTime(long time){
		if (isAbsoluteTime(time)) {
			return DateFormat.getDateTimeInstance().format(new Date(time));
		} else{
			StringBuffer timerString = new StringBuffer();
			timerString.append("+");
			timerString.append(time / 1000L);
			return timerString.toString();
		}
	}
	
	/**
	 * Virtual devices have no event log.
	 */
	@Override
	public boolean hasEventLog(){
		return !(device.isVirtual());
	}
	
	/**
	 * Log segments 0 and 1 are read into one 1024-byte buffer; byte 0 is the slot where reading
	 * starts and byte 4 the number of entries. Each 8-byte entry at 8 + slot*8 holds a time (bytes
	 * 0-3), a 12-bit code (low nibble of byte 5 above byte 4) and a 16-bit value (bytes 6-7). Code
	 * 0 produces no line.
	 */
	@Override
	public String readEventLog() throws InterruptedException{
		StringBuffer sb = new StringBuffer();
		byte[] buffer = new byte[1024];
		readLogSegment(0, buffer);
		Thread.sleep(getTransferDelay());
		readLogSegment(1, buffer);
		int nextSlot = buffer[0] & 0xff;
		int entries = buffer[4] & 0xff;
		int tag, offset, data;
		for(int i=0; i<entries; i++){
			//  the log is a ring of 127 entries
			tag = nextSlot + i;
			// Wraps past the last slot: nextSlot 120 with 10 entries visits slots 120-126, then
			// 0-2. 127 slots end at 8 + 127*8 = 1024, the buffer size.
			if(tag >= 127){
				tag -= 127;		
			}
			offset = 8 + tag * 8;
			// Example: byte 5 = 0x3A and byte 4 = 0x21 give (0xA << 8) | 0x21 = 0xA21.
			tag = (buffer[offset + 5] & 0xF);
			tag = (tag << 8) | (buffer[offset + 4] & 0xFF);
			// Codes 0xF00 and above are user entries, printed with their low byte as the user
			// number followed by the signed data value.
			if((tag & 0xF00) == 0xF00){
				sb.append(formatTime(decodeTime(buffer, offset)));
				sb.append(Toolbox.getString("LOG_USER_1"));
				sb.append(tag & 0xFF);
				sb.append(Toolbox.getString("LOG_USER_2"));
				data = (buffer[offset + 7] & 0xFF) << 8 | (buffer[offset + 6] & 0xFF);
				//   force data to 16-bit signed
				if(data > 32767){
					data -= 65536;
				}
				sb.append(data);
				sb.append("\n");
			}else if(tag != 0 && tag != 0xFFF){
				String key = Toolbox.getString(logKey(tag));
				sb.append(formatTime(decodeTime(buffer, offset)));
				
				data = (buffer[offset + 7] & 0xFF) << 8 | (buffer[offset + 6] & 0xFF);
				//   force data to 16-bit signed
				if(data > 32767){
					data -= 65536;
				}
				Object[] args = new Object[]{data, 0};
				if(key != null){
					try {
						// format appends to sb and returns it; a malformed pattern falls back to
						// the raw code and data.
						sb = new ExtendedMessageFormat(key, formatters).format(args, sb, null);
					} catch(IllegalArgumentException iae){
						Toolbox.logDebug("bad pattern: " + key);
						Toolbox.logException(iae);
						
						sb.append(" :  event code 0x");
						sb.append(hex4(tag));
						sb.append(", data ");
						sb.append(data);
					}
				}else{
					// Without a pattern, the code and data print in hex, followed by the signed
					// decimal data.
					sb.append(" :  Unknown event code 0x");
					sb.append(hex4(tag));
					sb.append(", data 0x");
					sb.append(hex4(data));
					sb.append(" [");
					sb.append(data);
					sb.append("]");
				}
				sb.append("\n");
			}
		}

		return sb.toString();
	}
	
	/**
	 * Upper-case hex padded to four digits, e.g. 0x2A gives 002A and 0xA21 gives 0A21.
	 */
	public static String hex4(int val){ 
		String result = Integer.toHexString(val).toUpperCase();
		switch(result.length()){
			case 1:
				return "000" + result;
			case 2:
				return "00" + result;
			case 3:
				return "0" + result;
			case 4:
				return result;
			default:
				return result.substring(4);
		}
	}
	
	/**
	 * Pads the code to three hex digits after LOG_, e.g. 0x2A gives LOG_02A and 0x1F3 gives
	 * LOG_1F3; readEventLog looks these keys up as resource strings.
	 */
	public static String logKey(int val){ 
		StringBuffer result = new StringBuffer(8);
		String hex = Integer.toHexString(val).toUpperCase();
		switch(hex.length()){
			case 1:
				result.append("LOG_00");
				break;
			case 2:
				result.append("LOG_0");
				break;
			default:
				result.append("LOG_");
 		}
		result.append(hex);
		return result.toString();
	}
	
	@Override
	public void clearEventLog(){
		lock();
		try {
			sendClearLog();
		} finally {
			unlock();
		}
	}

	@Override
	public int getDefaultKey(){
		return -5;
	}
	@Override
	public Project getProject(){
		return project;
	}
	
	/**
	 * Returns 1 or 2 for the two listed chip values (descriptor with the 5 version bits masked
	 * off) and 0 otherwise; matchesProcessor ANDs this value with an image's first header word.
	 */
	private int processorFamily() {
		switch(getProcessorDescriptor() & 0xFFFFFFE0){
			case 0x271B0940:
				return 1;
			case 0x271C0A40:
				return 2; 
			default:
				return 0; 
		}

	}
	
	@Override
	public boolean hasExtendedFeatures(){
		// Only family 1 reports extended features here; other families defer to the superclass.
		if(processorFamily() == 1){
			return true;
		}else{
			return super.hasExtendedFeatures();
		}
	}
	
	public boolean supportsFlash1(){
		return buildDate >= 8210;
	}
	
	/**
	 * Recognizes the same two chip values as processorFamily.
	 */
	@Override
	public boolean hasKnownProcessor(){
		switch(getProcessorDescriptor() & 0xFFFFFFE0){
			case 0x271B0940:
				return true;
			case 0x271C0A40:
				return true;
			default:
				return false; 
		}

	}
	
	/**
	 * An image is compatible when its processor mask matches and any flash requirement is met;
	 * loadFirmware checks the same two conditions on its stream header.
	 */
	@Override
	public boolean isCompatibleFirmware(byte[] atoBuffer){
		return matchesProcessor(atoBuffer) && flashSupported(atoBuffer);
	}
	
	/**
	 * The first 4 header bytes are a little-endian mask ANDed with processorFamily(). For example,
	 * mask 3 matches families 1 and 2, and family 0 matches nothing.
	 */
	private boolean matchesProcessor(byte[] atoBuffer){
		return (((atoBuffer[0] & 0xff) | ((atoBuffer[1] & 0xff) << 8) |
				((atoBuffer[2] & 0xff) << 16) | ((atoBuffer[3] & 0xff) << 24)) & processorFamily()) != 0;
	}
	
	/**
	 * Bit 1 of the second header word marks an image that needs flash1 support; such an image is
	 * accepted only from build 8210 on.
	 */
	private boolean flashSupported(byte[] atoBuffer){
		return (((atoBuffer[4] & 0xff) | ((atoBuffer[5] & 0xff) << 8) |
				((atoBuffer[6] & 0xff) << 16) | ((atoBuffer[7] & 0xff) << 24)) & 2) == 0 || supportsFlash1();
	}

	/**
	 * The stream is a 16-byte header, any number of 272-byte blocks, and a final short read that
	 * must be the 64-byte SHA-512 digest of header plus blocks. It is fully read, checked and
	 * closed before the device is touched. Blocks are then written under the lock with progress
	 * reports, and write errors go to the listener instead of being thrown. Finally the completion
	 * callback runs on the Swing thread, and remote devices are rediscovered.
	 */
	@Override
	public void loadFirmware(InputStream stream, ProgressListener listener, boolean guessRecovery, boolean isRemote) {
		
		try {
			byte[] fourteenBytes;
			ArrayList jumboBlocks;
			try {
			byte[] rawBuffer = new byte[16];
			jumboBlocks = new ArrayList();
		
			boolean success = false;
		
			MessageDigest m = MessageDigest.getInstance("SHA-512");
			int size;

			// A header shorter than 16 bytes aborts the load.
			if(readFully(stream, rawBuffer) != rawBuffer.length){
						throw new Exception(Toolbox.getString(""));
			}

			m.update(rawBuffer);
		
			if(!matchesProcessor(rawBuffer)){
				throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
			}
			if(!flashSupported(rawBuffer)){
				throw new Exception(Toolbox.getString("ERR_FW_REQUIRES_FLASH1"));
			}

			// Each full block is kept in the list, so a new array is allocated for every following
			// read.
			fourteenBytes = new byte[272];
			while((size = readFully(stream, fourteenBytes)) > 0){
				if(size == fourteenBytes.length){
					jumboBlocks.add(fourteenBytes);
					m.update(fourteenBytes);
					fourteenBytes = new byte[272];
				}else{
					//  a short read is the SHA-512 digest of everything before it
					if(size != m.getDigestLength()){
						throw new Exception(Toolbox.getString(""));
					}
					// digest() finishes the hash over the header and all full blocks read so far;
					// any differing byte aborts.
					byte[] calculatedDigest = m.digest();
					for(int i=0; i<m.getDigestLength(); i++){
						if(calculatedDigest[i] != fourteenBytes[i]){
							throw new Exception(Toolbox.getString(""));
						}
					}
					success = true;
				}
			}
			m = null;
				
			// A stream that ends on a block boundary with no digest is rejected.
			if(!success){
				throw new Exception(Toolbox.getString(""));
			}
			} finally {
				if(stream != null){
					stream.close();
				}
			}
			//	here: stream is closed and checksum verified
			device.prepareFirmwareLoad();
			
			// Taken only after the file has passed every check.
			lock();
			
			int burned = 0, total = jumboBlocks.size();
			try{
				
				enterFirmwareLoad();

				listener.setStatus(Toolbox.getString("LOADING_FIRMWARE") + device.link);
				for(byte[] triplet : (ArrayList<byte[]>)jumboBlocks){
					writeFirmwareBlock(triplet);
					burned++;
					listener.updateProgress(burned, total);	
				}
		
			} catch (Exception e) {
				listener.reportError(e);
				if (guessRecovery) {
					listener.recover();
				}
			} finally {
				// For build 8192 the lock is not released here; the user is asked to cycle power
				// instead.
				if (buildDate != 8192) releaseLock();
				else 
					Toolbox.showMessage("Please cycle power on the device and then press OK.");
			}
			// Blocks until the completion callback has run on the Swing thread.
			SwingUtilities.invokeAndWait(new FirmwareLoadDone(this, listener));
			if (isRemote) DiscoveryRequester.rediscover(device.getNetwork(), listener, guessRecovery);
			
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public boolean supportsModuleFirmware() {
		return device.supportsModuleLoad() && buildDate >= 8227 && (device.getKind() == DeviceKind.FLASH_MODULE || 
			device.getKind() == DeviceKind.FLASH_MODULE_EXT || device.getKind() == DeviceKind.BOOTLOADER_MODULE);
	}

	/**
	 * Uses the same stream format and digest check as loadFirmware, but blocks are
	 * device.getFirmwareBlockSize() bytes and no processor or flash check is made. Instead the
	 * header's first word must equal the device type, unless debugging is enabled, in which case a
	 * mismatch is only printed. Blocks go to programModule or programViaBootloader by device kind,
	 * and other kinds throw.
	 */
	@Override
	public void loadModuleFirmware(InputStream stream, ProgressListener listener, boolean guessRecovery, boolean isRemote) {
		try {
			byte[] fourteenBytes;
			ArrayList jumboBlocks;
			byte[] rawBuffer = new byte[16];
			try {
			jumboBlocks = new ArrayList();
		
			boolean success = false;
		
			MessageDigest m = MessageDigest.getInstance("SHA-512");
			int size;

			if(readFully(stream, rawBuffer) != rawBuffer.length){
						throw new Exception(Toolbox.getString(""));
			}

			m.update(rawBuffer);

			fourteenBytes = new byte[device.getFirmwareBlockSize()];
			while((size = readFully(stream, fourteenBytes)) > 0){
				if(size == fourteenBytes.length){
					jumboBlocks.add(fourteenBytes);
					m.update(fourteenBytes);
					fourteenBytes = new byte[device.getFirmwareBlockSize()];
				}else{
					//  a short read is the SHA-512 digest of everything before it
					if(size != m.getDigestLength()){
						throw new Exception(Toolbox.getString(""));
					}
					byte[] calculatedDigest = m.digest();
					for(int i=0; i<m.getDigestLength(); i++){
						if(calculatedDigest[i] != fourteenBytes[i]){
							throw new Exception(Toolbox.getString(""));
						}
					}
					success = true;
				}
			}
			m = null;
				
			if(!success){
				throw new Exception(Toolbox.getString(""));
			}
			} finally {
				if(stream != null){
					stream.close();
				}
			}
			//	here: stream is closed and checksum verified
			int f = rawBuffer[0] & 0xff | ((rawBuffer[1] & 0xff) << 8) |
					((rawBuffer[2] & 0xff) << 16) | ((rawBuffer[3] & 0xff) << 24);
			if (f != device.getDeviceType()) {
				if (!Capabilities.isDebugEnabled()) {
					throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
				} else {
					System.out.print("WARNING: device type mismatch: file is type "
						+ f + "; device is type " + device.getDeviceType() + "; proceeding due to DEBUG capability");
				}
			}
			if (!Capabilities.isDebugEnabled() && (f != device.getDeviceType())) {
				throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
			}
			device.prepareFirmwareLoad();
			if (device.getKind() == DeviceKind.FLASH_MODULE || device.getKind() == DeviceKind.FLASH_MODULE_EXT) {
				programModule(listener, guessRecovery, jumboBlocks);
			} else if (device.getKind() == DeviceKind.BOOTLOADER_MODULE){
				programViaBootloader(listener, guessRecovery, jumboBlocks, false);
			} else {
				throw new Exception("Unexpected type " + device.getKind());
			}
			
			SwingUtilities.invokeAndWait(new ModuleLoadDone(this, listener));
			
			DiscoveryRequester.rediscover(device.getNetwork(), listener, guessRecovery);
			
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Progress counts erasing as half the total: with 50 blocks the total is 100, erasing shows
	 * 50/100 and block k shows (50+k)/100. The steps are erase (command 1, 1000 ms polls), one
	 * data step per block (command 2) and finish (command 3). Errors go to the listener, and
	 * loader command 0 and unlock run in finally.
	 */
	private void programModule(ProgressListener listener, boolean guessRecovery, ArrayList jumboBlocks) {
		lock();
		int burned = 0, total = 2 * jumboBlocks.size();	// erasing counts as the first half
		
		try{
			listener.setStatus(Toolbox.getString("ERASING") + device.link);
			listener.updateProgress(total / 2, total);
			runLoadStep((byte) 0x01, 1000, null, 20, 3);
			
			listener.setStatus(Toolbox.getString("PROGRAMMING") + device.link);
			for(byte[] b : (ArrayList<byte[]>)jumboBlocks){
				runLoadStep((byte) 0x02, 10, b, 50, 3);
				burned++;
				listener.updateProgress(burned + total / 2, total); 
			}
			runLoadStep((byte) 0x03, 10, null, 50, 3);
		} catch (Exception e) {
			listener.reportError(e);
			if (guessRecovery) {
				listener.recover();
			}
		} finally{
			sendLoaderCommand((byte) 0x00);
			unlock();
		}
	}

	//  retries a load step until it succeeds or the tries run out
	private void runLoadStep(byte cmd, int delay, byte[] data, int resultPolls, int tries) {
		// Attempts run for counts 0 through tries, so tries = 3 allows up to 4 attempts. Only poll
		// timeouts retry; a NAK exception from tryLoadStep passes straight out.
		try {
			for (int loadFailureRetries = 0; loadFailureRetries <= tries;
					loadFailureRetries++) {
				if (tryLoadStep(cmd, delay, data, resultPolls)) return;			// if operation successful, done
				Toolbox.logDebug("retrying load device firmware " +
							 loadStepName(cmd));
			}
			throw new Exception("Load device firmware failed for " + loadStepName(cmd));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Sends the step, then reads status every delay ms with command cmd | 112, e.g. 0x72 for
	 * command 2. The 4-byte reply is big-endian. Bits 4-7 equal to 1 mean done, 2 mean busy so
	 * polling continues, and anything else throws a NAK. More than resultPolls reads returns
	 * false.
	 */
	private boolean tryLoadStep(byte cmd, int delay, byte[] data, int resultPolls) {
		try {
			sendLoaderData(cmd, data);
			int polls = 0;
			int status;
			do {
				Thread.sleep(delay);
				if (++polls > resultPolls) return false;
				byte[] rstatus = sendLoaderCommand((byte) (cmd | 112));
				status = (rstatus[0] & 0xff) << 24 |
						(rstatus[1] & 0xff) << 16 |
						(rstatus[2] & 0xff) << 8 |
						rstatus[3] & 0xff;	// 4-byte status
				// Example: status 0x15 gives 0x15 & 240 = 0x10 = 16, so success.
				if ((status & 240) == 16) return true;			// success
			} while ((status & 240) == 32);			// busy
			throw new Exception("Load firmware was NAK'ed for " +
					 loadStepName(cmd) + " with result 0x" + Integer.toHexString(status));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * With entryNeeded false, the entry sequence runs first: operations 0x21, 0x22 and 0x23 with
	 * short pauses, then up to 10 tries of 0x24 until it reports done. Erase uses operation 0x26
	 * twice, the second time with 1000 ms polls that must succeed. sendProgramBlock then sends
	 * each block, two more 0x26 rounds close the load, and 0x28 is sent in finally.
	 */
	private void programViaBootloader(ProgressListener listener, boolean guessRecovery, ArrayList jumboBlocks, boolean entryNeeded) {
		lock();
		int burned = 0, total = 2 * jumboBlocks.size();	// erasing counts as the first half
		
		try{
			if (!entryNeeded) {
				bootloaderCommand((byte) 33);
				Thread.sleep(1);
				bootloaderCommand((byte) 34);
				Thread.sleep(4);
				bootloaderCommand((byte) 35);
				Thread.sleep(4);
				// Counts down from 10; reaching 0 means the bootloader never confirmed its start.
				int runAttempts = 10;
				while (runAttempts != 0) {
					Thread.sleep(10);
					if (bootloaderCommandAndWait((byte) 36, null, 10, 10)) break;
					runAttempts--;
				}
				if (runAttempts == 0) throw new Exception("failed to start bootloader");
			}
			// Operation 0x25 is sent whether or not the entry sequence ran.
			bootloaderCommand((byte) 37);
			
			listener.setStatus(Toolbox.getString("ERASING") + device.link);
			listener.updateProgress(total / 2, total);
			// The result of this first erase round is not checked; the next round must succeed.
			bootloaderCommandAndWait((byte) 38, new byte[]{}, 10, 10);
			if (!bootloaderCommandAndWait((byte) 38, new byte[]{}, 1000, 10)) throw new Exception("bootloader erase timed out");
			
			listener.setStatus(Toolbox.getString("PROGRAMMING") + device.link);
			for(byte[] b : (ArrayList<byte[]>)jumboBlocks){
				burned++;
				listener.updateProgress(burned + total / 2, total); 
				sendProgramBlock(b);
			}
			listener.setStatus(Toolbox.getString("RESTARTING") + device.link);
			bootloaderCommandAndWait((byte) 38, new byte[]{}, 10, 10);
			bootloaderCommandAndWait((byte) 38, new byte[]{}, 10, 10);
			Thread.sleep(500);
		} catch (Exception e) {
			listener.reportError(e);
			if (guessRecovery) {
				listener.recover();
			}
		} finally{
			sendLoaderCommand((byte) 40);
			unlock();
		}
	}
	
	//  sends the load address, then the 256 data bytes that follow the 16-byte block header
	private void sendProgramBlock(byte[] b) throws Exception {
        // Each block must be at least 272 bytes: header bytes 0-3 give the load address and bytes
        // 16-271 the data. The address frame is 00 05, header bytes 3, 2, 1, 0, then a checksum.
        // The data frame is 01 02 FF, the 256 data bytes, then a checksum, 260 bytes in all.
        bootloaderCommandAndWait((byte) 38, new byte[]{}, 10, 10);
        
        byte[] ra = new byte[7];
        ra[0] = 0x00; ra[1] = 0x05;	
        ra[2] = b[3]; ra[3] = b[2]; ra[4] = b[1]; ra[5] = b[0];	
        addChecksum(ra);
        if (!bootloaderCommandAndWait((byte) 38, ra, 10, 10)) throw new Exception("bootloader block write timed out");
                        
        byte[] allButHeader = new byte[260];
        allButHeader[0] = 0x01; allButHeader[1] = 0x02;
        allButHeader[2] = (byte) 0xFF;
        System.arraycopy(b, 16, allButHeader, 3, 256);
        addChecksum(allButHeader);
        if (!bootloaderCommandAndWait((byte) 38, allButHeader, 10, 10)) throw new Exception("bootloader block write timed out");
	}

	//  last byte is the XOR of all bytes from index 2 on
	private void addChecksum(byte[] buf) {
		// The first two bytes are skipped; e.g. frame 00 05 01 02 03 04 cs gives cs = 01^02^03^04
		// = 04.
		int i = buf.length - 1;
		buf[i] = 0;
		for (int j = 2; j < i; j++) buf[i] ^= buf[j];
	}
	
	/**
	 * Any first reply byte other than 65 (0x41) throws with the operation name and the
	 * bootloaderResponseName text.
	 */
	private void bootloaderCommand(byte cmd) {
		try {
			byte[] response = sendLoaderCommand(cmd);
			if (response[0] != 65)
				throw new Exception(bootloaderOperationName(cmd & 255) + "" +
						 bootloaderResponseName(response[0] & 255));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * The command is accepted when reply byte 0 is 65; status is then read with operation 0x27
	 * every resultTime ms. A 68 (0x44, no data available) keeps polling. A 65 with second byte 121
	 * returns true, with 31 throws with a hex dump of the data, and with anything else throws.
	 * With resultTime 10 and resultPolls 10, it gives up after 10 reads, about 110 ms of sleeping.
	 */
	private boolean bootloaderCommandAndWait(byte cmd, byte[] data, int resultTime, int resultPolls) {
		try {
			byte[] reply = sendLoaderData(cmd, data);
			if (reply[0] != 65) throw new Exception(bootloaderOperationName(cmd & 255) + "" +
					 bootloaderResponseName(reply[0] & 255));
			
			int polls = 0;
			while (true) {
				Thread.sleep(resultTime);
				if (++polls > resultPolls) return false;
				byte[] rstatus = sendLoaderCommand((byte) 39);
				switch (rstatus[0]) {
					case 65: 
						if (rstatus[1] == 121) return true;
						if (rstatus[1] == 31)
							throw new Exception(bootloaderOperationName(cmd & 255) + "" + 
								Device.hexDump(data));
						throw new Exception(bootloaderOperationName(cmd & 255) +
								 " unexpected response = 0x" + Integer.toHexString(rstatus[1] & 255));
					case 68: 
						break;		// no data yet; keep polling
					default: throw new Exception(bootloaderOperationName(cmd & 255) + "" + 
							Integer.toHexString(rstatus[0] & 255));
				}			
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Operations 0x21-0x28 are the values 33-40 passed by the loader code above.
	 */
	private String bootloaderOperationName(int i) {
		switch (i) {
			case 0x21:
				return "enter MC software load mode";
			case 0x22:
				return "set config mode";
			case 0x23:		
				return "set bootloader mode";
			case 0x24:
				return "start bootloader";
			case 0x25:
				return "bootloader started";
			case 0x26:
				return "bootloader command";
			case 0x27:
				return "bootloader read";
			case 0x28:
				return "exit MC software load mode";
			default:
				return "unknown operation 0x" + Integer.toHexString(i);
		}	
	}
	
	/**
	 * Labels for a reply's first byte; 0x41 = 65 and 0x44 = 68 are the values tested above.
	 */
	private String bootloaderResponseName(int i) {
		switch (i) {
			case 0x41:
				return "";
			case 0x42:
				return "unknown command";
			case 0x43:
				return "";
			case 0x44:
				return "no data available";
			case 0x45:
				return "bad length";
			default:
				return "" + Integer.toHexString(i);
		}	
	}
	
	//  rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable, checked or not, propagates
		// unchanged without a throws clause. The RuntimeException return type lets callers write
		// throw sneakyThrow(t), so the compiler sees the path end.
		throw (T) thrown;
	}
	
}
