/*
 * Models one networked device and ties its address, type, bound firmware, function-block program,
 * user data and parameter map to the rest of the console. Requests go out through sendRaw, which
 * holds a per-object comms lock and waits for receive to deliver the reply, and transact adds
 * retries and error decoding on top of it. A background poller thread executes run() for as long
 * as pollerThread refers to it, picks parameters from two synchronized poll sets and pairs sent
 * requests with replies in asyncRecords. Import, export, copy and factory procedures drive the
 * firmware and parameters, and importFromXml and shipDevice pause the poller before their writes.
 * Most methods expect bindFirmware and initParameterTable to have run first; the remainder covers
 * the popup menu, hover text, badges, clipboard transfer and static hex, address and serial-number
 * helpers.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ECommerce;
import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.TimestampFormat;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.DisplayAction;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.ui.AutoscrollPanel;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.ScrollablePopupMenu;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An abstract model of a device. Subclasses implement communications
 * details to a particular type of device.
 */
public abstract class Device extends Interactor
									implements EventSource,
															PacketReceiver,
															ClipboardOwner,
															Transferable,
															Runnable {
	/** The address contains a device ID and communications details */
	public final DeviceAddress address;
	/**
	 * Type descriptor fixed at construction. Its id sign decides isAddressed, and it supplies the
	 * names, the software-version lookup and the clone and phantom-upgrade flags used when the
	 * menu is built.
	 */
	public final DeviceType type;
	
	/**
	 * Created by initParameterTable and null until then. getParameter for ids that are neither FBE
	 * nor device ids, export, copy, dumps and checkModels all dereference it, so the table must be
	 * set first.
	 */
	private ParameterMap parameterTable = null;
	/** The firmware permits read/write access to the device's parameters */
	Firmware firmware = null;
	/**
	 * Taken from the firmware in bindFirmware or replaced by setProgram. Null means the device has
	 * no program. Most readers test hasProgram, but linkParameters, getFbeValue, sendFbeValue,
	 * pullFbe, pushFbe and setValue use it directly, so they require a program.
	 */
	BlockContainer program = null;
	/**
	 * Copied from the firmware in bindFirmware. hasUserData tests it, isConfigured requires it,
	 * and the import and export paths skip user data when it is null.
	 */
	UserData userData = null;
	/**
	 * Recomputed from the firmware password in bindFirmware. lock and unlock are the only other
	 * writers, and each fires an event only when the flag actually changes.
	 */
	private boolean locked = false;
	/**
	 * Filled lazily by getDataViews on its first call and kept afterwards, even when it stays
	 * empty or only partly loaded after an error.
	 */
	private ArrayList dataViews = null;

	/**
	 * Read by isAvailable and isFullyOnline and starts true. The console hears about changes
	 * through fireOnlineChanged rather than through this field.
	 */
	boolean online = true;
	/**
	 * Read by isReachable, isResponding and isFullyOnline and starts true.
	 */
	boolean available = true;
	/**
	 * Starts true and is cleared only by setBatteryLow. No method in this class sets it back.
	 */
	private boolean batteryOk = true;

	/** Used to format measurements taken from module sensors. */
	private static final DecimalFormat integerFormat =
		new DecimalFormat("#0");
	/** Used to format measurements taken from module sensors. */
	private static final DecimalFormat oneDecimalFormat =
		new DecimalFormat("#0.0");

	/** The flavor used when transferring this object */
	public static DataFlavor deviceFlavor = new DataFlavor(Device.class, null);
	/** The device at the multicast group address: multicast exchanges by serial go through it. */
	static final Device defaultModel = new UnknownDevice(new IpDeviceAddress(EthernetDaemon.multicastAddress));
	/** The flavors this class understands when converting data */
	protected static DataFlavor[] dataFlavors;

	/**
	 * Delivers events to the listeners added through addListener. fireEvent also forwards every
	 * event to the Directory.
	 */
	private ListenerRegistry dispatcher = new ListenerRegistry(this);

	/**
	 * Export templates built once in the static block. getTemplateList copies them into a new list
	 * on each call, so a caller that edits the list leaves this array unchanged.
	 */
	private static final ScriptSource[] templates;

	public static final byte[] FIRMWARE_QUERY_PACKET;
	public static final byte[] TYPE_QUERY_PACKET;

	/**
	 * Comms lock for sendRaw, guarded by this object's monitor. It is true while one request waits
	 * for its reply, and sendRaw clears it before every return or throw so that blocked callers
	 * can proceed.
	 */
	private boolean busy = false;
	/**
	 * Latest packet stored by receive. sendRaw nulls it before sending and treats a null after the
	 * wait as a timeout.
	 */
	private byte[] lastResponse = null;

	public static final DecimalFormat twoDecimalFormat;

	/**
	 * Adaptive delay in ms that getPollIntervalFor returns for non-FBE or null parameters when the
	 * address gives no interval. bumpFbePoll and decayFbePoll move it between roughly 5 and 105
	 * from a start of 10.
	 */
	private double fbePollPeriod = 10.0;
	/**
	 * Adaptive delay in ms that getPollIntervalFor returns for FBE parameters. pollIntervalUp and
	 * pollIntervalDown move it within the same bounds as fbePollPeriod.
	 */
	private double devicePollPeriod = 10.0;
	/**
	 * Parameters whose transfer type is not enabled for the current marshal mode. Each set is its
	 * own lock, and the poller works on snapshot copies that it renews only when the matching
	 * dirty flag is set.
	 */
	private Set polledParams = new HashSet<>();
	/**
	 * Parameters whose transfer type is enabled for the current marshal mode. Marshaled polling
	 * draws single requests from here, and non-marshaled polling visits them on every seventh
	 * iteration.
	 */
	private Set marshaledParams = new HashSet<>();
	/**
	 * Set by setFocus. The non-marshaled poller requests it on every even iteration while it is
	 * non-null.
	 */
	private Parameter focusParameter = null;
	/**
	 * Set when registerPoll or unregisterPoll changes polledParams. The poller clears it when it
	 * takes a new snapshot, so a change takes effect only at the next pass over the set.
	 */
	private boolean polledDirty = false;
	private boolean marshaledDirty = false;
	/**
	 * Identity of the current poller. run loops only while this equals its own thread, so nulling
	 * or replacing the reference makes the old thread finish its current iteration and exit.
	 */
	private Thread pollerThread = null;
	/**
	 * Shared by every device. setPollPeriod keeps it within 20..500 ms, and marshaled polling
	 * divides it among its batches.
	 */
	private static int pollPeriod;
	/** Max number of requests in air waiting for responses */
	private static int maxInflight;
	/**
	 * Number of shouldContinuePoll calls that may find an expired request before the device is
	 * reported offline. The count is kept per device in timeoutCount.
	 */
	private static int asyncTimeoutLimit;
	/**
	 * Raised once per shouldContinuePoll call that expires at least one unanswered request, and
	 * reset to 0 by acknowledgeAsync.
	 */
	private int timeoutCount = 0;
	/** Cumulative counter of requests sent */
	private long asyncCounter = 1L;
	/**
	 * Count of requests recorded by sendAndRecord that shouldContinuePoll dropped after two
	 * seconds without a reply.
	 */
	private long failedTransactions = 0L;
	/**
	 * Pending asynchronous transactions keyed by uid. A SessionRecord marks a request that was
	 * sent and a ChannelRecord a reply that arrived before its request was recorded. A matching
	 * pair removes the entry, and shouldContinuePoll expires entries older than two seconds.
	 */
	private HashMap asyncRecords = new HashMap<>(Device.maxInflight);

	public static final DeviceCellRenderer CELL_RENDERER;
	public static final DeviceTreeRenderer TREE_RENDERER;
	public static final Comparator NAME_ORDER;
	public static final Comparator ADDRESS_ORDER;
	public static final Comparator SERIAL_ORDER;
	public static final Comparator TYPE_ORDER;
	public static final Comparator GROUP_ORDER;
	public static final Comparator PANEL_ORDER;
	public static final Comparator FIRMWARE_ORDER;
	/**
	 * Read once from preferences when the class loads and false when no preference is stored.
	 * Changing the preference later has no effect until restart.
	 */
	static final boolean HALT_ON_LOGGER_ERROR;
	/**
	 * Timeout in ms that isAddressInUse passes to InetAddress.isReachable.
	 */
	private static final Integer reachableTimeout;

	static {
		// The flavor's display name comes from the resource bundle and is set on the flavor that
		// the field initializer created.
		deviceFlavor.setHumanPresentableName(Toolbox.getString("DEVICE_FLAVOR"));
		// Order here is the order getTransferDataFlavors reports: the device object first, then
		// the two text forms handled by getTransferData.
		dataFlavors = new DataFlavor[] {
			deviceFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()
		};
		// Each template pairs a label string with a classpath resource path. getTemplateList hands
		// them to buildExportMenu, which adds one export entry per template.
		templates = new ScriptSource[] {
			new ScriptSource("|en|All Parameters", "com/briririx/savvy/templates/all.txt"),
			new ScriptSource("|en|Not At Default", "com/briririx/savvy/templates/notDefault.txt")
		};
		FIRMWARE_QUERY_PACKET = new byte[] {0, 0, 0, -126, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		TYPE_QUERY_PACKET = new byte[] {0, 0, 0, -127, 2, -126, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		twoDecimalFormat = new DecimalFormat("#0.00");
		// A default is assigned first, and then the stored preference goes through setPollPeriod's
		// clamp. For example, a stored 5 becomes 20 and a stored 900 becomes 500.
		pollPeriod = 100;
		setPollPeriod(Toolbox.prefs.getInt("marshaled-poll-period", 100));
		// These two limits fall back to 6 in-flight requests and 2 timeout rounds when no
		// preference is stored.
		maxInflight = Toolbox.prefs.getInt("max-inflight", 6);
		asyncTimeoutLimit = Toolbox.prefs.getInt("async-timeout-limit", 2);
		CELL_RENDERER = new DeviceCellRenderer();
		TREE_RENDERER = new DeviceTreeRenderer(null);
		NAME_ORDER = new NameComparator();
		ADDRESS_ORDER = new AddressComparator();
		SERIAL_ORDER = new SerialComparator();
		TYPE_ORDER = new TypeComparator();
		GROUP_ORDER = new NameComparator();
		PANEL_ORDER = new PanelNameComparator();
		FIRMWARE_ORDER = new FirmwareComparator();
		HALT_ON_LOGGER_ERROR = Toolbox.prefs.getBoolean("factory-logger-halt-on-error", false);
		reachableTimeout = 100;
	}
	
	/**
	 * Creates a new device with the specified kind.
	 * @param address the address of the device */
	public Device(DeviceAddress address, DeviceType type) {
		// Firmware, program, user data and parameter table remain null here. bindFirmware and
		// initParameterTable must follow before most queries, exports or polling can work.
		this.address = address;
		this.type = type;
	}

	/**
	 * Binds a firmware to this device.
	 * @param firmware the new firmware
	 */
	void bindFirmware(Firmware firmware) {
		// The firmware is assigned before isLockedForAccess0 runs because that method reads
		// this.firmware. Program and user data are then replaced by the firmware's own, which may
		// be null.
		this.firmware = firmware;
		this.locked = isLockedForAccess0();
		this.program = firmware.getProgram();
		this.userData = firmware.getUserData();
	}

	/**
	 * Replaces the program associated with this device.
	 * @param program the new program
	 */
	void setProgram(BlockContainer program) {
		this.program = program;
	}
	
	/** Sets the device's parameter table. */
	void initParameterTable(ParameterTable table) {
		// Wraps the table in a new ParameterMap on each call, so a second call discards the
		// earlier map and every parameter it held.
		parameterTable = new ParameterMap(table, this);
	}

	/**
	 * Stops polling and removes this device from the directory; polling
	 * restarts if the device could not be removed.
	 */
	public void reconnect() {
		// setPolling(false) only clears the poller reference and does not wait for the thread,
		// unlike pausePoller. If the Directory refuses the removal, polling restarts and the
		// address stays connected.
		setPolling(false);
		if (Directory.removeDevice(this)) {
			address.disconnect();
		} else {
			setPolling(true);
		}
	}

	/**
	 * Returns true if the device has been assigned an address.
	 */
	public boolean isAddressed() {return type.getId() >= 0;}
  
	/**
	 * Falls back to the address text when there is no firmware or the firmware name is null. An
	 * empty firmware name is returned unchanged.
	 */
	public String getDisplayName() {
		String name = null;
		if (firmware != null) { name = firmware.getName(); }
		if (name == null) { name = getAddress().toString(); }
		return name;
	}
	
	/**
	 * Gets the software version for this device.
	 * @return the software version of the device
	 */
	public Device$SoftwareVersion getSoftwareVersion() {return Device$SoftwareVersion.UNKNOWN;}
  
	@Override
	public Device getDevice() { return this; }
	
	/**
	 * Null until bindFirmware runs. Callers such as canEditConfig, getHardwareCode and
	 * calibrateTemperature dereference the result without checking.
	 */
	public Firmware getFirmware2() { return firmware; }
	
	public boolean hasProgram() { return program != null; }
	
	public BlockContainer getProgram() { return program; }
	
	public DeviceAddress getAddress() { return address; }
  
	public DeviceType getType2() { return type; }
	
	/**
	 * Gets the raw device type identifier.
	 */
	public int getRawType() { return type.getId(); }

	public String getTypeName() { return type.getName(); }

	/**
	 * Gets the device's family code. This returns zero unless overridden
	 * in the subclass.
	 */
	public int getFamilyCode() { return 0; }
  
	/**
	 * Gets the device's revision. This returns zero unless overridden
	 * in the subclass.
	 */
	public int getRevision() { return 0; }

	/**
	 * Null means there are no extra ids. importFromXml imports the listed ids before the remaining
	 * parameters, removing each one from the pending values so it is not written twice.
	 */
	public int[] getExtraParameterIds() { return null; }
  
	/**
	 * A value of -1 or any other non-positive id means there is no primary parameter.
	 * importFromXml imports a positive one before the program and later calls
	 * applyFirmwareDefault.
	 */
	public int getPrimaryParamId() { return -1; }

	/**
	 * Hook that importFromXml calls after importing parameters when a primary parameter exists. It
	 * does nothing in this class.
	 */
	public void applyFirmwareDefault(ProgressListener listener) {}
  
	public boolean needsReboot() {return false;}

	public boolean acceptsChange(FunctionBlock info) {return true;}
  
	/**
	 * When non-null, applyModelDefaults writes the default value of each listed id before it walks
	 * the remaining parameters. Null skips that first pass.
	 */
	public int[] getDefaultIds() { return null; }
  
	/**
	 * Indicates whether this object's address is a phantom.
	 * If so, no direct communication with the device is possible.
	 */
	public boolean isPhantom() {return (firmware instanceof AbstractDevice);}

	public boolean isSerialAddress() { return address.isSerial(); }

	/**
	 * Determines if the device is configured: it has user data and either
	 * a program or data views.
	 * @return true if the device is configured
	 */
	public boolean isConfigured() {
		// supportsDataViews returns false in this class, so without an override a device counts as
		// configured only with both user data and a program.
		return hasUserData() && (hasProgram() || supportsDataViews());
	}
  
	public boolean isValidParameter(Parameter parameter) {return parameter != null;}
  
	/**
	 * The parameter must be non-null because isFbe is called first. FBE parameters with a
	 * validator are checked against the value, and every other parameter passes whatever the value
	 * is.
	 */
	public boolean isValidValue(Parameter parameter, double value) {
		if (parameter.isFbe() && parameter.validator != null) {
			return parameter.validator.isValid(parameter, value);
		}
		return isValidParameter(parameter);
	}
  
	/**
	 * attachExport writes a parameter only when this returns true. Subclasses can override it to
	 * keep read-only or derived parameters out of exports.
	 */
	public boolean isValidForWrite(Parameter parameter) {
		return isValidParameter(parameter);
	}
  
	@Override
	public int getCursor() {return 500;}

	/**
	 * Determines if this device has support for legacy links.
	 */
	public boolean hasLegacyLink() {return (firmware != null && firmware.hasLegacyLink());}

	/**
	 * Determines if this device has the Extended Panel feature.
	 */
	public boolean hasExtendedPanel() {return (firmware != null && firmware.hasExtendedPanel());}

	/**
	 * Determines if this device has remote access capability.
	 */
	public boolean hasRemoteAccess() {return (firmware != null && firmware.hasRemoteAccess());}

	/**
	 * Without a program this is false. Otherwise the program tree's own licence flag decides.
	 */
	public boolean isGroupLicensed() {
		return hasProgram() && getProgram().getTree().isGroupLicensed();
	}

	/**
	 * Gets the configured size of the device buffer; 512 if there is no firmware.
	 * @return the buffer size 
	 */
	public int getBufferSize() {
		// 512 applies only when no firmware is bound. With firmware the firmware's maximum block
		// size is returned, whatever it is.
		int size = 512;
		if (firmware != null) {
			size = firmware.getMaxBlockSize();
		}
		return size;
	}
	
	public boolean hasAdvancedDiag() {return (firmware != null && firmware.supportsDiagnostics());}

	public boolean hasBatteryGauge() {return (firmware != null && firmware.isBatteryBacked());}

	public boolean isOffline() {return false;}
	
	public boolean isExpandable() { return false; }
  
	public boolean isRemovable() {return false;}

	public void writeSetupParameters() {}

	public boolean confirmSetup(Frame owner) {return false;}
  
	/**
	 * Gets a url that specifies a default configuration for this device.
	 * Returns null unless overridden in subclass.
	 * @return the template url
	 * @see #loadFromUrl
	 */
	public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
		return null;
	}

	/**
	 * Loads the model's parameters with values from an XML file at the template url.
	 * @param listener may be null
	 */
	@SneakyThrows
	public void loadFromUrl(ProgressListener listener, boolean modify) {
		// A null template URL makes the method do nothing. Otherwise nothing is written unless the
		// document passes both checks below, and then the single device element goes through
		// importFromXml with the caller's modify flag.
		URL url = getTemplateUrl();
		if (url != null) {
			Document doc = XmlUtil.loadDocument(url, false);
			// The last top-level node of the document, normally the root element, is the one whose
			// name is compared.
			String tagName = doc.getLastChild().getNodeName();
			if (!tagName.equals("com.bardac.system")) {
				throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + tagName);
			}
			NodeList entry = doc.getElementsByTagName("device");
			// getElementsByTagName searches all descendants, so a device element at any depth
			// counts. Zero elements or more than one fail before any change is made.
			if (entry == null || entry.getLength() != 1) { throw new Exception("bad document"); }
			importFromXml((Element) entry.item(0), listener, modify);
		}
	}

	/**
	 * Imports the program, the local connections, the parameters and the
	 * user data from the XML file at the template url.
	 */
	@SneakyThrows
	public void importUrlSettings() {
		// Unlike loadFromUrl, this writes the program, connections, parameters and user data
		// directly rather than through importFromXml, and it leaves the poller running. shipDevice
		// calls it on the rediscovered device.
		URL url = getTemplateUrl();
		if (url != null) {
			Document doc = XmlUtil.loadDocument(url, false);
			String tagName = doc.getLastChild().getNodeName();
			if (!tagName.equals("com.bardac.system")) {
				throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + tagName);
			}
			NodeList entry = doc.getElementsByTagName("device");
			if (entry == null || entry.getLength() != 1) { throw new Exception("bad document"); }
			Element el = (Element) entry.item(0);
			// Only the first program element is loaded. program is dereferenced whenever such an
			// element exists, so templates with a program need a device that has one.
			Element pgm = (Element) el.getElementsByTagName("program").item(0);
			if (pgm != null) {
				program.load(pgm, null);
			}
			
			// Only connections destined for the local device are accepted
			NodeList srcs = el.getElementsByTagName("src-conn");
			// Each attribute goes through Integer.parseInt, so a missing attribute, which DOM
			// returns as an empty string, throws NumberFormatException. Every accepted connection
			// is added with the loopback address in place of the literal destination.
			for (int i = 0; i < srcs.getLength(); i++) {
				Element conn = (Element) srcs.item(i);
				int id = Integer.parseInt(conn.getAttribute("id"));
				int rawPeriod = Integer.parseInt(conn.getAttribute("raw-period"));
				int ref = Integer.parseInt(conn.getAttribute("ref"));
				String val = conn.getAttribute("ip-address");
				if (!val.equals("$local")) {
					throw new Exception("invalid connection destination " + val);
				}
				firmware.addOutgoingConnection(id, rawPeriod, ref, EthernetDaemon.loopbackAddress);
			}
				
			// Destination connections need only a ref and an id, which go to addIncomingConnection
			// in that order.
			NodeList dsts = el.getElementsByTagName("dst-conn");
			for (int i = 0; i < dsts.getLength(); i++) {
				Element conn = (Element) dsts.item(i);
				int ref = Integer.parseInt(conn.getAttribute("ref"));
				int id = Integer.parseInt(conn.getAttribute("id"));
				firmware.addIncomingConnection(ref, id);
			}

			// Every listed id must resolve. A parameter that getParameter returns as null makes
			// importValue throw and stops the import part way through.
			NodeList parms = el.getElementsByTagName("parameter");
			for (int i = 0; i < parms.getLength(); i++) {
				Element param = (Element) parms.item(i);
				getParameter(Integer.parseInt(param.getAttribute("id")))
						.importValue(param.getAttribute("canonical-value"), null);
			}

			// afterLoad runs after the parameters are set and before the user data, so a subclass
			// hook sees the new parameters and the old user data.
			afterLoad();

			if (hasUserData()) {
				Element ud = (Element) el.getElementsByTagName("user-data").item(0);
				if (ud != null) {
					userData.readXml(ud, -1, null);
				}
			}
		}
	}

	public boolean isDemoFlag() {return false;}
	
	public String runIoCalibration() {return null;}
	
	public String listIoCalibration() {return null;}

	public String clearIoCalibration() {return null;}

	/**
	 * Requires bound firmware because getFirmware2 is dereferenced directly.
	 */
	public boolean canEditConfig() {
		return getFirmware2().isConfigEditable();
	}

	public boolean canCalibrate() {return false;}

	public String runProductionTest(boolean useCal) {
		return null;
	}
	
	public void setSoakTest(boolean turnOn, boolean allMode) {
	}
	
	public boolean isSoakTestRunning() {
		return false;
	}
	
	public DObject getToolWidget() {
		return null;
	}
	
	/**
	 * Gets the device's hardware code.
	 */
	public int getHardwareCode() {return getFirmware2().getHardwareType();}
	/**
	 * Each model test masks the hardware code with 0x000f0fff, which keeps bits 0..11 and 16..19,
	 * and compares it with one fixed code. For example, a code of 0x00a00076 masks to 0x76, which
	 * is 118, so isModelC matches.
	 */
	public boolean isModelD() {return (getHardwareCode() & 0x000f0fff) == 658036;}
	public boolean isModelC() {return (getHardwareCode() & 0x000f0fff) == 118;}
	public boolean isModelPL() {return (getHardwareCode() & 0x000f0fff) == 113;}
	public boolean isModel485() {return (getHardwareCode() & 0x000f0fff) == 114;}
	public boolean isModelCAN() {return (getHardwareCode() & 0x000f0fff) == 115;}
	public boolean hasOptionOne() {return false;}
	public String runHvioTest() {return null;}
	public boolean hasOptionTwo() {return false;}
	public String getOptionTwoLabel() {return null;}
	public boolean hasAuxPort() {return false;}
	public String runXdioTest() {return null;}
	public boolean hasExtraTests() {return false;}
	/** Runs the XAIO factory test (and calibration/lock if asked); only devices with hasExtraTests() support it. */
	public String testAndCalibrateXaio(boolean calibrate, boolean lock) {throw new UnsupportedOperationException();}

	public String describeConfigState(boolean matchInc, boolean failureOnly) {return null;}
	
	/**
	 * Default implementation does nothing.
	 */
	public boolean runStartupTests(FactoryLogger result, ProgressListener listener) {
		// Writes one line to the given logger and reports success, so a subclass without startup
		// tests passes. The logger must be non-null.
		result.println("\tno IPL tests to perform");
		return true;
	}
  
	public void writeProductionNote(String msg) {
		// The logger is closed in finally whether or not println throws. A failure is first
		// written to the log and then rethrown to the caller.
		FactoryLogger result = new FactoryLogger(this, "ProductionNote");
		try {
			result.println(msg);
		} catch (Exception e) {
			result.logException(e);
			throw e;
		} finally {
			if (result != null) { result.close(); }
		}
	}
  
	/**
	 * Ships this device, clearing the name, passwords, group, log, connections
	 * and user data, resetting system parameters, moving it to its default
	 * IP address and loading the template defaults.
	 * @return the contents of the test log
	 */
	@SneakyThrows
	public String shipDevice() {
		// first is this object. After the address change the device is looked up again by serial,
		// because reconnect removed this object from the Directory.
		Device first = this;
		Firmware f = first.getFirmware2();
		// The serial is read before anything is cleared. It is needed later to build the new
		// address, to find the device again and to name its panel.
		int serial = f.getSerialNumber();

		FactoryLogger result = new FactoryLogger(this, "Shipping");
		try {
			// The poller is stopped and joined so its requests do not interleave with the clearing
			// writes. This method itself never restarts polling; only a failed Directory removal
			// inside reconnect does.
			first.pausePoller();
			result.println("  NOTE: Firmware is: " + f.getVersionString());
			result.println("");
  		
			UserData ud = first.getUserData();
			if (ud != null) {
				result.println("  Clearing user data");
				ud.clear(511);
			}
    	
			BlockContainer pgm = first.getProgram();
			if (pgm != null) {
				result.println("  Clearing FBE program");
				pgm.clear();
			}
			result.println("  Clearing name");
			f.setName("");
			result.println("  Clearing password");
			f.setPassword("", false);
			result.println("  Clearing group");
			f.setGroup("");
			result.println("  Clearing savvyPanel name");
			f.setPanelName("");
			result.println("  Clearing savvyPanel password");
			f.setPanelKey("");
			result.println("  Clearing log");
			f.clearLog();
			result.println("  Deleting connections");
			f.clearAllConnections(true);
			result.println("  Setting system parameters to default");
			f.setSystemDefaults(true, true);
			result.println("  Setting up device parameters (if applicable)");
			first.writeSetupParameters();
			// A device with no program has no capabilities to apply, so shipping carries on.
			if (pgm == null || pgm.applyCapabilities(false)) {
				result.println("  Capabilities set");
				result.println("  Changing IP address ...");
				// reconnect removes this object from the Directory and disconnects its address
				// before the new configuration is sent, so success is judged on a freshly
				// discovered object.
				first.reconnect();
				NetworkConfig config = new NetworkConfig();
				// The new address keeps two fixed leading bytes and takes the serial's bits 8..15
				// and 0..7 as its last two bytes. For example, serial 0x00001234 gives last bytes
				// 0x12 (18) and 0x34 (52).
				config.ipAddress = bytesToInet((byte) 10, (byte) -67, (byte) (serial >> 8), (byte) serial);
				// The configuration is applied through the static Firmware.setInfo keyed by serial
				// number, not through this object.
				Firmware.setInfo(serial, config);
				result.println("  IP address set to " + config.ipAddress.getHostAddress());
				result.print("  Rediscovering ");
				// Probes the new address up to 20 times, 200 ms apart, and stops as soon as the
				// Directory knows the serial, which is about four seconds plus probe time at
				// worst.
				for (int pings = 0; pings < 20 && !Directory.containsDeviceId(serial); pings++) {
					result.print(".");
					AddressUtils.probeDevice(new IpDeviceAddress(config.ipAddress));
					Thread.sleep(200L);
				}
				result.println("");
				Device device = Directory.getDeviceById(serial);
				// If the serial is never rediscovered, or shows up at a different address, an
				// exception aborts the run. The catch block logs it and rethrows.
				if (device == null) {
					throw new Exception("  Failed to rediscover device " + formatSerial(serial));
				}
				result.println("  Rediscovered " + formatSerial(serial));
				if (!device.address.equals(new IpDeviceAddress(config.ipAddress))) {
					throw new Exception("  Address error: " + device.address);
				}
				result.println("  Address OK: " + device.address);
				// Template defaults go into the rediscovered object because this object is no
				// longer registered in the Directory.
				device.importUrlSettings();
				result.println("  Loaded Defaults");
				if (device.firmware.hasPanel()) {
					// The name is the type's short name followed by the serial's bits 8..15 and
					// 0..7 as hex pairs. For example, serial 0x00001234 gives the short name
					// followed by 12-34.
					String name = device.type.getShortName()
									+ " " + hexByteText(serial >>> 8)
									+ "-" + hexByteText(serial);
					device.firmware.setPanelName(name);
					result.println("  Set savvyPanel System to " + name);
				}
				result.println("  Completed!");
			} else {
				// Reached when applyCapabilities returns false. The device keeps its cleared
				// settings and its old address, and no exception is raised.
				result.println("  Cancelled");
			}
			result.println("");
		} catch (Exception e) {
			result.logException(e);
			throw e;
		} finally {
			if (result != null) { result.close(); }
		}
		// The contents are read after finally has closed the logger, so the returned text includes
		// the whole log.
		return result.getContents();
	}
  
	/**
	 * Calibrates this device's temperature sensor against the given reference
	 * by adjusting the temperature offset while the device is in calibration mode.
	 * @param reference the reference temperature in degrees C
	 * @return the contents of the test log
	 */
	@SneakyThrows
	public String calibrateTemperature(int reference) {
		// Enters calibration mode by writing a fixed value to parameter 3584 and requiring a
		// read-back of 1. It then reads the device temperature, derives a count offset from the
		// hardware code and adjusts parameter 4095, and leaves the mode by writing 0 and requiring
		// a read-back of 0.
		Firmware device = getFirmware2();
		FactoryLogger result = new FactoryLogger(this, "TemperatureCalibration");
		try {
			writeInt(3584, -7203);
			if (readRounded(3584) != 1) {
				throw new Exception("failed to enter calibration mode");
			}
			result.println("\tentered calibration mode");
			result.println(Toolbox.currentTimestamp() + "\nSTART: CalibrateSystemTemperatureSensor by "
					+ System.getProperty("user.name")
					+ " using savvy build " + com.briririx.savvy.VersionInfo.current().getBuildNumber()
					+ " on " + formatSerial(device.getSerialNumber()));
			result.println("\tNOTE: Firmware is: " + device.getVersionString());
			result.println("\treference temperature is " + reference);
			int tDev = (int) readValue(4103, TransferType.INT16_TYPE);
			// A reading of -45 is treated as no measurement, and the method aborts before any
			// offset is changed.
			if (tDev == -45) {throw new Exception("Device indicates temperature is Not Available");}
			result.println("\tdevice indicated temperature is " + tDev);
			double tPerCount;
			// The masked hardware code selects counts per degree. Every listed case uses 3.27, and
			// any other code throws before parameter 4095 is touched.
			switch (getHardwareCode() & 0x000f0fff) {
				case 113:
					result.println("\thardware is dwM7-PL (3.27 counts/C)");
					tPerCount = 3.27;
					break;
				case 114:
					result.println("\thardware is dwM7-485 (3.27 counts/C)");
					tPerCount = 3.27;
					break;
				case 115:
					result.println("\thardware is dwM7-CAN (3.27 counts/C)");
					tPerCount = 3.27;
					break;
				case 118:
					result.println("\thardware is dwM7-C (3.27 counts/C)");
					tPerCount = 3.27;
					break;
				case 119:
					result.println("\thardware is dwM7-MC (3.27 counts/C)");
					tPerCount = 3.27;
					break;
				case 2676: case 65908: case 66164: case 66676:
				case 66932: case 67700: case 67956: case 131444:
				case 131700: case 132212: case 132468: case 133236:
				case 133492: case 328052: case 328308: case 328820:
				case 329076: case 329844: case 330100:
					result.println("\thardware is dwM7-S (3.27 counts/C)");
					tPerCount = 3.27;
					break;
				case 658036: case 1706612: case 2755188: case 3803764:
					result.println("\thardware is dwM7-D (3.27 counts/C)");
					tPerCount = 3.27;
					break;
				default: throw new Exception("Unsupported hardware [" + device.getHardwareName() + "]"
							+ " - unable to calibrate temperature sensor");
			}
			// The cast truncates toward zero. For example, reference 25 with a reading of 20 gives
			// 5 × 3.27 = 16.35, so the delta is 16; reference 20 with a reading of 25 gives -16.
			int delta = (int) ((reference - tDev) * tPerCount);
			// The stored offset is read first and rewritten as saved plus delta. For example, 100
			// plus 16 writes 116, so repeated calibrations accumulate.
			int saved = (int) readValue(4095, TransferType.INT16_TYPE);
			writeValue(4095, TransferType.INT16_TYPE, saved + delta);
			result.println("\tchanged offset from " + saved + " to " + (saved + delta));
			result.println("END:   CalibrateSystemTemperatureSensor\n");

			// Leaving calibration mode is checked by read-back just as entering was. A value other
			// than 0 is treated as a failure.
			writeInt(3584, 0);
			if (readRounded(3584) != 0) {
				throw new Exception("failed to exit calibration mode");
			}
			result.println("\texited calibration mode");
		} catch (Exception e) {
			result.logException(e);
			// On any failure a single attempt is made to leave calibration mode. A second failure
			// is only logged, so the original exception is the one rethrown.
			try {
				writeInt(3584, 0);
			} catch (Exception x) {
				result.logException(x);
			}
			throw e;
		} finally {
			if (result != null) { result.close(); }
		}
		return result.getContents();
	}

	/**
	 * getByName on a numeric literal parses it without a name lookup.
	 */
	public DeviceAddress getDefaultIpAddress() throws UnknownHostException {
		return new IpDeviceAddress(InetAddress.getByName("10.189.189.189"));
	}
	
	/**
	 * The same numeric literal as getDefaultIpAddress, wrapped as a USB address.
	 */
	public DeviceAddress getDefaultSerialAddress() throws UnknownHostException {
		return new UsbDeviceAddress(InetAddress.getByName("10.189.189.189"));
	}
	
	public boolean hasUserData() { return userData != null; }
	public UserData getUserData() { return userData; }
  
	/**
	 * Indicates whether this object supports data views.
	 */
	public boolean supportsDataViews() { return false; }
  
	/**
	 * Gets the path to the definition for this device's data views.
	 * @see #getDataViews
	 */
	public String getDataViewPath() { return null; }
  
	/**
	 * Gets the device's data views. If this object
	 * does not support data views, returns an empty list.
	 * @see #supportsDataViews
	 */
	public ArrayList getDataViews() {
		// The list is created before loading, so an exception leaves an empty or partial list
		// cached, and later calls do not retry. Load errors are shown to the user rather than
		// thrown.
		if (dataViews == null) {
			dataViews = new ArrayList<>();
			if (supportsDataViews()) {
				try {
					FunctionBlockDevInfo[] views = ParameterFileLoader.loadParameterTable(getDataViewPath(), this);
					// Null entries in the loaded table are skipped. Each remaining definition
					// becomes one DeviceFunctionBlock, kept in table order.
					if (views.length > 0) {
						for (FunctionBlockDevInfo view : views) {
							if (view != null) {
								DeviceFunctionBlock dataView = new DeviceFunctionBlock(this, view);
								if (dataView != null) { dataViews.add(dataView); }
							}
						}
					}
				} catch (Exception e) {
					Toolbox.showError(e);
				}
			}
		}
		return dataViews;
	}
  
	/**
	 * Finds a data view by the definition name.
	 * @see #getDataViews
	 */
	public DeviceFunctionBlock findDataViewByName(String name) {
		// Scans getDataViews, so the first call may trigger loading. The first match wins, null
		// means no match, and a null name matches nothing because the view's name is the receiver
		// of equals.
		for (DeviceFunctionBlock view : (ArrayList<DeviceFunctionBlock>) getDataViews()) {
			if (view.blockType.name.equals(name)) {
				return view;
			}
		}
		return null;
	}
  
	/**
	 * Finds a data view by its ID.
	 * @see #getDataViews
	 */
	public DeviceFunctionBlock findDataViewById(int id) {
		for (DeviceFunctionBlock view : (ArrayList<DeviceFunctionBlock>) getDataViews()) {
			if (view.blockType.id == id) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Finds a data view that shows the given parameter.
	 */
	public DeviceFunctionBlock findDataViewFor(Parameter parameter) {
		// The parameter must be non-null. The first view that claims its id wins.
		for (DeviceFunctionBlock view : (ArrayList<DeviceFunctionBlock>) getDataViews()) {
			if (view.ownsId(parameter.id)) { return view; }
		}
		return null;
	}
  
	/**
	 * Computes the software version of a device from its exported parameters.
	 * @param type used to find the version parameter
	 * @param doc the device element
	 * @return the software version found for the device
	 */
	public static Device$SoftwareVersion getSoftwareVersion(DeviceType type, Element doc)
											throws IllegalAccessException, NoSuchMethodException,
											InvocationTargetException {
		// A negative parameter id means this type does not keep its version in a parameter, and
		// the -1.0 marker is used just as when no matching parameter element exists.
		int id = type.getSoftwareVersionParameterId();
		if (id < 0) { return type.getSoftwareVersionForValue(-1.0); }

		NodeList list = doc.getElementsByTagName("parameter");
		for (int i = 0; i < list.getLength(); i++) {
			Element entry = (Element) list.item(i);
			// The first parameter element whose id matches supplies its canonical value. For
			// example, id 500 with canonical-value "3" gives getSoftwareVersionForValue(3.0).
			if (id == Integer.parseInt(entry.getAttribute("id"))) {
				return type.getSoftwareVersionForValue(Double.parseDouble(entry.getAttribute("canonical-value")));
			}
		}
		return type.getSoftwareVersionForValue(-1.0);
	}

	/**
	 * Fetches the list of supported software versions for this kind of device.
	 * @return a list of software versions supported for this device; can be null
	 */
	public Device$SoftwareVersion[] getSupportedVersions() {
		return null;
	}
	
	/** Determines if this device is running a supported software version.
	 * @see #getSoftwareVersion
	 * @see #getSupportedVersions
	 */
	private boolean isVersionSupported() {
		Device$SoftwareVersion current = getSoftwareVersion();
		// ANY or a null supported list counts as supported. Otherwise the current version must be
		// one of the listed objects, compared by identity.
		if (current == Device$SoftwareVersion.ANY) {return true;}
		Device$SoftwareVersion[] versions = getSupportedVersions();
		if (versions == null) { return true; }
		for (Device$SoftwareVersion version : versions) {
			if (current == version) { return true; }
		}
		return false;
	}
	
	/**
	 * Gets the device's model. The default implementation of this
	 * method returns null, indicating the lack of a model.
	 */
	public Device$Model getModel() { return null; }

	/** Whether the device carries a drive model (none by default). */
	public boolean hasDriveInfo() { return getDriveInfo() != null; }

	/** The drive model of the device; null by default. */
	public DriveModelBase getDriveInfo() { return null; }
  
	/**
	 * Sets the device's model. Throws unless overridden in compatible subclasses.
	 */
	@SneakyThrows
	public void setModel(Device$Model model, ProgressListener listener) {
		// Subclasses that support model changes override this. The base version always throws,
		// with this device's text in the message.
		throw new Exception("Setting model is not supported for " + this);
	}

	protected void applyModelDefaults(FbCapabilities modelDefaults, ProgressListener listener) {
		// Casts the firmware to Firmware2000Device, so callers need a device bound to that
		// firmware kind. Model defaults reach the program before any parameter is written.
		Firmware2000Device device = (Firmware2000Device) getFirmware2();

		if (modelDefaults != null && program != null) {
			program.applyModelDefaults(modelDefaults);
		}

		// The ids are copied into a list so ids handled in the defaults pass can be removed and
		// skipped in the second pass. len is the total of both passes, so progress ends at len
		// when every default id is found.
		ArrayList list = new ArrayList<>(getParameterMap().getParameterIds());
		int len = list.size();
		int posn = 0;
		int[] defaults = getDefaultIds();
		if (defaults != null) {
			for (int j = 0; j < defaults.length; j++) {
				if (listener != null) {
					posn++;
					// A true return from updateProgress means the user cancelled. The method stops
					// at once, and earlier writes stay in place.
					if (listener.updateProgress(posn, len)) { return; }
				}
				int id = defaults[j];
				// remove(Integer.valueOf(id)) removes by value; remove(id) with an int would
				// remove by index. A missing id is only logged.
				if (list.remove(Integer.valueOf(id))) {
					device.setValue(id, getParameter(id).getDefaultValue());
				} else {
					Toolbox.logFine("WARNING: unable to find parameter id "
														+ id + " for model change default in "
														+ this);
				}
			}
		}
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			try {
				if (listener != null) {
					posn++;
					if (listener.updateProgress(posn, len)) { return; }
				}
				Parameter param = getParameter(((Integer) iter.next()).intValue());
				// FBE parameters are left unchanged by the second pass.
				if (param.isFbe()) {continue;}
				// Writable parameters keep their value unless the new model's range excludes it.
				// For example, a value of 12 with a new range of 0..10 becomes 10 and is logged.
				// Read-only ones are reset to their default through the firmware.
				if (param.isWritable()) {
					// Clamp the value if the new model reduced the range
					double value = param.getValue();
					double min = param.getMinimum();
					double max = param.getMaximum();
					if (value < min) {
						param.setValue(min);
						if (listener != null) {
							listener.appendLog(param.id + Toolbox.getString("CLAMPED_TO_MIN"));
						}
					} else if (value > max) {
						param.setValue(max);
						if (listener != null) {
							listener.appendLog(param.id + Toolbox.getString("CLAMPED_TO_MAX"));
						}
					}
				} else {
					device.setValue(param.id, param.getDefaultValue());
				}
			} catch (Exception e) {
				// A failure on one parameter is reported, and the loop moves on to the next one.
				if (listener != null) {
					listener.reportError(e);
				}
			}
		}
	}

	/**
	 * Fetches the model description for this device.
	 */
	public String getModelDescription() { return null; }

	public void checkModels(Device$Model[] models) {
		System.out.println("starting model check");
		for (ParameterInfo info : (Collection<ParameterInfo>) parameterTable.getTable().getInfos()) {}
		System.out.println("model check completed");
	}
	
	public final boolean isLocked() { return locked; }

	/**
	 * Needs both the local lock flag and a firmware access password. A device locked without a
	 * password therefore allows popup interaction.
	 */
	public final boolean isLockedForAccess() {
		return isLocked() && firmware != null && firmware.hasAccessPassword();
	}
	
	/**
	 * Determines if the firmware has a non-empty password.
	 */
	public final boolean isLockedForAccess0() {
		// A missing firmware, a null password or an empty password all count as no password.
		if (firmware == null) { return false; }
		String uid = firmware.getPassword();
		if (uid == null) { return false; }
		return !uid.equals("");
	}
	
	/**
	 * Locks this object if the firmware has a password.
	 */
	public final void lock() {
		// The event fires only on a real change. Calling lock again while already locked, or when
		// there is no password, does nothing.
		if (!locked && isLockedForAccess0()) {
			locked = true;
			fireEvent(new DeviceEvent(this, 12));
		}
	}
	
	/**
	 * Unlocks this object if the given password matches the firmware's.
	 */
	public final void unlock(String password) {
		// The password must be non-null since equals is called on it. A wrong password leaves the
		// device locked and raises no error.
		if (locked && firmware != null && password.equals(firmware.getPassword())) {
			locked = false;
			fireEvent(new DeviceEvent(this, 13));
		}
	}
	
	/**
	 * Reads the online flag, which only isFullyOnline also consults.
	 */
	public boolean isAvailable() { return online; }

	/**
	 * Notifies the console of the availability state of the device on the EDT.
	 */
	protected void fireOnlineChanged(boolean nb) {
		try {
			// Posted with invokeLater so that poller and comms threads never block on the event
			// thread. A failure to post is only logged.
			SwingUtilities.invokeLater(new OnlineChangedTask(this, nb));
		} catch (Exception e) {
			Toolbox.logException(e);
		}
	}

	public boolean isReachable() { return available; }

	/**
	 * The task is queued on the event thread. The key argument is not passed to it.
	 */
	protected void fireReachableChanged(boolean ok, Parameter key) {
		SwingUtilities.invokeLater(new DeviceStateTask(this, ok));
	}

	/**
	 * Same flag as isReachable.
	 */
	public boolean isResponding() { return available; }
	
	public boolean isFullyOnline() {return online && available;}
	
	public boolean isBatteryOk() {return batteryOk;}
	
	/**
	 * Marks the battery as low for a device that is not a phantom.
	 */
	protected void setBatteryLow() {
		// Phantom devices never get a low-battery state. The event fires only on the first change
		// because the flag is never set back.
		if (batteryOk && !isPhantom()) {
			batteryOk = false;
			fireEvent(new DeviceEvent(this, 16));
		}
	}
	
	/**
	 * Log lines and exception messages that append this device use this name-and-address text.
	 */
	@Override
	public String toString() {return getInfoText();}
	
	@Override
	public String describe() {return getDisplayName();}
	
	public String getInfoText() {
		return getDisplayName()
						+ " [" + getAddress().toString() + "]";
	}

	/**
	 * Gets a multiline version of the info text used by
	 * the device info panel.
	 * @return the info string
	 */
	public String getInfoLineFull() {
		// Builds the info lines in a fixed order: info text, adornments, group and panel name,
		// type, model, software version, then an address block chosen by serial, phantom or
		// network.
		StringBuffer info = new StringBuffer();
		info.append(getInfoText() + "\n");
		// Adornments are computed without the leading separator, and the line is added only when
		// at least one flag applies.
		String flags = describeAdornments(false);
		if (!flags.equals("")) {
			info.append(Toolbox.getString("INFO_LABEL_ADORN") + flags + "\n");
		}
		if (firmware != null) {
			info.append(Toolbox.getString("INFO_LABEL_GROUP") + firmware.getGroup() + "\n");
			if (firmware.hasPanel()) {
				info.append(Toolbox.getString("INFO_LABEL_PANEL_NAME") + firmware.getPanelName() + "\n");
			}
		}
		info.append(Toolbox.getString("INFO_LABEL_TYPE") + getTypeName() + "\n");
		Device$Model model = getModel();
		// flags is reused for the model text. The model line appears only when a model exists and
		// its text is not empty.
		if (model != null) { flags = model.toString(); }
		if (model != null && flags != null && !flags.equals("")) {
			info.append(Toolbox.getString("INFO_LABEL_MODEL") + model + "\n");
			String mdesc = getModelDescription();
			if (mdesc != null) {
				info.append(mdesc + "\n");
			}
		}
		info.append(Toolbox.getString("INFO_LABEL_SW_VERS")
				+ getSoftwareVersion().toString() + "\n");
		if (isSerialAddress()) {
			info.append(Toolbox.getString("INFO_LABEL_SERIAL")
					+ getAddress().toString() + "\n");
			if (isPhantom()) {
				info.append(Toolbox.getString("INFO_PHANTOM"));
			}
		} else if (isPhantom()) {
			info.append(Toolbox.getString("INFO_LABEL_IP_ADDR") + getAddress().toString() + "\n");
			// Firmware versions print as unprefixed lowercase hex after a literal 0x. For example,
			// 8218 prints as 0x201a.
			info.append(Toolbox.getString("INFO_LABEL_FW_VERS")
					+ "0x" + Integer.toHexString(firmware.getVersion()) + "\n");
			info.append(Toolbox.getString("INFO_PHANTOM"));
		} else {
			info.append(Toolbox.getString("INFO_LABEL_IP_ADDR") + getAddress().toString() + "\n");
			if (firmware != null) {
				info.append(Toolbox.getString("INFO_LABEL_FW_VERS")
						+ "0x" + Integer.toHexString(firmware.getVersion())
						+ firmware.getVersionSuffix()
						+ "\n");
				info.append(Toolbox.getString("INFO_LABEL_MAC_ADDR")
						+ formatSerial(firmware.getSerialNumber()) + "\n");
				NetworkConfig config = firmware.getSettings();
				if (config != null) { config.describeTo(info, this); }
			}
		}
		return info.toString();
	}
	
	/** Can be overridden for extra identifying information. */
	public String getExtraInfo() {return null;}
  
	/** The path of the device's quick start page; null where it has none. */
	public String getQuickStartPath() { return null; }
  
	/** Can be overriden to turn off export functionality */
	public boolean supportsExport() { return true; }
  
	public void attachExport(PrintWriter out,
													 ProgressListener listener)
													throws InterruptedException,
													InvocationTargetException {
		// Connections are exported after all parameters. max counts parameters, connections and
		// four fixed steps, matching the increments below, so progress ends exactly at max.
		List exportList = getEditableItems();
		Connection[] exportParams =
			(Connection[]) exportList.toArray(new Connection[exportList.size()]);
		// Parameters are written in the map's sorted order, so repeated exports of the same device
		// produce the same sequence.
		SortedSet params = parameterTable.getSortedParameters();
		int max = params.size() + exportParams.length + 4;
		int count = 0;
		out.print("\t<device raw-type=\"");
		out.print(getRawType());
		out.print("\" type-name=\"");
		XmlUtil.printEscaped(out, getTypeName());
		out.print("\" ip-address=\"");
		XmlUtil.printEscaped(out, getAddress().toString());
		// Work is handed to the event thread with invokeAndWait, so each step finishes before the
		// next write. invokeAndWait cannot be called from the event dispatch thread, so this
		// method must run elsewhere.
		SwingUtilities.invokeAndWait(new DeviceXmlWriter(this, out));
		out.print("\">\r\n");
		if (listener != null) { count++; listener.updateProgress((double) count); }
		out.print("\t\t<!-- Serial Number: ");
		out.print(formatSerial(firmware.getSerialNumber()));
		out.print(" -->");
		out.print("\r\n");
		Device$Model model = buildModelSnapshot();
		if (model != null) { model.writeXml(out); }
		firmware.writeFirmwareTag(out);
		firmware.writeProperties(out);
		if (listener != null) { count++; listener.updateProgress((double) count); }
		Iterator iter = params.iterator();
		while (iter.hasNext()) {
			if (listener != null) {
				count++;
				// A cancel writes a user-break comment and leaves only the parameter loop.
				// Connections, program, user data and the closing tag are still written, so the
				// element stays well formed.
				if (listener.updateProgress(count, max)) {
					out.print("\r\n");
					out.print("<!-- ");
					out.print(Toolbox.getString("NOTE_USER_BREAK"));
					out.print(" -->");
					out.print("\r\n");
					break;
				}
			}
			Parameter param = (Parameter) iter.next();
			// Only parameters that isValidForWrite accepts are exported, each written on the event
			// thread.
			if (isValidForWrite(param)) {
				SwingUtilities.invokeAndWait(new ParameterSaveTask(this, param, out, listener));
			}
		}
		for (int i = 0; i < exportParams.length; i++) {
			Connection conn = exportParams[i];
			SwingUtilities.invokeAndWait(new ExportTask(this, conn, out, listener));
			if (listener != null) { listener.updateProgress(++count, max); }
		}
		if (program != null) {
			SwingUtilities.invokeAndWait(new ProgramWriteTask(this, out, listener));
		}
		if (listener != null) { listener.updateProgress(++count, max); }
		if (userData != null) {
			SwingUtilities.invokeAndWait(new PrimaryWriteTask(this, out, listener));
		}
		if (listener != null) { listener.updateProgress(++count, max); }
		out.print("\t</device>\r\n");
	}
  
	protected Device$Model buildModelSnapshot() {
		// When a program exists, capabilities go on a new model built from getModel's result, or
		// from the default when getModel is null. Without a program, getModel's own result,
		// possibly null, is returned unchanged.
		Device$Model model = getModel();
		if (program != null) {
			if (model == null) {
				model = new Device$Model(Device$Model.DEFAULT);
			} else {
				model = new Device$Model(model);
			}
			model.setCapabilities(program.getTree());
		}
		return model;
	}

	/** Imports this device from the given XML element. */
	@SneakyThrows
	public void importFromXml(Element el, ProgressListener listener, boolean modify) {
		// The local name shadows the field but refers to the same firmware. Import cannot proceed
		// without it.
		Firmware firmware = getFirmware2();
		if (firmware == null) {
			throw new Exception("null firmware encountered during importFromXml for " + this);
		}
			
		Element fw = (Element) el.getElementsByTagName("firmware").item(0);
		// Integer.decode accepts a 0x prefix, so "0x201a" gives 8218. A newer file version only
		// produces a warning, and the import continues.
		if (fw != null && fw.hasAttribute("version")) {
			int fileVersion = Integer.decode(fw.getAttribute("version"));
			if (fileVersion > firmware.getVersion() && listener != null) {
				// The warning is logged only when a listener is given.
				listener.appendLog(" WARNING: " + this
						+ " Importing into older firmware version (0x"
						+ Integer.toHexString(fileVersion) + " > 0x"
						+ Integer.toHexString(firmware.getVersion()) + "). This may fail"
						+ " (if so, suggest updating firmware and retrying).");
			}
		}

		String tName = el.getTagName();
		// The tag name is checked only after the firmware warning, but still before any write or
		// poller pause.
		if (!tName.equals("device")) { throw new Exception("invalid tag name: " + tName); }
		NodeList propertys = el.getElementsByTagName("properties");
		NodeList parameters = el.getElementsByTagName("parameter");
		NodeList sources = el.getElementsByTagName("src-conn");
		NodeList destinations = el.getElementsByTagName("dst-conn");
		NodeList programs = el.getElementsByTagName("program");
		NodeList elements = el.getElementsByTagName("user-data");
		// Six fixed steps plus one per element of each kind set the progress maximum. Steps
		// skipped by the import flags leave progress short of max.
		int max = 6
				+ parameters.getLength()
				+ sources.getLength()
				+ destinations.getLength()
				+ programs.getLength()
				+ elements.getLength();
		int count = 0;
		HashMap paramValues = new HashMap<>();
		// Values are keyed by parsed id. Ids that do not parse are reported and skipped, and a
		// repeated id keeps the last value.
		for (int i = 0; i < parameters.getLength(); i++) {
			Element pelement = (Element) parameters.item(i);
			try {
				paramValues.put(Integer.parseInt(pelement.getAttribute("id")), pelement.getAttribute("canonical-value"));
			} catch (NumberFormatException e) {
				if (listener != null) {
					listener.reportError(pelement.toString(), e);
				}
			}
		}
		// Adjust if the parameter values have shifted
		int base = mapBase(paramValues);
		// Polling is paused for the whole import so that poller traffic does not interleave with
		// the writes. It is restarted at the end only if it was running before, including after an
		// early return on user cancel or an error.
		boolean asyncState = stopPollerAndCheck();
		// With modify true, every section except user data is turned off. The import-hint
		// attribute can then narrow the choice further.
		try {
		// Control variables to do partial imports
		boolean doFirmware = !modify;
		boolean doAttributes = !modify;
		boolean doProperties = !modify;
		boolean doIos = !modify;
		boolean doProgram = !modify;
		boolean doSources = !modify;
		boolean doDestinations = !modify;
		boolean doTuning = !modify;
		boolean doDevParams = !modify;
		boolean doUserData = true;
		String importHint = el.getAttribute("import-hint");
		// A missing attribute reads as an empty string, which is not "standard", so it is logged
		// as an unknown hint and the modify-based choices stand. Each known hint sets all ten
		// flags explicitly.
		if (!importHint.equals("standard")) {
			if (importHint.equals("device-parameters-only")) {
				doFirmware = false;
				doAttributes = false;
				doProperties = false;
				doIos = false;
				doProgram = false;
				doSources = false;
				doDestinations = false;
				doTuning = false;
				doDevParams = true;
				doUserData = false;
			} else if (importHint.equals("user-data-only")) {
				doFirmware = false;
				doAttributes = false;
				doProperties = false;
				doIos = false;
				doProgram = false;
				doSources = false;
				doDestinations = false;
				doTuning = false;
				doDevParams = false;
				doUserData = true;
			} else {
				Toolbox.logFine("unknown import hint: " + importHint);
			}
		}
			
		if (listener != null) {
			count++;
			// A cancel returns early. finally still restarts polling if it was running before.
			if (listener.updateProgress(count, max)) { return; }
		}

		if (doFirmware) {
			SwingUtilities.invokeAndWait(new ModelResetTask(this, firmware, listener));
		}
		if (listener != null) {
			count++;
			if (listener.updateProgress(count, max)) { return; }
		}

		// Runs even when doAttributes is false; the flag is handed to the task.
		SwingUtilities.invokeAndWait(new AttributeImportTask(this, doAttributes, el, firmware, listener));
				
		// Runs once before the parameters and again after them when doIos is set.
		if (doIos) {
			SwingUtilities.invokeAndWait(new ActionTask(this, firmware, listener));
		}

		int acid = getPrimaryParamId();
		if (acid > 0) {
			// Removing the entry from the map means the later loop over the remaining values does
			// not import the primary parameter a second time.
			importParameterEntry(listener, acid, (String) paramValues.remove(Integer.valueOf(acid)),
					doTuning, doDevParams);
		}
		if (listener != null) {
			count++;
			if (listener.updateProgress(count, max)) { return; }
		}
			
		if (doProgram) {
			// Only the first program element is used. A file program for a device without one only
			// adds a warning.
			Element pgm = (Element) programs.item(0);
			if (pgm != null) {
				if (program != null) {
					SwingUtilities.invokeAndWait(new LoadTask(this, pgm, listener));
				} else if (listener != null) {
					listener.appendLog(Toolbox.getString("WARN_IMPORT_NO_FBE"));
				}
			}
		}

		if (doSources) {
			for (int i = 0; i < sources.getLength(); i++) {
				if (listener != null) {
					count++;
					if (listener.updateProgress(count, max)) { return; }
				}
				Element src = (Element) sources.item(i);
				// Ids pass through resolveBase, which returns them unchanged in this class.
				// Subclasses can relocate them using the base found by mapBase.
				int srcId = resolveBase(base, getSoftwareVersion().code,
						Integer.parseInt(src.getAttribute("id")));
				int rawPeriod = Integer.parseInt(src.getAttribute("raw-period"));
				String val = src.getAttribute("ip-address");
				InetAddress ip;
				// The $local marker maps to the loopback address when the firmware supports local
				// host, and otherwise to the device's own address. Other values go through
				// InetAddress.getByName.
				if (val.equals("$local")) {
					if (firmware.supportsLocalHost()) {
						ip = EthernetDaemon.loopbackAddress;
					} else {
						ip = getAddress().getInetAddress();
					}
				} else {
					ip = InetAddress.getByName(val);
				}
				int ref = Integer.parseInt(src.getAttribute("ref"));
				SwingUtilities.invokeAndWait(
						new ConnectTask(this, firmware, srcId, rawPeriod, ref, ip, listener));
			}
		}
		if (doDestinations) {
			for (int i = 0; i < destinations.getLength(); i++) {
				if (listener != null) {
					count++;
					if (listener.updateProgress(count, max)) { return; }
				}
				Element dst = (Element) destinations.item(i);
				int ref = Integer.parseInt(dst.getAttribute("ref"));
				int dstId = resolveBase(base, getSoftwareVersion().code,
						Integer.parseInt(dst.getAttribute("id")));
				SwingUtilities.invokeAndWait(
						new InvokeTask(this, firmware, ref, dstId, listener));
			}
		}

		if (doTuning || doDevParams) {
			if (acid > 0) { applyFirmwareDefault(listener); }
			// Parameter 4125 is dropped for extended-panel firmware below version 8218 (0x201a),
			// so it is not imported there.
			if (firmware.hasExtendedPanel() && firmware.version < 8218) {
				paramValues.remove(Integer.valueOf(4125));
			}
			int[] xtra = getExtraParameterIds();
			if (xtra != null) {
				// Extra ids are taken out of the map first, so the final loop writes only the
				// values not handled yet.
				for (int i = 0; i < xtra.length; i++) {
					if (listener != null) {
						count++;
						if (listener.updateProgress(count, max)) { return; }
					}
					int id = xtra[i];
					importParameterEntry(listener, id,
							(String) paramValues.remove(Integer.valueOf(resolveBase(getSoftwareVersion().code, base, id))),
							doTuning, doDevParams);
				}
			}
			// The remaining values are imported in HashMap iteration order, which follows no
			// particular sequence.
			Iterator iter = paramValues.entrySet().iterator();
			while (iter.hasNext()) {
				if (listener != null) {
					count++;
					if (listener.updateProgress(count, max)) { return; }
				}
				Map.Entry entry = (Map.Entry) iter.next();
				int id = (Integer) entry.getKey();
				importParameterEntry(listener, resolveBase(base, getSoftwareVersion().code, id),
						(String) entry.getValue(), doTuning, doDevParams);
			}
			SwingUtilities.invokeAndWait(new DeviceTask(this, listener));
		}
			
		if (doIos) {
			SwingUtilities.invokeAndWait(new ActionTask(this, firmware, listener));
		}

		if (doProperties) {
			SwingUtilities.invokeAndWait(new ElementTask(this, propertys, firmware, listener));
		}

		if (listener != null) {
			count++;
			if (listener.updateProgress(count, max)) { return; }
		}
		if (doUserData) {
			// Only the first user-data element is used, and a device without user data only gets a
			// warning.
			Element elems = (Element) elements.item(0);
			if (elems != null) {
				if (userData != null) {
					SwingUtilities.invokeAndWait(
							new ElementImportTask(this, elems, base, listener));
				} else if (listener != null) {
					listener.appendLog(Toolbox.getString("WARN_IMPORT_NO_USER_DATA"));
				}
			}
		}

		} finally {
			if (asyncState) {
				refreshPollSets();
			}
		}
	}

	/**
	 * Imports a new value to a parameter based on the given text.
	 */
	private void importParameterEntry(ProgressListener listener, int id, String value,
			boolean doTuning, boolean doDevice) throws InterruptedException, InvocationTargetException {
		Parameter parm = getParameter(id);
		// && binds tighter than ||, so FBE parameters need doTuning and the others need doDevice.
		// Missing parameters and absent values are skipped silently.
		if (parm != null && value != null && (doTuning && parm.isFbe() || doDevice && !parm.isFbe())) {
			SwingUtilities.invokeAndWait(new ParameterValueTask(this, parm, value, listener));
		}
	}
	
	/**
	 * Returns the base parameter ID found in the imported parameter data.
	 * @param paramValues the imported parameter data
	 * @return the new base value, or -1 if no base is known
	 */
	protected int mapBase(HashMap paramValues) {
		// -1 means no base is known. Subclasses can inspect the imported values to find one for
		// resolveBase.
		return -1;
	}

	/**
	 * Resolves a parameter ID based on a given newBase and oldBase.
	 * Default implementation passes pid along.
	 * @return the relocated ID
	 */
	protected int resolveBase(int newBase, int oldBase, int pid) {
		return pid;
	}

	public void copyFrom(Device fromDevice, ProgressListener listener)
											throws IOException, InterruptedException {
		copyFromDevice(fromDevice, listener, false);
	}
  
	public void copyFromDevice(Device fromDevice, ProgressListener listener, boolean clone)
											throws IOException, InterruptedException {
		// Clears this device's connections, copies the identity fields, then copies every
		// parameter in this device's own table. A cancel leaves a partial copy, with the
		// connections already gone.
		Firmware ro = fromDevice.getFirmware2();
		Set ids = parameterTable.getParameterIds();
		int max = 6 + ids.size();
		int count = 0;
		if (listener != null) {++count;if (listener.updateProgress(count, max)) {return;}}
		firmware.clearAllConnections(true);
		if (listener != null) {++count;if (listener.updateProgress(count, max)) {return;}}
		String name = ro.getName();
		// A null source name keeps the current name. When cloning, the localized clone suffix is
		// appended.
		if (name != null) {
			if (clone) {
				firmware.setName(name + Toolbox.getString("CLONE_SUFFIX"));
			} else {
				firmware.setName(name);
			}
		}
		if (listener != null) {++count;if (listener.updateProgress(count, max)) {return;}}
		// The password and the access-password flag are copied together, so the lock setting
		// travels with the password.
		firmware.setPassword(ro.getPassword(), ro.hasAccessPassword());
		if (listener != null) {++count;if (listener.updateProgress(count, max)) {return;}}
		firmware.setGroup(ro.getGroup());
		if (listener != null) {++count;if (listener.updateProgress(count, max)) {return;}}
		firmware.setPanelName(ro.getPanelName());
		if (listener != null) {++count;if (listener.updateProgress(count, max)) {return;}}
		firmware.setPanelKey(ro.getPanelKey());
		Iterator iter = ids.iterator();
		while (iter.hasNext()) {
			if (listener != null) {++count;if (listener.updateProgress(count, max)) {return;}}
			getParameter(((Integer) iter.next()).intValue()).copyFrom(fromDevice);
		}
	}
	
	/**
	 * Flags a device that is not locked, has user data, has a savvyPanel and
	 * either no panel password or a valid one. If a filter is given, the panel
	 * name must match it.
	 */
	public boolean isDeviceFlagged(String panel) {
		if (isLocked()) { return false; }
		if (getUserData() == null) { return false; }
		Firmware firmware = getFirmware2();
		if (firmware == null) { return false; }
		if (!firmware.hasPanel()) { return false; }
		String sys = firmware.getPanelKey();
		// getPanelKey must not return null. An empty key passes, and a non-empty one must be known
		// to PanelData.
		if (!sys.equals("") && !PanelData.hasPanelKey(sys)) { return false; }
		if (panel != null && !firmware.getPanelName().equals(panel)) { return false; }
		return true;
	}

	public boolean supportsMonitoring() {return false;}
  
	public void onPrepareSave() {}

	public int getLatestSoftwareCode() { return 0; }
  
	public InputStream openLatestSoftware() { return null; }

	public boolean supportsBackingStore() {return true;}
  
	/** A parameter id with the parameter's name, for program listings. */
	public String describeParameter(int id) {
		// Returns the id and the parameter name separated by a space, or the bare id when the
		// parameter is unknown.
		Parameter p = getParameter(id);
		return p == null ? String.valueOf(id) : id + " " + p.getName();
	}

	public Parameter getParameter(int id) {
		// Routes by id range. FBE ids go to findParameter, which returns null in this class;
		// device ids go to the program, with null when there is none; everything else goes to the
		// parameter table.
		if (Parameter.isFbeParameter(id)) {
			return findParameter(id);
		}
		if (Parameter.isDeviceParameter(id)) {
			if (program != null) { return program.getParameter(id); }
			return null;
		}
		return parameterTable.getParameter(id);
	}
  
	/**
	 * Finds an FBE parameter with the given id. Returns null if not found.
	 * Override in subclasses that support FBEs.
	 */
	public Parameter findParameter(int id) {return null;}

	/**
	 * The id that parameter id saved by software version fromVersion has under toVersion, or 0
	 * when it keeps its id: the program ships no older address maps.
	 */
	public int mapAddress(int fromVersion, int toVersion, int id) {return 0;}
	
	public Parameter addParameter(int id, FunctionBlock fInfo, ParameterInfo pInfo) {
		return parameterTable.addParameter(id, fInfo, pInfo);
	}
	
	protected void addParameterGroup(FunctionBlock info) {
		parameterTable.onGroupAdded(info);
	}

	protected void removeParameterGroup(FunctionBlock info) {
		parameterTable.removeGroup(info);
	}

	public boolean isFbeCapable() {return true;}
	
	public boolean isParameterVisible(Parameter parameter) {
		return true;
	}
  	
	public final ParameterMap getParameterMap() { return parameterTable; }
	
	/** Simple transact wrapper */
	public byte[] readRaw(int paramId, TransferType type) {
		// this is passed so the address can route the block transfer for this device.
		return address.readBlock(this, paramId, type);
	}
	/** Simple transact wrapper */
	public void writeRaw(int paramId, TransferType type, byte[] bytes)
															throws InterruptedException {
		address.writeBlock(this, paramId, type, bytes);
	}
	/** Simple transact wrapper */
	public final double readValue(int paramId, TransferType type) {
		// Decodes the raw block with the same transfer type that was used to read it.
		return type.decodeValue(readRaw(paramId, type));
	}
	/** Simple transact wrapper */
	public final void writeValue(int paramId, TransferType type, double value)
																throws InterruptedException {
		writeRaw(paramId, type, type.encodeValue(value));
	}

	/** Simple transact wrapper */
	public final int readRounded(int paramId) {
		// Rounds the 16-bit reading to the nearest whole number, with .5 rounded up. For example,
		// 0.6 gives 1.
		return (int) Math.round(readValue(paramId, TransferType.INT16_TYPE));
	}

	/** Simple transact wrapper */
	public final void writeInt(int paramId, int value)
													throws InterruptedException {
		writeValue(paramId, TransferType.INT16_TYPE, value);
	}

	public final Parameter[] findParametersByName(String name) {
		return parameterTable.search(name);
	}

	protected void setParamDefault(Parameter p, byte[] value) {}
  
	public URL[] getDocumentUrls() {return null;}
  
	/**
	 * Formats a sensor value read from the device. Unknown IDs give "unknown".
	 */
	public String formatValue(int paramId) {
		try {
			// Every id is read as a 16-bit value before the switch, so even an unknown id costs a
			// device read. For example, id 3586 with a raw 2350 gives 23.5 °C, and id 3589 with a
			// raw 1024 gives 0.5 g.
			double value = readValue(paramId, TransferType.INT16_TYPE);
			switch (paramId) {
				case 3586: return oneDecimalFormat.format(value * 0.01) + " \u00b0C";
				case 3587: return integerFormat.format(value * 0.1) + " hPa";
				case 3588: return oneDecimalFormat.format(value * 0.01) + " %";
				case 3589: return oneDecimalFormat.format(value / 2048.0) + " g";
				case 3590: return oneDecimalFormat.format(value / 2048.0) + " g";
				case 3591: return oneDecimalFormat.format(value / 2048.0) + " g";
				case 3594: return oneDecimalFormat.format(value * 0.001) + " V";
				// This case prints the raw double without scaling, so a reading of 25 shows as
				// 25.0.
				case 3595: return value + " \u00b0C";
				case 3596: return oneDecimalFormat.format(value * 0.001) + " V";
				case 3597: return oneDecimalFormat.format(value * 0.001) + " V";
				case 3598: return oneDecimalFormat.format(value * 0.001) + " V";
				default: return "unknown";
			}
		} catch (Exception e) {
			// Read failures return the exception message as the display text, which may be null.
			return e.getMessage();
		}
	}
	
	/**
	 * Sends the parameter to the device. This base implementation does nothing.
	 * @param paramId the ID of the parameter
	 * @see #refreshParameter
	 */
	public void sendParameter(int paramId) throws InterruptedException {}
	
	/**
	 * Refreshes the parameter's value. This base implementation forwards to sendParameter.
	 * @see #sendParameter
	 */
	public void refreshParameter(int pid) throws InterruptedException {
		sendParameter(pid);
	}
	
	/** Debug utility that sends every writable parameter and reports to standard out. */
	public void dumpParameters() {
		// Transient parameters are skipped. A 100 ms sleep follows each send, and any failure is
		// printed and the loop continues with the next id.
		for (Integer key : (Set<Integer>) parameterTable.getParameterIds()) {
			int id = key;
			try {
				System.out.print(id + " ... ");
				Parameter param = getParameter(id);
				if (param.info.transientFlag) {
					System.out.println("transient");
					continue;
				}
				if (param.isWritable()) {
					sendParameter(id);
					Thread.sleep(100L);
					System.out.println("OK");
					continue;
				}
				System.out.println("not writable");
			} catch (Exception e) {System.out.println(e.getMessage());}
		}
	}
  
	/**
	 * Indicates whether the device has unwritten changes.
	 */
	public boolean hasPendingChanges() { return firmware != null && firmware.isModified(); }
  
	public boolean isSaveable() { return false; }
  
	public void beforeSave() throws InterruptedException {}
  
	public void afterLoad() throws InterruptedException {}
  
	/**
	 * Commits pending changes to this device.
	 * @return true if successful, false if not
	 */
	public boolean commitChanges() throws ProtocolException, UnsupportedFlavorException,
																				IOException, IllegalAccessException,
																				InstantiationException, InterruptedException,
																				NoSuchMethodException,
																				InvocationTargetException, URISyntaxException,
																				InvalidKeyException, NoSuchAlgorithmException,
																				ParseException, BackingStoreException,
																				InvalidPreferencesFormatException,
																				BadPaddingException,
																				IllegalBlockSizeException,
																				NoSuchPaddingException,
																				BadLocationException,
																				ParserConfigurationException,
																				TransformerException, SAXException {
		// Needs bound firmware. The result is true whenever no exception is thrown, and beforeSave
		// runs before the commit.
		beforeSave();
		firmware.commit();
		return true;
	}
	
	/**
	 * Prompts the user to commit pending changes to the devices in the given list.
	 * Returns false if a commit fails or the user cancelled.
	 */
	public static boolean confirmCommit(List devices) {
		// The message array holds a header, one line per device and a footer, shown as stacked
		// lines. For example, two devices make four entries.
		int sz = devices.size();
		String[] msg = new String[sz + 2];
		msg[0] = Toolbox.getString("DIALOG_COMMIT_CHANGES_1");
		for (int i = 0; i < sz; i++) {
			msg[i + 1] = ((Device) devices.get(i)).getInfoText();
		}
		msg[sz + 1] = Toolbox.getString("DIALOG_COMMIT_CHANGES_2");
		int in = JOptionPane.showConfirmDialog(null, msg,
							Toolbox.getString("DIALOG_COMMIT_CHANGES_TITLE"),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							Toolbox.getIcon("wrenchQuery.jpg"));
		// Yes commits each device in list order. No returns true with nothing committed. Cancel or
		// closing the dialog returns false.
		switch (in) {
			case JOptionPane.YES_OPTION:
				for (Device device : (List<Device>) devices) {
					try {
						// A commit that returns false or throws stops at once; an exception is
						// logged.
						if (!device.commitChanges()) { return false; }
					} catch (Exception e) {
						Toolbox.logException(e);
						return false;
					}
				}
				return true;
			case JOptionPane.NO_OPTION:
				return true;
			default:
				return false;
		}
	}

	public static boolean confirmCommitOne(Device device) {
		ArrayList list = new ArrayList<>(1);
		list.add(device);
		return confirmCommit(list);
	}
  
	public List getEditableItems() {
		ArrayList list = new ArrayList<>();
		// Firmware connections come first, then the program's editable connections.
		if (firmware != null) { firmware.collectConnections(list); }
		if (program != null) { program.collectConnections((List) list); }
		return list;
	}

	public List getAllItems() {
		ArrayList list = new ArrayList<>();
		// Subclass extras come first, then firmware connections, then all of the program's
		// connections, not just the editable ones.
		addExtraItems(list);
		if (firmware != null) { firmware.collectConnections(list); }
		if (program != null) { program.collectAllConnections(list); }
		return list;
	}

	/**
	 * Same as getAllItems but without the program's connections.
	 */
	public List getItemsNoBase() {
		ArrayList list = new ArrayList<>();
		addExtraItems(list);
		if (firmware != null) { firmware.collectConnections(list); }
		return list;
	}

	protected void addExtraItems(List list) {}
  
	public List getParameterItems(int id) {
		ArrayList list = new ArrayList<>();
		// Device-parameter ids take items from the program; other ids take incoming firmware
		// connections. A missing part yields an empty list.
		if (Parameter.isDeviceParameter(id)) {
			if (program != null) { program.collectParameterItems(id, list); }
		} else if (firmware != null) {
			firmware.collectIncomingConnections(id, list);
		}
		return list;
	}

	public List getRelatedItems(int id) {
		ArrayList list = new ArrayList<>();
		if (Parameter.isDeviceParameter(id)) {
			if (program != null) { program.collectRelatedItems(id, list); }
		} else if (firmware != null) {
			firmware.collectOutgoingConnections(id, list);
		}
		return list;
	}

	public Connection getItemById(int id) {
		// Outgoing indexes resolve through the program's slots and the rest through incoming
		// firmware connections. An outgoing index on a device without a program returns null.
		if (Connection.isOutgoingIndex(id)) {
			if (program != null) { return program.getSlot(id); }
		} else if (firmware != null) {
			return firmware.getIncomingConnection(id);
		}
		return null;
	}
  
	/** Searches for an entry that matches IP address and ID or returns null if not found. */
	public Connection findEntry(InetAddress ip, int parameterId) {
		// The firmware is searched first, and the program only when the firmware has no match.
		IpSourceConnection out = null;
		if (firmware != null) {out = firmware.findOutgoingConnection(ip, parameterId);}
		if (out == null && program != null) {out = program.findOutgoingConnection(ip, parameterId);}
		return out;
	}

	/** Collects entries that match IP address and ID. */
	public void collectEntries(InetAddress ip, int parameterId, List entries) {
		// Unlike findEntry, matches from both firmware and program are appended.
		if (firmware != null) {firmware.collectOutgoingMatching(ip, parameterId, entries);}
		if (program != null) {program.collectOutgoingMatching(ip, parameterId, entries);}
	}
  
	protected void linkParameters(Parameter destination, Parameter source) {
		program.linkParameters(destination, source);
	}
  
	protected boolean canLink(Parameter parm1, Parameter parm2) { return false; }

	protected void onDisconnect() {}

	protected int getFbeValue(int paramId) {
		// Passes -1 as the first argument; the program's result is returned unchanged.
		return program.addDestination(-1, paramId);
	}

	protected int getDeviceValue(int paramId) {
		return firmware.addIncomingConnection(-1, paramId);
	}

	protected void sendFbeValue(Parameter destination, double value, InetAddress source, int paramId) {
		program.writeValue(destination, value, paramId, source);
	}

	protected void sendDeviceValue(Parameter destination, double value, InetAddress source, int paramId) {
		// The value becomes a count through getDefaultScale, which throws
		// UnsupportedOperationException unless a subclass overrides it.
		int user = Connection.computeCount(value, getDefaultScale());
		firmware.addOutgoingConnection(destination.id, user, paramId, source);
	}

	/**
	 * Outgoing indexes belong to the program and the rest to the firmware. pushFbe and setValue
	 * use the same split.
	 */
	protected void pullFbe(int pid) {
		if (Connection.isOutgoingIndex(pid)) {
			program.pull(pid);
		} else {
			firmware.pull(pid);
		}
	}

	protected void pushFbe(int pid) {
		if (Connection.isOutgoingIndex(pid)) {
			program.push(pid);
		} else {
			firmware.push(pid);
		}
	}
  
	/** Sets the given value locally */
	protected void setValue(int parameterId, double value) {
		if (Connection.isOutgoingIndex(parameterId)) {
			program.setValueAt(parameterId, value);
		} else {
			firmware.setOutgoingConnectionPeriod(parameterId, Connection.computeCount(value, getDefaultScale()));
		}
	}
  
	/** Links the incoming connections of the given device to this device's parameters */
	protected void linkFromDevice(Device fromDevice) {
		// Non-timed IP source connections are collected first and then linked. Both ends are
		// looked up by id in this device, so each id must exist here.
		List list = fromDevice.getEditableItems();
		ArrayList ines = new ArrayList<>();
		for (Connection conn : (List<Connection>) list) {
			if (conn instanceof IpSourceConnection && !conn.isTimed()) {
				ines.add(conn);
			}
		}
		for (Connection conn : (ArrayList<Connection>) ines) {
			getParameter(conn.getSource().id).link(getParameter(conn.getTarget().id));
		}
	}
  
	public double getDefaultScale() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Writes a word block with the same data to redundant objects.
	 */
	public void writeWordBlock(int paramId, int value, int count) {
		// Builds a 16-byte request: bytes 3..5 are fixed header and opcode values, byte 6 is the
		// low byte of paramId, bytes 7..8 the value in big-endian order and byte 9 the low byte of
		// count. For example, value 0x1234 sends 0x12 then 0x34.
		byte[] msg = new byte[16];
		msg[3] = (byte) 0x81;
		msg[4] = (byte) 6;
		msg[5] = (byte) 0x88;
		msg[6] = lowByte(paramId);
		msg[7] = highByte(value);
		msg[8] = lowByte(value);
		msg[9] = lowByte(count);
		transact(msg);
	}

	/**
	 * A zero value with a zero count.
	 */
	public void clearParam(int paramId) { writeWordBlock(paramId, 0, 0); }
  
	/**
	 * Reads a four-byte block.
	 */
	public byte[] readStatusBytes(int paramId) {
		// Returns bytes 6 to 9 of the reply that transact accepted.
		byte[] msg = new byte[16];
		msg[3] = (byte) 0x81;
		msg[4] = (byte) 3;
		msg[5] = (byte) 0x8C;
		msg[6] = lowByte(paramId);
		byte[] response = transact(msg);
		return new byte[] {
				response[6], response[7], response[8],
				response[9]
		};
	}
  
	/** Writes one word */
	public void writeWord(int paramId, int value) {
		// Same layout as writeWordBlock without the count byte; only the low byte of paramId is
		// sent.
		byte[] msg = new byte[16];
		msg[3] = (byte) 0x81;
		msg[4] = (byte) 5;
		msg[5] = (byte) 0x8A;
		msg[6] = lowByte(paramId);
		msg[7] = highByte(value);
		msg[8] = lowByte(value);
		transact(msg);
	}
  
	public void zeroParam(int paramId) { writeWord(paramId, 0); }
  
	/**
	 * Reads a three-byte block.
	 */
	public byte[] readThreeBytes(int paramId) {
		// Returns bytes 6 to 8 of the accepted reply.
		byte[] msg = new byte[16];
		msg[3] = (byte) 0x81;
		msg[4] = (byte) 3;
		msg[5] = (byte) 0x8E;
		msg[6] = lowByte(paramId);
		byte[] response = transact(msg);
		return new byte[] {
				response[6], response[7], response[8]
		};
	}
  
	/*************************************************************************
	 * Methods for clipboard interactions
	 *************************************************************************/
  
	@Override
	public Interactor hitTest(double x, double y) {return this;}
  
	@Override
	public int getFlags() {return 1;}
  
	@Override
	public Transferable createTransferable() { return this; }
  
	@Override
	public final DataFlavor[] getTransferDataFlavors() {return dataFlavors;}
  
	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(deviceFlavor)) { return true; }
		if (flavor.equals(DataFlavor.stringFlavor)) { return true; }
		if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) { return true; }
		return false;
	}
  
	@Override
	public final Object getTransferData(DataFlavor df)
					throws UnsupportedFlavorException {
		// The device flavor returns this object. The plain-text flavor returns a stream of the
		// info text in Java's "Unicode" charset, which is UTF-16 with a byte-order mark.
		if (df.equals(deviceFlavor)) { return this; }
		if (df.equals(DataFlavor.stringFlavor)) { return getTransferText(); }
		if (df.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
			try {
				return new ByteArrayInputStream(getTransferText().getBytes("Unicode"));
			} catch (Exception e) {
				Toolbox.logException(e);
				throw new UnsupportedFlavorException(df);
			}
		}
		throw new UnsupportedFlavorException(df);
	}

	public String getTransferText() { return getInfoLineFull(); }
  
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) { }
	
	@Override
	public void onMouseOver(Point2D p, MouseEvent e, DObject screen) {
		// The region picks the status text, overlay and cursor together, so the three helpers must
		// accept the same region codes.
		int zone = regionOf(p);
		screen.setStatus(getHoverString(zone));
		screen.setOverlay(getHoverShape(zone));
		screen.setCursor(getHoverCursorFor(zone));
	}
  
	@Override
	public void onMouseExit(DObject screen) {
		// Clears everything that onMouseOver set.
		screen.setStatus("");
		screen.setCursor((Cursor) null);
		screen.setOverlay((Shape2) null);
	}
  
	/** Popups are not shown for a device locked for access */
	public boolean canInteract() { return !isLockedForAccess(); }

	@Override
	public void onDrag(Point2D p, MouseEvent e, DObject screen) {
		// regionOf returns only 1 or 2, so region 1 runs the device command and region 2 opens the
		// popup menu.
		switch (regionOf(p)) {
			case 1:
				handleClick(e);
				break;
			case 2:
				onClick(p, e);
				break;
			default: throw new RuntimeException("invalid region in Device.mouseClicked()");
		}
	}
  
	public void handleClick(MouseEvent e) {
		// Does nothing for devices locked for access. On a scroll panel, a configured device whose
		// FBE may be edited gets the "sfd.dvg" command instead of its own command.
		if (canInteract()) {
			String commandName = getCommandName();
			Component c = e.getComponent();
			if (c instanceof AutoscrollPanel && Capabilities.canEditFbe(this) && isConfigured()) {
				commandName = "sfd.dvg";
			}
			ViewUtils.resolveTargetFor(e, c, commandName, new DeviceContext(this));
		}
	}
  
	/**
	 * Shows the device's popup menu for the event.
	 */
	@Override
	public void onClick(Point2D p, MouseEvent e) {
		// Builds a new menu on each click, so the items reflect the current lock, capability and
		// firmware state.
		ScrollablePopupMenu m = new ScrollablePopupMenu();
		fillPopupMenu(m, p, e);
		ViewUtils.showPopup(m, e);
	}

	/** Adds items to the device's popup menu */
	public void fillPopupMenu(JPopupMenu m, Point2D p, MouseEvent e) {
		m.add(new com.briririx.savvy.ui.DeviceExtInfoMenuItem(this));
		m.add(new com.briririx.savvy.ui.OpenEditorMenuItem(this));
		// The backing-store submenu appears only for persistent firmware that has no backing store
		// yet.
		if (firmware != null && firmware.isPersistent() && !firmware.hasBackingStore()) {
			m.add(buildBackingStoreMenu(ViewUtils.getFrame((ComponentEvent) e)));
		}
		m.add(new com.briririx.savvy.ui.CopyDeviceAction(this));
		
		// Allows actions unless the device is locked for access or unavailable. configEnable below
		// is stricter: a device locked without a password gets these actions but not the
		// configuration ones.
		boolean enableDestructive = !isLockedForAccess() && isAvailable();
		
		m.addSeparator();
		if (firmware != null && firmware.supportsLedSignal()) {
			m.add(new com.briririx.savvy.ui.LedSignalMenuItem(firmware, ViewUtils.getFrame((ComponentEvent) e)));
		}
		if (isFbeCapable()) {
			m.add(new com.briririx.savvy.ui.FindParameterAction(this, e, enableDestructive));
			m.add(new com.briririx.savvy.ui.ShowConnectionsMenuItem(this, e, enableDestructive));
			m.addSeparator();
		}
		// Password items depend on the state: Unlock when locked; Lock, Set and Clear when a
		// password exists but the device is unlocked; only Set when there is no password.
		if (!isSerialAddress() && Capabilities.hasPasswordSupport()) {
			if (isLocked()) {
				m.add(new com.briririx.savvy.ui.UnlockDeviceMenuItem(this, ViewUtils.getFrame((ComponentEvent) e)));
				m.addSeparator();
			} else if (isLockedForAccess0()) {
				m.add(new com.briririx.savvy.ui.DeviceLockMenuItem(this, ViewUtils.getFrame((ComponentEvent) e)));
				m.add(new com.briririx.savvy.ui.SetDevicePasswordMenuItem(this, ViewUtils.getFrame((ComponentEvent) e)));
				m.add(new com.briririx.savvy.ui.ClearDevicePasswordMenuItem(this));
				m.addSeparator();
			} else {
				m.add(new com.briririx.savvy.ui.SetDevicePasswordMenuItem(this, ViewUtils.getFrame((ComponentEvent) e)));
				m.addSeparator();
			}
		}
    
		boolean configEnable = !isLocked() && isAvailable();

		// Name, group and any subclass submenu need configure rights and are enabled only when the
		// device is unlocked and available.
		if (Capabilities.canConfigure()) {
			m.add(new com.briririx.savvy.ui.ChangeDeviceNameMenuItem(this, ViewUtils.getFrame((ComponentEvent) e), configEnable));
			m.add(new com.briririx.savvy.ui.SetGroupMenuItem(this, ViewUtils.getFrame((ComponentEvent) e), configEnable));
			if (hasSubMenu()) {
				m.add(buildSubMenu(configEnable));
			}
		}

		if (Capabilities.hasPanelSupport() && firmware != null && firmware.hasPanel()) {
			m.addSeparator();
			m.add(new com.briririx.savvy.ui.SetPanelNameMenuItem(this, ViewUtils.getFrame((ComponentEvent) e), configEnable));
			m.add(new com.briririx.savvy.ui.SetPanelPasswordMenuItem(this, ViewUtils.getFrame((ComponentEvent) e), configEnable));
		}

		if (Capabilities.canConfigure()) {
			// Export and import items appear only when the device supports export. Import and the
			// full export follow configEnable, and the template menu is disabled while the device
			// is locked.
			if (supportsExport()) {
				m.addSeparator();
				m.add(new com.briririx.savvy.ui.DeviceImportMenuItem(this,
						ViewUtils.getFrame((ComponentEvent) e), configEnable));
				m.add(new com.briririx.savvy.ui.DeviceExportAction(this,
						ViewUtils.getFrame((ComponentEvent) e), configEnable));
				m.add(buildExportMenu(ViewUtils.getFrame((ComponentEvent) e)));
			}

			m.addSeparator();
			if (firmware != null && firmware.hasLog()) {
				m.add(new com.briririx.savvy.ui.ShowDeviceLogMenuItem(firmware));
			}

			// Live logging needs debug mode and firmware versions from 0x2109 up to but excluding
			// 0x2200. For example, 0x2150 qualifies and 0x2200 does not.
			if (Capabilities.isDebugEnabled() && !isPhantom()
					&& firmware.getVersion() >= 0x2109 && firmware.getVersion() < 0x2200) {
				m.add(new com.briririx.savvy.ui.LiveLoggerMenuItem(this));
			}
			
			if (supportsBackingStore()) {
				m.add(new com.briririx.savvy.ui.ClearDeviceMenuItem(this, ViewUtils.getFrame((ComponentEvent) e), false, configEnable));
			}
			
			if (firmware != null && firmware.supportsClockSetting()) {
				m.add(new com.briririx.savvy.ui.SetClockMenuItem(firmware, configEnable));
			}

			if (firmware != null && firmware.supportsTimezone()) {
				m.add(new com.briririx.savvy.ui.SetTimezoneMenuItem(firmware, configEnable));
			}

			if (firmware != null && firmware.hasDisplayOrientation()) {
				m.add(new com.briririx.savvy.ui.SetDisplayOrientationMenuItem(firmware, configEnable));
			}

			m.addSeparator();
			// Phantom upgrade appears only when the type allows it. Program file handling needs
			// both a program and an assigned address.
			if (isPhantom() && type.canUpgradePhantom()) {
				m.add(new com.briririx.savvy.ui.PhantomUpgradeMenuItem(this, (JFrame) ViewUtils.getFrame((ComponentEvent) e), configEnable));
			}
			if (hasProgram() && isAddressed()) {
				m.add(new com.briririx.savvy.ui.ProgramFileMenuItem(this,
						ViewUtils.getFrame((ComponentEvent) e), configEnable));
			}
			if (type.isCloneable()) {
				m.add(new com.briririx.savvy.ui.CloneDeviceAction(this,
						ViewUtils.getFrame((ComponentEvent) e), configEnable));
			}
    	
			if (firmware != null && firmware.supportsFirmwareUpdate()) {
				m.add(new com.briririx.savvy.ui.LoadFirmwareMenuItem(ViewUtils.getFrame((ComponentEvent) e),
						firmware, configEnable));
			}
			if (firmware != null && firmware.supportsFirmwareUpdate2()) {
				m.add(new com.briririx.savvy.ui.LoadSoftwareMenuItem(ViewUtils.getFrame((ComponentEvent) e),
						getType2(), firmware, configEnable));
			}
			if (firmware != null && firmware.supportsXio()) {
				m.add(new com.briririx.savvy.ui.LoadXioFirmwareMenuItem(ViewUtils.getFrame((ComponentEvent) e),
						firmware, configEnable));
			}
			if (Capabilities.isProductionMode() && !isPhantom() && firmware != null && firmware.supportsDiagnostics()) {
				m.add(new com.briririx.savvy.ui.LoadRadioFirmwareMenuItem(ViewUtils.getFrame((ComponentEvent) e),
						firmware, configEnable));
			}
			if (Capabilities.isFactoryMode() && !isPhantom() && firmware != null && firmware.supportsFirmwareRecovery()) {
				m.add(new com.briririx.savvy.ui.LoadBootFirmwareMenuItem(firmware, configEnable));
			}
		}

		// The separator appears only when the factory items below will follow it.
		if (Capabilities.canConfigure() && Capabilities.isFactoryMode() && !isPhantom()) {
			m.addSeparator();
		}
    
		// Production and soak tests need production mode and a device that can be calibrated.
		if (Capabilities.canConfigure() && Capabilities.isProductionMode() && !isPhantom() && canCalibrate()) {
			m.add(new com.briririx.savvy.ui.ProductionTestMenuItem(this));
		}

		if (Capabilities.canConfigure() && Capabilities.isProductionMode() && !isPhantom() && canCalibrate()) {
			m.add(new com.briririx.savvy.ui.SoakTestMenuItem(this));
		}

		if (Capabilities.canConfigure() && Capabilities.isProductionMode() && !isPhantom()) {
			m.add(new com.briririx.savvy.ui.AddProductionNoteMenuItem(this));
		}

		if (Capabilities.canConfigure() && Capabilities.isFactoryMode() && !isPhantom()) {
			m.add(new com.briririx.savvy.ui.ShippingSetupMenuItem(this));
		}

		if (Capabilities.canConfigure() && Capabilities.isFactoryMode() && !isPhantom()) {
			m.addSeparator();
			if (hasProgram()) {
				m.add(new com.briririx.savvy.ui.SetDeviceCapabilitiesMenuItem(this));
			}
			m.add(new com.briririx.savvy.ui.ResetIpAddressMenuItem(this));
		}

		if (Capabilities.canConfigure() && Capabilities.isProductionMode() && isDemoFlag() && !isPhantom()) {
			m.addSeparator();
			m.add(new com.briririx.savvy.ui.CalibrateIoMenuItem(this));
			m.add(new com.briririx.savvy.ui.ListIoCalibrationMenuItem(this));
			m.add(new com.briririx.savvy.ui.ClearIoCalibrationMenuItem(this));
		}

		// Temperature calibration depends on canEditConfig, which dereferences the firmware.
		if (Capabilities.canConfigure() && Capabilities.isProductionMode() && canEditConfig() && !isPhantom()) {
			m.add(new com.briririx.savvy.ui.CalibrateTemperatureMenuItem(this));
		}

		// Manufacturing data and the model and test items need production mode and XIO support in
		// the firmware.
		if (Capabilities.canConfigure() && Capabilities.isProductionMode() && !isPhantom()
				&& firmware != null && firmware.supportsXio()) {
			m.addSeparator();
			m.add(new com.briririx.savvy.ui.XioManufacturingDataMenuItem(firmware, configEnable));
			m.add(new com.briririx.savvy.ui.ManufacturingDataMenuItem(
					ViewUtils.getFrame((ComponentEvent) e), firmware, configEnable));
			if (hasOptionOne()) {
				m.add(new com.briririx.savvy.ui.ChangeModelMenuItem(ViewUtils.getFrame((ComponentEvent) e), this, configEnable));
			}
			if (hasOptionTwo()) {
				m.add(new com.briririx.savvy.ui.HvioTestMenuItem(this));
			}
			if (hasAuxPort()) {
				m.add(new com.briririx.savvy.ui.XdioTestMenuItem(this));
			}
			if (hasExtraTests()) {
				m.add(new com.briririx.savvy.ui.XaioTestMenuItem(this));
			}
		}
		
		// The debug menu calls supportsSafeMode and onMenuBuild on the firmware without a null
		// check, so it needs bound firmware.
		if (Capabilities.canConfigure() && Capabilities.isDebugEnabled()) {
			m.addSeparator();
			JMenu debugMenu = new JMenu("Debug");
			debugMenu.setIcon(Toolbox.getIcon("debug.gif"));
			if (firmware.supportsSafeMode()) {
				debugMenu.add(new com.briririx.savvy.ui.SafeModeMenuItem(firmware));
			}
			firmware.onMenuBuild(debugMenu);
			if (hasUserData()) {
				debugMenu.add(new com.briririx.savvy.ui.DumpUserDataMenuItem(this));
				debugMenu.add(new com.briririx.savvy.ui.RawDumpUserMenuItem(this));
				debugMenu.add(new com.briririx.savvy.ui.ClearPanelDataMenuItem(this));
				debugMenu.add(new com.briririx.savvy.ui.DumpObjectDataMenuItem(this));
				debugMenu.add(new com.briririx.savvy.ui.RawDumpObjectMenuItem(this));
			}
			if (isPhantom()) {
				debugMenu.add(new com.briririx.savvy.ui.ForceParameterMenuItem((AbstractDevice) firmware));
			}
			debugMenu.add(new com.briririx.savvy.ui.ResetDeviceMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.TestTransientsMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.CheckFunctionBlockIosMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.CheckFunctionBlocksMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.CheckParametersMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.ListParametersMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.WritableParamsMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.RunPlotterMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.SearchUndocumentedParamsMenuItem(this));
			debugMenu.add(new com.briririx.savvy.ui.ZeroParameterMenuItem(firmware));
			debugMenu.add(new com.briririx.savvy.ui.DumpUpdaterStateMenuItem(firmware));
			debugMenu.add(new com.briririx.savvy.ui.EmitParametersByRateMenuItem(this));
			addDebugItems(debugMenu);
			m.add(debugMenu);
		}

		// Subclass items and the final device item come last, after a separator.
		m.addSeparator();
		addExtraMenuItems(m, e);
		m.add(new com.briririx.savvy.ui.DeviceMenuItem(this));
	}
	
	private JMenu buildExportMenu(Component c) {
		// Disabled while locked. Each template gives one export entry, followed by an export-all
		// item.
		JMenu menu = new JMenu(Toolbox.getString("MENU_EXPORT_TO_TEXT_FILE"));
		menu.setEnabled(!isLocked());
		for (ScriptSource template : (List<ScriptSource>) getTemplateList()) {
			menu.add(new com.briririx.savvy.ui.DeviceDataExportAction(this, template, c));
		}
		menu.addSeparator();
		menu.add(new com.briririx.savvy.ui.ExportAllMenuItem(this, c));
		return menu;
	}
  
	/** A hook for devices that need extra menu items */
	protected void addExtraMenuItems(JPopupMenu m, MouseEvent e) {}
  
	/**
	 * Same items as createBackingStoreMenu, built as a submenu for fillPopupMenu. Recent files are
	 * listed only when there are any.
	 */
	private JMenu buildBackingStoreMenu(Component c) {
		JMenu menu = new JMenu(Toolbox.getString("MENU_BACKING_STORE"));
		menu.add(new com.briririx.savvy.ui.NewBackingStoreMenuItem(c, firmware));
		menu.add(new com.briririx.savvy.ui.SetBackingStoreMenuItem(c, firmware));
		ArrayList files = SerialFirmware.getRecentFiles();
		if (!files.isEmpty()) {
			menu.addSeparator();
			for (Iterator iter = files.iterator(); iter.hasNext(); ) {
				menu.add(new com.briririx.savvy.ui.OpenBackingStoreMenuItem(firmware, (File) iter.next()));
			}
		}
		return menu;
	}
  
	/**
	 * Popup form of buildBackingStoreMenu for callers that show the menu on its own.
	 */
	public JPopupMenu createBackingStoreMenu(Component c) {
		JPopupMenu menu = new JPopupMenu();
		menu.add(new com.briririx.savvy.ui.NewBackingStoreMenuItem(c, firmware));
		menu.add(new com.briririx.savvy.ui.SetBackingStoreMenuItem(c, firmware));
		ArrayList files = SerialFirmware.getRecentFiles();
		if (!files.isEmpty()) {
			menu.addSeparator();
			for (Iterator iter = files.iterator(); iter.hasNext(); ) {
				menu.add(new com.briririx.savvy.ui.OpenBackingStoreMenuItem(firmware, (File) iter.next()));
			}
		}
		return menu;
	}

	public void addDebugItems(JMenu menu) {}
  
	/** Returns 2 if the point lies on the menu button, else 1 */
	public int regionOf(Point2D q) {
		// A null point, or any point outside the big left circle, counts as region 1.
		int zone = 1;
		if (q != null && DShape.CIRCLE_BIG_LEFT.getShape().contains(q)) {
			zone = 2;
		}
		return zone;
	}

	private Shape2 getHoverShape(int zone) {
		switch (zone) {
			case 1: return DObject.SYMBOL_HOVER;
			case 2: return DObject.MENU_HOVER;
			default: throw new RuntimeException("invalid region in Device.getHoverShape()");
		}
	}
	
	private Cursor getHoverCursorFor(int zone) {
		switch (zone) {
			case 1: return ViewUtils.FINGER_CURSOR;
			case 2: return ViewUtils.DEFAULT_CURSOR;
			default: throw new RuntimeException("invalid region in Device.getHoverCursor()");
		}
	}

	/**
	 * Gives the region-1 hover text, which is the same text shown when the pointer is over the
	 * symbol.
	 */
	public String getCommandNameText() {
		return getHoverString(1);
	}
	
	private String getHoverString(int zone) {
		switch (zone) {
			case 1: {
				// Without firmware only the localized unknown text is shown. Serial devices show
				// just their address. Others show address, serial or phantom marker, group, panel
				// name when set, then adornments.
				if (firmware == null) {
					return Toolbox.getString("UNKNOWN");
				}
				if (isSerialAddress()) {
					return getAddress().toString();
				}
				StringBuffer buffer = new StringBuffer();
				buffer.append(getAddress().toString());
				buffer.append(" / ");
				if (isPhantom()) {
					buffer.append(Toolbox.getString("PHANTOM"));
				} else {
					buffer.append(formatSerial(firmware.getSerialNumber()));
				}
				buffer.append(" / ");
				buffer.append(Toolbox.getString("LABEL_GROUP"));
				buffer.append(firmware.getGroup());
				if (firmware.hasPanel()) {
					String panel = firmware.getPanelName();
					if (panel != null && !panel.equals("")) {
						buffer.append(" / ");
						buffer.append(Toolbox.getString("LABEL_PANEL_NAME"));
						buffer.append(panel);
					}
				}
				if (!isPhantom()) {
					buffer.append(describeAdornments(true));
				}
				return buffer.toString();
			}
			case 2: return Toolbox.getString("LABEL_MENU");
			default: throw new RuntimeException("invalid region in Device.getHoverString()");
		}
	}

	private String describeAdornments(boolean showSeparator) {
		// Each flag is added with a trailing " / ". For example, with showSeparator true and no
		// flags the buffer is " / ", and the final delete leaves an empty string.
		StringBuffer buffer = new StringBuffer();
		if (showSeparator) {buffer.append(" / ");}
		if (isLockedForAccess()) {
			buffer.append(Toolbox.getString("ADORN_LOCK_ACCESS") + " / ");
		} else if (isLocked()) {
			buffer.append(Toolbox.getString("ADORN_LOCK") + " / ");
		}
		
		int code = 0;
		// When the firmware reports status flags, bit 0 adds the FBE mark and bit 1 the ENC mark.
		// Without them, a non-empty program on a non-phantom device adds the FBE mark.
		if (firmware != null && firmware.hasStatusFlags()) {
			code = firmware.getStatusFlags();
			if ((code & 1) != 0) {
				buffer.append(Toolbox.getString("ADORN_FBE") + " / ");
			}
			if ((code & 2) != 0) {
				buffer.append(Toolbox.getString("ADORN_ENC") + " / ");
			}
		} else if (!isPhantom() && hasProgram() && !getProgram().isEmpty()) {
			buffer.append(Toolbox.getString("ADORN_FBE") + " / ");
		}
		// An unavailable device gets the ENET mark. Unreachable, or bit 3 (value 8) set, gives the
		// COMMS mark. Otherwise bit 2 (value 4) adds the overrun mark.
		if (!isAvailable()) {
			buffer.append(Toolbox.getString("ADORN_ENET") + " / ");
		} else if (isReachable() && (code & 8) == 0) {
			if ((code & 4) != 0) {
				buffer.append(Toolbox.getString("ADORN_DEV_COMMS_OVERRUN") + " / ");
			}
		} else {
			buffer.append(Toolbox.getString("ADORN_COMMS") + " / ");
		}
		if (!isBatteryOk()) {
			buffer.append(Toolbox.getString("ADORN_BATTERY") + " / ");
		}
		if (!isVersionSupported()) {
			buffer.append(Toolbox.getString("ADORN_VERS_TEXT") + " / ");
		}
		if (hasPendingChanges()) {
			buffer.append(Toolbox.getString("ADORN_CHANGES") + " / ");
		}
		int len = buffer.length();
		// Drops the last " / ", so " / L / C / " becomes " / L / C".
		if (len > 0) { buffer.delete(len - " / ".length(), len); }
		return buffer.toString();
	}

	// **************************** EventSource methods *****************************
	
	@Override
	public boolean addListener(Listener l) {
		// Registration is handled entirely by the dispatcher, which supplies the return value.
		return dispatcher.addListener(l);
	}
	
	@Override
	public boolean removeListener(Listener l) {
		return dispatcher.removeListener(l);
	}
	
	@Override
	public void fireEvent(DeviceEvent ev) {
		// Local listeners are called before the Directory gets the event.
		dispatcher.dispatch(ev);
		Directory.forwardEvent(ev);
	}
	
	@Override
	public void notifyChanged() {}
  
	@Override
	public Symbol buildSymbol(RenderContext rc) {
		// Mirrors the flag logic of describeAdornments with badge shapes. The default badge comes
		// first, and in factory mode a calibratable device may add its tool widget last.
		ArrayList list = new ArrayList<>();
		list.add(getDefaultBadge());
		if (isLockedForAccess()) {
			list.add(DObject.LOCK_ACCESS_ADORN);
		} else if (isLocked()) {
			list.add(DObject.LOCK_ADORN);
		}
    
		int code = 0;
		if (firmware != null && firmware.hasStatusFlags()) {
			code = firmware.getStatusFlags();
			if ((code & 1) != 0) {
				list.add(DObject.FBE_ADORN);
			}
			if ((code & 2) != 0) {
				list.add(DObject.ENC_ADORN);
			}
		} else if (!isPhantom() && hasProgram() && !getProgram().isEmpty()) {
			list.add(DObject.FBE_ADORN);
		}
		if (!isAvailable()) {
			list.add(DObject.ENET_ADORN);
		} else if (isReachable() && (code & 8) == 0) {
			if ((code & 4) != 0) {
				list.add(DObject.OVERRUN_ADORN);
			}
		} else {
			list.add(DObject.COMMS_ADORN);
		}
		if (!isBatteryOk()) {
			list.add(DObject.BATTERY_ADORN);
		}
		if (!isVersionSupported()) {
			list.add(DObject.VERSION_ADORN);
		}
		if (hasPendingChanges()) {
			list.add(DObject.CHANGES_ADORN);
		}
		if (Capabilities.isFactoryMode() && canCalibrate()) {
			DObject extra = getToolWidget();
			if (extra != null) {list.add(extra);}
		}
		return new Symbol(list);
	}
  
	protected Shape2 getDefaultBadge() { return DObject.DEVICE_SHAPE; }
  
	public Icon getExecuteIcon() { return Toolbox.getIcon("execute.gif"); }

	public String getCommandName() { return null; }
  
	public DisplayAction[] getActions() {return SfdEditor.basicFilters;}

	public boolean hasSubMenu() {return false;}
  
	public JMenu buildSubMenu(boolean configEnable) {return null;}

	/** Called with the index of the sub-menu item chosen (ui/DeviceItemMenuItem). */
	public void onSelected(int index) {}
  
	/**
	 * This base implementation does nothing.
	 * @param paramId the ID of the parameter
	 */
	public void sendParameterToSelection(int paramId) {}
	
	public List getTemplateList() {
		// Returns a new list on each call, so callers may change it freely.
		ArrayList list = new ArrayList<>();
		for (int i = 0; i < templates.length; i++) {
			list.add(templates[i]);
		}
		return list;
	}

	/**
	 * Sends the request to the device and returns the response, retrying on
	 * timeouts, lock failures, busy states and retryable device errors.
	 */
	@SneakyThrows
	protected byte[] transact(byte[] request) {
		// Each call has its own retry budgets. Because of pre-decrement, a budget of N allows N
		// attempts: 2 for timeouts, 20 for lock failures at 10 ms, 2 for setup busy at 200 ms, 2
		// for EEPROM busy at 10 ms, and 100 for retryable device errors.
		int lockRetries = 20;
		int setupRetries = 2;
		int eepromRetries = 2;
		int timeoutRetries = 2;
		int deviceRetries = 100;
		byte[] response;
		while (true) {
			response = sendRaw(request);
			if (response == null) {
				if (--timeoutRetries == 0) {
					throw new Exception(address + " comms timed out for " + hexDump(request));
				}
				Toolbox.logFine(address + " comms timed out, retrying " + hexDump(request));
				continue;
			}
			if (response.length < 6) {
				throw new Exception(address + " runt response " + hexDump(response) + " for " + hexDump(request));
			}
			// A success reply carries the request opcode plus one in byte 5. For example, request
			// byte 0x84, which is -124, expects -123.
			if (response[5] == request[5] + 1) {
				return response;
			}
			// An error reply carries the opcode plus 33. For example, 0x84 gives 0xA5, which is
			// -91. handleErrorResponse either throws or asks for a retry, and each retry uses one
			// device retry without any delay.
			if (response[5] == request[5] + 33) {
				if (handleErrorResponse(request, response) && --deviceRetries == 0) {
					throw new Exception(address + " device retries exhausted for " + hexDump(request));
				}
				continue;
			}
			// Any other byte 5 except -1 is rejected. With -1, byte 6 holds a transport status
			// that describeTransactError can name.
			if (response[5] != -1) {
				throw new Exception(address + " device unexpected response " + hexDump(response) + " for " + hexDump(request));
			}
			if (response[6] == -1) {
				if (--lockRetries == 0) {
					throw new Exception(address + " could not obtain lock for " + hexDump(request));
				}
				Toolbox.logLockMessage(address + " failed to obtain lock, retrying");
				Thread.sleep(10L);
				continue;
			}
			if (response[6] == -3) {
				if (--setupRetries == 0) {
					throw new Exception(address + " setup busy failed for " + hexDump(request));
				}
				Toolbox.logFine(address + " failed on setup busy, retrying");
				Thread.sleep(200L);
				continue;
			}
			// Status codes other than lock, setup busy and EEPROM busy leave the loop and reach
			// the final throw below.
			if (response[6] != -4) {
				break;
			}
			if (--eepromRetries == 0) {
				throw new Exception(address + " EEPROM busy failed for " + hexDump(request));
			}
			Toolbox.logFine(address + " failed on EEPROM busy, retrying");
			Thread.sleep(10L);
		}
		// Only a non-retryable transport status gets here. Its code is named by
		// describeTransactError and dumped with both packets.
		throw new Exception(address + " " + describeTransactError(response[6]) + " : "
				+ hexDump(response) + " for " + hexDump(request));
	}

	private String describeTransactError(byte errorCode) {
		switch (errorCode) {
			case -4: return "EEPROM busy";
			case -3: return "setup busy";
			case -2: return "device timed out";
			case -1: return "failed to obtain lock";
			case 1: return "modbus no comms port defined";
			case 2: return "modbus timeout";
			case 3: return "modbus runt response";
			case 4: return "modbus address mismatch";
			case 5: return "modbus CRC failure";
			case 6: return "modbus function code mismatch";
			case 7: return "modbus internal error";
			case 8: return "modbus unexpected length";
			case 9: return "modbus unexpected byte count";
			case 10: return "modbus unknown error";
			case 11: return "modbus comms parity error";
			case 12: return "modbus comms framing error";
			case 13: return "modbus comms overrun error";
			case 14: return "modbus comms break received";
			case 15: return "modbus comms multiple errors (parity, framing, overrun, break)";
			case 16: return "modbus comms unexpected response";
			default: return "undecoded error [" + errorCode + "]";
		}
	}
  
	/**
	 * Handles the device's error response to a request, throwing unless the
	 * error is retryable.
	 * @param request the outgoing packet
	 * @param response the incoming response packet
	 * @return true if a retry is needed
	 */
	@SneakyThrows
	private boolean handleErrorResponse(byte[] request, byte[] response) {
		// Every error reply is logged with both packets before it is classified.
		Toolbox.logFine(getDisplayName() + " error response: "
								+ hexDump(response)
								+ " for request " + hexDump(request));
		// Masking gives an unsigned code from 0 to 255.
		int errorCode = response[6] & 0xff;
		String reqPiece;
		int param;
		// Get and set opcodes carry a parameter id and fall through to the checks below. Every
		// other opcode throws at once with the offending byte.
		switch (request[5] & 0xff) {
			case 130:
				throw new Exception(describeDeviceError(errorCode) + Toolbox.getString("DEV_OP_ERR_ID"));
			case 132:
				reqPiece = Toolbox.getString("DEV_OP_ERR_GET");
				// The id is bytes 6 and 7 in big-endian order. For example, 0x01 and 0x2C give
				// 300.
				param = (request[6] & 0xff) << 8 | request[7] & 0xff;
				break;
			case 134:
				reqPiece = Toolbox.getString("DEV_OP_ERR_SET");
				param = (request[6] & 0xff) << 8 | request[7] & 0xff;
				break;
			case 136:
				throw new Exception(describeDeviceError(errorCode) + Toolbox.getString("DEV_OP_ERR_SRC") + request[6]);
			case 138:
				throw new Exception(describeDeviceError(errorCode) + Toolbox.getString("DEV_OP_ERR_DST") + request[6]);
			case 140:
				throw new Exception(describeDeviceError(errorCode) + Toolbox.getString("DEV_OP_ERR_RBS") + request[6]);
			case 142:
				throw new Exception(describeDeviceError(errorCode) + Toolbox.getString("DEV_OP_ERR_RBD") + request[6]);
			case 144:
			case 148:
				reqPiece = Toolbox.getString("DEV_OP_ERR_GET_OBJ");
				param = (request[6] & 0xff) << 8 | request[7] & 0xff;
				break;
			case 146:
			case 150:
				reqPiece = Toolbox.getString("DEV_OP_ERR_SET_OBJ");
				param = (request[6] & 0xff) << 8 | request[7] & 0xff;
				break;
			default:
				throw new Exception(describeDeviceError(errorCode)
						+ Toolbox.getString("DEV_OP_ERR_UNKNOWN")
						+ Integer.toString(request[5] & 0xff));
		}
		// Device-parameter ids are never retried. A connect-type error becomes a
		// ParameterAccessException and anything else a plain exception.
		if (Parameter.isDeviceParameter(param)) {
			if (FbeParameters.isConnectType(errorCode)) {
				Toolbox.logFine("   " + TimestampFormat.currentTimeString()
						+ " device error (" + errorCode + ")"
						+ reqPiece + param);
				throw new ParameterAccessException(param);
			}
			throw new Exception(describeDeviceError(errorCode) + reqPiece + Integer.toString(param));
		}
		// Only codes that isRetryable accepts return true. Since the base isRetryable returns
		// false, every error here throws unless a subclass overrides it.
		if (isRetryable(errorCode)) {
			Toolbox.logFine("   " + TimestampFormat.currentTimeString()
					+ " device retryable error (" + errorCode + "), retrying "
					+ reqPiece + " on parameter " + param);
			return true;
		}
		throw new Exception(describeDeviceError(errorCode)
				+ reqPiece + Integer.toString(param)
				+ " ; " + hexDump(request) + " -> " + hexDump(response));
	}

	/**
	 * Indicates whether a particular device-level error code is retryable.
	 * @param errorCode the firmware error code
	 * @return true if a retry might work for this error
	 */
	protected boolean isRetryable(int errorCode) {
		return false;
	}
	
	/**
	 * Translates a device error code into readable text.
	 */
	public String describeDeviceError(int errorCode) {
		// Codes outside -11..-1 fall back to the localized error prefix followed by the number.
		switch (errorCode) {
			case -11:
				return "Bad ID Error";
			case -10:
				return "Object Size Error";
			case -9:
				return "Object Lock Fail Error";
			case -8:
				return "Set Throttling Error";
			case -7:
				return "Set while Protected Error";
			case -6:
				return "Comms Fail Error";
			case -5:
				return "Queue Full Error";
			case -4:
				return "EEPROM Error";
			case -3:
				return "Setup Error";
			case -2:
				return "Lock Timeout Error";
			case -1:
				return "Lock Fail Error";
			default:
				return Toolbox.getString("ERROR") + Integer.toString(errorCode);
		}
	}

	/**
	 * Handles device responses to asynchronous requests, adjusting the poll
	 * periods and reporting the device state.
	 * @param parm the parameter referred to
	 * @param bytes the data received from the device
	 */
	protected void handleAsyncResponse(Parameter parm, byte[] bytes) {
		// Only packets whose byte 3 is -127 (0x81) are handled; the request builders here set the
		// same value.
		if (bytes[3] != -127) {
			return;
		}
		// For FBE parameters, a clear 0x20 bit in byte 5 calls pollIntervalDown, and a reply with
		// both bytes 5 and 6 equal to -1 calls pollIntervalUp.
		if (parm.isFbe()) {
			if ((bytes[5] & 0x20) == 0) {
				pollIntervalDown();
			} else if (bytes[5] == -1 && bytes[6] == -1) {
				pollIntervalUp();
			}
		} else if ((bytes[5] & 0x20) == 0) {
			decayFbePoll();
			fireReachableChanged(true, parm);
		} else if (bytes[5] == -1) {
			// A byte 5 of -1 also has bit 0x20 set, so it is tested before the generic error
			// branch. A lock failure in byte 6 calls bumpFbePoll; any other status marks the
			// device unreachable.
			if (bytes[6] == -1) {
				bumpFbePoll();
				Toolbox.logLockMessage(getDisplayName() + " asynch device transaction " + describeTransactError(bytes[6]));
			} else {
				Toolbox.logFine(getDisplayName() + " asynch device transaction " + describeTransactError(bytes[6])
						+ " : " + hexDump(bytes));
				fireReachableChanged(false, parm);
			}
		} else if ((bytes[5] & 0x20) != 0) {
			Toolbox.logFine(getDisplayName() + " asynch device transaction exception: "
					+ describeDeviceError(bytes[6] & 0xff) + " : " + hexDump(bytes));
			// Device errors keep the device reachable unless the code is -5 or -6.
			fireReachableChanged(isRecoverableCode(bytes[6]), parm);
		}
	}
  
	private boolean isRecoverableCode(byte errorCode) {
		return errorCode != -5 && errorCode != -6;
	}

	/**
	 * Sends the request and waits up to two seconds for the response.
	 * Returns null if no response arrived.
	 */
	@SneakyThrows
	final synchronized byte[] sendRaw(byte[] request) {
		// Phantom devices answer through their firmware without the comms lock and without any
		// network traffic.
		if (isPhantom()) { return firmware.sendAndReceive(request); }
		try {
			long entry = System.currentTimeMillis();
			byte[] result = null;
			// Waits for another request to finish. If two seconds pass since entry, the lock is
			// forcibly cleared, waiters are woken, and this call throws rather than sending.
			while (busy) {
				wait(2000L);
				if (System.currentTimeMillis() - entry >= 2000L) {
					busy = false;
					notifyAll();
					throw new Exception("unable to obtain comms lock " + this);
				}
			}
			// The flag is taken and the old reply discarded before the packet goes out, so a reply
			// for an earlier request is not mistaken for this one.
			busy = true;
			lastResponse = null;
			int handle = EthernetDaemon.sendPacket(request, getAddress(), this);
			// The wait releases the monitor so that receive can store lastResponse and wake
			// this thread. A null result after two seconds is reported as a timeout, and the
			// packet handle is released so that a late reply is not delivered.
			wait(2000L);
			// A missing reply reports the device offline and releases the handle. A reply reports
			// it online.
			if (lastResponse == null) {
				fireOnlineChanged(false);
				EthernetDaemon.releaseReceiver(handle);
			} else {
				fireOnlineChanged(true);
				// The response is cloned because lastResponse is replaced by the next receive
				// call.
				result = lastResponse.clone();
			}
			// Clearing busy and notifying wakes the next waiting caller.
			busy = false;
			notifyAll();
			return result;
		} catch (Exception e) {
			// The busy flag is cleared before the interruption or send failure is rethrown;
			// otherwise the next sendRaw would spin until its two-second timeout and fail.
			busy = false;
			notifyAll();
			throw e;
		}
	}
	
	@Override
	public final synchronized void receive(int parserUid, byte[] bytes) {
		// Stores the array without copying it and wakes the sender; sendRaw copies it before
		// returning.
		lastResponse = bytes;
		notifyAll();
	}
  
	static int sendViaPort(byte[] packet, Device device, PacketReceiver record)
									throws IOException {
		// Sends through the shared daemon to the device's address. Replies go to the given
		// receiver rather than to the device.
		return EthernetDaemon.sendPacket(packet, device.getAddress(), record);
	}

	//***************************** Polling section *********************************

	public int getPollIntervalFor(Parameter param) {
		// A non-zero interval from the address overrides both adaptive periods. Otherwise the
		// period is rounded, so 10.5 gives 11. FBE parameters use devicePollPeriod, and null or
		// other parameters use fbePollPeriod.
		int period = address.getPollInterval();
		if (period == 0) {
			if (param != null && param.isFbe()) {
				period = (int) Math.round(devicePollPeriod);
			} else {
				period = (int) Math.round(fbePollPeriod);
			}
		}
		return period;
	}

	private void pollIntervalUp() {
		// Grows by 5% while below 100, so the last step can land just under 105. For example, 10
		// becomes 10.5 and then 11.025.
		if (devicePollPeriod < 100.0) {
			devicePollPeriod *= 1.05;
		}
	}
  
	private void pollIntervalDown() {
		// Shrinks by 0.05% while above 5. From 10 it takes about 1386 calls to reach 5.
		if (devicePollPeriod > 5.0) {
			devicePollPeriod *= 0.9995;
		}
	}
	
	private void bumpFbePoll() {
		if (fbePollPeriod < 100.0) {
			fbePollPeriod *= 1.05;
		}
	}
  
	private void decayFbePoll() {
		if (fbePollPeriod > 5.0) {
			fbePollPeriod *= 0.9995;
		}
	}
  
	public String describePollState() {
		// Marshaled devices report the shared static period. Others show both adaptive periods to
		// two decimals.
		if (isMarshaled()) {
			return getDisplayName() + " : using marshaled poll  (" + pollPeriod + " ms aggregate)";
		}
		return getDisplayName()
					 + " :  " + twoDecimalFormat.format(fbePollPeriod) + " ms (FBE params)"
					 + " / " + twoDecimalFormat.format(devicePollPeriod) + " ms (Device params)";
	}
  
	public boolean supportsMarshaledPoll() { return false; }
  
	private boolean isMarshaled() {
		// The device class and its firmware must both agree. This needs bound firmware.
		return supportsMarshaledPoll() && firmware.supportsMarshaledPoll();
	}
  
	/**
	 * Registers a parameter to be polled by the poller thread.
	 * @param parm the parameter associated with the poll
	 * @see #unregisterPoll
	 */
	public void registerPoll(Parameter parm) {
		// Non-pollable types are ignored. The set is chosen by the current marshal mode, and the
		// dirty flag is raised only when the set actually changed, so adding a parameter twice
		// does not force a new snapshot.
		TransferType type = parm.info.range;
		if (type.isPollable()) {
			if (type.isEnabled(isMarshaled())) {
				synchronized (marshaledParams) {
					marshaledDirty |= marshaledParams.add(parm);
				}
			} else {
				synchronized (polledParams) {
					polledDirty |= polledParams.add(parm);
				}
			}
		}
	}
	
	/**
	 * Removes the given parameter from the poll set.
	 * @param parm the parameter associated with the poll
	 * @see #registerPoll
	 */
	public void unregisterPoll(Parameter parm) {
		// Looks in the set chosen by the current marshal mode, so removal finds the parameter only
		// if that mode is unchanged since registration.
		if (parm.info.range.isEnabled(isMarshaled())) {
			synchronized (marshaledParams) {
				marshaledDirty |= marshaledParams.remove(parm);
			}
		} else {
			synchronized (polledParams) {
				polledDirty |= polledParams.remove(parm);
			}
		}
	}
	
	/**
	 * Sets the poller to poll this parameter frequently. If the parameter is
	 * null or has the dummy transfer type, the focus parameter is cleared.
	 */
	public void setFocus(Parameter param) {
		// The dummy transfer type and null both clear the focus, so the poller stops giving even
		// iterations to it.
		if (param != null && param.info.range != TransferType.DUMMY_TYPE) {
			focusParameter = param;
		} else {
			focusParameter = null;
		}
	}

	public String describePollSets() {
		// Each set is copied under its own lock. A parameter present in both appears once in the
		// union.
		HashSet all;
		synchronized (polledParams) {
			all = new HashSet<>(polledParams);
		}
		synchronized (marshaledParams) {
			all.addAll(marshaledParams);
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(this); buffer.append("\n");
		buffer.append("focus: "); buffer.append(focusParameter); buffer.append("\n");
		buffer.append("count = "); buffer.append(all.size()); buffer.append("\n");
		for (Object item : all) {
			buffer.append(item); buffer.append("\n");
		}
		buffer.append("\n");
		return buffer.toString();
	}
  
	public boolean isPolling() {return pollerThread != null;}
	
	/**
	 * If true, starts a poller thread; if false, clears the reference so the
	 * running poller exits.
	 */
	private synchronized void setPolling(boolean nb) {
		// Shares this object's monitor with sendRaw and receive. The new thread is a low-priority
		// daemon, so it does not keep the JVM alive, and turning polling off only drops the
		// reference.
		if (nb && pollerThread == null) {
			pollerThread = new Thread(this);
			pollerThread.setName(address + " poller");
			pollerThread.setPriority(2);
			pollerThread.setDaemon(true);
			pollerThread.start();
		} else if (!nb && pollerThread != null) {
			pollerThread = null;
		}
	}
	
	public boolean stopPollerAndCheck() {
		return pausePoller();
	}

	/**
	 * Stops the poller thread and waits for it to exit. Returns previous poll state.
	 */
	public boolean pausePoller() {
		// Captures the thread before clearing the reference, then joins it. The join can last as
		// long as the poller's current request plus its sleep. If the caller is interrupted, the
		// wait ends silently.
		boolean nb = isPolling();
		if (nb) {
			Thread t = pollerThread;
			setPolling(false);
			try {
				t.join();
			} catch (InterruptedException e) {}
		}
		return nb;
	}
	
	/**
	 * Drops parameters that no longer exist from the poll sets, refreshes the
	 * poll ids and starts the poller.
	 */
	public void refreshPollSets() {
		// Entries whose id no longer resolves are dropped from both sets. The snapshot flags are
		// not raised here.
		synchronized (marshaledParams) {
			for (Iterator iter = marshaledParams.iterator(); iter.hasNext(); ) {
				if (getParameter(((Parameter) iter.next()).id) == null) {
					iter.remove();
				}
			}
		}
		synchronized (polledParams) {
			for (Iterator iter = polledParams.iterator(); iter.hasNext(); ) {
				if (getParameter(((Parameter) iter.next()).id) == null) {
					iter.remove();
				}
			}
		}
		try {
			// Reads the ids that the subclass and the program list, then runs the subclass hook. A
			// failure is logged, and polling starts regardless.
			int[] list = getPollIds();
			if (list != null) { refreshParams(list); }
			if (hasProgram()) {
				int[] programIds = getProgram().getPollIds();
				if (programIds != null) { refreshParams(programIds); }
			}
			onPollSetChanged();
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		setPolling(true);
	}
	
	protected void resetDevice() {
		// The firmware reset happens before the poll sets are rebuilt, and the rebuild also
		// restarts the poller.
		firmware.reset();
		refreshPollSets();
	}
	
	protected void refreshParams(int[] paramIds) throws InterruptedException {
		// Marshaled devices read all ids in one firmware call and store the raw data. Others
		// refresh parameter by parameter, skipping ids that do not resolve.
		if (isMarshaled()) {
			for (ParameterValue binder : (ArrayList<ParameterValue>) firmware.readParameters(paramIds)) {
				if (binder.parameter != null) {binder.parameter.setRawValue(binder.data);}
			}
		} else {
			for (int i = 0; i < paramIds.length; i++) {
				Parameter param = getParameter(paramIds[i]);
				if (param != null) {
					param.refresh();
				}
			}
		}
	}
  
	protected int[] getPollIds() { return null; }
  
	protected boolean hasPriorityPoll() { return false; }
  
	protected void onPollSetChanged() throws InterruptedException {}

	protected Parameter getPriorityParam() { return null; }

	protected Parameter getFallbackParam() { return null; }

	/**
	 * Returns the maximum number of entries in a single marshaled request. */
	private int getMarshalBatch() {
		// Caps the number of word ids in one marshaled request: 128 on serial addresses and 256
		// otherwise.
		return address.isSerial() ? 128 : 256;
	}

	/** Clamps the period to 20..500 ms */
	public static int setPollPeriod(int c) {
		// Clamps to 20..500. For example, 1000 becomes 500, 5 becomes 20 and 150 is kept. The
		// value is shared by all devices.
		if (c > 500) {
			c = 500;
		} else if (c < 20) {
			c = 20;
		}
		pollPeriod = c;
		return c;
	}
	
	/**
	 * The polling activity, run while the poller thread reference is set.
	 */
	@Override
	public void run() {
		// count drives the scheduling in both modes: batch windows when marshaled, modulo slots
		// otherwise.
		int count = 0;
		HashSet copy;
		// The marshaled snapshot is taken once here and renewed only when its iterator runs out
		// and the dirty flag is set.
		synchronized (marshaledParams) {
			copy = new HashSet<>(marshaledParams);
		}
		Iterator iter = copy.iterator();
		int sleep = 0;
		// The mode is fixed when the thread starts. A marshal-mode change takes effect only with a
		// new poller, such as the one refreshPollSets starts.
		if (isMarshaled()) {
			ArrayList marshalIds = new ArrayList<>();
			// The loop ends when setPolling(false) clears pollerThread or a new poller replaces
			// it. pausePoller joins the thread, so the exit depends on this check.
			while (pollerThread == Thread.currentThread()) {
				try {
					// count resets to -1 at the end of a batch cycle, so the next increment
					// reaches 0 and sends one request from the marshaled set before batches start
					// again at 1.
					if (++count == 0) {
						if (!iter.hasNext()) {
							synchronized (marshaledParams) {
								if (marshaledDirty) {
									copy = new HashSet<>(marshaledParams);
									marshaledDirty = false;
								}
							}
							iter = copy.iterator();
						}
						if (iter.hasNext()) {
							sendAndRecord(address.requestValue(this, (Parameter) iter.next()));
							sleep = pollPeriod / 2;
						}
					} else {
						marshalIds.clear();
						// Every batch starts with the priority parameter's id, or the fallback's
						// when there is no priority, so whichever of these applies must be
						// non-null.
						marshalIds.add(Integer.valueOf(hasPriorityPoll() ? getPriorityParam().id : getFallbackParam().id));
						int fillCount = 0;
						int maxCount = getMarshalBatch();
						int threshold = 0;
						synchronized (polledParams) {
							for (Parameter param : (Set<Parameter>) polledParams) {
								// Sizes are counted in 16-bit words. A 4-byte type adds ids id and
								// id+1.
								int size = param.info.range.getSize() / 2;
								threshold += size;
								// Batch k takes the parameters whose running word total passes
								// (k-1) × maxCount until maxCount ids are filled. A parameter is
								// added whole, so a batch can exceed maxCount by less than one
								// parameter.
								if (threshold > (count - 1) * maxCount && fillCount < maxCount) {
									for (int i = 0; i < size; i++) {
										marshalIds.add(Integer.valueOf(param.id + i));
										fillCount++;
									}
								}
							}
						}
						// For example, with 600 words, maxCount 256 and pollPeriod 100, there are
						// three batches at counts 1 to 3, each followed by a 33 ms sleep, and
						// count then resets. The sleep is never less than 10 ms.
						sleep = pollPeriod / (threshold / maxCount + 1);
						if (sleep < 10) { sleep = 10; }
						// When we're through, start over
						if (count > threshold / maxCount) { count = -1; }
						// The batch goes out through the firmware's marshaled request, and its uid
						// is recorded for reply matching.
						sendAndRecord(firmware.requestValues(marshalIds));
					}
					// Sleeps at least once, then again while shouldContinuePoll refuses, which
					// happens while the updater runs or too many requests are pending. A cleared
					// poller reference breaks out early.
					do {
						if (pollerThread == null) { break; }
						Thread.sleep(sleep);
					} while (!shouldContinuePoll());
				} catch (IOException e) {
					// An I/O failure reports the device offline and the loop continues. Any
					// exception skips the sleep, so the next request follows at once.
					Toolbox.logFine(address + " poller: " + e);
					fireOnlineChanged(false);
				} catch (Exception e) {
					Toolbox.logException(e);
				}
			}
		} else {
			// The polled snapshot is renewed only after a full pass, when the status request is
			// sent.
			HashSet polledCopy;
			synchronized (polledParams) {
				polledCopy = new HashSet<>(polledParams);
			}
			Iterator polledIter = polledCopy.iterator();
			while (pollerThread == Thread.currentThread()) {
				try {
					count++;
					// Slots by count: even numbers go to the focus parameter when set, then odd
					// multiples of 7 to marshaled parameters. For example, 14 goes to focus and 21
					// to marshaled.
					if (count % 2 == 0 && focusParameter != null) {
						sleep = getPollIntervalFor(focusParameter);
						sendAndRecord(address.requestValue(this, focusParameter));
					} else if (!marshaledParams.isEmpty() && count % 7 == 0) {
						if (!iter.hasNext()) {
							synchronized (marshaledParams) {
								if (marshaledDirty) {
									copy = new HashSet<>(marshaledParams);
									marshaledDirty = false;
								}
							}
							iter = copy.iterator();
						}
						if (iter.hasNext()) {
							Parameter param = (Parameter) iter.next();
							sleep = getPollIntervalFor(param);
							sendAndRecord(address.requestValue(this, param));
						}
					} else if (!hasPriorityPoll() && count % 111 == 0) {
						// Without a priority parameter, every 111th iteration not taken by an
						// earlier slot polls the fallback parameter, which must be non-null.
						Parameter param = getFallbackParam();
						sleep = getPollIntervalFor(param);
						sendAndRecord(address.requestValue(this, param));
					} else if (count % 11 == 0 && (hasPriorityPoll() || polledCopy.isEmpty())) {
						// Multiples of 11 not already taken poll the priority parameter, or the
						// fallback when nothing is registered for polling. For example, 77 goes to
						// marshaled and 22 to focus first.
						Parameter param = hasPriorityPoll() ? getPriorityParam() : getFallbackParam();
						sleep = getPollIntervalFor(param);
						sendAndRecord(address.requestValue(this, param));
					} else if (polledIter.hasNext()) {
						// Otherwise the next parameter from the polled snapshot is requested,
						// using its own adaptive interval.
						Parameter param = (Parameter) polledIter.next();
						sleep = getPollIntervalFor(param);
						sendAndRecord(address.requestValue(this, param));
					} else {
						// After a full pass a status request is sent with the firmware's interval,
						// and the snapshot is renewed if anything changed.
						sleep = firmware.getPollInterval();
						sendAndRecord(firmware.requestStatus());
						synchronized (polledParams) {
							if (polledDirty) {
								polledCopy = new HashSet<>(polledParams);
								polledDirty = false;
							}
						}
						polledIter = polledCopy.iterator();
					}
					do {
						if (pollerThread == null) { break; }
						Thread.sleep(sleep);
					} while (!shouldContinuePoll());
				} catch (IOException e) {
					Toolbox.logFine(address + " poller: " + e);
					fireOnlineChanged(false);
				} catch (Exception e) {
					Toolbox.logException(e);
				}
			}
		}
	}
  
	/**
	 * A uid of -1 means nothing was sent, so nothing is recorded or counted. A waiting
	 * ChannelRecord means the reply arrived first, and the pair cancels.
	 */
	private void sendAndRecord(int uid) {
		if (uid != -1) {
			Integer key = uid;
			synchronized (asyncRecords) {
				Object current = asyncRecords.get(key);
				if (current == null) {
					asyncRecords.put(key, new SessionRecord(uid));
				} else if (current instanceof ChannelRecord) {
					asyncRecords.remove(key);
				} else {
					System.out.println(Toolbox.currentTimestamp() + " while recording asynchronous transaction record for id = "
							+ uid + ", found " + current);
				}
			}
			asyncCounter += 1L;
		}
	}
  
	/**
	 * Mirror of sendAndRecord: a reply with no record leaves a ChannelRecord for the sender to
	 * cancel. Any reply resets the timeout count and reports the device online.
	 */
	void acknowledgeAsync(int uid) {
		if (uid != -1) {
			Integer key = uid;
			synchronized (asyncRecords) {
				Object current = asyncRecords.get(key);
				if (current == null) {
					asyncRecords.put(key, new ChannelRecord(uid));
				} else if (current instanceof SessionRecord) {
					asyncRecords.remove(key);
				} else {
					System.out.println(Toolbox.currentTimestamp() + " while acknowledging asynchronous transaction record for id = "
							+ uid + ", found " + current);
				}
			}
			fireOnlineChanged(true);
			timeoutCount = 0;
		}
	}

	/**
	 * Expires async records older than two seconds and returns whether the
	 * poller may send another request.
	 */
	private boolean shouldContinuePoll() {
		// Returns false while the firmware updater runs. Phantom and serial devices skip the
		// in-flight accounting and continue.
		boolean ok = !firmware.isUpdaterRunning();
		if (ok && !isPhantom() && !isSerialAddress()) {
			long idleTime = System.currentTimeMillis() - 2000L;
			boolean fail = false;
			synchronized (asyncRecords) {
				Iterator iter = asyncRecords.entrySet().iterator();
				while (iter.hasNext()) {
					BaseRecord record = (BaseRecord) ((Map.Entry) iter.next()).getValue();
					// Entries older than two seconds are dropped. Only an expired SessionRecord,
					// which is a request that got no reply, counts as a failure.
					if (record.timestamp < idleTime) {
						iter.remove();
						if (record instanceof SessionRecord) {
							fail = true;
							failedTransactions += 1L;
						}
					}
				}
				// For example, with maxInflight 6, six pending requests younger than two seconds
				// make the poller keep sleeping.
				ok = asyncRecords.size() < maxInflight;
			}
			// The count rises once per call that expired anything, not once per record. With a
			// limit of 2, the third such call reports the device offline.
			if (fail && ++timeoutCount > asyncTimeoutLimit) {
				fireOnlineChanged(false);
			}
		}
		return ok;
	}

	public double getFailureRate() {
		// The counter starts at 1, so the division has a non-zero divisor. For example, 5 failures
		// with a counter of 101 give about 0.0495.
		return (double) failedTransactions / asyncCounter;
	}
	
	public long getFailureCount() { return failedTransactions; }
	public long getTransactionTotal() { return asyncCounter; }
  
	static String postSerialLog(String group, String serialId,
																String message)
																throws IOException {
		// POSTs form-encoded dir, file and text fields with the shared authorization header and
		// returns the whole reply body decoded as UTF-8.
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://vendor.example/tech/ecomm/production.php")
				.openConnection();
		c.setUseCaches(false);
		c.setDefaultUseCaches(false);
		c.setDoInput(true);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setRequestProperty("Authorization", ECommerce.authHeader());
		c.connect();
		StringBuffer request = new StringBuffer();
		request.append("dir=");
		request.append(URLEncoder.encode(group, "UTF-8"));
		request.append("&file=");
		request.append(URLEncoder.encode(serialId, "UTF-8"));
		request.append("&text=");
		request.append(URLEncoder.encode(message, "UTF-8"));
		OutputStream os = c.getOutputStream();
		// The URL-encoded body contains only ASCII characters, so the platform charset used by
		// getBytes yields the same bytes.
		os.write(request.toString().getBytes());
		os.flush();
		os.close();
		ByteArrayOutputStream bas = null;
		InputStream in;
		if ((in = c.getInputStream()) != null) {
			bas = new ByteArrayOutputStream();
			byte[] buffer = new byte[1];
			// The reply is copied one byte at a time until end of stream.
			while (in.read(buffer, 0, 1) != -1) {
				bas.write(buffer, 0, 1);
			}
			bas.flush();
			in.close();
		}
		c.disconnect();
		return new String(bas.toByteArray(), "UTF-8");
	}
  
	@SneakyThrows
	public static int fetchNextSerialNumber() {
		// Asks the service for the next serial, identifying this installation by its id in
		// upper-case hex. The reply body must be a decimal number.
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://vendor.example/tech/ecomm/serialNumber.php")
				.openConnection();
		c.setUseCaches(false);
		c.setDefaultUseCaches(false);
		c.setDoInput(true);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setRequestProperty("Authorization", ECommerce.authHeader());
		c.connect();
		OutputStream out = c.getOutputStream();
		StringBuffer request = new StringBuffer();
		request.append("agent=");
		request.append(Integer.toHexString(Capabilities.getSavvyId()).toUpperCase());
		out.write(request.toString().getBytes());
		out.flush();
		out.close();
		ByteArrayOutputStream bas = null;
		InputStream in;
		if ((in = c.getInputStream()) != null) {
			bas = new ByteArrayOutputStream();
			byte[] buffer = new byte[1];
			while (in.read(buffer, 0, 1) != -1) {
				bas.write(buffer, 0, 1);
			}
			bas.flush();
			in.close();
		}
		c.disconnect();
		// A non-numeric body throws NumberFormatException from parseInt.
		int result = Integer.parseInt(new String(bas.toByteArray(), "UTF-8"));
		// Accepted serials run from 5000 to 16515071 (0xFBFFFF) inclusive; anything outside that
		// range throws.
		if (result < 5000) {
			throw new Exception("serial number error (sanity check): " + formatSerial(result));
		}
		if (result > 16515071) {
			throw new Exception("serial number " + formatSerial(result)
												+ " exceeds limit " + formatSerial(16515071));
		}
		return result;
	}
  
	public static ArrayList fetchSerialLog() throws IOException {
		// Fetches the serial log with an authenticated GET and returns it line by line, read with
		// the platform charset. The reader is closed even when reading fails.
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://vendor.example/tech/production/serialNumberLog.txt")
				.openConnection();
		c.setUseCaches(false);
		c.setDefaultUseCaches(false);
		c.setDoInput(true);
		c.setDoOutput(true);
		c.setRequestMethod("GET");
		c.setRequestProperty("Authorization", ECommerce.authHeader());
		c.connect();
		ArrayList lines = new ArrayList<>();
		BufferedReader rin = null;
		try {
			rin = new BufferedReader(new InputStreamReader(c.getInputStream()));
			String curr;
			while ((curr = rin.readLine()) != null) {
				lines.add(curr);
			}
		} finally {
			if (rin != null) { rin.close(); }
		}
		c.disconnect();
		return lines;
	}
  
	/*************************************************************************
	 * Static utility methods
	 *************************************************************************/
  
	/** Builds a simple hex dump of the given bytes buffer */
	public static String hexDump(byte[] bytes) {
		// A null buffer gives the marker text instead of throwing.
		if (bytes == null) { return "<null>"; }
		return hexDump(bytes, bytes.length);
	}

	/** Builds a simple hex dump of the given bytes buffer */
	public static String hexDump(byte[] bytes, int count) {
		return hexDump(bytes, 0, count);
	}

	/** Builds a simple hex dump of the given bytes buffer */
	public static String hexDump(byte[] bytes, int offset, int count) {
		// Each byte becomes two lowercase hex digits and a space. For example, {-1, 5} gives "ff
		// 05 ", and negative bytes are shifted by 256 first.
		StringBuffer out = new StringBuffer(2500);
		for (int i = 0; i < count; i++) {
			int value = bytes[offset + i];
			if (value < 0) { value = 256 + value; }
			String hex = Integer.toHexString(value);
			if (hex.length() == 1) { out.append("0"); }
			out.append(hex);
			out.append(" ");
		}
		return out.toString();
	}

	/** Parses hex bytes separated by spaces, commas or periods. */
	public static byte[] parseHexBytes(String hex) {
		// Tokens are split on spaces, commas and periods, so "0a,ff.1" gives {10, -1, 1}. Values
		// above ff keep their low byte, and a non-hex token throws NumberFormatException.
		StringTokenizer tk = new StringTokenizer(hex, " ,.");
		int count = tk.countTokens();
		byte[] out = new byte[count];
		for (int i = 0; i < count; i++) {
			out[i] = (byte) Integer.parseInt(tk.nextToken(), 16);
		}
		return out;
	}

	/** Parses decimal bytes separated by spaces, commas or periods. */
	public static byte[] parseDecimalBytes(String text) {
		// Decimal version of parseHexBytes. For example, "200" gives -56 after the byte cast.
		StringTokenizer tk = new StringTokenizer(text, " ,.");
		byte[] out = new byte[tk.countTokens()];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(tk.nextToken());
		}
		return out;
	}

	/**
	 * Always returns exactly size bytes: missing tokens leave zeros and extra tokens are ignored.
	 * For example, size 4 with "01 02" gives {1, 2, 0, 0}.
	 */
	public static byte[] parseHexBytesSized(String hex, int size) {
		StringTokenizer tk = new StringTokenizer(hex, " ,.");
		byte[] out = new byte[size];
		for (int i = 0; i < size; i++) {
			if (tk.hasMoreTokens()) {
				out[i] = (byte) Integer.parseInt(tk.nextToken(), 16);
			}
		}
		return out;
	}
  
	/**
	 * The cast keeps the low 8 bits, so 0x1ab formats as "ab ".
	 */
	public static String formatHexByte(int value) {
		return formatHexByte((byte) value);
	}
  
	/** Formats a byte as a two digit hex pair followed by a space */
	public static String formatHexByte(byte b) {
		StringBuffer out = new StringBuffer(3);
		String hex = Integer.toHexString(b & 0xff);
		if (hex.length() == 1) { out.append("0"); }
		out.append(hex);
		out.append(" ");
		return out.toString();
	}

	/** Whether the device has a panel of this name; a null name (no panel tiles yet) matches any panel. */
	public boolean isInGroup(String group) {
		// Needs firmware with a panel. A non-null group must equal the panel name exactly.
		return firmware != null && firmware.hasPanel() && (group == null || group.equals(firmware.getPanelName()));
	}

	public static String formatHexWord(int value) {
		// Pads to four upper-case digits after 0x, so 0x1a gives "0x001A". Longer values are not
		// truncated: 0x12345 gives "0x12345" and -1 gives "0xFFFFFFFF".
		StringBuffer buffer = new StringBuffer();
		buffer.append("0x");
		String hex = Integer.toHexString(value).toUpperCase();
		if (hex.length() == 1) {
			buffer.append("000");
		}
		if (hex.length() == 2) {
			buffer.append("00");
		}
		if (hex.length() == 3) {
			buffer.append("0");
		}
		buffer.append(hex);
		return buffer.toString();
	}
  
	/**
	 * Arithmetic shift, then the cast keeps bits 8..15. For example, 0x1234 gives 0x12.
	 */
	public static byte highByte(int word) {return (byte) (word >> 8);}
	
	public static byte lowByte(int word) {return (byte) word;}

	/**
	 * Masking stops sign extension, so (byte) 0xff counts as 255. For example, 0x12 and 0x34 give
	 * 0x1234.
	 */
	public static int combineBytes(byte high, byte low) {
		return ((high & 0xff) << 8) + (low & 0xff);
	}

	/**
	 * Reads a big-endian word from posn and posn + 1; the array must hold both bytes.
	 */
	public static int readWord(byte[] bytes, int posn) {
		return combineBytes(bytes[posn], bytes[posn + 1]);
	}

	public static InetAddress bytesToIp(byte[] bytes) {
		return bytesToIpAt(bytes, 0);
	}

	/**
	 * Needs four bytes from offset and returns null when they are missing. The bytes are masked to
	 * 0..255 and formatted as dotted text, which getByName parses without a name lookup.
	 */
	public static InetAddress bytesToIpAt(byte[] bytes, int offset) {
		if (bytes.length < offset + 4) {return null;}
		try {
			return InetAddress.getByName(
									Integer.toString(bytes[offset] & 0xff) + "."
									+ Integer.toString(bytes[offset + 1] & 0xff) + "."
									+ Integer.toString(bytes[offset + 2] & 0xff) + "."
									+ Integer.toString(bytes[offset + 3] & 0xff));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same dotted-text conversion as bytesToIpAt for four separate bytes. shipDevice builds the
	 * new device address with it.
	 */
	public static InetAddress bytesToInet(byte s, byte t, byte u, byte v) {
		try {
			return InetAddress.getByName(
								Integer.toString(s & 0xff) + "."
								+ Integer.toString(t & 0xff) + "."
								+ Integer.toString(u & 0xff) + "."
								+ Integer.toString(v & 0xff));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses only bits 0..15 of each argument: r gives the first two octets and s the last two, high
	 * byte first.
	 */
	public static InetAddress packedToInet(int r, int s) {
		try {
			return InetAddress.getByName(
								Integer.toString((r & 0xff00) >>> 8) + "."
								+ Integer.toString(r & 0xff) + "."
								+ Integer.toString((s & 0xff00) >>> 8) + "."
								+ Integer.toString(s & 0xff));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the wildcard address, or null if parsing ever failed.
	 */
	public static InetAddress anyAddress() {
		try {
			return InetAddress.getByName("0.0.0.0");
		} catch (Exception e) {
			return null;
		}
	}

	/** Rejects multicast, broadcast, zero and loopback addresses */
	@SneakyThrows
	public static void validateHostAddress(InetAddress address) {
		// Multicast is tested on the address object. The other checks compare the big-endian int:
		// -1 is all ones, 0 is all zeros, and the value named in the comment below is loopback.
		// Non-IPv4 addresses throw inside toIntAddress.
		if (address.isMulticastAddress()) {
			throw new Exception(Toolbox.getString("ERR_MCAST_IP"));
		}
		int addr = toIntAddress(address);
		if (addr == -1) {
			throw new Exception(Toolbox.getString("ERR_BCAST_IP"));
		}
		if (addr == 0) {
			throw new Exception(Toolbox.getString("ERR_ZERO_IP"));
		}
		// 127.0.0.1
		if (addr == 2130706433) {
			throw new Exception(Toolbox.getString("ERR_LOOPBACK_IP"));
		}
	}

	/** Verify IP/Mask/Gateway */
	public static void validateConfig(NetworkConfig config, boolean refuseDiscovered) {
		validateNetwork(config.ipAddress, config.subnetMask, config.router, refuseDiscovered);
	}

	/**
	 * Validates an address, netmask and gateway combination.
	 * @param refuseDiscovered if true, refuse an address that is already discovered or in use
	 */
	@SneakyThrows
	public static void validateNetwork(InetAddress address, InetAddress mask, InetAddress gateway,
			boolean refuseDiscovered) {
		// The checks run in a fixed order and the first failure throws. Only the last two,
		// duplicate checks depend on refuseDiscovered; the others always apply.
		if (address.isMulticastAddress()) {
			throw new Exception(Toolbox.getString("ERR_MCAST_IP"));
		}
		int addr = toIntAddress(address);
		if (addr == 0) {
			throw new Exception(Toolbox.getString("ERR_ZERO_IP"));
		}
		if (addr == 2130706433) {
			throw new Exception(Toolbox.getString("ERR_LOOPBACK_IP"));
		}
		if (isLocalAddress(address)) {
			throw new Exception(Toolbox.getString("ERR_THIS_IP"));
		}
		int netmask = toIntAddress(mask);
		if (!isContiguousMask(netmask)) {
			throw new Exception(Toolbox.getString("ERR_NETMASK_MALFORMED"));
		}
		// With mask 0xFFFFFF00, an address whose last byte is 0xFF fails the broadcast test and
		// one whose last byte is 0 fails the network test. A zero mask rejects only all-ones
		// addresses here.
		if ((addr | netmask) == -1) {
			throw new Exception(Toolbox.getString("ERR_BCAST_IP"));
		}
		if ((addr & ~netmask) == 0) {
			throw new Exception(Toolbox.getString("ERR_NET_IP"));
		}
		if (gateway.isMulticastAddress()) {
			throw new Exception(Toolbox.getString("ERR_ROUTER_IP_MCAST"));
		}
		int gatewayAddr = toIntAddress(gateway);
		if (addr == gatewayAddr) {
			throw new Exception(Toolbox.getString("ERR_ROUTER_IP"));
		}
		if ((gatewayAddr | netmask) == -1) {
			throw new Exception(Toolbox.getString("ERR_ROUTER_IP_BCAST"));
		}
		// Gateway must be nonzero unless netmask is zero
		if (netmask != 0 && gatewayAddr == 0) {
			// A zero gateway is allowed only when the netmask is also zero.
			throw new Exception(Toolbox.getString("ERR_ROUTER_IP_ZERO"));
		}
		if (gatewayAddr == 2130706433) {
			throw new Exception(Toolbox.getString("ERR_ROUTER_IP_LOOPBACK"));
		}
		// The gateway must share the address's network bits. With a zero mask every gateway passes
		// this test.
		if ((addr & netmask) != (gatewayAddr & netmask)) {
			throw new Exception(Toolbox.getString("ERR_ROUTER_OUTSIDE_NETWORK"));
		}
		// The Directory is checked before the slower reachability probe, which waits up to
		// reachableTimeout ms.
		if (refuseDiscovered && Directory.findByInetAddress(address) != null) {
			throw new Exception(Toolbox.getString("ERR_DISCOVERED_IP"));
		}
		if (refuseDiscovered && isAddressInUse(address)) {
			throw new Exception(Toolbox.getString("ERR_IP_IN_USE"));
		}
	}
  
	/**
	 * Scans every address of every network interface, and any match counts as local. Interface
	 * enumeration failures propagate as SocketException.
	 */
	public static boolean isLocalAddress(InetAddress address) throws SocketException {
		Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			Enumeration addresses = ((NetworkInterface) interfaces.nextElement()).getInetAddresses();
			while (addresses.hasMoreElements()) {
				if (((InetAddress) addresses.nextElement()).equals(address)) {
					return true;
				}
			}
		}
		return false;
	}
  
	/**
	 * Parses a numeric network address, ignoring an optional "USB/" prefix.
	 * Returns null if the string is unparsable.
	 */
	public static InetAddress parseAddress(String network) {
		// An empty string gives null. After an optional "USB/" prefix is removed, the text must
		// start with a digit, so getByName is not asked to resolve a host name.
		if (network.length() == 0) {
			return null;
		}
		if (network.startsWith("USB/")) {
			network = network.substring(4);
		}
		if (!Character.isDigit(network.charAt(0))) {
			return null;
		}
		try {
			return InetAddress.getByName(network);
		} catch (UnknownHostException uhe) {
			return null;
		}
	}
  
	/**
	 * Scans all 32 bits from the top down. Once a zero is seen, any later one fails. For example,
	 * 0xFFFFFF00 and 0 pass, and 0xFF00FF00 fails.
	 */
	public static boolean isContiguousMask(int test) {
		boolean startSeen = true;
		for (int i = Integer.MIN_VALUE; i != 0; i >>>= 1) {
			if (startSeen) {
				if ((test & i) == 0) {
					startSeen = false;
				}
			} else if ((test & i) != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls InetAddress.isReachable reflectively with reachableTimeout. Any failure, including the
	 * reflection call, counts as not in use.
	 */
	public static boolean isAddressInUse(InetAddress a) {
		try {
			return (Boolean) InetAddress.class.getDeclaredMethod("isReachable", int.class).invoke(a, reachableTimeout);
		} catch (Exception e) {
			return false;
		}
	}

	/** True for IPv4 addresses in 169.254.0.0/16 */
	public static boolean isLinkLocal(InetAddress address) {
		// Compares signed bytes: -87 is 0xA9 and -2 is 0xFE. IPv6 and any other address type give
		// false.
		if (address instanceof Inet4Address) {
			byte[] bytes = address.getAddress();
			return bytes[0] == -87 && bytes[1] == -2;
		}
		if (address instanceof Inet6Address) {
			return false;
		}
		return false;
	}
  
	/** Converts the InetAddress to native int */
	@SneakyThrows
	public static int toIntAddress(InetAddress address) {
		// Packs the four bytes big-endian, so a first byte of 0x80 or more gives a negative int.
		// Non-IPv4 addresses throw.
		byte[] bytes = address.getAddress();
		if (bytes.length != 4) {
			throw new Exception(Toolbox.getString("ERR_BAD_IP4"));
		}
		return (bytes[0] & 0xff) << 24
						| (bytes[1] & 0xff) << 16
						| (bytes[2] & 0xff) << 8
						| bytes[3] & 0xff;
	}
	
	/** Writes a big endian representation of the address to the given buffer */
	@SneakyThrows
	public static void copyAddressInto(InetAddress address, byte[] bytes, int offset) {
		// The buffer needs four bytes from offset, and the address must be IPv4. Both checks run
		// before anything is copied.
		if (offset + 4 > bytes.length) {
			throw new Exception(Toolbox.getString("ERR_BAD_IP4"));
		}
		byte[] ipb = address.getAddress();
		if (ipb.length != 4) {
			throw new Exception(Toolbox.getString("ERR_BAD_IP4"));
		}
		for (int i = 0; i < 4; i++) {
			bytes[offset + i] = ipb[i];
		}
	}
  
	/** Converts the native int address into an InetAddress */
	public static InetAddress intToInet(int ip4) throws UnknownHostException {
		// Inverse of toIntAddress: bits 31..24 become the first byte. getByAddress needs no name
		// lookup.
		return InetAddress.getByAddress(new byte[] {
								(byte) (ip4 >>> 24), (byte) (ip4 >>> 16 & 0xff),
								(byte) (ip4 >>> 8 & 0xff), (byte) ip4 });
	}

	/**
	 * Prints bits 31..24 first, each masked to 0..255. formatIpLittleEndian prints the same bytes
	 * in reverse order.
	 */
	public static String formatIpBigEndian(long address) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(address >>> 24 & 0xffL);
		buffer.append('.');
		buffer.append(address >>> 16 & 0xffL);
		buffer.append('.');
		buffer.append(address >>> 8 & 0xffL);
		buffer.append('.');
		buffer.append(address & 0xffL);
		return buffer.toString();
	}

	public static String formatIpLittleEndian(long address) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(address & 0xffL);
		buffer.append('.');
		buffer.append(address >>> 8 & 0xffL);
		buffer.append('.');
		buffer.append(address >>> 16 & 0xffL);
		buffer.append('.');
		buffer.append(address >>> 24 & 0xffL);
		return buffer.toString();
	}

	/**
	 * For example, bytes 1, 2 and 3 give 0x010203, which is 66051. Each byte is masked to 0..255
	 * first.
	 */
	public static int packThreeBytes(byte b0, byte b1, byte b2) {
		return (b0 & 0xff) * 65536
						+ (b1 & 0xff) * 256
						+ (b2 & 0xff);
	}
	
	/**
	 * Formats a device serial number. The top byte selects the prefix:
	 * 0 gives "0-4-bb-", 1 gives "xio-", others "unknown" plus the top byte.
	 * Zero gives the localized unknown text.
	 */
	public static String formatSerial(int serial) {
		// For example, 0x00001234 gives "0-4-bb-00-12-34" and 0x01abcdef gives "xio-ab-cd-ef".
		// Unsigned shifts make a negative serial such as 0xFF000001 give "unknown255-00-00-01".
		int part = serial >>> 24;
		if (serial == 0) {
			return Toolbox.getString("UNKNOWN");
		}
		if (part == 0) {
			return "0-4-bb-"
					+ hexByteText(serial >>> 16) + "-"
					+ hexByteText(serial >>> 8) + "-"
					+ hexByteText(serial);
		}
		if (part == 1) {
			return "xio-"
					+ hexByteText(serial >>> 16) + "-"
					+ hexByteText(serial >>> 8) + "-"
					+ hexByteText(serial);
		}
		return "unknown" + part + "-"
				+ hexByteText(serial >>> 16) + "-"
				+ hexByteText(serial >>> 8) + "-"
				+ hexByteText(serial);
	}

	/**
	 * Formats the bottom three bytes of the given serial number as a MAC address
	 * with the 00:04:bb prefix.
	 */
	public static String formatMac(int serial) {
		// The top byte is ignored, so 0x01123456 and 0x00123456 give the same text.
		return "00:04:bb:"
					+ hexByteText(serial >>> 16) + ":"
					+ hexByteText(serial >>> 8) + ":"
					+ hexByteText(serial);
	}

	/**
	 * Formats the low byte of the value as a two digit hex value.
	 * @param value the value to format
	 * @return the 2-digit hex string 
	 */
	public static String hexByteText(int value) {
		// Keeps only the low byte and pads to two digits. For example, 0x1234 gives "34" and 5
		// gives "05".
		StringBuffer buffer = new StringBuffer(2);
		String s = Integer.toHexString(value & 0xff);
		if (s.length() == 1) { buffer.append("0"); }
		buffer.append(s);
		return buffer.toString();
	}
  
	/**
	 * Parses a MAC address with the 00:04:bb prefix into an int holding its
	 * bottom three bytes.
	 */
	@SneakyThrows
	public static int parseMacToInt(String str) {
		// Accepts colon or dash separators and exactly six hex tokens, each masked to one byte.
		// With the fixed prefix present, the suffix tokens 12, 34 and 56 give 0x123456; any other
		// prefix throws.
		StringTokenizer tokens = new StringTokenizer(str, ":-");
		if (tokens.countTokens() != 6) {
			throw new Exception(Toolbox.getString("ERR_BAD_MAC"));
		}
		int[] parts = new int[6];
		for (int i = 0; i < 6; i++) {
			parts[i] = Integer.parseInt(tokens.nextToken(), 16) & 0xff;
		}
		if (parts[0] == 0 && parts[1] == 4 && parts[2] == 187) {
			return (parts[3] << 16) + (parts[4] << 8) + parts[5];
		}
		throw new Exception(Toolbox.getString("ERR_BAD_MAC"));
	}
}
