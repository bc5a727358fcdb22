/*
 * Abstract base for one device reached through a network or serial address. It owns the device's
 * firmware, its optional FBE block list, its user data and a ParameterTable, and sends each
 * parameter, connection and raw read or write to the right one by id. Synchronous commands go
 * through sendRaw, which retries on timeouts and busy replies, and then through sendCommand, which
 * lets one command at a time wait on this object's monitor for the reply that receive delivers. A
 * daemon poller thread started by setPolling runs run(), cycling through focus, fast and slow
 * parameter sets with adaptive periods and an in-flight record map that holds back requests and
 * counts timeouts. importXml stops polling while it applies a device element, and writeTo writes
 * one; both hand each step to the Swing event thread through invokeAndWait. The rest covers canvas
 * hover text and menus, clipboard transfer, lock and health flags with their events, and static
 * helpers for hex, IPv4 and MAC values.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.BuildInfo;
import com.briririx.savvy.RecentFilesStore;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.MenuDefaults;
import com.briririx.savvy.connections.MenuEntry;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.ShapeGroup;
import com.briririx.savvy.ui.ClearDevicePasswordAction;
import com.briririx.savvy.ui.ClearPanelDataAction;
import com.briririx.savvy.ui.CloneDeviceAction;
import com.briririx.savvy.ui.Colors;
import com.briririx.savvy.ui.CopyDeviceAction;
import com.briririx.savvy.ui.DeviceClearAction;
import com.briririx.savvy.ui.DeviceDataExportAction;
import com.briririx.savvy.ui.DeviceDumpAction;
import com.briririx.savvy.ui.DeviceExportAction;
import com.briririx.savvy.ui.DeviceHelpAction;
import com.briririx.savvy.ui.DeviceImportAction;
import com.briririx.savvy.ui.DeviceInfoMenuItem;
import com.briririx.savvy.ui.DeviceLockAction;
import com.briririx.savvy.ui.DeviceNoteMenuItem;
import com.briririx.savvy.ui.DeviceUnlockAction;
import com.briririx.savvy.ui.DumpStateAction;
import com.briririx.savvy.ui.DumpUserDataAction;
import com.briririx.savvy.ui.DvgCheckAction;
import com.briririx.savvy.ui.ExportTextAction;
import com.briririx.savvy.ui.FindParameterAction;
import com.briririx.savvy.ui.ForceParameterAction;
import com.briririx.savvy.ui.LoadDeviceFirmwareAction;
import com.briririx.savvy.ui.LoadFirmwareAction;
import com.briririx.savvy.ui.NewBackingStoreDialog;
import com.briririx.savvy.ui.OpenBackingStoreAction;
import com.briririx.savvy.ui.PagedDocumentView;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.RawDumpUserDataMenuItem;
import com.briririx.savvy.ui.ResetIpAddressAction;
import com.briririx.savvy.ui.RunPlotterAction;
import com.briririx.savvy.ui.SelectFirmwareAction;
import com.briririx.savvy.ui.SetBackingStoreAction;
import com.briririx.savvy.ui.SetClockAction;
import com.briririx.savvy.ui.SetDeviceCapabilitiesAction;
import com.briririx.savvy.ui.SetDeviceNameAction;
import com.briririx.savvy.ui.SetDeviceTimeAction;
import com.briririx.savvy.ui.SetFirmwareModeAction;
import com.briririx.savvy.ui.SetFirmwareTemplateAction;
import com.briririx.savvy.ui.SetGroupAction;
import com.briririx.savvy.ui.SetPasswordAction;
import com.briririx.savvy.ui.ShowCapabilitiesAction;
import com.briririx.savvy.ui.ShowDebugInfoAction;
import com.briririx.savvy.ui.ShowDeviceConnectionsMenuItem;
import com.briririx.savvy.ui.ShowFirmwareStatusItem;
import com.briririx.savvy.ui.ShowMemoryAction;
import com.briririx.savvy.ui.ShowPortsAction;
import com.briririx.savvy.ui.ShowSettingsAction;
import com.briririx.savvy.ui.ShowTraceAction;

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
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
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

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Device represents a physical device.
 */
public abstract class Device extends CanvasElement
        implements ListenerRegistry, PacketReceiver, ClipboardOwner, Transferable, Runnable {

    /**
     * Flavor whose representation class is Device; getTransferData returns the device itself for
     * it. Its human-presentable name is localized once, in the static block below, when the class
     * loads.
     */
    public static DataFlavor deviceFlavor = new DataFlavor(Device.class, null);

    static {
        deviceFlavor.setHumanPresentableName(Toolbox.localize("DEVICE_FLAVOR"));
    }

    /**
     * Listed in preference order: the device object first, then its info text as a String and as a
     * Unicode plain-text stream. isDataFlavorSupported and getTransferData test exactly these
     * three flavors.
     */
    protected static DataFlavor[] flavors = {deviceFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()};

    /**
     * Export templates offered to every device. getExportTemplates copies them into a fresh list
     * on each call, so a subclass can add to that list without touching this array.
     */
    private final static DataSource[] templates = {
            new ClasspathResource("|en|All Parameters", "com/briririx/savvy/templates/all.txt"),
            new ClasspathResource("|en|Not At Default", "com/briririx/savvy/templates/notDefault.txt")
    };

    public static final byte[] request1Frame = new byte[]{
            0, 0, 0, (byte) 0x82,
            2,
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0
    };

    public static final byte[] request2Frame = new byte[]{
            0, 0, 0, (byte) 0x81,
            2,
            (byte) 0x82, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0
    };

    /**
     * Formats poll periods with at least one integer digit and two decimals, so 10.5 becomes
     * "10.50"; describePollRate uses it.
     */
    public static final DecimalFormat msFormat = new DecimalFormat("#0.00");

    public final DeviceAddress address;

    public final DeviceType type;

    /**
     * Created only by initParameters. getParameter for ordinary ids, findParameters, writeTo,
     * cloneFromWithName, dumpParameters and the listener methods all dereference it, so it must be
     * built before any of them runs.
     */
    private ParameterTable parameterSet = null;

    /**
     * firmware, fbe and userData stay null until attachFirmware runs. Most accessors test for
     * null, but writeTo, commitChanges, isMarshaled, the debug menu and the raw read and write
     * helpers assume the matching object is present.
     */
    Firmware firmware = null;

    BlockList fbe = null;

    UserData userData = null;

    /**
     * Changed through setLocked and setUnlocked, which also fire events; attachFirmware assigns it
     * directly, without an event.
     */
    private boolean locked = false;
    /**
     * commsEnabled is only read in this class. commsHealthy is read by isCommsHealthy,
     * isRespondingOk and isCommsOk; setCommsHealthy does not assign it directly but queues a
     * DeviceFlagTask on the Swing event thread.
     */
    boolean commsEnabled = true;
    boolean commsHealthy = true;

    /**
     * Starts true, and only setBatteryLow changes it, to false, so within this class it never
     * returns to true.
     */
    private boolean batteryOk = true;

    /**
     * Holds the ModelListeners registered through addListener; fireEvent notifies them before it
     * notifies the device directory.
     */
    private ListenerBroadcaster eventDispatcher = new ListenerBroadcaster(this);

    /**
     * Creates a new <code>Device</code> instance.
     *
     * @param dev  a <code>DeviceAddress</code> value
     * @param type a <code>DeviceType</code> value
     */
    public Device(DeviceAddress dev, DeviceType type) {
        super();
        // address and type are final and never null-checked. isAddressed, isSerialDevice,
        // getDisplayName, the poller and the command path all dereference them.
        this.address = dev;
        this.type = type;
    }

    /**
     * Couples a device to firmware. Attaching the firmware also gives access to the FBE and to the
     * {@link UserData user data}, if the firmware provides them.
     *
     * @param fw the real {@link Firmware} attached to the device.
     */
    void attachFirmware(Firmware fw) {
        this.firmware = fw;
        // Must come after the firmware assignment, because hasName reads the firmware's lock name.
        // A device whose firmware has a non-empty lock name starts locked, and no lock event is
        // fired.
        this.locked = hasName();

        // expose the FBE, if there is one
        this.fbe = fw.getFbe();
        this.userData = fw.getUserData();
    }

    void setFbe(BlockList list) {
        // Replaces only the block list; firmware and userData keep their current values.
        this.fbe = list;
    }

    /**
     * Gets the {@link ParameterTable} used by the device.
     *
     * @return the {@link ParameterTable} listing the device parameters.
     */
    public final ParameterTable getParameterSet() {
        return parameterSet;
    }

    /**
     * Builds the {@link ParameterTable} of the device from the given definitions.
     *
     * @param defs the parameter definitions to build the table from.
     */
    void initParameters(ParameterDefinitions defs) {
        // The table is given this device. A later call replaces the earlier table wholesale.
        this.parameterSet = new ParameterTable(defs, this);
    }

    /**
     * Stops the polling and tries to remove the device from the device directory. If it was removed,
     * the device address is closed, otherwise the polling is restarted.
     *
     * @throws IOException thrown if there is an error closing the device address.
     */
    public void resetPolling() throws IOException {
        // Polling is switched off first. The address is closed only when the directory actually
        // removed the device; otherwise polling is switched back on.
        setPolling(false);

        if (DeviceDirectory.removeDevice(this)) {
            address.close();
        } else          // keep polling if the device was not removed
            setPolling(true);
    }

    public boolean isAddressed() {
        // True for any type code of zero or more, false for negative codes.
        return type.getCode() >= 0;
    }

    public String getDisplayName() {
        // Prefers the firmware's description. With no firmware, or a null description, it falls
        // back to the address text; an empty description is returned as it is.
        String ret = null;
        if (firmware != null)
            ret = firmware.getDescription();

        if (ret == null)
            ret = getAddress().toString();

        return ret;
    }

    /**
     * Gets the software version of the device. By default, it returns UNKNOWN
     *
     * @return the software version of the device.
     */
    public Device$SoftwareVersion getSoftwareVersion() {
        return Device$SoftwareVersion.UNKNOWN;
    }

    @Override
    public Device getDevice() {
        return this;
    }

    /**
     * Gets the real {@link Firmware} object associated to the device.
     *
     * @return the {@link Firmware} object associated to the device, <code>null</code> if there is none.
     */
    public Firmware getFirmware() {
        return firmware;
    }

    /**
     * Checks if there is a {@link BlockList} FBE associated to the {@link Device} object.
     *
     * @return <code>true</code> if the {@link Device} object has access to a FBE, <code>false</code> otherwise.
     */
    public boolean hasFbe() {
        return fbe != null;
    }

    /**
     * Gets the {@link BlockList FBE} associated to the {@link Device} object.
     *
     * @return the {@link BlockList FBE} associated to the {@link Device} object.
     */
    public BlockList getFbe() {
        return fbe;
    }

    /**
     * Gets the {@link DeviceAddress} of the {@link Device} object.
     *
     * @return the {@link DeviceAddress} of the {@link Device} object.
     */
    public DeviceAddress getAddress() {
        return address;
    }

    /**
     * Returns the {@link DeviceType} of the {@link Device} object.
     *
     * @return the {@link DeviceType} of the {@link Device} object.
     */
    public DeviceType getType() {
        return type;
    }

    /**
     * Gets the device type of the {@link Device}, as a number.
     *
     * @return the device type of the {@link Device}, as a number.
     */
    public int getRawType() {
        return type.getCode();
    }

    public String getTypeName() {
        return type.getName();
    }

    public int getPhysicalPort() {
        return 0;
    }

    public int getLogicalPort() {
        return 0;
    }

    public int[] getImportantIds() {
        return null;
    }

    /**
     * Gets the array of parameter IDs that should be reset to their default state
     * when the model is changed.
     *
     * @return the array of parameter IDs, <code>null</code> by default.
     */
    public int[] getDefaultIds() {
        return null;
    }

    /**
     * Checks if the device is a phantom device or not.
     *
     * @return <code>true</code> if the device is a phantom device, <code>false</code> otherwise.
     */
    public boolean isPhantom() {
        // A null firmware fails the instanceof test, so a device without firmware is not phantom.
        return firmware instanceof PhantomFirmware;
    }

    /**
     * Checks if the device is a serial device or not.
     *
     * @return <code>true</code> if the device is a serial device, <code>false</code> otherwise.
     */
    public boolean isSerialDevice() {
        return address.isSerial();
    }

    public boolean isReady() {
        // Needs user data plus either an attached block list or, in a subclass that overrides
        // isFbeConnected, a connected one; the base isFbeConnected always returns false.
        return hasUserData() && (hasFbe() || isFbeConnected());
    }

    /**
     * Checks if a parameter is a valid {@link Parameter} object or not.
     *
     * @param p the {@link Parameter} to check.
     * @return <code>true</code> if <code>p</code> is not <code>null</code>, <code>false</code> otherwise.
     */
    public boolean isValidParameter(Parameter p) {
        return p != null;
    }

    /**
     * Checks if the value of a parameter is valid or not. For device parameters with a function block,
     * the function block decides.
     *
     * @param p   the {@link Parameter} to check.
     * @param val the value of the <code>Parameter p</code> to check.
     * @return <code>true</code> if the value of <code>Parameter p</code> is valid, <code>false</code> otherwise.
     */
    public boolean isValidValue(Parameter p, double val) {
        // p must not be null, because isDeviceParameter is called on it before isValidParameter
        // gets a chance to reject null. Only device parameters that carry a function block
        // delegate to it; every other parameter is valid just by being non-null.
        return (p.isDeviceParameter() && p.functionBlock != null) ? p.functionBlock.isValidValue(p, val) : isValidParameter(p);
    }

    @Override
    public int getZOrder() {
        return 500;
    }

    public boolean isFirmwareReady() {
        return firmware != null && firmware.isReady();
    }

    /**
     * Checks if the FBE of the device is supported or not.
     *
     * @return <code>true</code> if the FBE of the device is supported, <code>false</code> otherwise.
     */
    public boolean isFbeSupported() {
        // False without a block list; otherwise the block list's capabilities decide.
        return hasFbe() && getFbe().getCapabilities().isSupported();
    }

    public boolean supportsImport() {
        return false;
    }

    public boolean supportsExport() {
        return false;
    }

    public boolean supportsFirmwareUpdate() {
        return false;
    }

    public void onStartup() {
    }

    public boolean canOpenWindow(Frame f) {
        return false;
    }

    /**
     * Gets the {@link URL} of the template that can be applied to the device.
     *
     * @return the {@link URL} of the template, <code>null</code> if there is no template.
     * @throws MalformedURLException bad URL format.
     * @throws URISyntaxException    bad URI syntax format.
     */
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return null;
    } // define me in subclasses if templates will be supported

    /**
     * Imports the template file, if there is one, and applies it to the {@link Device}.
     *
     * @param pl  the {@link ProgressListener} to update during the import.
     * @param fbe passed on as the new-file flag of {@link #importXml}.
     */
    public void importTemplate(ProgressListener pl, boolean fbe) {
        try {
            // Does nothing when the subclass defines no template URL. The document's last child
            // must carry the expected root name and the document must hold exactly one device
            // element, which importXml then applies. Any failure, checked or not, is rethrown
            // unchecked through sneakyThrow, so callers see the original exception type.
            URL u = getTemplateUrl();
            if (u == null)
                return;

            Document doc = RecentFilesStore.loadDocument(u, false);
            String root = doc.getLastChild().getNodeName();
            if (!root.equals("com.bardac.system"))
                throw new Exception(Toolbox.localize("BAD_FILE_TYPE") + root);

            NodeList l = doc.getElementsByTagName("device");
            if ((l == null) || (l.getLength() != 1))
                throw new Exception("bad document");

            importXml((Element) l.item(0), pl, fbe);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public boolean hasUserData() {
        return userData != null;
    }

    /**
     * Gets the {@link UserData} in the device.
     *
     * @return the {@link UserData} in the device.
     */
    public UserData getUserData() {
        return userData;
    }

    public boolean isFbeConnected() {
        return false;
    }

    public ParameterDescriptor[] getParameterDescriptors() {
        return null;
    }

    public ParameterDescriptor getParameterDescriptorByName(String name) {
        ParameterDescriptor ret = null;
        ParameterDescriptor[] descs = getParameterDescriptors();
        // Linear scan that returns the first descriptor whose info name equals name. Null slots
        // are skipped; null is returned when nothing matches, when there are no descriptors, or
        // when name is null.
        if (descs != null)
            for (int i = 0; i < descs.length; i++)
                if ((descs[i] != null) && (descs[i].info.name.equals(name))) {
                    ret = descs[i];
                    break;
                }
        return ret;
    }

    public ParameterDescriptor getParameterDescriptorById(int id) {
        ParameterDescriptor ret = null;
        ParameterDescriptor[] descs = getParameterDescriptors();
        // The id doubles as an array index. Ids outside 0 to length-1, or a null array, give null,
        // and a null slot comes back as null too.
        if (descs != null && (id >= 0) && (id < descs.length))
            ret = descs[id];
        return ret;
    }

    public ParameterDescriptor getDescriptorFor(Parameter p) {
        ParameterDescriptor ret = null;
        // p must not be null. The first descriptor whose matches accepts p.id wins; null slots are
        // skipped.
        ParameterDescriptor[] p2 = getParameterDescriptors();
        if (p2 != null)
            for (int i = 0; i < p2.length; i++)
                if ((p2[i] != null) && p2[i].matches(p.id)) {
                    ret = p2[i];
                    break;
                }
        return ret;
    }

    public static Device$SoftwareVersion getSoftwareVersionForValue(DeviceType dt, Element e)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A negative version parameter id means the type has none, and the version for -1.0 is
        // returned. Otherwise every descendant parameter element is scanned, and the first one
        // with that id supplies its canonical-value parsed as a double. A missing or non-numeric
        // id attribute makes Integer.parseInt throw NumberFormatException.
        int id = dt.getSoftwareVersionParameterId();
        if (id < 0)
            return dt.getSoftwareVersionForValue(-1.0);

        NodeList l = e.getElementsByTagName("parameter");
        for (int i = 0; i < l.getLength(); i++) {
            Element e2 = (Element) l.item(i);
            if (id == Integer.parseInt(e2.getAttribute("id")))
                return dt.getSoftwareVersionForValue(Double.parseDouble(e2.getAttribute("canonical-value")));
        }
        return dt.getSoftwareVersionForValue(-1.0);
    }

    public Device$Model getModel() {
        return null;
    }

    public void setModel(Device$Model m, ProgressListener pl) {
        try {
            // Always fails for this class. The exception is rethrown unchecked, so callers must
            // not rely on a checked signature.
            throw new Exception("Setting model is not supported for " + this);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    protected void applyModelDefaults(Capabilities c, ProgressListener pl) {
        // Precondition: the firmware must be a PhantomFirmware, or this cast throws
        // ClassCastException.
        PhantomFirmware pf = (PhantomFirmware) getFirmware();

        if ((c != null) && (fbe != null))
            fbe.setCapabilities(c);

        // cover all configuration parameters
        ArrayList config = new ArrayList(getParameterSet().getIds());
        // Progress takes one step per reset id and per remaining id, against a total taken before
        // any removal. With 50 ids and 3 reset ids that are all found, the reset loop reports
        // steps 1 to 3 and the second loop 4 to 50. A true result from step stops at once, and
        // changes made so far are kept.
        int count = config.size();
        int index = 0;
        int[] reset = getDefaultIds();
        if (reset != null)
            for (int i = 0; i < reset.length; i++) {   // handle special parameters
                if (pl != null) {
                    index++;
                    if (pl.step(index, count))
                        return;
                }
                int id = reset[i];
                // The boxed argument makes this remove(Object), which drops the element equal to
                // id; remove(int) would drop the element at that position instead. An id absent
                // from the table is only logged.
                boolean b = config.remove(new Integer(id));
                if (b)
                    pf.setParameter(id, getParameter(id).getDefaultValue());
                else
                    Toolbox.logWarning("WARNING: unable to find parameter id " + id + " for model change default in " + this);
            }
        // validate settings for everything else
        Iterator it = config.iterator();
        while (it.hasNext())
            try {
                if (pl != null) {
                    index++;
                    if (pl.step(index, count))
                        return;
                }

                Parameter p = getParameter(((Integer) it.next()).intValue());

                // Device parameters are skipped. Writable ones are clamped into their range: a
                // value of 120 with range 0 to 100 becomes 100 and a warning is sent. Read-only
                // ones are reset to their default through the phantom firmware.
                if (p.isDeviceParameter())
                    continue;
                else if (p.isWritable()) {    // clamp writable parameters into range
                    double val = p.getValue();
                    double min = p.getMinimum();
                    double max = p.getMaximum();
                    if (val < min) {
                        p.setValue(min);
                        if (pl != null)
                            pl.warn(p.id + Toolbox.localize("CLAMPED_TO_MIN"));
                    } else if (val > max) {
                        p.setValue(max);
                        if (pl != null)
                            pl.warn(p.id + Toolbox.localize("CLAMPED_TO_MAX"));
                    }
                } else                // reset read-only parameters
                    pf.setParameter(p.id, p.getDefaultValue());
            } catch (Exception e) {
                // An error on one parameter goes to the listener, if there is one, and the loop
                // goes on with the next id.
                if (pl != null)
                    pl.error(e);
            }
    }

    /**
     * Gets the note associated to the device model. By default, it returns <code>null</code>.
     *
     * @return the note of the device model. <code>null</code> by default.
     */
    public String getModelNote() {
        return null;
    }

    /**
     * Runs the model check over the parameter groups.
     *
     * @param models the list of supported models.
     */
    public void checkModels(Device$Model[] models) {
        System.out.println("starting model check");
        for (ParameterGroup bl : (Collection<ParameterGroup>) parameterSet.getDefinitions().getGroups()) {
        }
        System.out.println("model check completed");
    }

    public final boolean isLocked() {
        return locked;
    }

    public final boolean isLockedAccess() {
        // True only when the device is locked and the firmware also reports access locking; an
        // unlocked device never counts as access-locked, whatever the firmware says.
        return isLocked() && ((firmware != null) && firmware.isAccessLocked());
    }

    public final boolean hasName() {
        if (firmware == null)
            return false;

        String name = firmware.getLockName();
        if (name == null)
            return false;

        // Needs attached firmware with a lock name that is neither null nor empty.
        return !name.equals("");
    }

    public final void setLocked() {
        // Only a device with a lock name can be locked. Repeated calls fire the event only on the
        // first transition.
        if (!locked && hasName()) {
            locked = true;
            fireEvent(new DeviceEvent(this, 12));
        }
    }

    public final void setUnlocked(String s) {
        // s must not be null, because equals is called on it. A wrong name leaves the device
        // locked silently, with no event and no error.
        if (locked && (firmware != null)
                && s.equals(firmware.getLockName())) {
            locked = false;
            fireEvent(new DeviceEvent(this, 13));
        }
    }

    public boolean isCommsEnabled() {
        return commsEnabled;
    }

    protected void setCommsHealthy(boolean healthy) {
        try {
            // The update is handed to the Swing event thread through DeviceFlagTask; an exception
            // while posting it is reported, not thrown.
            SwingUtilities.invokeLater(new DeviceFlagTask(this, healthy));
        } catch (Exception e) {
            Toolbox.handleException(e);
        }
    }

    public boolean isCommsHealthy() {
        return commsHealthy;
    }

    protected void setRespondingOk(boolean state, Parameter p) {
        // p is not used; the state is passed to a DeviceFlagUpdater on the Swing event thread.
        SwingUtilities.invokeLater(new DeviceFlagUpdater(this, state));
    }

    public boolean isRespondingOk() {
        // Reports the same flag as isCommsHealthy.
        return commsHealthy;
    }

    public boolean isCommsOk() {
        return commsEnabled && commsHealthy;
    }

    public boolean isBatteryOk() {
        return batteryOk;
    }

    protected void setBatteryLow() {
        // Fires only on the first transition to low; phantom devices never report a low battery.
        if (batteryOk && !isPhantom()) {
            batteryOk = false;
            fireEvent(new DeviceEvent(this, 16));
        }
    }

    @Override
    public String toString() {
        // Log lines and exception texts throughout this class use this text, so a subclass that
        // overrides describe changes them too.
        return describe();
    }

    @Override
    public String getLabel() {
        return getDisplayName();
    }

    public String describe() {
        return getDisplayName() + " [" + getAddress().toString() + "]";
    }

    public String getInfoText() {
        // Builds a multi-line text, one labelled item per line, which also serves as the clipboard
        // text. Optional lines appear only when their source exists.
        String s = null;
        StringBuffer sb = new StringBuffer();
        sb.append(describe() + "\n");
        // getAdornText(false) returns an empty string when no status applies, so the status line
        // is left out.
        String adorn = getAdornText(false);
        if (!adorn.equals(""))
            sb.append(Toolbox.localize("INFO_LABEL_ADORN") + adorn + "\n");
        if (firmware != null)
            sb.append(Toolbox.localize("INFO_LABEL_GROUP") + firmware.getGroup() + "\n");
        sb.append(Toolbox.localize("INFO_LABEL_TYPE") + getTypeName() + "\n");

        Device$Model m = getModel();
        if (m != null)
            s = m.toString();
        // The model line needs a model whose toString is non-empty, and the model note is added
        // only after that line.
        if ((m != null) && ((s != null) && !s.equals(""))) {
            sb.append(Toolbox.localize("INFO_LABEL_MODEL") + m + "\n");
            String n = getModelNote();
            if (n != null)
                sb.append(n + "\n");
        }
        sb.append(Toolbox.localize("INFO_LABEL_SW_VERS") + getSoftwareVersion().toString() + "\n");
        // Serial devices show their address under the serial label, and network devices under the
        // IP label. For a phantom network device the firmware cannot be null, because isPhantom
        // requires a PhantomFirmware, so its version line needs no null test.
        if (isSerialDevice()) {
            sb.append(Toolbox.localize("INFO_LABEL_SERIAL") + getAddress().toString() + "\n");
            if (isPhantom())
                sb.append(Toolbox.localize("INFO_PHANTOM"));
        } else {
            if (isPhantom()) {
                sb.append(Toolbox.localize("INFO_LABEL_IP_ADDR") + getAddress().toString() + "\n");
                sb.append(Toolbox.localize("INFO_LABEL_FW_VERS") + "0x" + Integer.toHexString(firmware.getFirmwareVersion()) + "\n");
                sb.append(Toolbox.localize("INFO_PHANTOM"));
            } else {
                sb.append(Toolbox.localize("INFO_LABEL_IP_ADDR") + getAddress().toString() + "\n");
                if (firmware != null) {
                    sb.append(Toolbox.localize("INFO_LABEL_FW_VERS") + "0x" + Integer.toHexString(firmware.getFirmwareVersion()) + "\n");
                    sb.append(Toolbox.localize("INFO_LABEL_MAC_ADDR") + formatMac(firmware.getMacId()) + "\n");
                    NetworkSettings nwi = firmware.getNetworkSettings();
                    if (nwi != null)
                        nwi.describeTo(sb);
                }
            }
        }
        return sb.toString();
    }

    public String getNote() {
        return null;
    }

    public String getSubNote() {
        return null;
    }

    public boolean isExportable() {
        return true;
    }

    public void writeTo(PrintWriter writer, ProgressListener l) throws InterruptedException, InvocationTargetException {
        // The cast to Connection[] needs every collected component to be a Connection. The array
        // is taken once, so the progress total is fixed before writing starts.
        List list = getAllComponents();
        Connection[] c = (Connection[]) list.toArray(new Connection[list.size()]);
        SortedSet s = parameterSet.getSortedParameters();
        // One step per parameter and per connection, plus four section steps: 120 parameters and 5
        // connections give 129.
        int total = s.size() + c.length + 4,
                index = 0;

        writer.print("\t<device raw-type=\"");
        writer.print(getRawType());
        writer.print("\" type-name=\"");
        RecentFilesStore.writeEscaped(writer, getTypeName());
        writer.print("\" ip-address=\"");
        RecentFilesStore.writeEscaped(writer, getAddress().getIpString());
        // The task runs after the ip-address value is printed and before the closing quote and
        // bracket, so whatever it prints lands inside the opening device tag. The calling thread
        // blocks until it finishes on the event thread.
        SwingUtilities.invokeAndWait(new DeviceAttributesTask(this, writer));
        writer.print("\">\r\n");
        // Only the parameter loop below acts on a cancel from step; every other progress call just
        // reports.
        if (l != null)                          // section header
            l.setProgress(++index);

        Device$Model m = buildModel();
        if (m != null)
            m.writeAttributes(writer);

        // Precondition: firmware must be attached, since it writes its own section and the program
        // start.
        firmware.writeFirmwareSection(writer);  // firmware section

        firmware.writeProgramStart(writer);

        if (l != null)
            l.setProgress(++index);

        Iterator it = s.iterator();      // parameter section
        while (it.hasNext()) {
            // On cancel an XML comment is written and the parameter loop stops. The connection,
            // FBE and user-data sections are still written and the device element is closed, so
            // the output remains well-formed XML.
            if ((l != null) && l.step(++index, total)) {
                writer.print("\r\n");
                writer.print("<!-- ");
                writer.print(Toolbox.localize("NOTE_USER_BREAK"));
                writer.print(" -->");
                writer.print("\r\n");
                break;
            }
            Parameter p = (Parameter) it.next();
            // Each parameter is written on the Swing event thread while this thread waits; entries
            // that isValidParameter rejects are skipped.
            if (isValidParameter(p))
                SwingUtilities.invokeAndWait(new DeviceWriteTask(this, p, writer, l));
        }

        for (int i = 0; i < c.length; i++) {        // connection section
            Connection conn = c[i];
            SwingUtilities.invokeAndWait(new ConnectionWriteTask(this, conn, writer, l));
            if (l != null)
                l.step(++index, total);
        }

        // The FBE and user-data sections are written only when those objects exist, and each is
        // written on the event thread.
        if (fbe != null)                         // FBE section
            SwingUtilities.invokeAndWait(new ComponentWriteTask(this, writer, l));

        if (l != null)
            l.step(++index, total);

        if (userData != null)                        // user data section
            SwingUtilities.invokeAndWait(new PrimaryWriteTask(this, writer, l));

        if (l != null)
            l.step(++index, total);

        writer.print("\t</device>\r\n");
    }

    private Device$Model buildModel() {
        // With a block list, the written model carries that block list's capabilities: a BASE
        // model when the subclass defines none, otherwise a new Device$Model built from the
        // subclass's model, so setCapabilities is called on the new object. Without a block list,
        // getModel's result, possibly null, is returned unchanged.
        Device$Model m = getModel();
        if (fbe != null)
            if (m == null) {
                m = new Device$Model(Device$Model.BASE);
                m.setCapabilities(fbe.getCapabilities());
            } else {
                m = new Device$Model(m);
                m.setCapabilities(fbe.getCapabilities());
            }
        return m;
    }

    public void importXml(final Element e, ProgressListener l, final boolean newFile) {
        // Records whether polling was running. The finally block restarts it only in that case, on
        // success, cancel or failure alike.
        boolean changed = false;
        try {

            Firmware fw = getFirmware();
            if (fw == null)
                throw new Exception("null firmware encountered during importFromXml for " + this);

            String s = e.getTagName();
            if (!s.equals("device"))
                throw new Exception("invalid tag name: " + s);

            // getElementsByTagName searches all descendants, so nested elements with these names
            // count too. Only the first program and the first user-data element are used later.
            NodeList properties = e.getElementsByTagName("properties");
            NodeList parameters = e.getElementsByTagName("parameter");
            NodeList sconns = e.getElementsByTagName("src-conn");
            NodeList dconns = e.getElementsByTagName("dst-conn");
            NodeList program = e.getElementsByTagName("program");
            NodeList data = e.getElementsByTagName("user-data");

            // Six fixed steps plus one per element of each kind: 100 parameters, 3 src-conn, 2
            // dst-conn, one program and one user-data give 113.
            int total = 6
                    + parameters.getLength()             // all parameter values must be assigned
                    + sconns.getLength()                 // all sconns must be defined
                    + dconns.getLength()                 // all dconns must be processed
                    + program.getLength()
                    + data.getLength(),
                    index = 0;

            HashMap hm = new HashMap();

            // Maps each id to its canonical-value string. An element with a non-numeric id is
            // reported to the listener and skipped rather than ending the import, and a repeated
            // id keeps the later value.
            for (int i = 0; i < parameters.getLength(); i++) {   // find parameter values
                Element e2 = (Element) parameters.item(i);
                try {
                    hm.put(new Integer(e2.getAttribute("id")), e2.getAttribute("canonical-value"));
                } catch (NumberFormatException t) {
                    if (l != null)
                        l.error(e2.toString(), t);
                }
            }

            // Lets a subclass derive the file's code from the collected values; the base class
            // returns -1. It runs before polling is stopped.
            int code = mapCode(hm);

            // Joins the poller thread, so no poll request runs while the steps below change the
            // device.
            changed = stopAndReport(); // polling is off while importing

            // Importing into an existing file replaces every part; a new file replaces only user
            // data. The import-hint attribute then overrides this: "standard" keeps these
            // defaults, "device-parameters-only" allows only parameter values, and
            // "user-data-only" allows only user data. A missing attribute reads as "", which is
            // logged as unknown and keeps the defaults.
            boolean replace_dev = !newFile;
            boolean replace_fw = !newFile;
            boolean replace_params = !newFile;
            boolean replace_conns = !newFile;
            boolean replace_program = !newFile;
            boolean replace_src = !newFile;
            boolean replace_dst = !newFile;
            boolean replace_values = !newFile;
            boolean replace_data = !newFile;
            boolean replace_user = true;

            String s2 = e.getAttribute("import-hint");
            if (s2.equals("standard")) {
                // default behaviour
            } else if (s2.equals("device-parameters-only")) {
                replace_dev = false;
                replace_fw = false;
                replace_params = false;
                replace_conns = false;
                replace_program = false;
                replace_src = false;
                replace_dst = false;
                replace_values = true;
                replace_data = false;
                replace_user = false;
            } else if (s2.equals("user-data-only")) {
                replace_dev = false;
                replace_fw = false;
                replace_params = false;
                replace_conns = false;
                replace_program = false;
                replace_src = false;
                replace_dst = false;
                replace_values = false;
                replace_data = false;
                replace_user = true;
            } else
                Toolbox.logWarning("unknown import hint: " + s2);

            if (l != null && l.step(++index, total))
                return;

            if (replace_dev)
                SwingUtilities.invokeAndWait(new DeviceInitTask(this, fw, l));

            if (l != null && l.step(++index, total))
                return;

            // Runs whatever the hint; replace_fw and replace_params are passed to the task as
            // arguments.
            SwingUtilities.invokeAndWait(new ImportTask(this, replace_fw, e, fw, l, replace_params, properties));

            if (replace_conns)
                SwingUtilities.invokeAndWait(new DeviceMountTask(this, fw, l));

            if (l != null && l.step(++index, total))
                return;

            // Installed only when the file has a program element and the device has a block list;
            // without a block list the listener gets a warning instead.
            if (replace_program) {                     // install the program
                Element program2 = (Element) program.item(0);
                if (program2 != null)
                    if (fbe != null)
                        SwingUtilities.invokeAndWait(new DeviceActionTask(this, program2, l));
                    else if (l != null)
                        l.warn(Toolbox.localize("WARN_IMPORT_NO_FBE"));
            }

            // Each src-conn id is translated from the file's code to the current software version.
            // "$local" resolves to the loopback address when the firmware uses loopback and to
            // this device's own address otherwise; any other text goes through
            // InetAddress.getByName. A non-numeric id, raw-period or ref attribute throws, and the
            // whole import fails.
            if (replace_src)
                for (int i = 0; i < sconns.getLength(); i++) {
                    if (l != null && l.step(++index, total))
                        return;
                    Element sconn = (Element) sconns.item(i);
                    int id = Integer.parseInt(sconn.getAttribute("id"));
                    int id2 = mapCode(code, getSoftwareVersion().code, id);
                    int period = Integer.parseInt(sconn.getAttribute("raw-period"));
                    InetAddress ip;
                    String s3 = sconn.getAttribute("ip-address");
                    if (s3.equals("$local")) {
                        if (fw.usesLoopback())
                            ip = EthernetDaemon.loopbackAddress;
                        else
                            ip = getAddress().getInetAddress();
                    } else
                        ip = InetAddress.getByName(s3);
                    int pid = Integer.parseInt(sconn.getAttribute("ref"));
                    SwingUtilities.invokeAndWait(new DeviceSetTask(this, fw, id2, period, pid, ip, l));
                }

            if (replace_dst)
                for (int i = 0; i < dconns.getLength(); i++) {
                    if (l != null && l.step(++index, total))
                        return;
                    Element dconn = (Element) dconns.item(i);
                    int ref = Integer.parseInt(dconn.getAttribute("ref"));
                    int id = Integer.parseInt(dconn.getAttribute("id"));
                    int id2 = mapCode(code, getSoftwareVersion().code, id);
                    SwingUtilities.invokeAndWait(new DestinationConnectionTask(this, fw, ref, id2, l));
                }

            if (replace_values || replace_data) {                       // set parameter values
                if (fw.isReady() && (fw.version < 8218))
                    hm.remove(new Integer(4125));
                // Important ids are applied first, in array order. Each is in the current
                // numbering, so it is mapped back to the file's numbering to find its value, and
                // that value is removed from hm so the loop below does not apply it again.
                int ids[] = getImportantIds();
                if (ids != null)
                    for (int i = 0; i < ids.length; i++) {
                        if (l != null && l.step(++index, total))
                            return;
                        int oid = ids[i];
                        int nid = mapCode(getSoftwareVersion().code, code, oid);
                        importTemplateValue(l, oid, (String) hm.remove(new Integer(nid)), replace_values, replace_data);
                    }
                // The remaining values are mapped the other way, from the file's numbering to the
                // current one. HashMap iteration makes their order unspecified.
                Iterator it = hm.entrySet().iterator();
                while (it.hasNext()) {
                    if (l != null && l.step(++index, total))
                        return;
                    Map.Entry me = (Map.Entry) it.next();      // look for unaccessed values
                    int ai = ((Integer) me.getKey()).intValue();
                    importTemplateValue(l, mapCode(code, getSoftwareVersion().code, ai), (String) me.getValue(), replace_values, replace_data);
                }
                SwingUtilities.invokeAndWait(new ValuesImportedTask(this, l));
            }

            if (replace_conns)
                SwingUtilities.invokeAndWait(new DeviceClearTask(this, fw, l));

            if (replace_params)
                SwingUtilities.invokeAndWait(new ParameterResetTask(this, fw, l));

            if (l != null && l.step(++index, total))
                return;

            // replace_user is false only under the device-parameters-only hint. User data is
            // loaded only when the file has a user-data element and the device has user data;
            // otherwise the listener gets a warning.
            if (replace_user) {                         // import user data, if we can
                Element bbf = (Element) data.item(0);
                if (bbf != null)
                    if (userData != null)
                        SwingUtilities.invokeAndWait(new DeviceLoadTask(this, bbf, code, l));
                    else if (l != null)
                        l.warn(Toolbox.localize("WARN_IMPORT_NO_USER_DATA"));
            }

        } catch (final Throwable t) {
            throw sneakyThrow(t);
        } finally {
            if (changed)                                // resume the polling
                refreshAll();
        }
    }

    private void importTemplateValue(ProgressListener l, int id, String val, boolean config, boolean fbe)
            throws InterruptedException, InvocationTargetException {
        // Here fbe is the boolean argument, not the field: config lets device parameters through
        // and fbe lets every other parameter through. An unknown id or a missing value is ignored.
        Parameter p = getParameter(id);
        if ((p != null) && (val != null))
            if ((config && p.isDeviceParameter()) || (fbe && !p.isDeviceParameter()))
                SwingUtilities.invokeAndWait(new DeviceDataTask(this, p, val, l));
    }

    /**
     * Base class: no code can be derived, so -1 is returned.
     */
    protected int mapCode(HashMap v) {
        return -1;
    }

    /**
     * Base class: ids are the same in every version, so param is returned unchanged.
     */
    protected int mapCode(int old, int nue, int param) {
        return param;
    }

    public void cloneFrom(Device d2, ProgressListener l) throws IOException {
        cloneFromWithName(d2, l, true);
    }

    public void cloneFromWithName(Device d2, ProgressListener l, boolean addSuffix) throws IOException {
        Firmware f2 = d2.getFirmware();
        Set keys = parameterSet.getIds();
        // Six setup steps plus one per parameter id. A cancel returns at once and keeps whatever
        // was already copied.
        int count = 6 + keys.size(), index = 0;
        if ((l != null) && l.step(++index, count))
            return;

        firmware.setCloneMode(true);
        if ((l != null) && l.step(++index, count))
            return;

        // A null description on d2 leaves this device's description as it is. Otherwise it is
        // copied, with the localized clone suffix appended when addSuffix is true.
        String n = f2.getDescription();
        if (n != null)
            if (addSuffix)
                firmware.setDescription(n + Toolbox.localize("CLONE_SUFFIX"));
            else
                firmware.setDescription(n);

        if ((l != null) && l.step(++index, count))
            return;

        firmware.setLock(f2.getLockName(), f2.isAccessLocked());

        if ((l != null) && l.step(++index, count))
            return;

        firmware.setGroup(f2.getGroup());

        if ((l != null) && l.step(++index, count))
            return;

        firmware.setUserFileName(f2.getUserFileName());

        if ((l != null) && l.step(++index, count))
            return;

        firmware.setLinkTag(f2.getLinkTag());

        // Iterates this device's ids, not d2's; each parameter copies its value from d2 itself.
        Iterator it = keys.iterator();                     // parameter transfer loop
        while (it.hasNext()) {
            if ((l != null) && l.step(++index, count))
                return;
            Integer i = (Integer) it.next();
            Parameter p = getParameter(i.intValue());
            p.copyValueFrom(d2);
        }
    }

    public boolean canLoad(String name) {   // check constraints for command availability

        // Each check returns false on failure, in order: lock, user data, firmware, loadability,
        // link tag and file name. The link tag must not be null, because equals is called on it,
        // and an empty tag passes. A null name skips the file-name test, so canLoad(null) asks
        // whether any load is possible.
        if (isLocked())
            return false;                               // can't load locked devices

        UserData ud = getUserData();
        if (ud == null)
            return false;                               // no user memory

        Firmware fw = getFirmware();
        if (fw == null)
            return false;

        if (!fw.isLoadable())
            return false;

        String tag = fw.getLinkTag();
        if (!tag.equals("") && !LinkNames.isValidName(tag))
            return false;

        if ((name != null) && !fw.getUserFileName().equals(name))
            return false;

        return true;
    }

    public boolean isCommsEnabledAsync() {
        return false;
    }

    public void noop() {
    }

    public boolean canAddMenu() {
        return true;
    }

    public Parameter getParameter(int i) {
        // Local ids go to getParameterById, which returns null in the base class. FBE ids go to
        // the block list, or give null when there is none. Every other id goes to the parameter
        // table.
        return Parameter.isLocalId(i) ? getParameterById(i) :
                Parameter.isFbeId(i) ? ((fbe != null) ? fbe.getParameter(i) : null) :
                        parameterSet.getParameter(i);
    }

    public Parameter getParameterById(int i) {
        return null;                                       // subclass if you have these
    }

    public Parameter getParameterFrom(int i, ParameterListener listener, ParameterGroup group) {
        return parameterSet.getParameterFor(i, listener, group);
    }

    protected void addParameterListener(ParameterListener bl) {
        parameterSet.addListener(bl);
    }

    protected void removeParameterListener(ParameterListener bl) {
        parameterSet.removeListener(bl);
    }

    public boolean isEditable() {
        return true;
    }

    public boolean allowWrite(Parameter p) {
        return true;
    }

    public byte[] readBytes(int index, DataTransfer size) throws IOException {
        // The address does the transfer and is given this device and the DataTransfer for the
        // request.
        return address.readValue(this, index, size);
    }

    public void writeBytes(int index, DataTransfer size, byte[] data) throws IOException {
        address.writeValue(this, index, size, data);
    }

    public final double readValue(int index, DataTransfer size) throws IOException {
        // Decoding uses the same DataTransfer as the request. A subclass that overrides readBytes
        // or writeBytes therefore changes these two final methods as well.
        return size.decodeValue(this.readBytes(index, size));
    }

    public final void writeValue(int index, DataTransfer size, double value) throws IOException {
        writeBytes(index, size, size.encodeValue(value));
    }

    public final Parameter[] findParameters(String substring) {
        return parameterSet.search(substring);
    }

    protected void handleResponseBytes(Parameter p, byte[] bytes) {
    }

    public URL[] getHelpUrls() {
        return null;
    }

    public void pollParameter(int index) throws IOException {
    }

    public void pollParameterAt(int id) throws IOException {
        // Delegates to pollParameter, which does nothing in the base class.
        pollParameter(id);
    }

    public void dumpParameters() {
        // Diagnostic pass over every id, printed to standard output. Transient and read-only
        // parameters are only reported; writable ones are polled, with a 100 ms pause after each.
        // An error prints its message and the scan goes on.
        Iterator ii = parameterSet.getIds().iterator();
        while (ii.hasNext()) {
            int index = ((Integer) ii.next()).intValue();
            try {
                System.out.print(index + " ... ");
                Parameter p = getParameter(index);
                if (p.definition.isTransient)
                    System.out.println("transient");
                else if (p.isWritable()) {
                    pollParameter(index);
                    Thread.sleep(100);
                    System.out.println("OK");
                } else
                    System.out.println("not writable");
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public boolean hasChanges() {
        // False without firmware; otherwise the firmware decides.
        return (firmware != null) && firmware.hasChanges();
    }

    public boolean isBusy() {
        return false;
    }

    public void prepareCommit() throws IOException {
    }

    public void finishCommit() throws IOException {
    }

    public boolean commitChanges() throws
            DeviceModelException,
            UnsupportedFlavorException,
            IOException,
            IllegalAccessException,
            InstantiationException,
            InterruptedException,
            NoSuchMethodException,
            InvocationTargetException,
            URISyntaxException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            ParseException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            BadLocationException,
            ParserConfigurationException,
            TransformerException,
            SAXException {
        // prepareCommit runs first, and an exception from it skips the commit. firmware must be
        // attached.
        prepareCommit();
        return firmware.commit();
    }

    /**
     * YES commits devices in list order and stops at the first one whose commit returns false or
     * throws; an exception is reported. NO returns true without committing. CANCEL or closing the
     * dialog returns false.
     */
    public static boolean confirmCommit(List deviceList) {
        int size = deviceList.size();
        // The message lines are a header, one describe() line per device and a footer, so two
        // devices give four strings.
        String theDialog[] = new String[size + 2];
        theDialog[0] = Toolbox.localize("DIALOG_COMMIT_CHANGES_1");
        for (int i = 0; i < size; i++)
            theDialog[i + 1] = ((Device) deviceList.get(i)).describe();
        theDialog[size + 1] = Toolbox.localize("DIALOG_COMMIT_CHANGES_2");

        int ret = JOptionPane.showConfirmDialog(null, theDialog,
                Toolbox.localize("DIALOG_COMMIT_CHANGES_TITLE"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.loadIcon("wrenchQuery.jpg"));
        switch (ret) {
            case JOptionPane.YES_OPTION:
                Iterator it = deviceList.iterator();
                while (it.hasNext()) {
                    Device d = (Device) it.next();
                    try {
                        // Devices before the failing one stay committed, and later ones are not
                        // attempted.
                        if (!d.commitChanges())
                            return false;
                    } catch (Exception e) {
                        Toolbox.handleException(e);
                        return false;
                    }
                }
                return true;
            case JOptionPane.NO_OPTION:
                return true;
            case JOptionPane.CANCEL_OPTION:
                return false;
            default:
                return false;
        }
    }

    public static boolean confirmCommit(Device d) {
        // Single-device form of the list dialog; the same return rules apply.
        ArrayList l = new ArrayList(1);
        l.add(d);
        return confirmCommit(l);
    }

    public List getAllComponents() {
        // Firmware connections first, then the block list's. Unlike getAllComponentsWithFbe it
        // skips addComponents and calls collectConnections rather than collectAllConnections on
        // the block list.
        ArrayList out = new ArrayList();
        if (firmware != null)
            firmware.collectConnections(out);
        if (fbe != null)
            fbe.collectConnections(out);
        return out;
    }

    public List getAllComponentsWithFbe() {
        ArrayList out = new ArrayList();
        addComponents(out);
        if (firmware != null)
            firmware.collectConnections(out);
        if (fbe != null)
            fbe.collectAllConnections(out);
        return out;
    }

    public List getDeviceComponents() {
        ArrayList out = new ArrayList();
        // Subclass components plus the firmware's connections; nothing comes from the block list.
        addComponents(out);
        if (firmware != null)
            firmware.collectConnections(out);
        return out;
    }

    protected void addComponents(List ret) {
    }

    public List getParameterEntries(int id) {
        ArrayList ret = new ArrayList();
        // FBE ids are answered only by the block list and all other ids only by the firmware. A
        // missing owner gives an empty list, never null; getChannelEntries below follows the same
        // rule.
        if (Parameter.isFbeId(id)) {
            if (fbe != null)
                fbe.collectParameterEntries(id, ret);
        } else {
            if (firmware != null)
                firmware.collectParameterEntries(id, ret);
        }
        return ret;
    }

    public List getChannelEntries(int id) {
        ArrayList ret = new ArrayList();
        if (Parameter.isFbeId(id)) {
            if (fbe != null)
                fbe.collectChannelEntries(id, ret);
        } else {
            if (firmware != null)
                firmware.collectChannelEntries(id, ret);
        }
        return ret;
    }

    public Connection getConnection(int index) {
        // Routed by Connection.isFbeConnection. The result is null when the owner is missing or
        // returns none.
        if (Connection.isFbeConnection(index)) {
            if (fbe != null)
                return fbe.getConnection(index);
        } else {
            if (firmware != null) {
                return firmware.getConnection(index);
            }
        }
        return null;
    }

    public Connection findMatch(InetAddress ip, int index) {
        // The firmware is searched first, and the block list only when the firmware has no match.
        TcpConnection ret = null;
        if (firmware != null)
            ret = firmware.findConnection(ip, index);
        if ((ret == null) && (fbe != null))
            ret = fbe.findConnection(ip, index);
        return ret;
    }

    public void collectMatches(InetAddress ip, int index, List l) {
        // Unlike findMatch, both owners add their matches to l, firmware first.
        if (firmware != null)
            firmware.collectMatches(ip, index, l);
        if (fbe != null)
            fbe.collectMatches(ip, index, l);
    }

    protected void swapParameters(Parameter from, Parameter to) throws InterruptedException {
        // Precondition: a block list must be attached.
        fbe.swapParameters(from, to);
    }

    protected boolean canSwap(Parameter from, Parameter to) {
        return false;
    }

    protected void afterCommit() {
    }

    protected int readParameterValue(int i) throws InterruptedException {
        return fbe.readValue(-1, i);
    }

    protected int readFirmwareValue(int i) {
        return firmware.readValue(-1, i);
    }

    protected void writeAddressed(Parameter p, double val, InetAddress ip, int i) throws InterruptedException {
        fbe.writeAddressed(p, val, i, ip);
    }

    protected void writeAddressedLocal(Parameter p, double val, InetAddress ip, int i) {
        // The millisecond value is converted to cycles with getRate, which throws
        // UnsupportedOperationException unless a subclass overrides it.
        int asInt = Connection.toCycles(val, getRate());
        firmware.writeAddressed(p.id, asInt, i, ip);
    }

    protected void unlockParameter(int i) {
        // Routed by connection id kind; the block list or the firmware must exist for the chosen
        // branch.
        if (Connection.isFbeConnection(i))
            fbe.unlock(i);
        else
            firmware.unlock(i);
    }

    protected void markWrite(int id) throws InterruptedException {
        if (Connection.isFbeConnection(id))
            fbe.markWrite(id);
        else
            firmware.markWrite(id);
    }

    protected void writeRaw(int id, double val) {
        // FBE ids take the value as given. Firmware ids take it converted to cycles, which again
        // needs getRate overridden.
        if (Connection.isFbeConnection(id))
            fbe.writeRaw(id, val);
        else
            firmware.writeRaw(id, Connection.toCycles(val, getRate()));
    }

    protected void copyParameters(Device from) {
        // Only active TCP connections of the other device are used. For each, this device's
        // parameter with the connection's source id copies from this device's parameter with its
        // destination id; both ids must resolve on this device.
        List conns = from.getAllComponents();
        ArrayList comms = new ArrayList();
        for (Iterator it = conns.iterator(); it.hasNext(); ) {
            Connection conn = (Connection) it.next();
            if (conn instanceof TcpConnection && conn.isActive())
                comms.add(conn);
        }
        Iterator it2 = comms.iterator();
        while (it2.hasNext()) {
            Connection sConn = (Connection) it2.next();
            Parameter sParam = getParameter(sConn.getSource().id);
            Parameter dParam = getParameter(sConn.getDestination().id);
            sParam.copyFrom(dParam);
        }
    }

    /**
     * Precondition for every cycle conversion: subclasses must override this.
     */
    public double getRate() {      // length of a cycle in ms.
        throw new UnsupportedOperationException();
    }

    // ------------------------------------------- device commands -------------------------------

    public void sendRequestBytes(int id, int low, int high) {
        // Builds a 16-byte frame, zero elsewhere. Byte 5 is the code that sendRaw and
        // checkErrorResponse compare against, byte 6 the id truncated to one byte, bytes 7 and 8
        // the value low as high byte then low byte, and byte 9 only the low byte of high. A
        // failure from sendRaw propagates unchecked, and the reply is discarded.
        byte[] q = new byte[16];
        q[3] = (byte) 0x81;
        q[4] = 0x06;
        q[5] = (byte) 0x88;
        q[6] = (byte) id;
        q[7] = Device.highByte(low);
        q[8] = Device.lowByte(low);
        q[9] = Device.lowByte(high);
        sendRaw(q);
    }

    public void sendConfigIdentify(int id) {
        sendRequestBytes(id, 0, 0);   // zero turns off
    }

    public byte[] readMac(int logicalPort) {
        // Same frame layout, with the port in byte 6. Bytes 6 to 9 of the reply are returned in a
        // new four-byte array.
        byte[] q = new byte[16];
        q[3] = (byte) 0x81;
        q[4] = (byte) 0x03;
        q[5] = (byte) 0x8c;
        q[6] = (byte) logicalPort;
        byte[] a = sendRaw(q);
        byte[] b = new byte[]{a[6], a[7], a[8], a[9]};
        return b;
    }

    public void sendFlagRequest(int id, int flag) {
        // Same layout as sendRequestBytes, with flag split high then low into bytes 7 and 8; the
        // reply is discarded.
        byte[] q = new byte[16];
        q[3] = (byte) 0x81;
        q[4] = 0x05;
        q[5] = (byte) 0x8a;
        q[6] = (byte) id;
        q[7] = Device.highByte(flag);
        q[8] = Device.lowByte(flag);
        sendRaw(q);
    }

    public void setDefault(int id) {
        // Sends flag 0 through sendFlagRequest.
        sendFlagRequest(id, 0);
    }

    public byte[] readIp(int logicalPort) {
        // Same frame as readMac with a different code in byte 5. Only reply bytes 6 to 8 are
        // returned, as three bytes.
        byte[] q = new byte[16];
        q[3] = (byte) 0x81;
        q[4] = (byte) 0x03;
        q[5] = (byte) 0x8e;
        q[6] = (byte) logicalPort;
        byte[] a = sendRaw(q);
        byte[] b = new byte[]{a[6], a[7], a[8]};
        return b;
    }

    @Override
    public CanvasElement getScaled(double s, double x) {
        // Devices ignore scaling and offset and return themselves.
        return this;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public Transferable getTransferable() {
        return this;
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        // Returns the shared static array itself.
        return flavors;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        // Accepts exactly the three flavors listed in flavors and nothing else.
        if (flavor.equals(deviceFlavor)) {
            return true;
        }
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return true;
        }
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            return true;
        }
        return false;
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(deviceFlavor)) {
            return this;
        }
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return clipboardText();
        }
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            try {
                // "Unicode" is Java's UTF-16 charset with a byte-order mark. An encoding failure
                // is reported and then turned into UnsupportedFlavorException.
                ByteArrayInputStream sb = new ByteArrayInputStream(clipboardText().getBytes("Unicode"));
                return sb;
            } catch (Exception e) {
                Toolbox.handleException(e);
                throw new UnsupportedFlavorException(flavor);
            }
        }
        throw new UnsupportedFlavorException(flavor);
    }

    public String clipboardText() {
        // Both text flavors carry the same info text as getInfoText.
        return getInfoText();
    }

    @Override
    public void lostOwnership(Clipboard board, Transferable cont) {
    }

    @Override
    public void onHover(Point2D p, MouseEvent event, Attributes style) {
        // The region decides the hover text, shape and cursor together, so all three change at
        // once when the pointer crosses the bounds shape.
        int region = getRegion(p);
        style.setHoverText(getHoverString(region));
        style.setHoverShape(getHoverShape(region));
        style.setHoverCursor(getHoverCursor(region));
    }

    @Override
    public void onLeave(Attributes style) {
        // Clears every hover attribute that onHover sets.
        style.setHoverText("");
        style.setHoverCursor((Cursor) null);
        style.setHoverShape((Drawable) null);
    }

    public boolean canOpenMenu() {
        // Only an access-locked device refuses the menu; a device that is locked without access
        // locking still opens it.
        return !isLockedAccess();
    }

    @Override
    public void mouseClicked(Point2D p, MouseEvent event, Attributes style) {
        // getRegion yields only the two regions, so the default branch throws only if a region
        // value is added without updating these switches.
        switch (getRegion(p)) {
            case MENU_REGION:
                handleMenuClick(event);
                break;
            case POPUP_REGION:
                showPopup(p, event);
                break;
            default:
                throw new RuntimeException("invalid region in Device.mouseClicked()");
        }
    }

    public void handleMenuClick(MouseEvent event) {
        // A click inside a PagedDocumentView on a ready device with DVG checking enabled uses the
        // "sfd.dvg" key in place of the subclass's key. Nothing happens when the menu is refused.
        if (canOpenMenu()) {
            String menuKey = getMenuKey();
            Component c = event.getComponent();
            if (c instanceof PagedDocumentView && AppSettings.isDvgCheckEnabledFor(this) && isReady()) {
                menuKey = "sfd.dvg";
            }
            Colors.resolveTargetFor(event, c, menuKey, new DeviceContext(this));
        }
    }

    @Override
    public void showPopup(Point2D p, MouseEvent event) {
        JPopupMenu menu = new JPopupMenu();
        buildPopupMenu(menu, p, event);
        Colors.showPopup(menu, event);
    }

    public void buildPopupMenu(JPopupMenu menu, Point2D p, MouseEvent event) {
        // Items are appended in a fixed order and depend on the settings modes and device state.
        // access blocks only access-locked or comms-disabled devices, while b4 blocks any locked
        // device; both are passed to the action constructors, and the items are still added.
        menu.add(new DeviceInfoMenuItem(this));
        menu.add(new DeviceNoteMenuItem(this));
        // The backing-store submenu appears only when the firmware supports a backing store and
        // none is open yet.
        if ((firmware != null) &&
                firmware.supportsBackingStore() && !firmware.isBackingStoreOpen())
            menu.add(buildBackingStoreSubmenu(Colors.getFrame((ComponentEvent) event)));
        menu.add(new CopyDeviceAction(this));

        boolean access = !isLockedAccess() && isCommsEnabled();

        menu.addSeparator();

        if (isEditable()) {
            menu.add(new FindParameterAction(this, event, access));
            menu.add(new ShowDeviceConnectionsMenuItem(this, event, access));
            menu.addSeparator();
        }

        // For non-serial devices in edit mode, one of three item sets is shown: unlock when
        // locked, lock plus set and clear password when a name exists, otherwise only set
        // password.
        if (!isSerialDevice() && AppSettings.isEditMode()) {
            if (isLocked()) {
                menu.add(new DeviceUnlockAction(this, Colors.getFrame((ComponentEvent) event)));
                menu.addSeparator();
            } else if (hasName()) {
                menu.add(new DeviceLockAction(this, Colors.getFrame((ComponentEvent) event)));
                menu.add(new SetPasswordAction(this, Colors.getFrame((ComponentEvent) event)));
                menu.add(new ClearDevicePasswordAction(this));
                menu.addSeparator();
            } else {
                menu.add(new SetPasswordAction(this, Colors.getFrame((ComponentEvent) event)));
                menu.addSeparator();
            }
        }

        boolean b4 = !isLocked() && isCommsEnabled();     // prevent local configuration changes to locked devices

        if (AppSettings.isDeveloperMode()) {
            menu.add(new SetDeviceNameAction(this, Colors.getFrame((ComponentEvent) event), b4));
            menu.add(new SetGroupAction(this, Colors.getFrame((ComponentEvent) event), b4));
            if (hasSpecialMenu()) menu.add(getExportMenu(b4));
        }

        if (AppSettings.isFbeMode()) {
            if ((firmware != null) && firmware.isLoadable()) {
                menu.add(new SetFirmwareModeAction(this, Colors.getFrame((ComponentEvent) event), b4));
                menu.add(new SetFirmwareTemplateAction(this, Colors.getFrame((ComponentEvent) event), b4));
            }
        }

        if (AppSettings.isDeveloperMode()) {

            if (isExportable()) {
                menu.addSeparator();
                menu.add(new DeviceImportAction(this, Colors.getFrame((ComponentEvent) event), b4));
                menu.add(new DeviceExportAction(this, Colors.getFrame((ComponentEvent) event), b4));
                menu.add(getExportSubmenu(Colors.getFrame((ComponentEvent) event)));
            }

            menu.addSeparator();

            if ((firmware != null) && firmware.hasIrPreprogramming())
                menu.add(new ShowFirmwareStatusItem(firmware));
            if (canAddMenu())
                menu.add(new DeviceClearAction(this, Colors.getFrame((ComponentEvent) event), false, b4));

            if ((firmware != null) && firmware.supportsClock())
                menu.add(new SetClockAction(firmware, b4));

            if ((firmware != null) && firmware.supportsTime())
                menu.add(new SetDeviceTimeAction(firmware, b4));

            menu.addSeparator();

            if (isPhantom() && type.supportsUserDataDump())
                menu.add(new RawDumpUserDataMenuItem(Colors.getFrame((ComponentEvent) event), this, b4));

            if (hasFbe() && isAddressed())
                menu.add(new ResetIpAddressAction(this, Colors.getWindow((ComponentEvent) event), b4));

            if (type.isCloneable())
                menu.add(new CloneDeviceAction(this, Colors.getFrame((ComponentEvent) event), b4));

            if (firmware != null && firmware.supportsFirmwareLoad())
                menu.add(new LoadFirmwareAction(Colors.getFrame((ComponentEvent) event), firmware, b4));
            if (firmware != null && firmware.supportsDeviceFirmwareLoad())
                menu.add(new LoadDeviceFirmwareAction(Colors.getFrame((ComponentEvent) event), getType(), firmware, b4));
        }

        // Capability items need developer and setup modes, a block list and a non-phantom device.
        if (AppSettings.isDeveloperMode() && AppSettings.isSetupMode() && hasFbe() & !isPhantom()) {
            menu.addSeparator();
            menu.add(new SetDeviceCapabilitiesAction(this));
            menu.add(new ShowCapabilitiesAction(this));
        }

        if (AppSettings.isDeveloperMode() && AppSettings.isDebugMode()) {

            menu.addSeparator();
            JMenu dbg = new JMenu("Debug");
            dbg.setIcon(Toolbox.loadIcon("debug.gif"));
            // Precondition: firmware must be attached, since it adds its own debug items here.
            firmware.addDebugItems(dbg);

            if (hasUserData()) {
                dbg.add(new DeviceDumpAction(this));
                dbg.add(new DumpUserDataAction(this));
                dbg.add(new ClearPanelDataAction(this));
                dbg.add(new DumpStateAction(this));
                dbg.add(new ShowTraceAction(this));
            }

            if (isPhantom())
                dbg.add(new ForceParameterAction((PhantomFirmware) this.firmware));

            dbg.add(new ShowSettingsAction(this));
            dbg.add(new DvgCheckAction(this));
            dbg.add(new SelectFirmwareAction(this));
            dbg.add(new RunPlotterAction(this));
            dbg.add(new ShowPortsAction(this));
            dbg.add(new ShowDebugInfoAction(firmware));
            dbg.add(new ShowMemoryAction(firmware));
            menu.add(dbg);
        }

        menu.addSeparator();

        // Subclass items come after the last separator and before help, which is always the final
        // entry.
        addExtraMenuItems(menu, event);
        menu.add(new DeviceHelpAction(this));
    }

    private JMenu getExportSubmenu(Component c) {
        // The submenu is still built for locked devices, only disabled. The template entries come
        // first, then a separator and the plain text export.
        JMenu exportSubmenu = new JMenu(Toolbox.localize("MENU_EXPORT_TO_TEXT_FILE"));
        exportSubmenu.setEnabled(!isLocked());
        List l = getExportTemplates();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            DataSource template = (DataSource) i.next();
            exportSubmenu.add(new DeviceDataExportAction(this, template, c));
        }
        exportSubmenu.addSeparator();
        exportSubmenu.add(new ExportTextAction(this, c));
        return exportSubmenu;
    }

    protected void addExtraMenuItems(JPopupMenu menu, MouseEvent event) {
    }

    private JMenu buildBackingStoreSubmenu(Component c) {
        // Same items as buildBackingStoreMenu, in the same order. Recent files follow a separator,
        // and only when the list is not empty.
        JMenu backingSubmenu = new JMenu(Toolbox.localize("MENU_BACKING_STORE"));
        backingSubmenu.add(new NewBackingStoreDialog(c, firmware));
        backingSubmenu.add(new SetBackingStoreAction(c, firmware));
        ArrayList l = BackingStore.getRecentFiles();
        if (!l.isEmpty()) {
            backingSubmenu.addSeparator();
            for (Iterator it = l.iterator(); it.hasNext(); )
                backingSubmenu.add(new OpenBackingStoreAction(firmware, (File) it.next()));
        }
        return backingSubmenu;
    }

    public JPopupMenu buildBackingStoreMenu(Component c) {
        JPopupMenu backingMenu = new JPopupMenu();
        backingMenu.add(new NewBackingStoreDialog(c, firmware));
        backingMenu.add(new SetBackingStoreAction(c, firmware));
        ArrayList l = BackingStore.getRecentFiles();
        if (!l.isEmpty()) {
            backingMenu.addSeparator();
            for (Iterator it = l.iterator(); it.hasNext(); ) {
                backingMenu.add(new OpenBackingStoreAction(firmware, (File) it.next()));
            }
        }
        return backingMenu;
    }

    /**
     * getRegion returns only these two values, and every switch on a region here throws for
     * anything else.
     */
    private static final int MENU_REGION = 1;
    private static final int POPUP_REGION = 2;

    public int getRegion(Point2D p) {
        // A point inside the shared bounds shape means the popup region; anything else, including
        // a null point, means the menu region.
        int ret = MENU_REGION;
        if ((p != null) &&
                (PathShape.BOUNDS.getShape().contains(p))) {
            ret = POPUP_REGION;
        }
        return ret;
    }

    private Drawable getHoverShape(int region) {
        switch (region) {
            case MENU_REGION:
                return Attributes.HOVER_REGION_1;
            case POPUP_REGION:
                return Attributes.HOVER_REGION_2;
            default:
                throw new RuntimeException("invalid region in Device.getHoverShape()");
        }
    }

    private Cursor getHoverCursor(int region) {
        switch (region) {
            case MENU_REGION:
                return Colors.FINGER_CURSOR;
            case POPUP_REGION:
                return Colors.DEFAULT_CURSOR;
            default:
                throw new RuntimeException("invalid region in Device.getHoverCursor()");
        }
    }

    public String getHoverText() {
        return getHoverString(MENU_REGION);
    }

    private String getHoverString(int region) {
        // Without firmware the menu region shows only the localized unknown text. Serial devices
        // show just their address, phantom devices add the group, and other devices add the
        // formatted MAC, the group and the status tags.
        switch (region) {
            case MENU_REGION:
                if (firmware == null)
                    return Toolbox.localize("UNKNOWN");

                if (isSerialDevice()) {
                    return getAddress().toString();
                } else if (isPhantom()) {
                    return getAddress().toString() + " / " + Toolbox.localize("PHANTOM") + " / " + Toolbox.localize("LABEL_GROUP") + firmware.getGroup();
                } else {
                    return getAddress().toString() + " / " + formatMac(firmware.getMacId()) + " / " + Toolbox.localize("LABEL_GROUP") + firmware.getGroup() + getAdornText(true);
                }
            case POPUP_REGION:
                return Toolbox.localize("LABEL_MENU");
            default:
                throw new RuntimeException("invalid region in Device.getHoverString()");
        }
    }

    private String getAdornText(boolean prefix) {
        // Collects status tags, each followed by " / ", then strips the last separator. With
        // prefix true and no tags the buffer holds only " / ", which the strip empties, so the
        // result is "" either way.
        StringBuffer buf = new StringBuffer();
        if (prefix)
            buf.append(" / ");

        if (isLockedAccess()) {
            buf.append(Toolbox.localize("ADORN_LOCK_ACCESS") + " / ");
        } else if (isLocked()) {
            buf.append(Toolbox.localize("ADORN_LOCK") + " / ");
        }

        // Firmware status bits map to tags: 1 adds the FBE tag, 2 the encryption tag, 4 overrun
        // and 8 comms. Without firmware status, an invalid block list on a non-phantom device
        // still adds the FBE tag. getHoverStyle applies the same rules and must be kept in step.
        int lim = 0;
        if ((firmware != null) && firmware.hasStatus()) {
            lim = firmware.getStatusFlags();
            if ((lim & 1) != 0)
                buf.append(Toolbox.localize("ADORN_FBE") + " / ");
            if ((lim & 2) != 0)
                buf.append(Toolbox.localize("ADORN_ENC") + " / ");

        } else if (!isPhantom() && hasFbe() && !getFbe().isValid()) {
            buf.append(Toolbox.localize("ADORN_FBE") + " / ");
        }
        if (!isCommsEnabled()) {
            buf.append(Toolbox.localize("ADORN_ENET") + " / ");
        } else {
            // Unhealthy comms or bit 8 outranks the overrun bit 4, and when comms are disabled
            // neither is shown.
            if (!isCommsHealthy() || ((lim & 8) != 0)) {
                buf.append(Toolbox.localize("ADORN_COMMS") + " / ");
            } else if ((lim & 4) != 0) {
                buf.append(Toolbox.localize("ADORN_DEV_COMMS_OVERRUN") + " / ");
            }
        }
        if (!isBatteryOk()) {
            buf.append(Toolbox.localize("ADORN_BATTERY") + " / ");
        }
        if (hasChanges()) {
            buf.append(Toolbox.localize("ADORN_CHANGES") + " / ");
        }

        // Removes the trailing " / ": "LOCK / BATTERY / " becomes "LOCK / BATTERY".
        int sb = buf.length();
        if (sb > 0) {
            buf.delete(sb - " / ".length(), sb);
        }
        return buf.toString();
    }

    @Override
    public boolean addListener(ModelListener l) {
        return eventDispatcher.addListener(l);
    }

    @Override
    public boolean removeListener(ModelListener l) {
        return eventDispatcher.removeListener(l);
    }

    @Override
    public void fireEvent(DeviceEvent e) {
        // Local listeners are notified first, then the device directory, on the calling thread.
        eventDispatcher.fireEvent(e);
        DeviceDirectory.onDeviceEvent(e);
    }

    @Override
    public void flush() {
    }

    @Override
    public ShapeGroup getHoverStyle(RenderContext context) {
        // Builds the same status set as getAdornText, as drawable overlays on top of the
        // subclass's hover shape.
        List list = new ArrayList();
        list.add(getHoverRegionShape());
        if (isLockedAccess())
            list.add(Attributes.LOCKED_ACCESS);
        else if (isLocked())
            list.add(Attributes.LOCKED);

        int lim = 0;
        if ((firmware != null) && firmware.hasStatus()) {
            lim = firmware.getStatusFlags();
            if ((lim & 1) != 0)
                list.add(Attributes.FBE);
            if ((lim & 2) != 0)
                list.add(Attributes.ENCRYPTED);
        } else if (!isPhantom() && hasFbe() && !getFbe().isValid())
            list.add(Attributes.FBE);

        if (!isCommsEnabled())
            list.add(Attributes.NOT_ENABLED);
        else if (!isCommsHealthy() || ((lim & 8) != 0))
            list.add(Attributes.COMMS_OK);
        else if ((lim & 4) != 0)
            list.add(Attributes.COMMS_OVERRUN);

        if (!isBatteryOk())
            list.add(Attributes.BATTERY_LOW);

        if (hasChanges())
            list.add(Attributes.HAS_CHANGES);

        return new ShapeGroup(list);
    }

    protected Drawable getHoverRegionShape() {
        return Attributes.DEFAULT_HOVER;
    }

    public Icon getIcon() {
        return Toolbox.loadIcon("execute.gif");
    }

    public String getMenuKey() {
        // handleMenuClick may replace this key.
        return null;
    } // override in subclasses to use specialized menu entry processing

    public MenuEntry[] getMenuItems() {
        return MenuDefaults.DEFAULT_ITEMS;
    }

    public boolean hasSpecialMenu() {
        return false;
    }

    public JMenu getExportMenu(boolean enabled) {
        return null;
    }

    public void setDeviceParameterFlag(int id) {
    }

    public List getExportTemplates() {
        // A new list on each call, so callers may change it freely.
        ArrayList ret = new ArrayList();
        for (int i = 0; i < templates.length; i++)
            ret.add(templates[i]);
        return ret;
    }

    protected byte[] sendRaw(byte[] packet) {
        try {
            // Each counter is decremented before it is tested, and the request fails when it hits
            // zero. vram = 2 allows one retry after a timeout, lock = 20 allows 19 retries 10 ms
            // apart, busy and eepromBusy allow one retry each, and retry allows 99 retryable error
            // replies.
            int lock = 20, busy = 2, eepromBusy = 2, vram = 2, retry = 100;

            while (true) {

                // Replies are matched on byte 5 in int arithmetic: success is the request code
                // plus 1, a simple error is the code plus 33, and -1 means the device did nothing,
                // with byte 6 giving the reason. A request code of (byte)0x88, which is -120,
                // expects -119 on success and -87 on error.
                byte[] response = sendCommand(packet);

                if (response == null) {    // time out
                    if (--vram == 0)
                        throw new Exception(getDisplayName() + " comms timed out for " + describeBytes(packet));
                    Toolbox.logWarning(getDisplayName() + " comms timed out, retrying " + describeBytes(packet));
                }

                else if (response.length < 6)   // runt
                    throw new Exception(getDisplayName() + " runt response " + describeBytes(response) + " for " + describeBytes(packet));

                else if (response[5] == packet[5] + 1)                // request processed
                    return response;

                else if (response[5] == (packet[5] + 33)) {             // simple error

                    // checkErrorResponse either throws or returns true for a retryable code. A
                    // retryable reply loops again at once, with no sleep, until the hundredth one
                    // gives up.
                    if (checkErrorResponse(packet, response) && (--retry == 0))   // throws unless the error is retryable
                        throw new Exception(getDisplayName() + " device retries exhausted for " + describeBytes(packet));
                } else if (response[5] == -1) {                        // device did nothing

                    if (response[6] == -1) {
                        if (--lock == 0)
                            throw new Exception(getDisplayName() + " could not obtain lock for " + describeBytes(packet));
                        Toolbox.logDebug(getDisplayName() + " failed to obtain lock, retrying");
                        Thread.sleep(10);
                    } else if (response[6] == -3) {
                        if (--busy == 0)
                            throw new Exception(getDisplayName() + " setup busy failed for " + describeBytes(packet));
                        Toolbox.logWarning(getDisplayName() + " failed on setup busy, retrying");
                        Thread.sleep(200);
                    } else if (response[6] == -4) {
                        if (--eepromBusy == 0)
                            throw new Exception(getDisplayName() + " EEPROM busy failed for " + describeBytes(packet));
                        Toolbox.logWarning(getDisplayName() + " failed on EEPROM busy, retrying");
                        Thread.sleep(10);
                    } else {
                        // Any other reason byte is described through describeError and fails the
                        // request immediately.
                        throw new Exception(getDisplayName() + " " + describeError(response[6]) +
                                " : " + describeBytes(response) + " for " + describeBytes(packet));
                    }
                } else
                    throw new Exception(getDisplayName() + " device unexpected response " + describeBytes(response) + " for " + describeBytes(packet));
            }
        } catch (final Throwable t) {
            // Every failure, including InterruptedException from the sleeps, leaves unchecked
            // through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Positive codes 1 to 16 and negative codes -1 to -4 have fixed texts. Anything else shows its
     * signed value, so (byte)0xf0 gives "undecoded error [-16]".
     */
    private String describeError(byte code) {
        switch (code) {
            case 1:
                return "modbus no comms port defined";
            case 2:
                return "modbus timeout";
            case 3:
                return "modbus runt response";
            case 4:
                return "modbus address mismatch";
            case 5:
                return "modbus CRC failure";
            case 6:
                return "modbus function code mismatch";
            case 7:
                return "modbus internal error";
            case 8:
                return "modbus unexpected length";
            case 9:
                return "modbus unexpected byte count";
            case 10:
                return "modbus unknown error";
            case 11:
                return "modbus comms parity error";
            case 12:
                return "modbus comms framing error";
            case 13:
                return "modbus comms overrun error";
            case 14:
                return "modbus comms break received";
            case 15:
                return "modbus comms multiple errors (parity, framing, overrun, break)";
            case 16:
                return "modbus comms unexpected response";
            case -1:
                return "failed to obtain lock";
            case -2:
                return "device timed out";
            case -3:
                return "setup busy";
            case -4:
                return "EEPROM busy";

            default:
                return "undecoded error [" + code + "]";

        }
    }

    private boolean checkErrorResponse(byte[] packet, byte[] response) {
        try {
            String error;
            int code, id;
            Toolbox.logWarning(getDisplayName() + " error response: "
                    + describeBytes(response)
                    + " for request "
                    + describeBytes(packet));
            // The error code is read unsigned, while the operation is taken from the request's
            // byte 5, not from the reply.
            code = response[6] & 0xff;
            // Operations that carry a two-byte parameter id in bytes 6 and 7 go on to the id
            // checks; bytes 0x01 and 0x02 give id 258. Every other operation throws at once with
            // byte 6 appended.
            switch (packet[5] & 0xff) {
                case 0x82:
                    throw new Exception(describeCode(code) + Toolbox.localize("DEV_OP_ERR_ID"));
                case 0x84:
                    error = Toolbox.localize("DEV_OP_ERR_GET");
                    id = ((packet[6] & 0xff) << 8) | (packet[7] & 0xff);
                    break;
                case 0x86:
                    error = Toolbox.localize("DEV_OP_ERR_SET");
                    id = ((packet[6] & 0xff) << 8) | (packet[7] & 0xff);
                    break;
                case 0x88:
                    throw new Exception(describeCode(code) + Toolbox.localize("DEV_OP_ERR_SRC") + packet[6]);
                case 0x8a:
                    throw new Exception(describeCode(code) + Toolbox.localize("DEV_OP_ERR_DST") + packet[6]);
                case 0x8c:
                    throw new Exception(describeCode(code) + Toolbox.localize("DEV_OP_ERR_RBS") + packet[6]);
                case 0x8e:
                    throw new Exception(describeCode(code) + Toolbox.localize("DEV_OP_ERR_RBD") + packet[6]);
                case 0x90:
                    error = Toolbox.localize("DEV_OP_ERR_GET_OBJ");
                    id = ((packet[6] & 0xff) << 8) | (packet[7] & 0xff);
                    break;
                case 0x92:
                    error = Toolbox.localize("DEV_OP_ERR_SET_OBJ");
                    id = ((packet[6] & 0xff) << 8) | (packet[7] & 0xff);
                    break;
                default:
                    throw new Exception(Toolbox.localize(describeCode(code)
                            + "DEV_OP_ERR_UNKNOWN"
                            + Integer.toString(packet[5] & 0xff)));
            }
            // FBE ids never retry: device error codes raise DeviceErrorException carrying the id,
            // and other codes raise a described exception. Other ids retry only when isRetryable
            // accepts the code; everything else throws.
            if (Parameter.isFbeId(id)) {
                if (ParameterFactory.isDeviceErrorCode(code)) {
                    Toolbox.logWarning("   " + BuildInfo.getVersion() + " device error (" + code + ")" + error + id);
                    throw new DeviceErrorException(id);
                }
                throw new Exception(ParameterFactory.describeDeviceErrorCode(code) + error + Integer.toString(id));
            }
            if (isRetryable(code)) {
                Toolbox.logWarning("   " + BuildInfo.getVersion() + " device retryable error (" + code + "), retrying " + error
                        + " on parameter " + id);
                return true;
            }
            throw new Exception(describeCode(code)
                    + error
                    + Integer.toString(id));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    protected boolean isRetryable(int code) {
        return false;   // all comms-level errors are thrown unless overridden
    }

    public String describeCode(int code) {
        // Used in thrown messages and logs; subclasses may give codes their own text.
        return Toolbox.localize("ERROR") + Integer.toString(code);
    }

    protected void handleAsyncError(Parameter p, byte[] data) {
        // Ignores packets whose byte 3 is not -127, which is (byte)0x81, the value the request
        // builders above put in byte 3.
        if (data[3] != -127)
            return;

        // Device parameters only adjust the device poll period: a reply without bit 0x20 shortens
        // it, and -1 in both bytes 5 and 6 lengthens it.
        if (p.isDeviceParameter()) {        // device parameter responses

            if ((data[5] & 0x20) == 0)      // no exceptions
                lowerDevicePollPeriod();
            else if (data[5] == -1 && data[6] == -1)
                raiseDevicePollPeriod();
        } else if ((data[5] & 0x20) == 0) {   // normal request acknowledgement
            lowerFbePollPeriod();
            setRespondingOk(true, p);
        } else if (data[5] == -1) {  // failure to process request
            if (data[6] == -1) {          // lock not obtained
                raiseFbePollPeriod();
                Toolbox.logDebug(getDisplayName() + " asynch device transaction " + describeError(data[6]));
            } else {
                Toolbox.logWarning(getDisplayName() + " asynch device transaction " + describeError(data[6]) + " : " + describeBytes(data));
                setRespondingOk(false, p);
            }
        } else if ((data[5] & 0x20) != 0) { // exception

            Toolbox.logWarning(getDisplayName() + " asynch device transaction exception: " + describeCode(data[6] & 0xff) + " : " + describeBytes(data));
            // Exception codes -5 and -6 count as fatal and mark the device as not responding;
            // every other exception code keeps it marked as responding.
            boolean flag = isNotFatalError(data[6]);
            setRespondingOk(flag, p);
        }
    }

    private boolean isNotFatalError(byte b) {
        return b != -5 && b != -6;
    }

    /**
     * Guarded by this object's monitor: commsBusy lets only one synchronous command wait for a
     * reply, and response is the slot that receive fills for it.
     */
    private boolean commsBusy = false;
    private byte[] response = null;

    final synchronized byte[] sendCommand(byte[] packet) {
        try {
            long start;
            byte[] responseBytes;
            int seq;

            // Phantom devices answer from their firmware directly, with no lock, no wait and no
            // health update.
            if (isPhantom())
                return firmware.handlePacket(packet);

            try {

                start = System.currentTimeMillis();
                responseBytes = null;

                // wait releases the monitor, so receive and other callers can proceed. The 2000 ms
                // deadline counts from entry, so a caller gives up once another command has held
                // the slot for that long.
                while (commsBusy) {
                    wait(2000);

                    if ((System.currentTimeMillis() - start) >= 2000)
                        throw new Exception("unable to obtain comms lock " + this);
                }

                commsBusy = true;
                // Cleared before sending, so a reply stored for an earlier command is not returned
                // for this one.
                response = null;

                try {
                    seq = EthernetDaemon.sendPacket(packet, getAddress(), this);
                } catch (Exception x) {
                    // On a send failure the slot is freed and waiters are woken before rethrowing;
                    // otherwise later commands would wait out the full deadline and fail.
                    commsBusy = false;
                    notifyAll();
                    throw x;
                }

                // A single wait of up to 2000 ms, which receive ends early by calling notifyAll.
                wait(2000);                 // wait for the receive thread

                // No reply marks comms unhealthy, releases the receiver for seq and returns null,
                // which sendRaw counts as a timeout. A reply is cloned, so the caller gets its own
                // array, separate from the shared slot.
                if (response == null) {
                    setCommsHealthy(false);
                    EthernetDaemon.releaseReceiver(seq);
                } else {
                    setCommsHealthy(true);
                    responseBytes = (byte[]) response.clone();
                }

                commsBusy = false;
                notifyAll();

                return responseBytes;
            }

            catch (InterruptedException x) {
                commsBusy = false;
                notifyAll();
                throw x;
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final synchronized void receive(int seq, byte[] bytes) {
        // Needs the monitor, so it can store a reply only while no sender holds it, in practice
        // while sendCommand is inside wait. seq is not compared with the command in flight.
        response = bytes;
        notifyAll();
    }

    static int sendToDevice(byte[] packet, Device dev, PacketReceiver receiver) throws IOException {
        return EthernetDaemon.sendPacket(packet, dev.getAddress(), receiver);
    }

    public int getPollPeriod(Parameter p) {
        // Serial devices use their address's period. Otherwise device parameters use
        // devicePollPeriod and everything else, including a null p, uses fbePollPeriod, rounded to
        // whole milliseconds, so 10.5 gives 11.
        if (isSerialDevice())
            return address.getPollPeriod();
        else if ((p != null) && p.isDeviceParameter())
            return (int) Math.round(devicePollPeriod);
        else
            return (int) Math.round(fbePollPeriod);
    }

    /**
     * Adaptive periods in ms. Each lock failure multiplies one by 1.05 while it is below 100, and
     * each clean acknowledgement by 0.9995 while it is above 5. From 10, one failure gives 10.5,
     * and about 1390 clean acknowledgements bring 10 down to 5. The bounds are checked before
     * multiplying, so values can end slightly past 100 or below 5.
     */
    private double fbePollPeriod = 10.0;
    private double devicePollPeriod = 10.0;

    private void raiseDevicePollPeriod() {
        if (devicePollPeriod < 100.0)
            devicePollPeriod *= 1.05;
    }

    private void lowerDevicePollPeriod() {
        if (devicePollPeriod > 5.0)
            devicePollPeriod *= 0.9995;
    }

    private void raiseFbePollPeriod() {
        if (fbePollPeriod < 100.0)
            fbePollPeriod *= 1.05;
    }

    private void lowerFbePollPeriod() {
        if (fbePollPeriod > 5.0)
            fbePollPeriod *= 0.9995;
    }

    public String describePollRate() {
        // Marshaled polling shows the shared aggregate period; otherwise both adaptive periods are
        // shown.
        if (isMarshaled())
            return (getDisplayName() + " : using marshaled poll " + " (" + marshaledPollPeriod + " ms aggregate)");
        else
            return (getDisplayName() + " :  "
                    + msFormat.format(fbePollPeriod) + " ms (FBE params)" + " / "
                    + msFormat.format(devicePollPeriod) + " ms (Device params)");
    }

    public boolean supportsMarshaledPoll() {
        return false;            // subclass as necessary
    }

    private boolean isMarshaled() {
        // Needs support from both the subclass and the firmware; the firmware must be attached.
        return supportsMarshaledPoll() && firmware.supportsMarshaledPoll();
    }

    public void setFocus(Parameter p) {
        // NOT_POLLED parameters are ignored. Slow transfers join the slow set and all others the
        // fast set, and the changed flag is OR-ed so a repeated add does not clear an earlier
        // change.
        DataTransfer md = p.definition.transfer;
        if (md != Parameter.NOT_POLLED)
            if (md.isSlow())
                synchronized (slowPollingParams) {
                    slowPollingChanged |= slowPollingParams.add(p);
                }
            else
                synchronized (pollingParams) {
                    pollingChanged |= pollingParams.add(p);
                }
    }

    public void unregisterFocus(Parameter p) {
        DataTransfer md = p.definition.transfer;
        // Unlike setFocus it does not skip NOT_POLLED parameters. Removing an absent parameter
        // returns false and leaves the flag as it was.
        if (md.isSlow())
            synchronized (slowPollingParams) {
                slowPollingChanged |= slowPollingParams.remove(p);
            }
        else
            synchronized (pollingParams) {
                pollingChanged |= pollingParams.remove(p);
            }
    }

    public void registerFocus(Parameter p) {
        // Sets the one parameter that non-marshaled polling serves on every even cycle; null or
        // NOT_POLLED clears it.
        if ((p != null) && (p.definition.transfer != Parameter.NOT_POLLED))
            focusParameter = p;
        else
            focusParameter = null;
    }

    /**
     * Each set is guarded by its own monitor. The changed flags tell the poller to take a fresh
     * snapshot at the end of a round instead of iterating the live set.
     */
    private Parameter focusParameter = null;
    private Set pollingParams = new HashSet();

    private Set slowPollingParams = new HashSet();
    private boolean pollingChanged = false, slowPollingChanged = false;

    public String describeFocusSet() {
        // Snapshots the fast set, then adds the slow set, each under its own lock; the text lists
        // the focus, the count and every parameter, one per line.
        HashSet all;
        synchronized (pollingParams) {
            all = new HashSet(pollingParams);
        }
        synchronized (slowPollingParams) {
            all.addAll(slowPollingParams);
        }
        StringBuffer buf = new StringBuffer();
        buf.append(this);
        buf.append("\n");
        buf.append("focus: ");
        buf.append(focusParameter);
        buf.append("\n");
        buf.append("count = ");
        buf.append(all.size());
        buf.append("\n");
        Iterator it = all.iterator();
        while (it.hasNext()) {
            buf.append(it.next());
            buf.append("\n");
        }
        buf.append("\n");
        return buf.toString();
    }

    public boolean isPolling() {
        return pollerThread != null;
    }

    private Thread pollerThread = null;

    private synchronized void setPolling(boolean state) {
        // Starting creates a low-priority daemon thread that runs this object's run. Stopping only
        // clears pollerThread, and the loop ends when it next finds that pollerThread no longer
        // refers to it. A call that matches the current state does nothing.
        if (state && (pollerThread == null)) {
            pollerThread = new Thread(this);
            pollerThread.setName(address + " poller");
            pollerThread.setPriority(2);
            pollerThread.setDaemon(true);
            pollerThread.start();
        } else if (!state && (pollerThread != null)) {
            Thread old = pollerThread;
            pollerThread = null;
        }
    }

    public boolean stopAndReport() {
        return stopPollerThread();
    }

    public boolean stopPollerThread() {
        // Returns whether polling was running, so callers restart it only in that case. It waits
        // for the old thread to end, which can take a full sleep or a blocking request; an
        // interrupt during the join is swallowed.
        boolean ret = isPolling();
        if (ret) {
            Thread old = pollerThread;
            setPolling(false);
            try {
                old.join();
            } catch (InterruptedException t) {
            }
        }
        return ret;
    }

    public void refreshAll() {
        // Drops parameters this device no longer resolves, for example after the parameter table
        // or block list has been replaced.
        synchronized (slowPollingParams) {   // prune parameter sets to ones that we still own
            for (Iterator it = slowPollingParams.iterator(); it.hasNext(); ) {
                Parameter p = (Parameter) it.next();
                if (getParameter(p.id) == null)
                    it.remove();
            }
        }
        synchronized (pollingParams) {
            for (Iterator it = pollingParams.iterator(); it.hasNext(); ) {
                Parameter p = (Parameter) it.next();
                if (getParameter(p.id) == null)
                    it.remove();
            }
        }

        try {
            // One synchronous pass over the subclass's poll ids and then the block list's,
            // followed by afterPoll; an error is reported and does not stop the method.
            int[] poll = getPollIdList();
            if (poll != null)
                refreshIdList(poll);
            if (hasFbe()) {
                int[] ids = getFbe().getPollIds();
                if (ids != null)
                    refreshIdList(ids);
            }

            afterPoll();
        } catch (Exception e) {
            Toolbox.handleException(e);
        }

        // Polling is started even when the one-shot refresh failed, and stays as it is if already
        // running.
        setPolling(true);
    }

    protected void resetAll() {
        // Precondition: firmware must be attached.
        firmware.reset();
        refreshAll();
    }

    protected void refreshIdList(int poll[]) throws IOException {
        // Marshaled devices read all ids in one firmware call and apply each returned frame by its
        // code. Otherwise each id is refreshed one by one. Ids that resolve to no parameter are
        // skipped.
        if (isMarshaled()) {
            List values = firmware.readMarshaled(poll);
            Iterator it = values.iterator();
            while (it.hasNext()) {
                Frame2 frame = (Frame2) it.next();
                Parameter p = getParameter(frame.code);
                if (p != null)
                    p.setPolledValue(frame.payload);
            }
        } else
            for (int i = 0; i < poll.length; i++) {   // poll, non-marshaled
                Parameter p = getParameter(poll[i]);
                if (p != null) {
                    p.refresh();
                }
            }
    }

    protected int[] getPollIdList() {
        return null;
    }

    protected boolean hasFocusOnly() {
        return false;
    }

    protected void afterPoll() throws IOException {
    }

    protected Parameter getPriorityParam() {
        return null;
    }

    protected Parameter getDefaultParam() {
        return null;
    }

    private int getMaxInflight() {
        // Batch limit for marshaled polling; it is separate from the static maxInflight that
        // checkPollPause applies to outstanding asynchronous requests.
        return (!address.isLimited() ? 256 : 128);
    }

    /**
     * Keeps the period within 20 to 500 ms, so 700 becomes 500 and 5 becomes 20. It also stores
     * the result in the shared static, which changes the period for every device.
     */
    public static int clampMarshaledPeriod(int val) {
        if (val > 500)
            val = 500;
        else if (val < 20)
            val = 20;
        marshaledPollPeriod = val;
        return val;
    }

    /**
     * The stored preference is clamped when the class loads. maxInflight, default 6, limits
     * requests awaiting acknowledgement, and asyncTimeoutLimit, default 2, limits consecutive
     * timeout checks.
     */
    private static int marshaledPollPeriod = clampMarshaledPeriod(Toolbox.preferences.getInt("marshaled-poll-period", 100));
    private static int maxInflight = Toolbox.preferences.getInt("max-inflight", 6);
    private static int asyncTimeoutLimit = Toolbox.preferences.getInt("async-timeout-limit", 2);

    public static final DeviceTableModel TABLE_MODEL = new DeviceTableModel();
    public static final DeviceCellRenderer RENDERER = new DeviceCellRenderer(null);
    public static final Comparator NAME_ORDER = new DeviceNameComparator();
    public static final Comparator ADDRESS_ORDER = new DeviceAddressComparator();
    public static final Comparator TYPE_ORDER = new DeviceTypeComparator();
    public static final Comparator GROUP_ORDER = new DeviceGroupComparator();
    public static final Comparator MAC_ORDER = new DeviceMacComparator();

    @Override
    public void run() {

        // The slow set is snapshotted once at start and refreshed only when its iterator runs out
        // and the changed flag is set. rr is reused as the batch for marshaled polls.
        int cycleCount = 0, fg_gap;
        HashSet prio;
        Iterator fg;
        HashSet rr = new HashSet();

        synchronized (slowPollingParams) {
            prio = new HashSet(slowPollingParams);
        }
        fg = prio.iterator();

        fg_gap = 0;

        if (isMarshaled()) {

            // The loop ends once pollerThread no longer refers to this thread. I/O failures mark
            // comms unhealthy but keep the loop alive.
            while (pollerThread == Thread.currentThread()) {

                try {

                    // cycleCount becomes 0 only after a marshaled pass has set it to -1, so the
                    // first pass after start is always marshaled, and one slow parameter is
                    // requested between each full sweep of marshaled passes.
                    if (++cycleCount == 0) {

                        if (!fg.hasNext()) {
                            synchronized (slowPollingParams) {
                                if (slowPollingChanged) {
                                    prio = new HashSet(slowPollingParams);
                                    slowPollingChanged = false;
                                }
                            }

                            fg = prio.iterator();
                        }

                        if (fg.hasNext())
                            recordAsyncRequest(address.requestParameter(this, (Parameter) fg.next()));
                    } else {

                        rr.clear();

                        rr.add(hasFocusOnly() ? getPriorityParam() : getDefaultParam());

                        // Small fast sets go in one batch: with 40 parameters and a limit of 256,
                        // every parameter is polled each pass, the sleep is half the marshaled
                        // period, and the next cycle serves a slow parameter.
                        if (pollingParams.size() < getMaxInflight()) {
                            synchronized (pollingParams) {
                                rr.addAll(pollingParams);
                            }
                            fg_gap = marshaledPollPeriod / 2;
                            cycleCount = -1;
                        } else {
                            // Large sets are split into div slices taken by index modulo div. With
                            // 300 parameters and a limit of 256, div is 2: cycle 1 takes even
                            // positions, cycle 2 odd ones and then resets. With the default period
                            // of 100, fg_gap is 100 / 3 = 33 ms, never below 10.
                            int div = pollingParams.size() / getMaxInflight() + 1;
                            int dex = 0;
                            synchronized (pollingParams) {
                                Iterator it = pollingParams.iterator();
                                while (it.hasNext()) {
                                    Object next = it.next();
                                    if (dex++ % div == cycleCount - 1)
                                        rr.add(next);
                                }
                            }
                            fg_gap = marshaledPollPeriod / (div + 1);
                            if (fg_gap < 10)
                                fg_gap = 10;
                            if (cycleCount >= div)
                                cycleCount = -1;
                        }
                        recordAsyncRequest(firmware.pollMarshaled(rr));
                    }
                    // Sleeps fg_gap at least once, then keeps sleeping in steps of fg_gap while
                    // checkPollPause says to wait, and stops early once polling is switched off.
                    do {
                        if (pollerThread == null)
                            break;
                        Thread.sleep(fg_gap);
                    } while (!checkPollPause());
                } catch (IOException t) {
                    // An I/O failure marks comms unhealthy but keeps the loop running; other
                    // exceptions are reported and the loop also continues.
                    Toolbox.logWarning(address + " poller: " + t);
                    setCommsHealthy(false);
                } catch (Exception t) {
                    Toolbox.handleException(t);
                }
            }
        } else {                                     // non-marshaled

            // Snapshot of the fast set for one round; it is rebuilt only when a round ends and
            // pollingChanged is set.
            HashSet rr2;
            synchronized (pollingParams) {
                rr2 = new HashSet(pollingParams);
            }

            Iterator it = rr2.iterator();
            while (pollerThread == Thread.currentThread()) {

                try {

                    // Branches are tried in order each cycle. A focus parameter takes every even
                    // cycle. Slow parameters take cycles divisible by 7 not already taken, so only
                    // odd ones while a focus exists. The default parameter takes every 111th cycle
                    // unless polling is focus-only. The priority or default parameter takes every
                    // 11th cycle when polling is focus-only or the fast set is empty. Otherwise
                    // the next fast parameter is polled, and an exhausted round ends in a firmware
                    // status poll.
                    if ((++cycleCount % 2) == 0 && (focusParameter != null)) {
                        // Each branch sets the sleep to the period of the parameter it polled, so
                        // device and FBE parameters pace the loop differently.
                        fg_gap = getPollPeriod(focusParameter);
                        recordAsyncRequest(address.requestParameter(this, focusParameter));
                    } else if ((!slowPollingParams.isEmpty() && ((cycleCount % 7) == 0))) {

                        if (!fg.hasNext()) {
                            synchronized (slowPollingParams) {
                                if (slowPollingChanged) {
                                    prio = new HashSet(slowPollingParams);
                                    slowPollingChanged = false;
                                }
                            }

                            fg = prio.iterator();
                        }

                        if (fg.hasNext()) {
                            Parameter p = (Parameter) fg.next();
                            fg_gap = getPollPeriod(p);
                            recordAsyncRequest(address.requestParameter(this, p));
                        }
                    } else if (!hasFocusOnly() && (((cycleCount) % 111) == 0)) {
                        Parameter lp = getDefaultParam();
                        fg_gap = getPollPeriod(lp);
                        recordAsyncRequest(address.requestParameter(this, lp));
                    } else if (((cycleCount % 11) == 0)
                            && (hasFocusOnly() || rr2.isEmpty())) {
                        Parameter np = (hasFocusOnly() ? getPriorityParam() : getDefaultParam());
                        fg_gap = getPollPeriod(np);
                        recordAsyncRequest(address.requestParameter(this, np));
                    } else if (it.hasNext()) {
                        Parameter p = (Parameter) it.next();
                        fg_gap = getPollPeriod(p);
                        recordAsyncRequest(address.requestParameter(this, p));
                    } else {                        // end of the round: firmware status poll, then restart the round
                        fg_gap = firmware.getPollPeriod();
                        recordAsyncRequest(firmware.pollStatus());

                        synchronized (pollingParams) {
                            if (pollingChanged) {
                                rr2 = new HashSet(pollingParams);
                                pollingChanged = false;
                            }
                        }
                        it = rr2.iterator();
                    }

                    do {
                        if (pollerThread == null)
                            break;
                        Thread.sleep(fg_gap);
                    } while (!checkPollPause());
                } catch (IOException t) {
                    Toolbox.logWarning(address + " poller: " + t);
                    setCommsHealthy(false);
                } catch (Exception t) {
                    Toolbox.handleException(t);
                }
            }
        }
    }

    /**
     * Maps sequence number to a request or acknowledgement record, guarded by its own monitor; the
     * initial capacity comes from the static maxInflight.
     */
    private HashMap inflightRecords = new HashMap(maxInflight);

    private void recordAsyncRequest(int seq) {
        // A request and its acknowledgement may be recorded in either order; whichever comes
        // second removes the pair, so only unmatched records stay. transactionCount counts every
        // recorded request.
        if (seq != -1) {                  // -1 is an error
            Integer key = new Integer(seq);
            synchronized (inflightRecords) {
                Object obj = inflightRecords.get(key);
                if (obj == null)
                    inflightRecords.put(key, new RequestRecord(seq));
                else if (obj instanceof AckRecord)
                    inflightRecords.remove(key);      // acknowledgement came in first
                else
                    System.out.println(Toolbox.timestamp()
                            + " while recording asynchronous transaction record for id = "
                            + seq
                            + ", found "
                            + obj
                    );
            }
            ++transactionCount;
        }
    }

    void acknowledgeAsync(int seq) {
        // Any acknowledgement also resets the timeout counter and queues a healthy flag, even when
        // no matching request was recorded.
        if (seq != -1) {                  // -1 is an error
            Integer key = new Integer(seq);
            synchronized (inflightRecords) {
                Object obj = inflightRecords.get(key);
                if (obj == null)
                    inflightRecords.put(key, new AckRecord(seq));
                else if (obj instanceof RequestRecord)
                    inflightRecords.remove(key);         // req, ack
                else
                    System.out.println(Toolbox.timestamp()
                            + " while acknowledging asynchronous transaction record for id = "
                            + seq
                            + ", found "
                            + obj
                    );
            }
            setCommsHealthy(true);
            timeoutCount = 0;           // a comms message came in
        }
    }

    /**
     * Counts checkPollPause calls that found expired requests since the last acknowledgement. With
     * the default limit of 2, the third such check without an acknowledgement in between marks
     * comms unhealthy.
     */
    private int timeoutCount = 0;

    private boolean checkPollPause() {

        // Returns true when the next request may go out. The firmware must not be paused and, for
        // network devices that are neither phantom nor serial, fewer than maxInflight records may
        // remain after records older than 2000 ms are dropped. Expired acknowledgements are
        // dropped silently; expired requests count as timeouts.
        boolean flag = !firmware.isPollPaused();

        if (flag && !isPhantom() && !isSerialDevice()) {

            long expired = System.currentTimeMillis() - 2000;
            boolean flag2 = false;

            synchronized (inflightRecords) {
                for (Iterator it = inflightRecords.entrySet().iterator(); it.hasNext(); ) {  // drop expired records
                    Map.Entry pair = (Map.Entry) it.next();
                    TransactionRecord tr = (TransactionRecord) pair.getValue();
                    if (tr.timestamp < expired) {
                        it.remove();
                        if (tr instanceof RequestRecord) {
                            flag2 = true;
                            ++timedOutCount;
                        }
                    }
                }
                flag = inflightRecords.size() < maxInflight;
            }
            if (flag2)
                if (++timeoutCount > asyncTimeoutLimit)
                    setCommsHealthy(false);
        }
        return flag;
    }

    private long timedOutCount = 0;
    /**
     * Starts at 1, so failureRatio never divides by zero: 2 timeouts after 9 recorded requests
     * give 2 / 10 = 0.2.
     */
    private long transactionCount = 1;

    public double failureRatio() {
        return ((double) timedOutCount) / transactionCount;
    }

    public long getTimeoutTotal() {
        return timedOutCount;
    }

    public long getTransactionTotal() {
        return transactionCount;
    }

    public static String describeBytes(byte[] ba) {
        // A null array gives "<null>" instead of throwing.
        if (ba == null) {
            return "<null>";
        } else {
            return describeBytesUpTo(ba, ba.length);
        }
    }

    public static String describeBytesUpTo(byte[] ba, int cnt) {
        return describeBytesRange(ba, 0, cnt);
    }

    public static String describeBytesRange(byte[] ba, int off, int cnt) {
        // Reads cnt bytes starting at off; the caller must keep off + cnt within the array. Each
        // byte becomes two lowercase hex digits and a space, so {0x0f, (byte)0xa0} gives "0f a0 ",
        // with a trailing space.
        StringBuffer sb = new StringBuffer(2500);
        int value;
        for (int i = 0; i < cnt; i++) {
            value = ba[i + off];
            value = ((value < 0) ? (256 + value) : value);
            String text = Integer.toHexString(value);
            if (text.length() == 1)
                sb.append("0");
            sb.append(text);
            sb.append(" ");
        }
        return sb.toString();
    }

    public static byte[] parseHexBytes(String s) {
        // Tokens are split on spaces, commas and periods and parsed as hex. "0a ff,10" gives {10,
        // -1, 16}; a token above ff keeps only its low byte, so "1ff" gives -1; a non-hex token
        // throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(s, " ,.");
        int token = st.countTokens();
        byte[] ba = new byte[token];
        for (int i = 0; i < token; i++)
            ba[i] = (byte) Integer.parseInt(st.nextToken(), 16);
        return ba;
    }

    public static byte[] bytesFromHex(String s, int capacity) {   // fills unspecified tail with zeroes
        // Always returns capacity bytes: missing tokens leave zeros and tokens beyond capacity are
        // ignored.
        StringTokenizer st = new StringTokenizer(s, " ,.");
        byte[] ba = new byte[capacity];
        for (int i = 0; i < capacity; i++)
            if (st.hasMoreTokens())
                ba[i] = (byte) Integer.parseInt(st.nextToken(), 16);
        return ba;
    }

    public static String hexByte(int v) {
        // Uses only the low 8 bits of v; the text ends with a space, unlike byteHex.
        return hexOfByte((byte) v);
    }

    public static String hexOfByte(byte v) {
        StringBuffer sb = new StringBuffer(3);
        String x = Integer.toHexString(v & 0xff);
        if (x.length() == 1)
            sb.append("0");
        sb.append(x);
        sb.append(" ");
        return sb.toString();
    }

    public static byte highByte(int i) {
        // Bits 8 to 15 of i: 0x1234 gives 0x12, and lowByte gives 0x34.
        return (byte) (i >> 8);
    }

    public static byte lowByte(int i) {
        return (byte) i;
    }

    public static int shortFromBytes(byte high, byte low) {
        // Both bytes are read unsigned: (0x12, (byte)0xff) gives 0x12ff, which is 4863.
        return ((high & 0xff) << 8) + (low & 0xff);
    }

    public static InetAddress addressFromBytes(byte[] src) {
        return addressFromBytesAt(src, 0);
    }

    public static InetAddress addressFromBytesAt(byte[] src, int off) {
        // Needs four bytes from off, read unsigned; fewer gives null, as does any failure to build
        // the address. The dotted numeric form means getByName does no name lookup.
        if (src.length < (off + 4))
            return null;
        try {
            return InetAddress.getByName(Integer.toString(src[off] & 0xff) + "."
                    + Integer.toString(src[off + 1] & 0xff) + "."
                    + Integer.toString(src[off + 2] & 0xff) + "."
                    + Integer.toString(src[off + 3] & 0xff));
        }

        catch (Exception uhe) {
            return null;
        }
    }

    public static InetAddress addressFromFourBytes(byte h1, byte h2, byte l1, byte l2) {
        // Octets in argument order, each read unsigned; any failure gives null.
        try {
            return InetAddress.getByName(Integer.toString(h1 & 0xff) + "."
                    + Integer.toString(h2 & 0xff) + "."
                    + Integer.toString(l1 & 0xff) + "."
                    + Integer.toString(l2 & 0xff));
        }

        catch (Exception uhe) {
            return null;
        }
    }

    public static InetAddress addressFromShorts(int h, int l) {
        try {
            // h supplies the first two octets, high byte first, and l the last two; bits above 16
            // are ignored.
            return InetAddress.getByName(Integer.toString((h & 0xff00) >>> 8) + "."
                    + Integer.toString(h & 0xff) + "."
                    + Integer.toString((l & 0xff00) >>> 8) + "."
                    + Integer.toString(l & 0xff));
        }

        catch (Exception uhe) {
            return null;
        }
    }

    public static InetAddress getAnyAddress() {
        try {
            return InetAddress.getByName("0.0.0.0");
        } catch (Exception x) {
            return null;
        }
    }

    public static void checkAddress(InetAddress adr) {
        // Each rejection throws a localized exception, rethrown unchecked, and a usable address
        // returns normally. An all-ones value, -1 as an int, counts as broadcast; a non-IPv4
        // address fails inside addressToInt.
        try {
            if (adr.isMulticastAddress()) {
                throw new Exception(Toolbox.localize("ERR_MCAST_IP"));
            }
            int ai = addressToInt(adr);
            if (ai == -1) {
                throw new Exception(Toolbox.localize("ERR_BCAST_IP"));
            } else if (ai == 0) {
                throw new Exception(Toolbox.localize("ERR_ZERO_IP"));
            } else if (ai == 0x7f000001) {
                throw new Exception(Toolbox.localize("ERR_LOOPBACK_IP"));
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void checkNetwork(InetAddress adr, InetAddress mask, InetAddress gate, boolean net) {
        // Checks run in order, and the first failure throws unchecked: the address itself, the
        // mask's shape, the address against the gateway, broadcast and network host parts, clashes
        // with known devices, the gateway, and finally a live probe.
        try {
            if (adr.isMulticastAddress()) {
                throw new Exception(Toolbox.localize("ERR_MCAST_IP"));
            }
            int ai = addressToInt(adr);
            if (ai == 0) {
                throw new Exception(Toolbox.localize("ERR_ZERO_IP"));
            }
            if (ai == 0x7f000001) {
                throw new Exception(Toolbox.localize("ERR_LOOPBACK_IP"));
            }
            if (isLocalAddress(adr)) {
                throw new Exception(Toolbox.localize("ERR_THIS_IP"));
            }
            int mi = addressToInt(mask);
            if (!isContiguousMask(mi)) {
                throw new Exception(Toolbox.localize("ERR_NETMASK_MALFORMED"));
            }
            int gi = addressToInt(gate);
            if (ai == gi) {
                throw new Exception(Toolbox.localize("ERR_ROUTER_IP"));
            }
            // Broadcast test: every address bit outside the mask is set, as with mask 0xffffff00
            // and a low byte of 0xff. The next test rejects a host part of zero.
            if ((ai | mi) == 0xffffffff) {
                throw new Exception(Toolbox.localize("ERR_BCAST_IP"));
            }
            if ((ai & ~mi) == 0x00000000) {
                throw new Exception(Toolbox.localize("ERR_NET_IP"));
            }
            if (DeviceDirectory.findDevice(new InetDeviceAddress(adr)) != null) {
                throw new Exception(Toolbox.localize("ERR_DISCOVERED_IP"));
            }
            if (gate.isMulticastAddress()) {
                throw new Exception(Toolbox.localize("ERR_ROUTER_IP_MCAST"));
            }
            if ((gi | mi) == 0xffffffff) {
                throw new Exception(Toolbox.localize("ERR_ROUTER_IP_BCAST"));
            }
            // A zero gateway is allowed only together with a zero mask.
            if ((mi != 0) && (gi == 0)) {
                throw new Exception(Toolbox.localize("ERR_ROUTER_IP_ZERO"));
            }
            if (gi == 0x7f000001) {
                throw new Exception(Toolbox.localize("ERR_ROUTER_IP_LOOPBACK"));
            }
            // The reachability probe comes last, so cheaper checks fail first; net false skips it.
            if (net && isReachable(adr)) {
                throw new Exception(Toolbox.localize("ERR_IP_IN_USE"));
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isLocalAddress(InetAddress b) throws SocketException {

        // Compares against every address of every interface; a SocketException from the
        // enumeration propagates to the caller.
        for (Enumeration i = NetworkInterface.getNetworkInterfaces(); i.hasMoreElements(); ) {
            NetworkInterface iface = (NetworkInterface) i.nextElement();
            for (Enumeration j = iface.getInetAddresses(); j.hasMoreElements(); ) {
                InetAddress a = (InetAddress) j.nextElement();
                if (a.equals(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static InetAddress parseAddress(String text) {
        // An empty string gives null. A leading "USB/" is stripped, and text that does not then
        // start with a digit gives null, so only numeric forms reach getByName and host names are
        // never looked up.
        if (text.length() == 0)
            return null;
        if (text.startsWith("USB/"))
            text = text.substring(4);
        if (!Character.isDigit(text.charAt(0)))
            return null;
        try {
            return InetAddress.getByName(text);
        } catch (UnknownHostException x) {
            return null;
        }
    }

    public static boolean isContiguousMask(int mi) {
        // Scans from the top bit: after the first zero bit, any set bit fails. 0xffffff00 passes,
        // 0xff00ff00 fails, and 0 passes.
        int val = 0x80000000;
        boolean on = true;
        while (val != 0) {
            if (on)
                on = ((mi & val) != 0);
            else if ((mi & val) != 0)
                return false;
            val = val >>> 1;
        }
        return true;
    }

    public static boolean isReachable(InetAddress b) {    // looked up reflectively, waits reachableTimeout ms
        try {
            // Looked up by reflection, with a 100 ms timeout; any failure, including an
            // unreachable host, gives false.
            Method m = InetAddress.class.getDeclaredMethod("isReachable", new Class[]{Integer.TYPE});
            Object o = m.invoke(b, new Object[]{reachableTimeout});
            return ((Boolean) o).booleanValue();
        } catch (Exception t) {
            return false;
        }
    }

    private static final Integer reachableTimeout = new Integer(100);

    public static boolean isDiscoveryAddress(InetAddress b) {
        if (b instanceof Inet4Address) {
            byte[] ba = b.getAddress();
            return ba[0] == -87 && ba[1] == -2;     // 169.254.x.x
        } else if (b instanceof Inet6Address) {
            return false;
        } else {
            return false;
        }
    }

    public static int addressToInt(InetAddress z) {
        try {
            // Packs the four octets most significant first, so bytes {1, 2, 3, 4} give 0x01020304;
            // a non-IPv4 address throws unchecked.
            byte[] b = z.getAddress();
            if (b.length != 4)
                throw new Exception(Toolbox.localize("ERR_BAD_IP4"));
            return ((b[0] & 255) << 24) | ((b[1] & 255) << 16) | ((b[2] & 255) << 8) | (b[3] & 255);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void copyAddressInto(InetAddress a, byte[] b, int off) {
        try {
            byte[] aa;
            // Both checks run before any byte is written, so a failed call leaves b untouched.
            if (off + 4 > b.length)
                throw new Exception(Toolbox.localize("ERR_BAD_IP4"));
            aa = a.getAddress();
            if (aa.length != 4)
                throw new Exception(Toolbox.localize("ERR_BAD_IP4"));
            for (int i = 0; i < 4; i++)
                b[off + i] = aa[i];
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Build IP address object from a 4-byte number.
     */
    public static InetAddress intToAddress(int i) throws UnknownHostException {
        // Most significant byte first, the inverse of addressToInt; getByAddress does no name
        // lookup.
        return InetAddress.getByAddress(new byte[]{(byte) (i >>> 24), (byte) ((i >>> 16) & 0xff), (byte) ((i >>> 8) & 0xff), (byte) (i)});
    }

    public static String formatIp(int z) {
        // Unsigned shifts keep values whose first octet is 128 or more correct even though the int
        // is negative.
        StringBuffer buf = new StringBuffer();
        buf.append(z >>> 24 & 0xff); // 1st octet
        buf.append('.');
        buf.append(z >>> 16 & 0xff); // 2nd octet
        buf.append('.');
        buf.append(z >>> 8 & 0xff); // 3rd octet
        buf.append('.');
        buf.append(z & 0xff);  // 4th octet
        return buf.toString();
    }

    public static int threeByteNumber(byte a, byte b, byte c) {
        // Three bytes read unsigned, most significant first: (1, 2, 3) gives 0x010203.
        return ((int) (a & 0xff) << 16) +
                ((int) (b & 0xff) << 8) +
                (c & 0xff);
    }

    public static String formatMac(int mac) {
        // Only values from 1 to 0xffffff are formatted, as the fixed prefix followed by three
        // two-digit hex bytes; zero, negative or larger values give the localized unknown text.
        if ((mac > 0) && (mac <= 0x00ffffff)) {
            return "0-4-bb-" + byteHex((mac >>> 16)) + "-" + byteHex((mac >>> 8)) + "-" + byteHex((mac));
        } else {
            return Toolbox.localize("UNKNOWN");
        }
    }

    public static String byteHex(int i) {
        StringBuffer sb = new StringBuffer(2);
        // Uses only the low 8 bits and pads to two lowercase digits, with no trailing space.
        String h = Integer.toHexString(i & 0xff);
        if (h.length() == 1)
            sb.append("0");
        sb.append(h);
        return sb.toString();
    }

    public static int macToInt(String arg) {
        try {
            // Needs six hex tokens separated by ':' or '-', the first three equal to formatMac's
            // fixed prefix. The last three are packed into an int, so a final "0a", "0b", "0c"
            // gives 0x0a0b0c; formatMac's output parses back to the same value.
            StringTokenizer st = new StringTokenizer(arg, ":-");
            if (st.countTokens() != 6)
                throw new Exception(Toolbox.localize("ERR_BAD_MAC"));
            int[] b = new int[6];
            for (int i = 0; i < 6; i++)
                b[i] = Integer.parseInt(st.nextToken(), 16) & 0xff;
            if ((b[0] != 0) || (b[1] != 4) || (b[2] != 0xbb))
                throw new Exception(Toolbox.localize("ERR_BAD_MAC"));
            return (b[3] << 16) + (b[4] << 8) + b[5];
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown unchanged, checked or not, while
        // the compiler infers T as RuntimeException at each call site. Callers write throw
        // sneakyThrow(t) so flow analysis sees the statement end.
        throw (T) thrown;
    }
}
