/*
 * Holds a device's user info and data in two in-memory byte arrays and mirrors them to an optional
 * backing store file laid out as the 256 user-info bytes followed by the data bytes. Setters edit
 * length-prefixed fields in userInfoBytes, raise a changed flag and save. Without a file, the
 * firmware is marked modified instead. requestStatus queues a PendingChangesTask on the Swing
 * thread, which calls flushPendingChanges to fire one DeviceEvent per raised flag. A static
 * recentFiles list, loaded from preferences at class load and written back by saveRecentFiles, is
 * shared with BackingStoreComboBox.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.NewBackingStoreMenuItem;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * A model for communicating with serial-based firmware.
 */
public class SerialFirmware extends Firmware {

	/**
	 * Backing store file.
	 */
	private File backingStore = null;
	
	/**
	 * Change flags are raised by the setters or by a load, and cleared by flushPendingChanges
	 * after it fires the matching event.
	 */
	private boolean nameChanged = false;
	private boolean groupChanged = false;
	private boolean panelNameChanged = false;
	private boolean panelKeyChanged = false;
	private boolean dataChanged = false;
	
	/**
	 * Stores the device name, group name, etc.
	 */
	private byte[] userInfoBytes = new byte[256]; 
	
	/**
	 * Stores the device data.
	 */
	private byte[] dataBytes = new byte[0x2000];
	
	/**
	 * The UserData instance we use here.
	 */
	private UserData userData = new DefaultUserData(this);
	
	/**
	 * True while changes are not saved to a backing store.
	 */
	private boolean modified = false;
	
	/**
	 * Recently used backing store files
	 */
	static ArrayList recentFiles = new ArrayList();
	static {
		// Reads tab-separated paths in the same form saveRecentFiles writes, keeping only files
		// that still exist.
		StringTokenizer tk = new StringTokenizer(
				Toolbox.prefs.get("recent-graphic-data-files", ""),"\t");
		while(tk.hasMoreTokens()) {
			try {
				File f = new File(tk.nextToken());
				if ( f.exists() ) recentFiles.add(f);
			} catch (Exception x) { 
				Toolbox.logException(x);
			}
		}
	}
	
	protected SerialFirmware(Device device, int fw) {
		super(device, fw);
	}
	
	@Override
	public String toString() {
		return "SerialFirmware " + device;
	}
	
	@Override
	public int getDeviceId() {
		return 0;
	}
	
	@Override
	public String getName() {
		String s = null;
		try {
			// Byte 1 is the name length, and name bytes start at offset 2. Masking turns a stored
			// -1 into 255, which fails the 79 limit and yields null.
			int nameLength = (userInfoBytes[1] & 0xff);
			if ( nameLength > 0 && nameLength <= 79 ) {
				s = new String(userInfoBytes,2,nameLength,"UTF-8");
			}
		} catch(Exception x) { Toolbox.logException(x); }
		return s;
	}

	@Override
	public void setName(String name)  {
		try {
			// An empty name only zeroes the length byte. Old name bytes remain but are no longer
			// read. A null name throws NullPointerException, which is rethrown.
			if ( name.equals("") ) {
				userInfoBytes[1] = 0;
			} else {	
				byte[] b = name.getBytes("UTF-8");
				// The limit counts UTF-8 bytes, not characters; 40 two-byte characters make 80
				// bytes and are rejected.
				if ( b.length > 79 ) {
					throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));
				}
				userInfoBytes[1] = (byte) b.length;
				System.arraycopy(b,0,userInfoBytes,2,b.length);
			}
			nameChanged = true;
			saveToBackingStore();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public String getPassword() {
		return null;
	}
	
	@Override
	public void setPassword(String paramString, boolean paramBoolean) {

	}
	
	@Override
	public boolean supportsGroups() {
		return true;
	}

	@Override
	public String getGroup() {
		// Returned if decoding throws.
		String s = "0";
		try {
			int oldStyleGroup = (userInfoBytes[0] & 0xff);
			String oldStyleGroupName = Integer.toString(oldStyleGroup);
			int groupLength = (userInfoBytes[168] & 0xff);
			// setGroup stores at most 43 bytes; any other length falls through to the legacy group.
			if ( groupLength > 0 && groupLength < 44 ) {
				s = new String(userInfoBytes,169,groupLength,"UTF-8");			
			}
			if ( groupLength == 0 ) {
				// No group name set. Use legacy group.
				s = oldStyleGroupName;
			} else if ( oldStyleGroup != 0 ) {
				// If the old and new groups don't match, use the old-style group
				if ( !s.equals(oldStyleGroupName) )
					s = oldStyleGroupName;
			}
			
		} catch(Exception x) { Toolbox.logException(x); }
		return s;
	}

	@Override
	public void setGroup(String name)  {
		try {
			Toolbox.checkEditable();
			if ( name.equals("") ) {
				userInfoBytes[168] = 0;
			} else {		
				byte[] b = name.getBytes("UTF-8");
				// Group text occupies offsets 169 to 211, so at most 43 bytes fit.
				if ( b.length >= 44 ) {
					throw new Exception(Toolbox.getString("ERR_GROUP_TOO_LONG"));
				}
				userInfoBytes[168] = (byte) b.length;
				System.arraycopy(b,0,userInfoBytes,169,b.length);
			}
			// Set the old-style groupfield too
			// Use zero if name is not an int
			userInfoBytes[0] = 0;
			try {
				// Values outside 0 to 255 do not fit the legacy byte and leave it zero.
				int g = Integer.parseInt(name);
				// For example, "12" stores 12, while "300" or "east" leave 0.
				if ( g >= 0 && g <= 255 ) userInfoBytes[0] = (byte) g;
			} catch (NumberFormatException x) { }
			
			groupChanged=true;
			saveToBackingStore();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public boolean hasPanel() {
		return true;
	}

	@Override
	public String getPanelName() {
		String s = "";
		try {
			int panelLength = (userInfoBytes[212] & 0xff);
			// Only lengths 1 to 21 are read.
			if ( panelLength > 0 && panelLength < 22 ) {
				// Panel name bytes occupy offsets 213 to 233, after the length byte at 212.
				s = new String(userInfoBytes,213,panelLength,"UTF-8");
			}
		} catch(Exception x) { Toolbox.logException(x); }
		return s;
	}

	@Override
	public void setPanelName(String panelName)  {
		try {
			Toolbox.checkEditable();
			if ( panelName.equals("") ) {
				userInfoBytes[212] = 0;
			} else {		
				byte[] b = panelName.getBytes("UTF-8");
				if ( b.length >= 22 ) {
					throw new Exception(Toolbox.getString("ERR_PANEL_NAME_TOO_LONG"));
				}
				userInfoBytes[212] = (byte) b.length;
				System.arraycopy(b,0,userInfoBytes,213,b.length);
			}
			panelNameChanged = true;
			saveToBackingStore();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public String getPanelKey() {
		String s = "";
		try {
			int panelLength = (userInfoBytes[234] & 0xff);
			// Same rule as the panel name: the length is at byte 234 and text at offsets 235 to
			// 255, the end of the 256-byte block.
			if ( panelLength > 0 && panelLength < 22 ) {
				s = new String(userInfoBytes,235,panelLength,"UTF-8");
			}
		} catch(Exception x) { Toolbox.logException(x); }
		return s;
	}

	@Override
	public void setPanelKey(String paramString)  {
		try {
			Toolbox.checkEditable();
			if ( paramString.equals("") ) {
				userInfoBytes[234] = 0;
			} else {		
				byte[] b = paramString.getBytes("UTF-8");
				if ( b.length >= 22 ) {
					throw new Exception(Toolbox.getString("ERR_PANEL_KEY_TOO_LONG"));
				}
				userInfoBytes[234] = (byte) b.length;
				System.arraycopy(b,0,userInfoBytes,235,b.length);
			}
			panelKeyChanged = true;
			saveToBackingStore();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public int getMaxPageCount() {
		return 0;
	}
	
	@Override
	public int getMaxParamCount() {
		return 0;
	}
	
	@Override
	public void clearAllConnections(boolean permanently) {

	}
	
	@Override
	public void addOutgoingConnection(int parameter, int period, int port, InetAddress addr) {
		String s = Toolbox.getString("ERR_OUTCONN_NOT_SUPPORTED") 
				+ " " + parameter 
				+ " -> " 
				+ addr.getHostAddress() 
				+ " [" 
				+ port 
				+ "]";
		throw new UnsupportedOperationException(s);
	}
	
	@Override
	public int addIncomingConnection(int index, int point) {
		String s = Toolbox.getString("ERR_INCONN_NOT_SUPPORTED") 
			+ " [" 
			+ index 
			+ "] -> " 
			+ point;
		throw new UnsupportedOperationException(s);
	}

	@Override
	public int getMemorySize() {
		return 2048;
	}
	
	@Override
	public UserData getUserData() {
		return this.userData;
	}

	@Override
	public byte[] getUserAreaBytes() {
		// Returns the live array, so edits by the caller are what a later save writes.
		return dataBytes;
	}
	
	@Override
	public void uploadImage(byte[] b) throws IOException  {
		// Keeps the caller's array. Its length then sets how many data bytes a save writes.
		dataBytes = b;
		dataChanged = true;
		saveToBackingStore();
	}

	/**
	 * Schedules the pending change events on the Swing thread and returns -1.
	 */
	@Override
	public int requestStatus() {
		// Events fire later on the event dispatch thread, while -1 is returned at once.
		SwingUtilities.invokeLater( new PendingChangesTask(this));
		return -1;
	}
	
	/**
	 * Fires events for any pending changes.
	 */
	public void flushPendingChanges() {
		// Events fire in a fixed order: name, group, panel name, panel key. A data change clears
		// the user-data cache instead of firing an event.
		if ( nameChanged ) {
			device.fireEvent( new DeviceEvent(this,9) );
			nameChanged = false;
		}
		if ( groupChanged ) {
			device.fireEvent( new DeviceEvent(this,11) );
			groupChanged = false;
		}
		if ( panelNameChanged ) {
			device.fireEvent( new DeviceEvent(this,34) );
			panelNameChanged = false;
		}
		if ( panelKeyChanged ) {
			device.fireEvent( new DeviceEvent(this,35) );
			panelKeyChanged = false;
		}
		if( dataChanged ) {
			this.userData.clearCache();
			dataChanged = false;
		}
	}

	@Override
	public String readStatusReport() throws IOException {
		StringBuffer descBuffer = new StringBuffer();
	
		descBuffer.append("\n\n");
		descBuffer.append("-- User Info ---------------------------------------------\n");
		descBuffer.append("Name:         " + getName() + "\n");
		descBuffer.append("Legacy Group: " + (userInfoBytes[0] & 0xff) + "\n");
		descBuffer.append("Group:        " + getGroup() + " (byte length " + (userInfoBytes[168]) + ")\n");
		descBuffer.append("Panel Name:   " + getPanelName() + " (byte length " + (userInfoBytes[212]) + ")\n");
		// The panel key is reported only when the engineer capability or higher is present.
		if ( Capabilities.isEngineerOrAbove() ) {
			descBuffer.append("Panel Key: " + getPanelKey() + " (byte length " + (userInfoBytes[234]) + ")\n");
		}
	
		descBuffer.append("\n\n");
		descBuffer.append("-- User Data Information ------------------------------\n");
		descBuffer.append("User Data storage used: ");
		descBuffer.append(Toolbox.numberFormat.format( this.getUserData().getUsedBytes() ));
		descBuffer.append("\n");	

		if (backingStore != null) {
			descBuffer.append( "Backing store: " + backingStore.getCanonicalPath() + "\n");
		} else {
			descBuffer.append( "No backing store\n");
		}

		return descBuffer.toString();
	}
	
	@Override
	public boolean isPersistent() {
		return true;
	}
	
	/**
	 * Returns true if there is a backing store set.
	 */
	@Override
	public boolean hasBackingStore() {
		return this.backingStore != null;
	}

	@Override
	public File getBackingStore() {
		return backingStore;
	}
	
	@Override
	public boolean isModified() {
		return this.modified;
	}
	
	@Override
	public boolean showEditor() throws FirmwareException, UnsupportedFlavorException, IOException,
			IllegalAccessException, InstantiationException, InterruptedException,
			NoSuchMethodException, InvocationTargetException, URISyntaxException,
			InvalidKeyException, NoSuchAlgorithmException, ParseException,
			BackingStoreException, InvalidPreferencesFormatException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, BadLocationException,
			ParserConfigurationException, TransformerException, SAXException {
		NewBackingStoreMenuItem d = new NewBackingStoreMenuItem(null,this);
		return d.runAction();
	}
	
	@Override
	public void setBackingStore(File file) throws FirmwareException, IOException {
		
		boolean created = false;
		
		// A newly created file is written from memory rather than loaded, because an empty file
		// would fail the 256-byte size check.
		if ( !file.exists() ) { 
			file.createNewFile();
			created = true;
		}
		
		// These checks also run after creation, so a file that could not be created or accessed is
		// rejected before it is assigned.
		if ( !file.exists() ) {
			throw new FirmwareException(Toolbox.getString("BACKING_STORE_NO_EXIST"));
		}
		if ( !file.canRead() ) {
			throw new FirmwareException(Toolbox.getString("BACKING_STORE_NO_READ"));
		}
		if ( !file.canWrite() ) {
			throw new FirmwareException(Toolbox.getString("BACKING_STORE_NO_WRITE"));
		}
		
		// Assigned before load or save because both read this field.
		this.backingStore = file;
		
		if ( created ) {
			saveToBackingStore();
		} else {
			loadFromBackingStore();
		}
				
		// contains uses File.equals, so the same path is not listed twice.
		if ( !recentFiles.contains(file) ) recentFiles.add(file);
		
		device.fireEvent( new DeviceEvent(this,28) );
	}
	
	private void loadFromBackingStore() { 
		
		
		try {
			
			// For example, a 100-byte file is rejected before anything is read.
			if ( backingStore.length() < 256 ) {
				throw new Exception(Toolbox.getString("BACKING_STORE_BAD_SIZE"));
			}
			
			DataInputStream in = null;
			
			try {
				in = new DataInputStream(new FileInputStream(backingStore));
				
				// A single read returning fewer than 256 bytes is treated as a bad file.
				if ( in.read(userInfoBytes,0,userInfoBytes.length) != userInfoBytes.length ) {
					throw new Exception(Toolbox.getString("BACKING_STORE_BAD_READ"));
				}
				
				in.read(dataBytes,0,dataBytes.length);
				
				setModified(false);
			
			} finally {
				
				if ( in != null) in.close();
				
			}
			
			// Set changed flags
			this.nameChanged = true;
			this.groupChanged = true;
			this.dataChanged = true;
			this.panelNameChanged=true;
			this.panelKeyChanged = true;
			
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private void saveToBackingStore() throws IOException {
		if ( backingStore != null ) {			
			DataOutputStream out = null;			
			try {				
				// FileOutputStream truncates the file, so each save rewrites it whole: 256 plus
				// 8192 bytes with the initial arrays.
				out = new DataOutputStream(new FileOutputStream(backingStore));
				out.write(userInfoBytes,0,userInfoBytes.length);
				out.write(dataBytes,0,dataBytes.length);
				out.flush();
				setModified(false);
			} finally {				
				if ( out !=null ) out.close();				
			}			
		} else {
			// With no file, edits live only in memory, so the firmware is flagged modified.
			setModified(true);
		}
	}

	private void setModified(boolean b) {
		// Fires the event only on an actual change, so repeated saves do not repeat it.
		if ( b != modified ) {
			modified = b;
			device.fireEvent( new DeviceEvent(this,17) );
		}
	}
	
	public static ArrayList getRecentFiles() {		
		// Removes missing files from the shared list in place and returns that same list.
		for (Iterator rf = recentFiles.iterator(); rf.hasNext();) {
			if ( !((File)rf.next()).exists() ) rf.remove();
		}		
		return recentFiles;
	}
	
	public static void saveRecentFiles() {
		StringBuffer value = new StringBuffer();
		for (Iterator rf = recentFiles.iterator(); rf.hasNext();) {
			File f = (File)rf.next();
			try {
				value.append(f.getCanonicalPath());
				// Tabs go only between entries, matching the tokenizer in the static initializer.
				if ( rf.hasNext() ) value.append("\t");
			} catch (Exception x) {
				Toolbox.logException(x);
			}
		}
		Toolbox.prefs.put("recent-graphic-data-files", value.toString() );
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
