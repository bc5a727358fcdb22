package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.ui.ContextMenu;
import com.briririx.savvy.ui.ErrorListener;
import com.briririx.savvy.ui.PlotPanel;
import com.briririx.savvy.ui.Theme;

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
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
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
 * Top-level representation of a device.
 */

public abstract class Device
  extends com.briririx.savvy.canvas.Item
  implements ModelEventSource, ResponseReceiver, ClipboardOwner, Transferable, Runnable
{

  /**
   * Final for the life of the object; reads, writes, asynchronous polls, the poll delay and the
   * packet size all go through it, and reset may release it when the device is retired.
   */
  public final DeviceAddress address;
  /**
   * Supplies the type number and name; a negative type number makes isReachable false, which hides
   * the project editor in the context menu.
   */
  public final DeviceKind kind;

  /**
   * Layout description of the device.
   */
  private ParameterTable parameterTable = null;

  /**
   * Firmware for this object, <code>null</code> if not set.
   */
  Action firmware = null;

  /**
   * FBE program for this object.
   */
  Project project = null;

  /**
   * User data object, <code>null</code> if the device has none.
   */
  UserData userData = null;


  /**
   * Set from hasLockName when the firmware is attached, and changed afterwards only by lock and
   * unlock, which fire model events 12 and 13; neither method writes the lock to the firmware.
   */
  private boolean locked = false;

  /**
   * Categories of this device; <code>null</code> means the list has not been built.
   */
  private ArrayList extensions = null;

  /**
   * True when device is online
   */
  boolean online = true;

  /**
   * True when device is ready
   */
  boolean ready = true;

  /**
   * True when battery is OK
   */
  private boolean batteryOk = true;

  /**
   * Both formats are used only by formatSensor: integerFormat drops decimals and decimalFormat
   * keeps one, so 1013.2 becomes "1013" and 23.5 stays "23.5".
   */
  private static final DecimalFormat integerFormat = new DecimalFormat("#0");
  private static final DecimalFormat decimalFormat = new DecimalFormat("#0.0");

  /**
   * Lets a drop target or clipboard reader ask for the Device object itself rather than its text;
   * getTransferData returns this instance for it.
   */
  public static DataFlavor deviceFlavor = new DataFlavor(Device.class, null);
  /**
   * Filled once in the static block below, in the order device, plain string, Unicode text;
   * getTransferDataFlavors hands out this same array.
   */
  protected static DataFlavor[] flavors;
  static {
    // Runs once at class load, so the localized presentable name stays fixed for the life of the
    // program.
    deviceFlavor.setHumanPresentableName(Toolbox.getString("DEVICE_FLAVOR"));
    flavors = new DataFlavor[]{ deviceFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor() };
  }

  /**
   * Two fixed export templates; getTemplates copies them into a new list on each call, so callers
   * never hold the array itself.
   */
  private static final SlotChooser templates[] =
  {
    new DeviceTemplate("|en|All Parameters", "com/briririx/savvy/templates/all.txt"),
    new DeviceTemplate("|en|Not At Default", "com/briririx/savvy/templates/notDefault.txt")
  };


  public static final byte[] enablePayload = { 0, 0, 0, -0x7e, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public static final byte[] disablePayload = { 0, 0, 0, -0x7f, 2, -0x7e, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Shared stateless singletons, so device lists can be filtered and sorted without allocating new
   * filters or comparators.
   */
  public static final DefaultDeviceFilter DEFAULT_FILTER = new DefaultDeviceFilter();
  public static final NullDeviceFilter NULL_FILTER = new NullDeviceFilter(null);
  public static final Comparator BY_NAME = new NameComparator();
  public static final Comparator BY_ADDRESS = new AddressComparator();
  public static final Comparator BY_TYPE = new TypeComparator();
  public static final Comparator BY_SERIAL = new SerialComparator();
  public static final Comparator BY_GROUP = new GroupComparator();
  public static final Comparator BY_PANEL_NAME = new PanelNameComparator();
  public static final Comparator BY_FIRMWARE = new FirmwareComparator();
  /**
   * Read once from user preferences when the class loads, with default false; later preference
   * changes are not seen.
   */
  static final boolean haltOnFactoryLoggerError = Toolbox.prefs.getBoolean("factory-logger-halt-on-error", false);
  /**
   * Boxed because it is passed through reflection as the argument of InetAddress.isReachable(int),
   * where it is the timeout in milliseconds.
   */
  private static final Integer reachableTimeout = 100;


  /**
   * Instantiate a new device model.
   * @param address a representation of the address of this device.
   * @param kind a representation of the kind (type) of this device.
   */

  public Device(DeviceAddress address, DeviceKind kind) { this.address = address; this.kind = kind; }


  /**
   * Set the firmware object.
   * @param action the firmware to use
   */
  void setFirmware(Action action) { firmware = action; locked=hasLockName(); project = firmware.getProject(); userData = firmware.getUserData(); }

  /**
   * Set the project object to use.
   * @param project the Project object to use.
   */
  void setProject(Project project) { this.project = project; }

  /**
   * Initialize the parameter layout description for this device.
   */

  void setParameterLayout(DeviceLayout layout) { parameterTable = new ParameterTable(layout, this); }


  /**
   * Stop polling and either release the address or restart polling.
   */
  public void reset() { stopPolling(); if (BleHelper.isRetired(this)) { address.release(); } else startPoller(true); }

  /**
   * Only the kind decides: a negative type number marks the device as unreachable, whatever its
   * online state.
   */
  public boolean isReachable() { return kind.getTypeNumber() >= 0; }

  /**
   * Return the name associated with this object, the address if no name exists.
   */
  public String getName()
  {
    String s = null;

    // Only a null name falls through to the address; an empty firmware name is returned as it is.
    if (firmware != null) s = firmware.getName();

    if (s == null) s = getAddress().toString();

    return s;

  }

  /**
   * Subclasses override this; isVersionCompatible treats only UNRESOLVED as always compatible, so
   * UNKNOWN is still checked against getCompatibleVersions.
   */
  public SoftwareVersion getVersion() { return SoftwareVersion.UNKNOWN; }

  @Override
  public Device getDevice() { return this; }


  /**
   * Return the firmware object associated with this device, or <code>null</code> if no firmware exists.
   */

  public Action getFirmware() { return firmware; }

  /**
   * Return true iff this object has a Project object.
   */
  public boolean hasProject() { return project != null; }

  public Project getProject() { return project; }

  public DeviceAddress getAddress() { return address; }

  public DeviceKind getKind() { return kind; }
  public int getTypeNumber() { return kind.getTypeNumber(); }
  public String getTypeName() { return kind.getTypeName(); }
  public int getSubType() { return 0; }
  public int getExtra() { return 0; }

  /**
   * A null result makes importFromXml skip its pass over extra ids.
   */
  public int[] getExtraIds() { return null; }

  /**
   * A value of zero or below tells importFromXml that there is no flag parameter to import first.
   */
  public int getFlagId() { return -1; }

  /**
   * Called by importFromXml when a positive flag id exists, so subclasses can receive the import
   * listener.
   */
  public void setErrorListener(ErrorListener parent) {  }

  public boolean hasEditor() { return false; }

  public boolean acceptsItem(FunctionBlock o) { return true; }

  /**
   * Return the parameter ids given defaults first on a model change, or <code>null</code>.
   */
  public int[] getOptionalIds() { return null; }

  /**
   * A device counts as a firmware device when its firmware is a FirmwareFile; such devices answer
   * exchange through their firmware and are left out of many production and factory menu entries.
   */
  public boolean isFirmwareDevice() { return firmware instanceof FirmwareFile; }

  public boolean isRemote() { return address.isRemote(); }

  /**
   * Needs user data and either a project or categories; openDiagram uses this to choose the
   * alternative diagram name.
   */
  public boolean isOnlineConnected() { return hasUserData() && (hasProject() || hasCategories()); }

  public boolean isParameterValid(Parameter param) { return param != null; }

  /**
   * The conditional binds more loosely than ||, so the validator is used only for a project
   * parameter that has one; any other parameter falls back to the null check and the value is not
   * looked at.
   */
  public boolean isParameterValid(Parameter param, double value) { return !param.isProjectParameter() || param.validator == null ? isParameterValid(param) : param.validator.isValid(param, value); }

  /**
   * exportToXml writes only the parameters for which this returns true.
   */
  public boolean isParameterEnabled(Parameter param) { return isParameterValid(param); }

  @Override
  public int getDefaultPollPeriod() { return 500; }


  public boolean hasFirmwareLinks() { return firmware != null && firmware.hasLinks(); }

  public boolean hasFirmwareLocal() { return firmware != null && firmware.hasLocalAccess(); }

  public boolean hasFirmwareSecondary() { return firmware != null && firmware.hasSecondaryFeature(); }

  /**
   * Requires a project whose version info reports itself available; getProject is dereferenced
   * only after hasProject is true.
   */
  public boolean hasOnlineProject() { return hasProject() && getProject().getVersionInfo().isAvailable(); }

  /**
   * Return the firmware block size. The default is 512 when no firmware is set.
   */

  public int getFirmwareBlockSize()
  {
    // With no firmware set the result is 512, whatever the device kind.
    return firmware != null ? firmware.getBlockSize() : 512;
  }

  public boolean isSupportedParameterType() { return true; }

  public boolean hasExtendedFeatures() { return firmware != null && firmware.hasExtendedFeatures(); }

  public boolean hasExtraBlocks() { return firmware != null && firmware.hasExtraBlocks(); }

  public boolean usesCustomProject() { return false; }

  public boolean supportsLocalBlocks() { return false; }

  public boolean isSettledProjectInUse() { return false; }

  /**
   * Set up device specific parameters. The default implementation does nothing.
   */
  public void setUpDeviceParameters() { }

  /**
   * A false result tells the caller that no editor was shown.
   */
  public boolean showEditor(Frame frame) { return false; }

  /**
   * Return the URL of the default data for this device, <code>null</code> if none.
   */
  public URL getDefaultsUrl() throws MalformedURLException, URISyntaxException {  return null; }


  /**
   * Import the default data at getDefaultsUrl() if there is one.
   */
  public void loadDefaults(ErrorListener target, boolean userRequested)
  {
    // userRequested is passed to importFromXml as createClone, so a true value limits the import
    // to user data unless the document's import hint says otherwise.
    try
    {
      URL u = getDefaultsUrl();
      if (u != null)
      {
        // Parse and I/O errors surface as the thrown exception, passed on through rethrow.
        Document doc = XmlUtil.loadDocument(u, false);
        // The root name is taken from the document's last child node, so the expected root element
        // has to be the final node of the document.
        String rootName = doc.getLastChild().getNodeName();
        if (!rootName.equals("com.bardac.system")) throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + rootName);
        NodeList nodes = doc.getElementsByTagName("device");
        // Exactly one device element is accepted; none or several reject the whole file before
        // anything is changed.
        if (nodes == null || nodes.getLength() != 1) throw new Exception("bad document");
        Element dataElement = (Element)nodes.item(0);
        importFromXml(dataElement, target, userRequested);
      }
    }
    catch (Throwable t)
    {
      // rethrow passes checked exceptions on unchanged without a throws clause, so callers see the
      // original exception type.
      throw rethrow(t);
    }
  }

  /**
   * Load program, connections, parameters and user data from the default data at getDefaultsUrl().
   */
  public void importDefaults()
  {
    // Unlike loadDefaults this writes program, connections and parameters straight into the
    // project and firmware instead of going through importFromXml, so no import hint, progress
    // listener or poll stop is involved.
    try
    {
      URL u = getDefaultsUrl();
      if (u != null)
      {
        Document doc = XmlUtil.loadDocument(u, false);
        String rootName = doc.getLastChild().getNodeName();
        if (!rootName.equals("com.bardac.system")) throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + rootName);
        NodeList nodes = doc.getElementsByTagName("device");
        if (nodes == null || nodes.getLength() != 1) throw new Exception("bad document");
        Element dataElement = (Element)nodes.item(0);

        NodeList currentNodes;

        // item(0) is null when the document has no program element, and the program step is then
        // skipped.
        Element e = (Element)dataElement.getElementsByTagName("program").item(0);
        if (e != null) project.importFromXml(e, null);

        // import connections

        currentNodes = dataElement.getElementsByTagName("src-conn");

        // Each source connection carries its id, a raw period and a configuration reference, all
        // parsed as decimal integers.
        for (int i = 0; i < currentNodes.getLength(); i++)
        {
          e = (Element)currentNodes.item(i);

          int src = Integer.parseInt(e.getAttribute("id"));
          int val = Integer.parseInt(e.getAttribute("raw-period"));
          int config = Integer.parseInt(e.getAttribute("ref"));
          String dst = e.getAttribute("ip-address");

          // Only local destinations are allowed in defaults; the first other destination aborts
          // the import with an exception, after any earlier connections have already been added.
          if (!dst.equals("$local"))
            throw new Exception("invalid connection destination " + dst);

          // The literal local marker is replaced by the transport's local address.
          firmware.addSourceConnection(src, val, config, Transport.LOCAL_ADDRESS);
        }

        currentNodes = dataElement.getElementsByTagName("dst-conn");

        for (int i = 0; i < currentNodes.getLength(); i++)
        {
          e = (Element)currentNodes.item(i);

          // For destination connections the ref attribute supplies the first argument and id the
          // second, the reverse of the attribute roles in the source loop above.
          int src = Integer.parseInt(e.getAttribute("ref"));
          int dst = Integer.parseInt(e.getAttribute("id"));

          firmware.addDestination(src, dst);
        }

        currentNodes = dataElement.getElementsByTagName("parameter");

        for (int i = 0; i < currentNodes.getLength(); i++)
        {
          e = (Element)currentNodes.item(i);

          // Values are applied as the canonical strings from the file; the id attribute must parse
          // as a decimal integer or the import stops with NumberFormatException.
          getParameter(Integer.parseInt(e.getAttribute("id"))).setCanonicalValue(e.getAttribute("canonical-value"), null);
        }

        // The hook runs after parameters are set and before user data, so subclasses see the
        // defaulted parameters.
        afterDefaults();

        // Skipped for devices without user data, even if the file has a user-data element.
        if (hasUserData())
        {
          e = (Element)dataElement.getElementsByTagName("user-data").item(0);
          if (e != null)
            userData.importFromXml(e, -1, null);

        }
      }
    }
    catch (Throwable t)
    {
      // Any failure, including a parse error, ends the import at that step with the original
      // exception.
      throw rethrow(t);
    }
  }


  public boolean isProductionDevice() { return false; }

  public String getMinimumFirmware() { return null; }

  public String getFirmwareRevision() { return null; }

  public String getUpgradeTarget() { return null; }

  /**
   * Dereferences the firmware, so it may only be called once firmware is set.
   */
  public boolean supportsTimedLock() { return getFirmware().supportsTimedLock(); }

  public boolean isTraceable() { return false; }

  public String getFirmwareDescription(boolean rawEdit) { return null; }

  public void edit(boolean firmwareOnly, boolean rawEdit) { }

  public boolean allowsLocalTopologyUpdates() { return false; }

  /**
   * Return the painter used to trace this device, <code>null</code> if none.
   */

  public com.briririx.savvy.canvas.Painter getTracePainter() { return null; }

  /**
   * The hardware checks and calibrateTemperature compare this value after masking with 0xf0fff,
   * which keeps bits 0 to 11 and 16 to 19; for example 0x12345 masks to 0x10345.
   */
  public int getHardwareType() { return getFirmware().getHardwareType(); }

  /**
   * Return true if the hardware is a dwM7-D.
   */
  public boolean isDwM7D() { return (getHardwareType() & 0xf0fff) == 658036; }

  /**
   * Return true if the hardware is a dwM7-C.
   */
  public boolean isDwM7C() { return (getHardwareType() & 0xf0fff) == 0x76; }

  /**
   * Return true if the hardware is a dwM7-MC.
   */
  public boolean isDwM7MC() { return (getHardwareType() & 0xf0fff) == 0x77; }

  /**
   * Return true if the hardware is a dwM7-PL.
   */
  public boolean isDwM7PL() { return (getHardwareType() & 0xf0fff) == 0x71; }

  /**
   * Return true if the hardware is a dwM7-485.
   */
  public boolean isDwM7485() { return (getHardwareType() & 0xf0fff) == 0x72; }

  /**
   * Return true if the hardware is a dwM7-CAN.
   */
  public boolean isDwM7CAN() { return (getHardwareType() & 0xf0fff) == 0x73; }

  public boolean isVirtualDevice() { return false; }

  public String getVirtualCategory() { return null; }

  public boolean hasExtendedLimits() { return false; }

  public String getExtendedLimitsCategory() { return null; }

  public boolean isIdlDevice() { return false; }

  public String getIdlCategory() { return null; }

  public boolean hasProductionInfo() { return false; }

  public String getProductTitle(boolean hardwareInfo, boolean pedanticParameters) { return null; }


  /**
   * Run the IPL tests of this device. The default implementation has none and returns true.
   */
  public boolean runIplTests(ProductionLog log, ErrorListener listener)
  {
    // Writes a note to the caller's log and reports success, since there are no tests that could
    // fail.
    log.println("\tno IPL tests to perform");
    return true;
  }

  public void writeProductionNote(String note)
  {
    // A new log is opened for each note and closed in the finally block whether or not printing
    // succeeds.
    ProductionLog log = new ProductionLog(this, "ProductionNote");
    try
    {
      log.println(note);
    }
    catch (Exception e)
    {
      // The failure is written into the log before being rethrown; because the try block declares
      // no checked exceptions, Java's precise rethrow lets this compile without a throws clause.
      log.error(e);
      throw e;
    }
    finally
    {
      if (log != null) log.close();
    }

  }

  /**
   * Clear the device for shipping and return the log.
   * @param commission if true, set capabilities, change the IP address and load defaults.
   * @param rewriteSerial if true, write the serial number again.
   */
  public String prepareForShipping(boolean commission, boolean rewriteSerial)
  {
    try
    {
      Device d = this;
      Action fw = d.getFirmware();
      // The serial number is read before anything is cleared; it is used to rewrite the serial,
      // build the new IP address, find the device again and name its panel.
      int a = fw.getSerialNumber();

      // Every step below is echoed into this log, whose text is the return value.
      ProductionLog log = new ProductionLog(this, "Shipping");
      try
      {
        // Polling stops first so poll traffic does not interleave with the writes that follow.
        d.stopPolling();

        if (rewriteSerial)
        {
          fw.setSerialNumber(a);
          // A 200 ms pause follows the serial number write before the next request.
          Thread.sleep(200);
          log.println("  Re-wrote serial number");
        }

        log.println("  NOTE: Firmware is: " + fw.getFirmwareName());
        log.println("");

        // Clear user data

        UserData data = d.getUserData();
        if (data != null)
        {
          log.println("  Clearing user data");
          // The argument 0x01ff is passed through to UserData.clear as given.
          data.clear(0x01ff);
        }

        // Purge the FBE program

        Project proj = d.getProject();
        if (proj != null)
        {
          log.println("  Clearing FBE program");
          proj.clear();
        }

        log.println("  Clearing name");
        // Name, lock, group, panel name and panel password are each set to an empty string, and
        // the lock is also made inactive.
        fw.setName("");

        log.println("  Clearing password");
        fw.setLock("", false);

        log.println("  Clearing group");
        fw.setGroup("");

        log.println("  Clearing savvyPanel name");
        fw.setPanelName("");

        log.println("  Clearing savvyPanel password");
        fw.setPanelPassword("");

        log.println("  Clearing log");
        fw.clearLog();

        log.println("  Deleting connections");
        // Connections are deleted before the system parameters return to their defaults.
        fw.deleteConnections(true);

        log.println("  Setting system parameters to default");
        fw.setDefaults(true, true);

        log.println("  Setting up device parameters (if applicable)");
        d.setUpDeviceParameters();


        if (commission)
        {

          // With no project the capability step counts as done; with one, a false result from
          // setCapabilities ends commissioning and logs Cancelled.
          if (proj == null || proj.setCapabilities(false))
          {
            log.println("  Capabilities set");

            log.println("  Changing IP address ...");

            // reset stops polling and either releases the address or restarts polling, before the
            // address change below.
            d.reset();

            AddressHolder h = new AddressHolder();
            // The new address is 10.189 followed by the two low bytes of the serial number: for
            // serial 0x012345, (byte)(a >> 8) is 0x23 and (byte)a is 0x45, giving 10.189.35.69.
            // Higher serial bits are ignored.
            h.address = toInetAddress((byte)10, (byte)0xbd, (byte)(a >> 8), (byte)a);
            // The static call addresses the device by serial number, since its old address is
            // about to change.
            Action.setAddress(a, h);

            log.println("  IP address set to " + h.address.getHostAddress());

            // Poll every 200 ms until the device is discovered again.

            log.print("  Rediscovering ");

            // Up to 200 tries, 200 ms apart, gives about 40 seconds; each try that has not yet
            // found the serial sends another discovery request to the new address.
            for (int i=0; i<200; i++)
            {
              if (BleHelper.isDiscovered(a)) break;
              log.print(".");

              DiscoveryRequester.request(new InetAddressDeviceAddress(h.address));

              Thread.sleep(200);
            }

            log.println("");

            // The rediscovered device is a different object from this one, looked up by serial
            // number; not finding it fails the whole preparation.
            Device devNew = BleHelper.findBySerial(a);
            if (devNew == null) throw new Exception("  Failed to rediscover device " + getSerialName(a));

            log.println("  Rediscovered " + getSerialName(a));

            // The device must now answer at exactly the computed address, or the step fails.
            if (!devNew.address.equals(new InetAddressDeviceAddress(h.address)))
              throw new Exception("  Address error: " + devNew.address);

            log.println("  Address OK: " + devNew.address);

            // Defaults are loaded into the rediscovered object, so the device at its new address
            // receives them.
            devNew.importDefaults();
            log.println("  Loaded Defaults");

            if (devNew.firmware.hasPanel())
            {
              // For serial 0x012345 the title is the product name followed by " 23-45", the two
              // low bytes in hex.
              String panelTitle = devNew.kind.getProductName() + " " + toHex2(a >>> 8) + "-" + toHex2(a);
              devNew.firmware.setPanelName(panelTitle);
              log.println("  Set savvyPanel System to " + panelTitle);
            }
            log.println("  Completed!");
          }
          else log.println("  Cancelled");

        }
        else
        {
          // Without commissioning, only the project's default capabilities are applied, and
          // nothing is done when there is no project.
          if (proj != null) proj.setDefaultCapabilities();
          log.println("  Default Capabilities set");
        }

        log.println("");

      }
      catch (Exception e)
      {
        // Failures go into the log and are rethrown after the finally block closes it; the outer
        // catch passes them on unchanged.
        log.error(e);
        throw e;
      }
      finally
      {
        if (log != null) log.close();
      }

      // Returned only on success; after a failure the caller gets the exception instead of the
      // text.
      return log.getText();
    }
    catch (Throwable t) { throw rethrow(t); }
  }

  /**
   * Calibrate the temperature sensor against the reference temperature provided and return the log.
   */
  public String calibrateTemperature(int referenceTemp)
  {
    try
    {
      // The cast requires ModuleFirmware; other firmware raises ClassCastException, rethrown to
      // the caller before any device write.
      ModuleFirmware action = (ModuleFirmware)getFirmware();
      ProductionLog log = new ProductionLog(this, "TemperatureCalibration");
      try
      {
        // A fixed value is written to id 3584 and the device must read back 1 there, or
        // calibration stops before anything is changed.
        writeInt(3584, -7203);

        if (readInt(3584) != 1) throw new Exception("failed to enter calibration mode");
        log.println("\tentered calibration mode");
        log.println(Toolbox.now() + "\nSTART: CalibrateSystemTemperatureSensor by " + System.getProperty("user.name") +
          " using savvy build " + Toolbox.getVersion().getBuild() + " on " + getSerialName(action.getSerialNumber()));
        log.println("\tNOTE: Firmware is: " + action.getFirmwareName());
        log.println("\treference temperature is " + referenceTemp);
        // Id 4103 is read as an integer temperature; a reading of -45 is treated as no reading
        // available.
        int t = (int)readValue(4103, TransferType.INT);
        if (t == -45) throw new Exception("Device indicates temperature is Not Available");
        log.println("\tdevice indicated temperature is " + t);

        double ratio;
        // Only the masked hardware codes listed below are accepted, each at 3.27 counts per
        // degree; any other code throws before the offset is touched.
        switch (getHardwareType() & 0xf0fff)
        {
          case 113:
            log.println("\thardware is dwM7-PL (3.27 counts/C)");
            ratio = 3.27;
            break;

          case 114:
            log.println("\thardware is dwM7-485 (3.27 counts/C)");
            ratio = 3.27;
            break;

          case 115:
            log.println("\thardware is dwM7-CAN (3.27 counts/C)");
            ratio = 3.27;
            break;

          case 118:
            log.println("\thardware is dwM7-C (3.27 counts/C)");
            ratio = 3.27;
            break;

          case 119:
            log.println("\thardware is dwM7-MC (3.27 counts/C)");
            ratio = 3.27;
            break;

          case 2676:
          case 65908:
          case 66164:
          case 66676:
          case 66932:
          case 67700:
          case 67956:
          case 131444:
          case 131700:
          case 132212:
          case 132468:
          case 133236:
          case 133492:
          case 328052:
          case 328308:
          case 328820:
          case 329076:
          case 329844:
          case 330100:
            log.println("\thardware is dwM7-S (3.27 counts/C)");
            ratio = 3.27;
            break;

          case 658036:
          case 1706612:
          case 2755188:
          case 3803764:
            log.println("\thardware is dwM7-D (3.27 counts/C)");
            ratio = 3.27;
            break;

          default:
            throw new Exception("Unsupported hardware [" + action.getHardwareName() + "] - unable to calibrate temperature sensor");
        }

        // The difference is scaled and truncated toward zero: reference 25 with a reading of 22
        // gives 3 × 3.27 = 9.81, so delta is 9; a reading of 28 gives -9.81 and delta -9.
        int delta = (int)((referenceTemp - t) * ratio);
        // The offset at 0x0fff is read, increased by delta and written back, so repeated
        // calibrations build on the current offset.
        int offset = (int)readValue(0x0fff, TransferType.INT);
        writeValue(0x0fff, TransferType.INT, (offset + delta));
        log.println("\tchanged offset from " + offset + " to " + (offset + delta));
        log.println("END:   CalibrateSystemTemperatureSensor\n");

        // An exception before this point is handled below, where the exit write is attempted.
        writeInt(3584, 0);

        // Leaving calibration mode is verified by reading 0 back from the same id.
        if (readInt(3584) != 0) throw new Exception("failed to exit calibration mode");
        log.println("\texited calibration mode");
      }
      catch (Exception e)
      {
        log.error(e);
        // On any failure a best-effort write of 0 tries to leave calibration mode; a second
        // failure is ignored so the original exception is the one rethrown.
        try { writeInt(3584, 0); } catch (Exception x) { }
        throw e;
      }
      finally
      {
        if (log != null) log.close();
      }
      return log.getText();
    }
    catch (Throwable t) { throw rethrow(t); }
  }

  /**
   * The default implementation returns 10.189.189.189.
   */
  public DeviceAddress getDefaultAddress() throws UnknownHostException { return new InetAddressDeviceAddress(InetAddress.getByName("10.189.189.189")); }

  /**
   * The default implementation returns 10.189.189.189.
   */
  public DeviceAddress getDefaultSecondaryAddress() throws UnknownHostException { return new SecondaryDeviceAddress(InetAddress.getByName("10.189.189.189")); }

  /**
   * Return true iff user data is present.
   */

  public boolean hasUserData() { return userData != null; }

  public UserData getUserData() { return userData; }

  public boolean hasCategories() { return false; }

  public boolean needsCategories() { return false; }

  /**
   * Return the resource describing the categories of this device, <code>null</code> by default.
   */
  protected String getCategoryResource() { return null; }

  /**
   * Return the list of categories supported by this device, built on first use.
   */
  public ArrayList getCategories()
  {
    // Built on first use and cached: when hasCategories is false an empty list is cached, and a
    // load error leaves whatever was added so far, so later calls never retry.
    if (extensions == null)
    {
      extensions = new ArrayList();
      if (hasCategories())
      {
        try
        {
          // Rows come from the resource named by getCategoryResource; null rows are skipped.
          DataRow[] row = ResourceLoader.loadDataTable(getCategoryResource(), this);
          if (row.length > 0)
          {
            for (int i=0; i<row.length; i++)
            {
              if (row[i] != null)
              {
                DeviceCategory category = new DeviceCategory(this, row[i]);
                if (category != null) extensions.add(category);
              }
            }
          }
        }
        catch (Exception e) { Toolbox.logException(e); }
      }
    }

    return extensions;
  }

  /**
   * Return the category with this title, or null.
   * @param title the category title to search for.
   */
  public DeviceCategory getCategory(String title)
  {
    // A linear search over the cached list; the first category with an equal title wins, and null
    // is returned when none match.
    for (DeviceCategory category : (ArrayList<DeviceCategory>)getCategories())
      if (category.row.title.equals(title)) return category;
    return null;
  }

  /**
   * Return the category with this id, or null.
   * @param id the category id to search for.
   */
  public DeviceCategory getCategory(int id)
  {
    for (DeviceCategory category : (ArrayList<DeviceCategory>)getCategories())
      if (category.row.id == id) return category;
    return null;
  }

  /**
   * Return the category that this parameter belongs to, or null.
   */
  public DeviceCategory getCategory(Parameter parameter)
  {
    // The first category whose contains test accepts the parameter id wins.
    for (DeviceCategory category : (ArrayList<DeviceCategory>)getCategories())
      if (category.contains(parameter.id)) return category;

    return null;
  }

  /**
   * Return the software version read from the parameters of the XML device description.
   * @param kind the device kind.
   * @param xml the XML descriptor of the device.
   */
  public static SoftwareVersion getSoftwareVersion(DeviceKind kind, Element xml)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    // A negative version parameter id means the kind has no version parameter, and the kind
    // converts -1 into its version.
    int id = kind.getVersionParameterId();
    if (id < 0) return kind.toSoftwareVersion(-1d);

    NodeList nodes = xml.getElementsByTagName("parameter");
    Element e;

    for (int i = 0; i < nodes.getLength(); i++)
    {
      e = (Element) nodes.item(i);
      // The first parameter element with a matching id decides; ids must be decimal and the
      // canonical value must parse as a double, or the parse exception propagates.
      if (id == Integer.parseInt(e.getAttribute("id")))
        return kind.toSoftwareVersion(Double.parseDouble(e.getAttribute("canonical-value")));
    }

    // With no matching element the same -1 conversion as above is used.
    return kind.toSoftwareVersion(-1d);
  }


  /**
   * Return the compatible software versions, or null if all are.
   */
  public SoftwareVersion[] getCompatibleVersions() { return null; }


  /**
   * Used for the version badge and hover text: true when the version is unresolved, when no
   * compatible list is given, or when the version is in the list.
   */
  private boolean isVersionCompatible()
  {
    SoftwareVersion version = getVersion();

    if (version == SoftwareVersion.UNRESOLVED) return true;

    SoftwareVersion[] versions = getCompatibleVersions();
    if (versions == null) return true;

    for (SoftwareVersion version2 : versions)
    {
      // Versions are compared by reference, so the compatible list must hold the same instances
      // that getVersion returns.
      if (version == version2) return true;
    }
    return false;
  }


  /**
   * Return the model of the device, <code>null</code> by default.
   */
  public Model getModel() { return null; }

  /**
   * Change the model of the device. The default implementation throws an exception.
   */
  public void setModel(Model model, ErrorListener iel)
  {
    try
    {
      // Thrown inside the try so it reaches the caller through rethrow as this plain Exception.
      throw new Exception("Setting model is not supported for " + this);
    }
    catch (Throwable t) { throw rethrow(t); }
  }

  /**
   * Set parameters to their defaults after a model change, clamping writable values to their range.
   */
  protected void applyModelDefaults(ProjectSource from, ErrorListener iel)
  {
    // The cast requires the firmware to be a FirmwareFile.
    FirmwareFile action = (FirmwareFile)getFirmware();

    // The project takes its source first, so project parameters change before the device
    // parameters are walked.
    if (from != null && project != null) project.apply(from);

    // A copy of the table's ids, so removing optional ids here does not change the table; s is the
    // progress total.
    ArrayList<Integer> c = new ArrayList<Integer>(getParameterTable().getIds());
    final int s = c.size();
    int n = 0;

    int[] custom = getOptionalIds();
    if (custom != null)
    {
      for (int i=0; i<custom.length; i++)
      {
        // A true return from progress cancels and returns at once, leaving the remaining
        // parameters unchanged.
        if (iel != null) if (iel.progress(++n, s)) return;
        int id = custom[i];
        // Found ids are removed so the second loop skips them; an optional id missing from the
        // table is only logged, and the progress count then ends above s.
        if (c.remove(Integer.valueOf(id)))
        {
          action.setDefault(id, getParameter(id).getDefault());
        }
        else
        {
          Toolbox.log("WARNING: unable to find parameter id " + id + " for model change default in " + this);
        }
      }
    }

    // Project parameters are left alone; writable device parameters keep their value unless it is
    // out of range, and read-only ones are reset to their default through the firmware.
    for (int ix : c)
    {
      try
      {
        if (iel != null) if (iel.progress(++n, s)) return;
        Parameter p = getParameter(ix);

        if (!p.isProjectParameter())
        {
          if (p.isWritable())
          {
            double v = p.getValue();
            double min = p.getMinimum();
            double max = p.getMaximum();

            // With minimum 0, maximum 100 and a value of 120, the value becomes 100 and the
            // warning is the id followed by the clamped-to-maximum text.
            if (v < min)
            {
              p.setValue(min);
              if (iel != null) iel.warning(p.id + Toolbox.getString("CLAMPED_TO_MIN"));
            }
            else if (v > max)
            {
              p.setValue(max);
              if (iel != null) iel.warning(p.id + Toolbox.getString("CLAMPED_TO_MAX"));
            }
          }
          else action.setDefault(p.id, p.getDefault());
        }
      }
      catch (Exception ex)
      {
        // An error on one parameter is reported and the loop goes on with the next.
        if (iel != null) iel.error(ex);
      }
    }
  }

  /**
   * Return additional model information, <code>null</code> by default.
   */
  public String getModelDetails() { return null; }


  public void checkModels(Model[] models)
  {
    System.out.println("starting model check");

    for (ParameterInfo pi : (Collection<ParameterInfo>)parameterTable.getLayout().getParameterInfos())
    {
    }
    System.out.println("model check completed");
  }

  public final boolean isLocked() { return locked; }

  /**
   * True only when locked, firmware is present and the firmware says the lock is active.
   */
  public final boolean isAccessLocked() { return isLocked() && firmware != null ? firmware.isLockActive() : false; }

  /**
   * Return true if the device has a lock name, false if the name is null or empty.
   */
  public final boolean hasLockName()
  {
    if (firmware == null) return false;

    String s = firmware.getLockName();

    if (s == null)
        return false;

     return !s.equals("");

  }

  /**
   * Locking is refused without a lock name, so an unnamed device can never enter the locked state;
   * event 12 fires only on a real change.
   */
  public final void lock()
  {
    if (!locked && hasLockName())
    {
      locked=true;
      fireEvent(new ModelEvent(this, 12));
    }
  }

  public final void unlock(String lockName)
  {
    // The name must equal the firmware's lock name exactly; a wrong name does nothing and fires no
    // event.
    if (locked && firmware != null && lockName.equals(firmware.getLockName()))
    {
      locked = false;
      fireEvent(new ModelEvent(this, 13));
    }
  }

  /**
   * Return true if the device is on-line.
   */
  public boolean isOnline() { return online; }

  /**
   * Indicate that the comms state has changed.
   * @param f true if the device is connected, false otherwise.
   */
  protected void setOnline(boolean f)
  {
    try
    {
      // The change is handed to the Swing event thread through OnlineChangeTask, so callers on the
      // poller or comms thread return before it takes effect.
      SwingUtilities.invokeLater(new OnlineChangeTask(this, f));
    }
    catch (Exception ex) { Toolbox.reportException(ex); }

  }

  /**
   * Return true if the device is ready.
   */
  public boolean isReady() { return ready; }

  /**
   * Indicate that the ready state has changed
   * @param f true if the device is ready, false otherwise.
   * @param param the parameter of the transaction, if any.
   */
  protected void setReady(boolean f, Parameter param)
  {
    // Queued on the Swing event thread like setOnline; the parameter argument is not passed on.
    SwingUtilities.invokeLater(new ReadyChangeTask(this, f));
  }

  public boolean isIdle()
  {
    // Reports the same flag as isReady.
    return ready;
  }


  /**
   * Return true if the device is online and ready.
   */
  public boolean isOperational()
  {
    return online && ready;
  }

  /**
   * Return true if the battery is OK.
   */
  public boolean isBatteryOk()
  {
    return batteryOk;
  }


  protected void setBatteryLow()
  {
    // One way only: nothing in this class sets batteryOk back to true, firmware devices are never
    // flagged, and event 16 fires once.
    if (batteryOk && !isFirmwareDevice())
    {
      batteryOk=false;
      fireEvent(new ModelEvent(this, 16));
    }
  }

  @Override
  public String toString()
  {
    return getDescription();
  }

  @Override
  public String getLabel()
  {
    return getName();
  }

  /**
   * Return the name followed by the address.
   */

  public String getDescription()
  {
    return getName() + " [" + getAddress().toString() + "]";
  }

  /**
   * Return a multi-line description of this device.
   */

  public String getInfo()
  {
    // Builds one line per fact; the address section below depends on whether the device is remote,
    // a firmware device or neither.
    StringBuffer buffer = new StringBuffer();
    AddressHolder p;
    String t, s;

    buffer.append(getDescription() + "\n");

    // Without punctuation the adornments have no leading separator, and an empty result means no
    // adornment line is added.
    s = getAdornments(false);
    if (!s.equals("")) buffer.append(Toolbox.getString("INFO_LABEL_ADORN") + s + "\n");

    if (firmware != null)
    {
      buffer.append(Toolbox.getString("INFO_LABEL_GROUP") + firmware.getGroup() + "\n");

      if (firmware.hasPanel())
      {
        buffer.append(Toolbox.getString("INFO_LABEL_PANEL_NAME") + firmware.getPanelName() + "\n");
      }
    }

    buffer.append(Toolbox.getString("INFO_LABEL_TYPE") + getTypeName() + "\n");

    Model model = getModel();
    if (model != null)
    {
      String modelName = model.toString();
      // The model line appears only when the model's text is non-empty, and the details line only
      // when getModelDetails returns text.
      if (modelName != null && !modelName.equals(""))
      {
        buffer.append(Toolbox.getString("INFO_LABEL_MODEL") + model + "\n");
        t = getModelDetails();
        if (t != null) buffer.append(t + "\n");
      }
    }

    buffer.append(Toolbox.getString("INFO_LABEL_SW_VERS") + getVersion().toString() + "\n");

    if (isRemote())
    {
      // For remote devices the address is shown on the serial line.
      buffer.append(Toolbox.getString("INFO_LABEL_SERIAL") + getAddress().toString() + "\n");
      if (isFirmwareDevice()) buffer.append(Toolbox.getString("INFO_PHANTOM"));
    }
    else if (isFirmwareDevice())
    {
      buffer.append(Toolbox.getString("INFO_LABEL_IP_ADDR") + getAddress().toString() + "\n");
      // The firmware version is shown in hex, for example 8457 as 0x2109.
      buffer.append(Toolbox.getString("INFO_LABEL_FW_VERS") + "0x"  + Integer.toHexString(firmware.getVersion()) + "\n");
      buffer.append(Toolbox.getString("INFO_PHANTOM"));
    }
    else
    {
      buffer.append(Toolbox.getString("INFO_LABEL_IP_ADDR") + getAddress().toString() + "\n");
      if (firmware != null)
      {
        buffer.append(Toolbox.getString("INFO_LABEL_FW_VERS") + "0x"  + Integer.toHexString(firmware.getVersion()) +  firmware.getVersionSuffix() + "\n");
        // The serial number is shown in getSerialName form, for example 0x012345 as
        // 0-4-bb-01-23-45.
        buffer.append(Toolbox.getString("INFO_LABEL_MAC_ADDR") + getSerialName(firmware.getSerialNumber()) + "\n");

        p = firmware.getAddressHolder();
        // The address holder appends its own lines to the buffer when the firmware has one.
        if (p != null) p.describe(buffer, this);
      }
    }

    return buffer.toString();
  }

  public String getNetworkNotes() { return null; }

  public String getSerialNumberUrl() { return null; }

  public boolean supportsExport() { return true; }

  /**
   * Export this device's properties, parameters, connections, program and user data to the writer.
   * @param out the writer.
   * @param listener an error listener or <code>null</code>.
   */

  public void exportToXml(PrintWriter out, ErrorListener listener) throws InterruptedException, InvocationTargetException
  {
    // Connections and sorted parameters are taken up front; total is their count plus four fixed
    // steps for the progress listener.
    List<Connection> cList = getConnections();
    Connection c[] = cList.toArray(new Connection[cList.size()]);

    SortedSet p = parameterTable.getSortedParameters();
    int total = p.size() + c.length + 4;
    int count = 0;
    Iterator i;

    // Opens the device element with type number, escaped type name and export address; the tag is
    // left open so DeviceWriteTask can add attributes.
    out.print("\t<device raw-type=\"");
    out.print(getTypeNumber());
    out.print("\" type-name=\"");
    XmlUtil.escapeXml(out, getTypeName());
    out.print("\" ip-address=\"");
    XmlUtil.escapeXml(out, getAddress().toExportString());

    // invokeAndWait runs the task on the Swing event thread and blocks until it ends, so this
    // method must be called from another thread.
    SwingUtilities.invokeAndWait(new DeviceWriteTask(this, out));


    out.print("\">\r\n");

    if (listener != null) listener.setProgress(++count);

    out.print("\t\t<!-- Serial Number: ");
    // Firmware is dereferenced here and below, so export requires firmware to be set.
    out.print(getSerialName(firmware.getSerialNumber()));
    out.print(" -->");
    out.print("\r\n");

    Model m = getExportModel();
    if (m != null) m.export(out);

    firmware.exportProperties(out);
    firmware.exportSettings(out);

    if (listener != null) listener.setProgress(++count);

    // Parameters are written in the table's sorted order, each on the Swing event thread.
    for (i = p.iterator(); i.hasNext();)
    {
      // A cancel here writes a user-break comment and ends only the parameter loop; connections,
      // program and user data are still written and the element is closed.
      if (listener != null && listener.progress(++count, total))
      {
        out.print("\r\n");
        out.print("<!-- ");
        out.print(Toolbox.getString("NOTE_USER_BREAK"));
        out.print(" -->");
        out.print("\r\n");
        break;
      }
      Parameter item = (Parameter)i.next();

      if (isParameterEnabled(item))
        SwingUtilities.invokeAndWait(new ParameterWriteTaskX(this, item, out, listener));
    }

    for (int ix = 0; ix < c.length; ix++)
    {
      Connection connection = c[ix];
      SwingUtilities.invokeAndWait(new ConnectionWriteTask(this, connection, out, listener));

      if (listener != null)
      {
        // The result of progress is ignored here, so a cancel during the connections is not
        // honored.
        listener.progress(++count, total);
      }
    }

    // The program is written only when there is a project, and user data only when present.
    if (project != null)
      SwingUtilities.invokeAndWait(new ProjectWriteTask(this, out, listener));

    if (listener != null)
    {
      listener.progress(++count, total);
    }

    if (userData != null)
    {
      SwingUtilities.invokeAndWait(new UserDataWriteTask(this, out, listener));
    }

    if (listener != null)
    {
      listener.progress(++count, total);
    }
    // The element is always closed, keeping the output well formed even after a cancel.
    out.print("\t</device>\r\n");
  }


  /**
   * Return the model to export, including the project version information if there is a project.
   */
  private Model getExportModel()
  {
    // With a project, the export model is a new Model built from the device's model or from
    // Model.DEFAULT, so setting version info never touches the device's own model.
    Model ret = getModel();

     if (project != null)
    {
      if (ret == null) ret = new Model(Model.DEFAULT);
      else ret = new Model(ret);

      ret.setVersionInfo(project.getVersionInfo());
    }

    return ret;
  }

  /**
   * Called before an import starts. The default implementation does nothing.
   */
  protected void beforeImport()
  {

  }
  /**
   * Called after the parameters of an import are set. The default implementation does nothing.
   */
  protected void afterImport()
  {

  }

  /**
   * Import properties, parameters, connections, program and user data from the device element.
   * @param refNode the device element.
   * @param listener an error listener or <code>null</code>.
   * @param createClone if true, only the user data is imported unless the import hint says otherwise.
   */
  public void importFromXml(Element refNode, ErrorListener listener, boolean createClone)
  {
    // Parses everything first, then stops polling and applies steps in a fixed order on the Swing
    // event thread; a cancel through the listener returns early, but the finally block still
    // restarts polling.
    try
    {
      String tagName;
      int x;
      Action action = getFirmware();

      // Firmware is required before anything else is read.
      if (action == null) throw new Exception("null firmware encountered during importFromXml for " + this);

      Element refFirmware = (Element)refNode.getElementsByTagName("firmware").item(0);

      // Integer.decode accepts a 0x prefix, so a version of "0x2109" reads as 8457; a newer import
      // version only warns and the import continues.
      if (refFirmware != null && refFirmware.hasAttribute("version"))
      {
        int importVersion = Integer.decode(refFirmware.getAttribute("version"));
        if (importVersion > action.getVersion() && listener != null) listener.warning(" WARNING: " + this + " Importing into older firmware version (0x" + Integer.toHexString(importVersion) + " > 0x" + Integer.toHexString(action.getVersion()) + "). This may fail (if so, suggest updating firmware and retrying).");
      }

      tagName = refNode.getTagName();
      // Only a device element is accepted.
      if (!tagName.equals("device"))
      {
        throw new Exception("invalid tag name: " + tagName);
      }

      NodeList propList = refNode.getElementsByTagName("properties");
      NodeList paramList = refNode.getElementsByTagName("parameter");
      NodeList srcConnList = refNode.getElementsByTagName("src-conn");
      NodeList dstConnList = refNode.getElementsByTagName("dst-conn");
      NodeList projectList = refNode.getElementsByTagName("program");
      NodeList userDataList = refNode.getElementsByTagName("user-data");

      // Six fixed steps plus one per parameter, connection, program and user-data element.
      int total = 6
        + paramList.getLength()
        + srcConnList.getLength()
        + dstConnList.getLength()
        + projectList.getLength()
        + userDataList.getLength()
      ;

      int count = 0;
      Element refValue;

      // Values are gathered by id so specific ids can be taken out and handled first; a repeated
      // id keeps its last value, and a non-numeric id is reported and skipped.
      HashMap<Integer, String> parameterValues = new HashMap<Integer, String>();
      for (x = 0; x < paramList.getLength(); x++)
      {
        refValue = (Element)paramList.item(x);

        try
        {
          parameterValues.put(Integer.parseInt(refValue.getAttribute("id")), refValue.getAttribute("canonical-value"));
        }
        catch (NumberFormatException e)
        {
          if (listener != null)
            listener.error(refValue.toString(), e);
        }
      }

      // The import model lets mapParameterId translate ids between the file's model and this
      // device's version code.
      int model = getImportModel(parameterValues);

      // Polling is paused for the import and resumed in the finally block only if it was running
      // before.
      boolean protect = stopPollingForImport();
      try
      {
      // In clone mode everything except user data is off by default; otherwise everything is on.
      boolean resetPreSlot = !createClone;
      boolean cropSlot = !createClone;
      boolean importProperties2 = !createClone;
      boolean importFirmware = !createClone;
      boolean importProjectObject = !createClone;
      boolean importConnections = !createClone;
      boolean importConnectionDst = !createClone;
      boolean importProjectParameter = !createClone;
      boolean importNonProjectParameter = !createClone;
      boolean importUserData = true;

      // "standard" keeps the flags above, "device-parameters-only" keeps just non-project
      // parameters, "user-data-only" keeps just user data; an absent or unknown hint is logged and
      // the flags stay as set above.
      String importHint = refNode.getAttribute("import-hint");
      if (importHint.equals("standard"))
      {
      }
      else if (importHint.equals("device-parameters-only"))
      {
        resetPreSlot = false;
        cropSlot = false;
        importProperties2 = false;
        importFirmware = false;
        importProjectObject = false;
        importConnections = false;
        importConnectionDst = false;
        importProjectParameter = false;
        importNonProjectParameter = true;
        importUserData = false;
      }
      else if (importHint.equals("user-data-only"))
      {
        resetPreSlot = false;
        cropSlot = false;
        importProperties2 = false;
        importFirmware = false;
        importProjectObject = false;
        importConnections = false;
        importConnectionDst = false;
        importProjectParameter = false;
        importNonProjectParameter = false;
        importUserData = true;
      }
      else Toolbox.log("unknown import hint: " + importHint);

      beforeImport();

      // Every progress call can cancel; a cancel returns at once with the device partly imported.
      if (listener != null && listener.progress(++count, total)) return;

      if (resetPreSlot)
      {
        // The firmware reset runs before properties are imported.
        SwingUtilities.invokeAndWait(new FirmwareResetTask(this, action, listener));
      }

      if (listener != null && listener.progress(++count, total)) return;

      // Properties are imported in every mode, including the parameter-only and user-data-only
      // hints; cropSlot is passed to the task.
      SwingUtilities.invokeAndWait(new ImportPropertiesTask(this, cropSlot, refNode, action, listener));

      if (importFirmware)
      {
        SwingUtilities.invokeAndWait(new ImportSystemTask(this, action, listener));
      }

      int flagId = getFlagId();
      // The flag parameter is imported before everything else and removed from the map, so the
      // general loop does not set it again.
      if (flagId > 0)
        importParameter(listener, flagId, parameterValues.remove(Integer.valueOf(flagId)), importProjectParameter, importNonProjectParameter);

      if (listener != null && listener.progress(++count, total)) return;

      if (importProjectObject)
      {
        refValue = (Element)projectList.item(0);
        if (refValue != null)
        {
          // Without a project the program is skipped and the listener warned.
          if (project != null)
            SwingUtilities.invokeAndWait(new ProjectImportTask(this, refValue, listener));
          else if (listener != null)
            listener.warning(Toolbox.getString("WARN_IMPORT_NO_FBE"));
        }
      }

      // Import connection sources

      if (importConnections)
      {
        for (x = 0; x < srcConnList.getLength(); x++)
        {
          if (listener != null && listener.progress(++count, total)) return;

          refValue = (Element)srcConnList.item(x);

          int id = Integer.parseInt(refValue.getAttribute("id"));
          // Connection ids are mapped from the file's model to this device's version code before
          // use.
          id = mapParameterId(model, getVersion().getCode(), id);

          int period = Integer.parseInt(refValue.getAttribute("raw-period"));
          InetAddress address;
          String ipAddress = refValue.getAttribute("ip-address");
          // A local marker becomes the transport's local address when the firmware has one,
          // otherwise this device's own address; any other value is resolved with getByName.
          if (ipAddress.equals("$local"))
          {
            if (action.hasLocalAddress())
              address = Transport.LOCAL_ADDRESS;
            else
              address = getAddress().getInetAddress();
          }
          else address = InetAddress.getByName(ipAddress);
          int configuration = Integer.parseInt(refValue.getAttribute("ref"));

          SwingUtilities.invokeAndWait(new ConnectionImportTask(this, action, id, period, configuration, address, listener));
        }
      }

      // Import connection destinations

      if (importConnectionDst)
      {
        for (x = 0; x < dstConnList.getLength(); x++)
        {
          if (listener != null && listener.progress(++count, total)) return;

          refValue = (Element)dstConnList.item(x);

          int configuration = Integer.parseInt(refValue.getAttribute("ref"));
          int id = Integer.parseInt(refValue.getAttribute("id"));
          id = mapParameterId(model, getVersion().getCode(), id);

          SwingUtilities.invokeAndWait(new ConnectionDestImportTask(this, action, configuration, id, listener));
        }
      }

      if (importProjectParameter || importNonProjectParameter)
      {
        if (flagId > 0)
          setErrorListener(listener);

        // For firmware with local access below version 0x201a the value for id 0x101d is dropped
        // and not imported.
        if (action.hasLocalAccess() && action.version < 0x201a)
        {
          parameterValues.remove(Integer.valueOf(0x101d));
        }

        int[] custom = getExtraIds();

        if (custom != null)
        {
          for (x = 0; x < custom.length; x++)
          {
            if (listener != null && listener.progress(++count, total)) return;
            int id = custom[x];
            // The map is keyed by file ids, so the local id is mapped the other way, from version
            // code to file model, to find its value, which is then imported under the local id.
            importParameter(listener, id, parameterValues.remove(Integer.valueOf(mapParameterId(getVersion().getCode(), model, id))), importProjectParameter, importNonProjectParameter);
          }
        }

        // Import parameters that were not handled above.

        for (Map.Entry<Integer, String> e : parameterValues.entrySet())
        {
          if (listener != null && listener.progress(++count, total)) return;
          // Whatever the earlier steps did not remove is imported here, each id mapped from the
          // file model to the version code.
          int id = e.getKey();
          importParameter(listener, mapParameterId(model, getVersion().getCode(), id), e.getValue(), importProjectParameter, importNonProjectParameter);
        }

        // Runs once after all parameters, on the Swing event thread.
        SwingUtilities.invokeAndWait(new ImportFinishTask(this, listener));
      }

      // The hook runs after parameters and before the second firmware and property steps.
      afterImport();

      if (importFirmware)
      {
        SwingUtilities.invokeAndWait(new ImportFirmwareTask(this, action, listener));
      }

      if (importProperties2)
      {
        // The second property step runs after parameters, with the properties element list
        // collected at the start.
        SwingUtilities.invokeAndWait(new ImportPropertiesTask2(this, propList, action, listener));
      }

      if (listener != null && listener.progress(++count, total)) return;

      if (importUserData)
      {
        refValue = (Element)userDataList.item(0);
        if (refValue != null)
        {
          // User data is imported with the import model; without user data the listener is warned.
          if (userData != null)
            SwingUtilities.invokeAndWait(new UserDataImportTask(this, refValue, model, listener));
          else if (listener != null)
            listener.warning(Toolbox.getString("WARN_IMPORT_NO_USER_DATA"));
        }
      }

      }
      finally
      {
        // This also runs when a cancel returns early or an exception is thrown.
        if (protect) restartPolling();
      }
    } catch (Throwable t) { throw rethrow(t); }
  }

 /**
  * Set the parameter to the value if it exists and its kind is enabled for import.
  */
 private void importParameter(ErrorListener listener, int parameterId, String value, boolean importProjectParameter, boolean importNonProjectParameter)
   throws InterruptedException, InvocationTargetException
  {
    // Unknown ids, missing values and parameter kinds not enabled for this import are skipped
    // silently; a match is set from its string on the Swing event thread.
    Parameter parameter = getParameter(parameterId);
    if (parameter != null)
      if (value != null)
        if (importProjectParameter && parameter.isProjectParameter()
          || importNonProjectParameter && !parameter.isProjectParameter()) SwingUtilities.invokeAndWait(new ParameterStringTaskX(this, parameter, value, listener));
  }

  /**
   * Return the model of the imported data. The default implementation just returns -1.
   * @param parameterValues the imported parameter values by id.
   */
  protected int getImportModel(HashMap parameterValues)
  {
    return -1;
  }

  /**
   * Map a parameter id from one model to another. The default is to use the id passed in.
   * @param fromModel the model we are mapping from.
   * @param toModel the model we are mapping to.
   * @param id the parameter id to map.
   */
  protected int mapParameterId(int fromModel, int toModel, int id)
  {
    return id;
  }


  /**
   * Copy data from the device passed in into this device.
   * @param source the source device for the copy.
   * @param listener an error listener or <code>null</code>.
   */
  public void copyFrom(Device source, ErrorListener listener) throws IOException, InterruptedException
  {
    // Copies without appending the clone suffix.
    copyFrom(source, listener, false);
  }


  /**
   * Copy data from the device passed in into this device.
   * @param source the source device for the copy.
   * @param listener an error listener or <code>null</code>.
   * @param clean if true, the clone suffix is added to the name.
   */
  public void copyFrom(Device source, ErrorListener listener, boolean clean) throws IOException, InterruptedException
  {
    // total is six fixed steps plus one per parameter id; a cancel returns at once and leaves the
    // device partly copied.
    Action action = source.getFirmware();
    Set p = parameterTable.getIds();

    int total = 6 + p.size();
    int count = 0;

    if (listener != null && listener.progress(++count, total)) return;

    // This device's connections are deleted; none are copied from the source.
    firmware.deleteConnections(true);

    if (listener != null && listener.progress(++count, total)) return;
    // A null source name leaves this device's name unchanged; with clean true the clone suffix is
    // appended.
    String name = action.getName();
    if (name != null)
    {
      if (clean)
        firmware.setName(name + Toolbox.getString("CLONE_SUFFIX"));
      else
        firmware.setName(name);

    }


    if (listener != null && listener.progress(++count, total)) return;
    // The lock name and its active state are copied together.
    firmware.setLock(action.getLockName(), action.isLockActive());

    if (listener != null && listener.progress(++count, total)) return;
    firmware.setGroup(action.getGroup());

    if (listener != null && listener.progress(++count, total)) return;
    firmware.setPanelName(action.getPanelName());

    if (listener != null && listener.progress(++count, total)) return;
    firmware.setPanelPassword(action.getPanelPassword());

    for (Iterator i = p.iterator(); i.hasNext();)
      {
        if (listener != null && listener.progress(++count, total)) return;
        // Every id in this device's table is copied from the source device by the parameter
        // itself.
        Parameter param = getParameter(((Integer)i.next()).intValue());

        param.copyFrom(source);
      }

  }

  public boolean isPanelAvailable(String panelName)
  {
    // Locked devices and devices without user data, firmware or panel support never offer a panel.
    if (isLocked()) return false;
    if (getUserData() == null) return false;

    Action action = getFirmware();
    if (action == null) return false;
    if (!action.hasPanel()) return false;

    String password = action.getPanelPassword();
    // A non-empty panel password must be accepted by DeviceFilter.
    if (!password.equals("") && !DeviceFilter.isAccepted(password)) return false;

    // A null name matches any panel; otherwise the panel name must be equal.
    if (panelName != null && !action.getPanelName().equals(panelName)) return false;

    return true;
  }

  public boolean supportsStore() { return false; }

  public boolean supportsUndo() { return false; }

  public boolean isNonUndoable()
  {
    return false;
  }

  /**
   * The default implementation does nothing.
   */
  public void store()
  {

  }

  /**
   * Return the size of the EEPROM in bytes. The default implementation returns <code>0</code>.
   */
  public int getEepromSize(int revision)
  {
    return  0;
  }


  /**
   * Return the size of the EEPROM in bytes. The default implementation returns <code>0</code>.
   */
  public int getEepromSize()
  {
    return 0;
  }

  public InputStream getEepromLayout() { return null; }

  public boolean supportsFirmwareUpdate()
  {
    return true;
  }

  /**
   * Return the parameter for the id; virtual, project and device ids are looked up in their own tables.
   */

  public Parameter getParameter(int id)
  {
    // Virtual ids are checked first, then project ids, which give null when there is no project;
    // all other ids come from the parameter table, which setParameterLayout must have created.
    if (Parameter.isVirtualId(id)) return getVirtualParameter(id);
    if (Parameter.isProjectId(id)) return project != null ? project.getParameter(id) : null;
    return parameterTable.getParameter(id);
  }


  /**
   * Return the virtual parameter for the id. The default implementation returns <code>null</code>.
   */

  public Parameter getVirtualParameter(int id)
  {
    return null;
  }


  public Parameter createParameter(int id, FunctionBlock c, ParameterInfo pi)
  {
    return parameterTable.createParameter(id, c, pi);
  }


  protected void addFunctionBlock(FunctionBlock c)
  {
    parameterTable.add(c);
  }

  protected void removeFunctionBlock(FunctionBlock fb)
  {
    parameterTable.remove(fb);
  }


  public boolean hasParameterEditor()
  {
    return true;
  }


  public boolean isRelocatable(Parameter param) { return true; }


  public final ParameterTable getParameterTable()
  {
    return parameterTable;
  }

  /**
   * Read data from the device.
   * @param id the id to read.
   * @param type the transfer type.
   */
  public byte[] read(int id, TransferType type)
  {
    // The address performs the transfer and receives this device as the requester.
    return address.read(this, id, type);
  }


  /**
   * Write data to the device.
   * @param id the id to write.
   * @param type the transfer type.
   * @param b the data to write.
   * @throws InterruptedException if the write operation is aborted.
   */
  public void write(int id, TransferType type, byte[] b)
    throws InterruptedException
  {
    address.write(this, id, type, b);
  }


  public final double readValue(int id, TransferType type)
  {
    // The same transfer type decodes the bytes that were read for it.
    return type.decode(read(id, type));
  }

  public final void writeValue(int id, TransferType type, double b) throws InterruptedException
  {
    write(id, type, type.encode(b));
  }


  /**
   * Perform an integer read operation.
   * @param id the id to read.
   */
  public final int readInt(int id)
  {
    // Rounded, not truncated: a decoded 2.6 gives 3.
    return (int)Math.round(readValue(id, TransferType.INT));
  }

  /**
   * Perform an integer write operation.
   * @param id the id to write.
   * @param value the value to write.
   * @throws InterruptedException if the write operation is aborted.
   */
  public final void writeInt(int id, int value)
    throws InterruptedException
  {
    writeValue(id, TransferType.INT, value);
  }

  public final Parameter[] findParameters(String id)
  {
    // Passes isSupportedParameterType as the table's second search argument.
    return parameterTable.find(id, isSupportedParameterType());
  }

  /**
   * The default implementation does nothing.
   */
  protected void editParameter(Parameter id, byte[] before)
  {

  }

  public URL[] getDocumentationUrls() { return null; }

  public double getScale(Parameter source, Parameter dest) { return 1.0; }

  public int getBitmap(Parameter source, int dest) { return source.id;}

 /**
  * Read a sensor value and format it with its unit.
  */

  public String formatSensor(int id)
  {
    try
    {
      // The value is read before the switch, so even an unknown id costs one device read; any
      // exception returns its message text instead of a value.
      double v = readValue(id, TransferType.INT);
      switch (id)
      {
        // Hundredths of a degree: 2350 formats as "23.5 °C".
        case 3586:
          v *= 1d/100;
          return decimalFormat.format(v) + " \u00b0C";

        // Tenths: 10132 gives 1013.2, shown as "1013 hPa" because this format has no decimals.
        case 3587:
          v *= 1d/(10);
          return integerFormat.format(v) + " hPa";

        case 3588:
          v *= 1d/100;
          return decimalFormat.format(v) + " %";

        // Divided by 2048: a reading of 1024 gives "0.5 g"; the next two ids use the same scale.
        case 3589:
          v = v/2048;
          return decimalFormat.format(v) + " g";

        case 3590:
          v = v/2048;
          return decimalFormat.format(v) + " g";

        case 3591:
          v = v/2048;
          return decimalFormat.format(v) + " g";

        // Thousandths: 3300 gives "3.3 V"; ids 3596 to 3598 use the same scale.
        case 3594:
          v *= 1d/1000;
          return decimalFormat.format(v) + " V";

        // Neither scaled nor formatted: a reading of 25 returns "25.0 °C" from the double's own
        // text.
        case 3595:
          return v + " \u00b0C";

        case 3596:
          v *= 1d/1000;
          return decimalFormat.format(v) + " V";

        case 3597:
          v *= 1d/1000;
          return decimalFormat.format(v) + " V";

        case 3598:
          v *= 1d/1000;
          return decimalFormat.format(v) + " V";

        default:
          return "unknown";
      }
    }
    catch (Exception e) { return e.getMessage(); }

  }

  /**
   * The default implementation does nothing.
   */
  public void rewriteParameter(int id) throws InterruptedException  { }

  public void resendParameter(int id)
    throws InterruptedException
  {
    // Delegates to rewriteParameter, which does nothing unless a subclass overrides it.
    rewriteParameter(id);
  }

  /**
   * Rewrite every writable, non-transient parameter and print the outcome.
   */
  public void rewriteAllParameters()
  {
    // Prints one line per table id to standard output; an error on one id is printed and the loop
    // goes on.
    for (Integer i : (Set<Integer>)parameterTable.getIds())
    {
      int id = i;
      try
      {
        System.out.print(id + " ... ");
        Parameter param = getParameter(id);
        // Transient parameters are skipped and only writable ones are rewritten, each followed by
        // a 100 ms pause.
        if (param.info.isTransient)
          System.out.println("transient");
        else if (param.isWritable())
        {
          rewriteParameter(id);
          Thread.sleep(100);
          System.out.println("OK");
        }
        else System.out.println("not writable");
      }
      catch (Exception e)
      {
        System.out.println(e.getMessage());
      }
    }
  }

  /**
   * Return true if the firmware has uncommitted changes.
   */
 public boolean hasPendingChanges()
  {
    return firmware != null && firmware.hasPendingChanges();
  }

  public boolean isNetworkDevice() { return false; }

  /**
   * The default implementation does nothing.
   */

  public void poll() throws InterruptedException { }

  public void afterDefaults() throws InterruptedException { }

  public boolean commit() throws ModelException, UnsupportedFlavorException, IOException, IllegalAccessException,
    InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException,
    URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BackingStoreException,
    InvalidPreferencesFormatException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
    BadLocationException, ParserConfigurationException, TransformerException, SAXException
  {
    // The device is polled once before the firmware commits.
    poll();
    return firmware.commit();
  }

  /**
   * Ask the user and commit the devices in the list.
   *
   * @return false if the user cancels or a commit fails, true otherwise.
   */
  public static boolean commit(List devices)
  {
    final int count = devices.size();
    // The dialog lines are a header, one description per device and a footer, so the array has
    // count + 2 entries.
    String value[] = new String[count + 2];

    value[0] = Toolbox.getString("DIALOG_COMMIT_CHANGES_1");

    for (int ix = 0; ix < count; ix++)
    {
      value[ix + 1] = ((Device)devices.get(ix)).getDescription();
    }

    value[count + 1] = Toolbox.getString("DIALOG_COMMIT_CHANGES_2");

    // showConfirmDialog returns 0 for yes, 1 for no, 2 for cancel and -1 when the dialog is
    // closed.
    switch (JOptionPane.showConfirmDialog
             (null,
              value,
              Toolbox.getString("DIALOG_COMMIT_CHANGES_TITLE"),
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE,
              Toolbox.getIcon("wrenchQuery.jpg")))
    {
      // Yes commits each device in order; a commit that returns false stops and returns false,
      // while an exception is reported and the loop continues.
      case 0: for (Iterator it = devices.iterator(); it.hasNext();)
              {
                try
                {
                  if (!((Device)it.next()).commit()) return false;
                }
                catch (Exception e)
                {
                  Toolbox.reportException(e);
                }
              }
             return true;
      // No commits nothing but still returns true, so the caller may proceed.
      case 1: return true;
      case 2:
      // Cancel, or closing the dialog, returns false.
      default:return false;
    }

  }

  /**
   * Ask the user and commit the device.
   */
  public static boolean commit(Device obj)
  {
    ArrayList l = new ArrayList(1);
    l.add(obj);
    return commit(l);
  }

  /**
   * Firmware connections first, then project connections, in a new list.
   */
  public List getConnections()
  {
    ArrayList list = new ArrayList();
    if (firmware != null) firmware.getConnections(list);
    if (project != null) project.getConnections((List)list);
    return list;
  }

  /**
   * The subclass's own connections come first, then firmware connections and the project's commit
   * connections.
   */
  public List getCommitConnections()
  {
    ArrayList list = new ArrayList();
    addConnections(list);
    if (firmware != null) firmware.getConnections(list);
    if (project != null) project.getCommitConnections(list);
    return list;
  }

  /**
   * Like getCommitConnections but without any project connections.
   */
  public List getDeviceConnections()
  {
    ArrayList list = new ArrayList();
    addConnections(list);
    if (firmware != null) firmware.getConnections(list);
    return list;
  }

  /**
   * The default implementation does nothing.
   */

  protected void addConnections(List deviceList)
  {

  }

  public boolean isSameParameter(int id, int otherId)
  {
    return id == otherId;
  }

  public int getBlockId(int id)
  {
    return 0;
  }

  public List getSourceConnections(int id)
  {
    ArrayList list = new ArrayList();
    // Project ids are looked up in the project and all others in the firmware; a missing owner
    // gives an empty list.
    if (Parameter.isProjectId(id))
    {
      if (project != null) project.getSourceConnections(id, list);
    }
    else
    {
      if (firmware != null) firmware.getSourceConnections(id, list);
    }
    return list;
  }

  public List getDestinationConnections(int id)
  {
    ArrayList list = new ArrayList();
    if (Parameter.isProjectId(id))
    {
      if (project != null) project.getDestinationConnections(id, list);
    }
    else
    {
      if (firmware != null) firmware.getDestinationConnections(id, list);
    }
    return list;
  }

  /**
   * Return the connection for the id passed in if one exists, <code>null</code> otherwise.
   */

  public Connection getConnection(int id)
  {
    // Project connection ids need a project and others need firmware; either missing gives null.
    if (Connection.isProjectConnection(id))
      return project != null ? project.getConnection(id) : null;

    return firmware != null ? firmware.getConnection(id) : null;
  }

  /**
   * Return the connection with this source address and configuration, firmware first.
   */
  public Connection getConnection(InetAddress addr, int config)
  {
    RemoteNode c = null;
    // Firmware is searched first, and the project only when the firmware finds nothing.
    if (firmware != null) c = firmware.getConnection(addr, config);
    if (c == null && project != null) c = project.getConnection(addr, config);
    return c;
  }


  /**
   * Add all connections with this ip address and configuration
   */
  public void collectConnections(InetAddress addr, int configuration, List list)
  {
    if (firmware != null) firmware.collectConnections(addr, configuration, list);
    if (project != null) project.collectConnections(addr, configuration, list);
  }

  protected void linkParameters(Parameter from, Parameter to)
  {
    // Requires a project, as do the project helpers below; the firmware helpers likewise require
    // firmware.
    project.link(from, to);
  }

  protected boolean hasTopologyEffect(Parameter source, Parameter dst)
  {
    return false;
  }


  /**
   * The default implementation does nothing.
   */
  protected void updateTopology() throws InterruptedException
  {
  }

  protected int getProjectSource(Parameter p)
  {
    return project.addSource(-1, p.getConnectionId());
  }

  protected int getFirmwareSource(Parameter p)
  {
    return firmware.addDestination(-1, p.getConnectionId());
  }

  protected void addProjectConnection(Parameter p, double data, InetAddress IP, int configuration)
  {
    project.addConnection(p, data, configuration, IP);
  }

  protected void addFirmwareConnection(Parameter p, double data, InetAddress IP, int configuration)
  {
    // The value is encoded with getConnectionScale, which throws UnsupportedOperationException
    // unless a subclass overrides it.
    int source = Connection.encode(data, getConnectionScale());
    firmware.addSourceConnection(p.getConnectionId(), source, configuration, IP);
  }

  protected void deleteSources(int id)
  {
    // The connection id decides whether the project or the firmware handles the deletion.
    if (Connection.isProjectConnection(id))
      project.deleteSources(id);
    else
      firmware.deleteSources(id);
  }

  protected void deleteDestinations(int id)
  {
    if (Connection.isProjectConnection(id))
      project.deleteDestinations(id);
    else
      firmware.deleteDestinations(id);
  }

  protected void setConnectionValue(int id, double data)
  {
    // Project connections take the raw double; firmware connections take the value encoded with
    // getConnectionScale.
    if (Connection.isProjectConnection(id))
      project.setConnectionValue(id, data);
    else
      firmware.setConnectionValue(id, Connection.encode(data, getConnectionScale()));
  }

  /**
   * Copy the values of the internal remote connections of the base device into this device's parameters.
   */

  protected void copyBaseConnections(Device base)
  {
    // Two passes: first collect the base device's internal remote connections, then for each copy
    // this device's parameter at the destination id into this device's parameter at the source id.
    List c = base.getConnections();

    ArrayList li = new ArrayList();
    for (Iterator i = c.iterator(); i.hasNext();)
    {
      Connection x = (Connection)i.next();
      if (x instanceof RemoteNode && x.isInternal()) li.add(x);
    }

    for (Iterator i = li.iterator(); i.hasNext();)
    {
      Connection x = (Connection)i.next();
      getParameter(x.getSource().id).copyFrom(getParameter(x.getDestination().id));
    }
  }

  public double getConnectionScale()
  {
    // Subclasses that use firmware connections must override this.
    throw new UnsupportedOperationException();
  }

  public void setSource(int id, int configuration, int instance)
  {
    // Builds a 16-byte request; bytes 0 to 2 stay zero and bytes 10 to 15 are zero padding.
    byte[] p = new byte[16];

    // Byte 3 is 0x81, the same marker handleAsyncResponse requires in replies.
    p[3] = (byte)0x81;
    p[4] = 6;
    // Function code 0x88, which handleErrorResponse reports as a source error; a good reply
    // carries 0x89.
    p[5] = (byte)0x88;
    // Only the low byte of id is sent, so id 0x105 goes out as 0x05; the configuration follows
    // high byte first and the instance as one byte.
    p[6] = lowByte(id);
    p[7] = highByte(configuration);
    p[8] = lowByte(configuration);
    p[9] = lowByte(instance);
    // transact retries as needed and throws if the device refuses the request.
    transact(p);
  }

  public void clearSource(int id)
  {
    // Zero configuration and instance clear the source.
    setSource(id, 0, 0);
  }


  public byte[] readSource(int id)
  {
    byte[] p = new byte[16];

    p[3] = (byte)0x81;
    p[4] = 3;
    // Function code 0x8C; bytes 6 to 9 of the reply are returned.
    p[5] = (byte)0x8C;
    p[6] = lowByte(id);
    byte[] r = transact(p);
    return new byte[] { r[6], r[7], r[8], r[9]};
  }


  public void setDestination(int id, int configutaion)
  {
    byte[] p = new byte[16];

    p[3] = (byte)0x81;
    p[4] = 5;
    // Function code 0x8A with the id's low byte and the configuration high byte first.
    p[5] = (byte)0x8A;
    p[6] = lowByte(id);
    p[7] = highByte(configutaion);
    p[8] = lowByte(configutaion);
    transact(p);
  }


  public void clearDestination(int id)
  {
    // Zero configuration clears the destination.
    setDestination(id, 0);
  }


  public byte[] readDestination(int id)
  {
    byte[] p = new byte[16];

    p[3] = (byte)0x81;
    p[4] = 3;
    // Function code 0x8E; bytes 6 to 8 of the reply are returned.
    p[5] = (byte)0x8E;
    p[6] = lowByte(id);
    byte[] r = transact(p);
    return new byte[] { r[6], r[7], r[8] };
  }

  public boolean isSpecialParameter(Parameter parameter)
  {
    return false;
  }


  @Override
  public com.briririx.savvy.canvas.Item itemAt(double x, double y)
  {
    // The whole device is one hit target: any point given returns this device.
    return this;
  }

  @Override
  public int getResizeMode()
  {
    return 1;
  }

  @Override
  public Transferable getTransferable()
  {
    return this;
  }

  @Override
  public final DataFlavor[] getTransferDataFlavors()
  {
    return flavors;
  }

  @Override
  public final boolean isDataFlavorSupported(DataFlavor flavor)
  {
    // Accepts exactly the three flavors in the flavors array.
    if (flavor.equals(deviceFlavor)) return true;
    if (flavor.equals(DataFlavor.stringFlavor)) return true;
    if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) return true;
    return false;
  }

  @Override
  public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    // The device flavor returns this object and the string flavor returns the getInfo text.
    if (flavor.equals(deviceFlavor)) return this;
    if (flavor.equals(DataFlavor.stringFlavor)) return getClipboardText();
    if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
    {
      try
      {
        // The "Unicode" charset is UTF-16 with a byte order mark; if encoding fails the error is
        // reported and UnsupportedFlavorException is thrown below.
        return new ByteArrayInputStream(getClipboardText().getBytes("Unicode"));
      }
      catch (Exception e)
      { Toolbox.reportException(e); }
    }

    throw new UnsupportedFlavorException(flavor);
  }

  public String getClipboardText()
  {
    return getInfo();
  }

  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents) { }

  //************************************************************************
  // Hover implementation
  //************************************************************************

  @Override
  public void mouseMoved(Point2D location, MouseEvent event, com.briririx.savvy.canvas.Painter e)
  {
    // The region decides tooltip, hover shape and cursor together.
    int region = getRegion(location);
    e.setToolTip(getHoverString(region));
    e.setHoverShape(getHoverShape(region));
    e.setCursor(getHoverCursor(region));
  }

  @Override
  public void mouseExited(com.briririx.savvy.canvas.Painter e)
  {
    // Clears all three hover effects when the mouse leaves.
    e.setToolTip("");
    e.setCursor((Cursor)null);
    e.setHoverShape((com.briririx.savvy.canvas.Shape)null);
  }

  /**
   * Return true if a click on this device opens its diagram.
   */

  public boolean isClickable() { return !isAccessLocked(); }

  @Override
  public void mouseClicked(Point2D location, MouseEvent event, com.briririx.savvy.canvas.Painter e)
  {
    // getRegion returns only 1 or 2, so the default branch is reached only if a subclass override
    // returns something else.
    switch (getRegion(location))
    {
      case 1:
        openDiagram(event);
        break;
      case 2:
        showPopupMenu(location, event);
        break;
      default:
        throw new RuntimeException("invalid region in Device.mouseClicked()");
    }
  }

  /**
   * Open the diagram of the device if it is not access locked.
   */
  public void openDiagram(MouseEvent event)
  {
    if (isClickable())
    {
      // getDiagramName gives null unless a subclass overrides it.
      String url = getDiagramName();

      Component comp = event.getComponent();

      // Inside a plot panel, with diagram support for this device and an online connection, the
      // fixed diagram name replaces the default.
      if (comp instanceof PlotPanel)
        if (Environment.supportsDiagram(this))
          if (isOnlineConnected())
            url = "sfd.dvg";

      Theme.openDiagram(event, comp, url, new com.briririx.savvy.canvas.DeviceReference(this));
    }
  }

  /**
   * Pop up the context menu.
   */

  @Override
  public void showPopupMenu(Point2D location, MouseEvent event)
  {

    ContextMenu menu = new ContextMenu();

    // The overridable builder fills the menu before it is shown.
    buildPopupMenu(menu, location,  event);
    Theme.showPopup(menu, event);
  }

  /**
   * Fill the context menu of the device.
   */
  public void buildPopupMenu(JPopupMenu menu, Point2D location, MouseEvent event)
  {
    menu.add(new com.briririx.savvy.ui.ShowInfoAction(this));
    menu.add(new com.briririx.savvy.ui.CopyInfoAction(this));

    // The backing store submenu appears only when the firmware has a backing store that is not
    // busy.
    if (firmware != null && firmware.hasBackingStore() && !firmware.isBackingStoreBusy())
    {
      menu.add(createBackingStoreMenu(Theme.ownerOf((ComponentEvent)event)));
    }

    menu.add(new com.briririx.savvy.ui.PropertiesAction(this));


    // The editor actions are enabled only when the device is not access locked and is online.
    boolean isOnline = !isAccessLocked() && isOnline();

    menu.addSeparator();

    if (firmware != null && firmware.hasFirmwareStatus())
    {
      menu.add(new com.briririx.savvy.ui.FirmwareStatusAction(firmware, Theme.ownerOf((ComponentEvent)event)));
    }

    if (hasParameterEditor())
    {
      menu.add(new com.briririx.savvy.ui.ParameterEditorAction(this, event, isOnline));
      menu.add(new com.briririx.savvy.ui.ParameterListAction(this, event, isOnline));

      menu.addSeparator();
    }

    // Lock items are offered only for local devices when locking is enabled: unlock when locked,
    // lock and lock-name actions when a name exists, otherwise only setting a name.
    if (!isRemote() && Environment.isLockingEnabled())
    {
      if (isLocked())
      {
        menu.add(new com.briririx.savvy.ui.UnlockAction(this, Theme.ownerOf((ComponentEvent)event)));
        menu.addSeparator();
      }
      else if (hasLockName())
      {
        menu.add(new com.briririx.savvy.ui.LockAction(this, Theme.ownerOf((ComponentEvent)event)));
        menu.add(new com.briririx.savvy.ui.SetLockNameAction(this, Theme.ownerOf((ComponentEvent)event)));
        menu.add(new com.briririx.savvy.ui.ClearLockAction(this));

        menu.addSeparator();
      }
      else
      {
        menu.add(new com.briririx.savvy.ui.SetLockNameAction(this, Theme.ownerOf((ComponentEvent)event)));
        menu.addSeparator();
      }
    }

    // From here the enable flag uses the plain lock state, so any lock disables the following
    // actions, not only an active access lock.
    isOnline = !isLocked() && isOnline();

    if (Environment.isAdvanced())
    {
      menu.add (new com.briririx.savvy.ui.CloneAction(this, Theme.ownerOf((ComponentEvent)event), isOnline));
      menu.add (new com.briririx.savvy.ui.CopySettingsAction(this, Theme.ownerOf((ComponentEvent)event), isOnline));
      if (hasRetargetMenu()) menu.add(createRetargetMenu(isOnline));
    }

    if (Environment.isPanelEnabled() && firmware != null && firmware.hasPanel())
    {
      menu.addSeparator();
      menu.add(new com.briririx.savvy.ui.PanelNameAction(this, Theme.ownerOf((ComponentEvent)event), isOnline));
      menu.add(new com.briririx.savvy.ui.PanelPasswordAction(this, Theme.ownerOf((ComponentEvent)event), isOnline));
    }

    if (Environment.isAdvanced())
    {
      if (supportsExport())
      {
        menu.addSeparator();
        menu.add(new com.briririx.savvy.ui.ExportToFileAction(this, Theme.ownerOf((ComponentEvent)event), isOnline));
        menu.add(new com.briririx.savvy.ui.ImportFromFileAction(this, Theme.ownerOf((ComponentEvent)event), isOnline));
        menu.add(createExportMenu(Theme.ownerOf((ComponentEvent)event)));

      }

      menu.addSeparator();

      if (firmware != null && firmware.supportsConsole()) menu.add(new com.briririx.savvy.ui.ConsoleAction(firmware));

      // Offered only in debug mode for non-firmware devices with firmware versions from 0x2109 up
      // to but not including 0x2200.
      if (Environment.isDebug() && !isFirmwareDevice() && firmware.getVersion() >= 0x2109 && firmware.getVersion() < 0x2200)
      {
        menu.add(new com.briririx.savvy.ui.FirmwareMigrationAction(this));
      }

      if (supportsFirmwareUpdate()) menu.add(new com.briririx.savvy.ui.FirmwareUpdateAction(this, Theme.ownerOf((ComponentEvent)event), false, isOnline));
      if (firmware != null && firmware.hasNetworkSettings()) menu.add(new com.briririx.savvy.ui.NetworkSettingsAction(firmware, isOnline));
      if (firmware != null && firmware.hasModbusSettings()) menu.add(new com.briririx.savvy.ui.ModbusSettingsAction(firmware, isOnline));
      if (firmware != null && firmware.hasSerialSettings()) menu.add(new com.briririx.savvy.ui.SerialSettingsAction(firmware, isOnline));

      menu.addSeparator();

      // Type changes are offered only for firmware devices whose kind allows them.
      if (isFirmwareDevice() && kind.supportsTypeChange()) menu.add(new com.briririx.savvy.ui.ChangeTypeAction(Theme.ownerOf((ComponentEvent) event), this, isOnline));

      // The project editor needs a project and a reachable kind.
      if (hasProject() && isReachable()) menu.add(new com.briririx.savvy.ui.ProjectEditorAction(this, Theme.frameOf((ComponentEvent) event), isOnline));

      if (kind.supportsModels()) menu.add(new com.briririx.savvy.ui.ModelAction(this, Theme.ownerOf((ComponentEvent)event), isOnline));

      if (firmware != null && firmware.hasAddressSettings()) menu.add(new com.briririx.savvy.ui.AddressSettingsAction(Theme.ownerOf((ComponentEvent) event), firmware, isOnline));
      if (firmware != null && firmware.supportsStore()) menu.add(new com.briririx.savvy.ui.StoreAction(Theme.ownerOf((ComponentEvent) event), getKind(), firmware, isOnline, supportsUndo()));
      if (firmware != null && firmware.isLicensed()) menu.add(new com.briririx.savvy.ui.LicenseAction(Theme.ownerOf((ComponentEvent) event), firmware, isOnline));
      if (Environment.isProduction() && !isFirmwareDevice() && firmware != null && firmware.hasExtendedFeatures()) menu.add(new com.briririx.savvy.ui.ExtendedFeaturesAction(Theme.ownerOf((ComponentEvent) event), firmware, isOnline));
      if (Environment.isFactory() && !isFirmwareDevice() && firmware != null && firmware.supportsReset()) menu.add(new com.briririx.savvy.ui.ResetAction(firmware, isOnline));
    }

    // The production and factory entries below all require the advanced environment and a device
    // that is not a firmware device.
    if (Environment.isAdvanced() && Environment.isFactory() && !isFirmwareDevice()) menu.addSeparator();
    if (Environment.isAdvanced() && Environment.isProduction() && !isFirmwareDevice() && isTraceable()) menu.add(new com.briririx.savvy.ui.TraceAction(this));
    if (Environment.isAdvanced() && Environment.isProduction() && !isFirmwareDevice() && isTraceable()) menu.add(new com.briririx.savvy.ui.TraceStopAction(this));
    if (Environment.isAdvanced() && Environment.isProduction() && !isFirmwareDevice()) menu.add(new com.briririx.savvy.ui.ProductionNoteAction(this));
    if (Environment.isAdvanced() && Environment.isProduction() && !isFirmwareDevice()) menu.add(new com.briririx.savvy.ui.ShippingAction(this));

    if (Environment.isAdvanced() && Environment.isFactory() && !isFirmwareDevice())
    {
      menu.addSeparator();
      if (hasProject())
      {
        menu.add(new com.briririx.savvy.ui.ProjectDumpAction(this));
      }

      menu.add(new com.briririx.savvy.ui.ParameterDumpAction(this));

    }

    if (Environment.isAdvanced() && Environment.isProduction() && isProductionDevice() && !isFirmwareDevice())
    {
      menu.addSeparator();

      menu.add(new com.briririx.savvy.ui.IplTestAction(this));
      menu.add(new com.briririx.savvy.ui.SerialNumberAction(this));
      menu.add(new com.briririx.savvy.ui.CalibrationAction(this));
    }

    if (Environment.isAdvanced() && Environment.isProduction() && supportsTimedLock() && !isFirmwareDevice())
    {
      menu.add(new com.briririx.savvy.ui.TimedLockAction(this));
    }

    if (Environment.isAdvanced() && Environment.isProduction() && !isFirmwareDevice() && firmware != null)
    {
      menu.addSeparator();
      // Licensed firmware gets view and install actions; otherwise only a request action is
      // offered.
      if (firmware.isLicensed())
      {
        menu.add(new com.briririx.savvy.ui.LicenseViewAction(firmware, isOnline));
        menu.add(new com.briririx.savvy.ui.LicenseInstallAction(Theme.ownerOf((ComponentEvent) event), firmware, isOnline));
      }
      else
      {
        menu.add(new com.briririx.savvy.ui.LicenseRequestAction(Theme.ownerOf((ComponentEvent)event), firmware));
      }

      if (isVirtualDevice())
      {
        menu.add(new com.briririx.savvy.ui.VirtualDeviceAction(this));
      }

      if (hasExtendedLimits())
      {
        menu.add(new com.briririx.savvy.ui.ExtendedLimitsAction(this));
      }

      if (isIdlDevice())
      {
        menu.add(new com.briririx.savvy.ui.IdlAction(this));
      }

      if (hasProductionInfo())
      {
        menu.add(new com.briririx.savvy.ui.ProductionInfoAction(this));
      }

    }

    // The debug submenu calls into the firmware, so it requires firmware to be set.
    if (Environment.isAdvanced() && Environment.isDebug())
    {
      menu.addSeparator();
      JMenu debugMenu = new JMenu("Debug");
      debugMenu.setIcon(Toolbox.getIcon("debug.gif"));


      if (firmware.supportsDebug()) debugMenu.add(new com.briririx.savvy.ui.FirmwareDebugAction(firmware));
      firmware.addDebugMenuItems(debugMenu);

      if (hasUserData())
      {
        debugMenu.add(new com.briririx.savvy.ui.UserDataDumpAction(this));
        debugMenu.add(new com.briririx.savvy.ui.UserDataClearAction(this));
        debugMenu.add(new com.briririx.savvy.ui.UserDataEditAction(this));
        debugMenu.add(new com.briririx.savvy.ui.UserDataExportAction(this));
        debugMenu.add(new com.briririx.savvy.ui.UserDataImportAction(this));
      }

      if (isFirmwareDevice()) debugMenu.add(new com.briririx.savvy.ui.PhantomDebugAction((FirmwareFile)firmware));

      debugMenu.add(new com.briririx.savvy.ui.PollReportAction(this));
      debugMenu.add(new com.briririx.savvy.ui.PollStatsAction(this));

      debugMenu.add(new com.briririx.savvy.ui.RewriteParametersAction(this));

      debugMenu.add(new com.briririx.savvy.ui.ConnectionDumpAction(this));
      debugMenu.add(new com.briririx.savvy.ui.SourceTestAction(this));
      debugMenu.add(new com.briririx.savvy.ui.DestinationTestAction(this));
      debugMenu.add(new com.briririx.savvy.ui.ReadSourceAction(this));
      debugMenu.add(new com.briririx.savvy.ui.ReadDestinationAction(this));
      debugMenu.add(new com.briririx.savvy.ui.ModelCheckAction(this));

      debugMenu.add(new com.briririx.savvy.ui.FirmwareDumpAction(firmware));
      debugMenu.add(new com.briririx.savvy.ui.FirmwareLogAction(firmware));

      debugMenu.add(new com.briririx.savvy.ui.SensorAction(this));

      debugMenu.add(new com.briririx.savvy.ui.CategoryDumpAction(this));
      debugMenu.add(new com.briririx.savvy.ui.TemperatureCalibrationAction(Theme.ownerOf((ComponentEvent)event), this));

      // Subclasses append their own debug items last.
      addDebugMenuItems(debugMenu);
      menu.add(debugMenu);
    }

    // Custom items and the delete action are always added, in every environment.
    menu.addSeparator();
    addCustomMenuItems(menu, event);
    menu.add(new com.briririx.savvy.ui.DeleteAction(this));
  }

  /**
   * Return the menu exporting the device to a text file.
   */
  private JMenu createExportMenu(Component hiddenMessage)
  {
    JMenu menu = new JMenu(Toolbox.getString("MENU_EXPORT_TO_TEXT_FILE"));
    // The whole export submenu is disabled while the device is locked.
    menu.setEnabled(!isLocked());
    for (SlotChooser action : (List<SlotChooser>)getTemplates())
    {
      menu.add(new com.briririx.savvy.ui.ExportTemplateAction(this, action, hiddenMessage));
    }
    menu.addSeparator();
    // The custom export entry follows the fixed templates after a separator.
    menu.add(new com.briririx.savvy.ui.ExportCustomAction(this, hiddenMessage));
    return menu;
  }

  /**
   * The default implementation does nothing.
   */
  protected void addCustomMenuItems(JPopupMenu menu, MouseEvent event)
  {
  }

  private JMenu createBackingStoreMenu(Component hiddenMessage)
  {
    JMenu menu = new JMenu(Toolbox.getString("MENU_BACKING_STORE"));

    menu.add(new com.briririx.savvy.ui.BackingStoreSaveAction(hiddenMessage, firmware));
    menu.add(new com.briririx.savvy.ui.BackingStoreLoadAction(hiddenMessage, firmware));


    // Recent backing store files follow a separator, each as its own entry; with none, only save
    // and load appear.
    ArrayList arrayList = BackingStore.getRecentFiles();
    if (!arrayList.isEmpty())
    {
      menu.addSeparator();

      for (Iterator it = arrayList.iterator(); it.hasNext();)
      {
        menu.add(new com.briririx.savvy.ui.BackingStoreFileAction(firmware, (File)it.next()));
      }
    }
    return menu;

  }


  public JPopupMenu createBackingStorePopup(Component hiddenMessage)
  {
    // Offers the same entries as the backing store submenu, but as a standalone popup.
    JPopupMenu menu = new JPopupMenu();


    menu.add(new com.briririx.savvy.ui.BackingStoreSaveAction(hiddenMessage, firmware));
    menu.add(new com.briririx.savvy.ui.BackingStoreLoadAction(hiddenMessage, firmware));

    ArrayList arrayList = BackingStore.getRecentFiles();
    if (!arrayList.isEmpty())
    {
      menu.addSeparator();

      for (Iterator it = arrayList.iterator(); it.hasNext();)
      {
        menu.add(new com.briririx.savvy.ui.BackingStoreFileAction(firmware, (File)it.next()));
      }
    }

    return menu;
  }



  /**
   * Add device specific items to the debug menu. The default implementation does nothing.
   */
  public void addDebugMenuItems(JMenu menu)
  {
  }

  /**
   * Return 2 if the location is on the menu button, 1 otherwise.
   */
  public int getRegion(Point2D location)
  {
    int region = 1;
    // A null location counts as region 1; only points inside the menu button's shape give region
    // 2.
    if (location != null && com.briririx.savvy.canvas.BackgroundStyle.MENU_BUTTON.getShape().contains(location)) region = 2;
    return region;
  }


  private com.briririx.savvy.canvas.Shape getHoverShape(int region)
  {
    switch (region)
    {
      case 1: return com.briririx.savvy.canvas.Painter.HOVER_DEVICE;
      case 2: return com.briririx.savvy.canvas.Painter.HOVER_MENU;
      default: throw new RuntimeException("invalid region in Device.getHoverShape()");
    }
  }

  private Cursor getHoverCursor(int region)
  {
    switch (region)
    {
      case 1: return Theme.DEVICE_CURSOR;
      case 2: return Theme.MENU_CURSOR;
      default: throw new RuntimeException("invalid region in Device.getHoverCursor()");
    }
  }


  public String getHoverText()
  {
    return getHoverString(1);
  }

  /**
   * Return the hover string of the region.
   */

  private String getHoverString(int region)
  {
    switch (region)
    {
      case 1:
        {
          // Without firmware the tooltip is just the unknown text.
          if (firmware == null) return Toolbox.getString("UNKNOWN");

          String serialNumber, m;

          // Remote devices show only their address.
          if (isRemote()) return getAddress().toString();

          StringBuffer buffer = new StringBuffer();
          buffer.append(getAddress().toString());
          buffer.append(" / ");

          // The tooltip reads address, then serial name or the phantom text, then the group label
          // and group, then the panel part and adornments, joined by " / "; firmware devices get
          // no adornments.
          if (isFirmwareDevice()) buffer.append(Toolbox.getString("PHANTOM"));
          else
          {
            serialNumber = getSerialName(firmware.getSerialNumber());
            buffer.append(serialNumber);
          }

          buffer.append(" / ");
          buffer.append(Toolbox.getString("LABEL_GROUP"));
          buffer.append(firmware.getGroup());
          if (firmware.hasPanel())
          {
            m = firmware.getPanelName();
            // The panel part appears only when the panel name is non-empty.
            if (m != null && !m.equals(""))
            {
              buffer.append(" / ");
              buffer.append(Toolbox.getString("LABEL_PANEL_NAME"));
              buffer.append(m);
            }
          }

          if (!isFirmwareDevice()) buffer.append(getAdornments(true));

          return buffer.toString();
        }
      case 2: return Toolbox.getString("LABEL_MENU");
      default: throw new RuntimeException("invalid region in Device.getHoverString()");
    }
  }


  private String getAdornments(boolean punctuate)
  {
    // Builds " / "-separated flags; the trailing separator is removed at the end.
    int errors;
    StringBuffer buffer = new StringBuffer();

    // With punctuate and no flags the buffer holds just " / ", which the final delete removes,
    // giving "".
    if (punctuate) buffer.append(" / ");

    if (isAccessLocked()) buffer.append(Toolbox.getString("ADORN_LOCK_ACCESS") + " / ");
    else if (isLocked()) buffer.append(Toolbox.getString("ADORN_LOCK") + " / ");

    errors = 0;

    // Status bit 1 adds the FBE flag and bit 2 the ENC flag; bits 4 and 8 feed the comms flags
    // below. Without firmware status, an invalid program on a non-firmware device still adds the
    // FBE flag.
    if (firmware != null && firmware.hasStatus())
    {
      errors = firmware.getStatus();
      if ((errors & 1) != 0) buffer.append(Toolbox.getString("ADORN_FBE") + " / ");
      if ((errors & 2) != 0) buffer.append(Toolbox.getString("ADORN_ENC") + " / ");
    }
    else if (!isFirmwareDevice() && hasProject() && !getProject().isProgramValid())
    {
      buffer.append(Toolbox.getString("ADORN_FBE") + " / ");
    }

    // Offline wins; online and ready with bit 8 clear shows overrun only if bit 4 is set;
    // otherwise the comms flag is shown. Status 5 while online and ready gives FBE and overrun.
    if (!isOnline()) buffer.append(Toolbox.getString("ADORN_ENET") + " / ");
    else if (isReady() && (errors & 8) == 0)
    {
      if ((errors & 4) != 0) buffer.append(Toolbox.getString("ADORN_DEV_COMMS_OVERRUN") + " / ");
    }
    else buffer.append(Toolbox.getString("ADORN_COMMS") + " / ");


    if (!isBatteryOk()) buffer.append(Toolbox.getString("ADORN_BATTERY") + " / ");
    if (!isVersionCompatible()) buffer.append(Toolbox.getString("ADORN_VERS_TEXT") + " / ");

    if (hasPendingChanges()) buffer.append(Toolbox.getString("ADORN_CHANGES") + " / ");

    // Removes the last " / ".
    int n = buffer.length();
    if (n > 0) buffer.delete(n - " / ".length(), n);

    return buffer.toString();
  }

  //************************************************************************
  // Listener implementation
  //************************************************************************

  private TypeTag eventDispatcher = new TypeTag(this);

  @Override
  public boolean addListener(ConnectionListener cl)
  {
    return eventDispatcher.addListener(cl);
  }

  @Override
  public boolean removeListener(ConnectionListener cl)
  {
    return eventDispatcher.removeListener(cl);
  }

  @Override
  public void fireEvent(ModelEvent t)
  {
    // Events go to this device's own listeners first, then to BleHelper.
    eventDispatcher.fireEvent(t);
    BleHelper.fireEvent(t);
  }

  @Override
  public void dispose()
  {
  }

  //************************************************************************
  // Mark implementation
  //************************************************************************


  @Override
  public com.briririx.savvy.canvas.Widget getWidget(com.briririx.savvy.canvas.DiagramContent c)
  {
    // Builds badge shapes with the same rules and status bits as getAdornments, drawn with the
    // icon shape first.
    ArrayList shapes = new ArrayList();

    shapes.add(getIconShape());

    if (isAccessLocked())
      shapes.add(com.briririx.savvy.canvas.Painter.LOCK_ACCESS);
    else if (isLocked()) shapes.add(com.briririx.savvy.canvas.Painter.LOCK);

    int errors = 0;

    if (firmware != null && firmware.hasStatus())
    {
      errors = firmware.getStatus();
      if ((errors & 1) != 0) shapes.add(com.briririx.savvy.canvas.Painter.FBE_ERROR);
      if ((errors & 2) != 0) shapes.add(com.briririx.savvy.canvas.Painter.ENC_ERROR);
    }
    else if (!isFirmwareDevice() && hasProject() && !getProject().isProgramValid()) shapes.add(com.briririx.savvy.canvas.Painter.FBE_ERROR);

    if (!isOnline()) shapes.add(com.briririx.savvy.canvas.Painter.ENET_DOWN);
    else if (isReady() && (errors & 8) == 0)
    {
      if ((errors & 4) != 0) shapes.add(com.briririx.savvy.canvas.Painter.COMMS_OVERRUN);
    }
    else shapes.add(com.briririx.savvy.canvas.Painter.COMMS_ERROR);

    if (!isBatteryOk()) shapes.add(com.briririx.savvy.canvas.Painter.BATTERY_LOW);

    if (!isVersionCompatible()) shapes.add(com.briririx.savvy.canvas.Painter.VERSION_MISMATCH);

    if (hasPendingChanges()) shapes.add(com.briririx.savvy.canvas.Painter.CHANGES_PENDING);

    // In factory mode a traceable device also shows its trace painter when one exists.
    if (Environment.isFactory() && isTraceable())
    {
      com.briririx.savvy.canvas.Painter e = getTracePainter();
      if (e != null) shapes.add(e);
    }

    return new com.briririx.savvy.canvas.Widget(shapes);
  }

  /**
   * Return the primary shape used to depict this device.
   */
  protected com.briririx.savvy.canvas.Shape getIconShape()
  {
    return com.briririx.savvy.canvas.Painter.DEVICE_ICON;
  }

  public Icon getIcon() { return Toolbox.getIcon("execute.gif"); }

  public boolean isExpandable() { return false; }

  public String getDiagramName() { return null; }

  public com.briririx.savvy.canvas.ItemAction[] getActions() { return com.briririx.savvy.canvas.ItemActions.DEFAULT; }

  public boolean hasRetargetMenu()
  {
    return false;
  }

  /**
   * The default implementation just returns <code>null</code>.
   */
  public JMenu createRetargetMenu(boolean applyState) { return null; }

  /**
   * The default implementation does nothing.
   */
  public void retarget(int id) { }

  /**
   * Return the export templates of the device.
   */
  public List getTemplates()
  {
    // A fresh list on each call, filled from the static templates.
    ArrayList individual = new ArrayList();

    for (int i=0; i<templates.length; i++)
    {
      individual.add(templates[i]);
    }
    return individual;
  }

  /**
   * Send a request to the device and return the response, retrying on timeouts, lock failures, busy
   * states and retryable error responses.
   */

  protected byte[] transact(byte[] request)
  {
    // Loops until a good reply, retrying within separate budgets and throwing when one runs out or
    // an unrecoverable reply arrives.
    try
    {
      // Each budget is decremented before it is tested, so a budget of 2 allows two attempts in
      // total and 20 allows twenty.
      int lockRetries = 20, busyRetries = 2, eepromRetries = 2, timeoutRetries = 2;
      // Limits the retries caused by retryable error replies.
      int retryCountBounces = 100;

      byte[]  response;

      while (true)
      {
        // exchange returns null when its two-second wait ends without a reply.
        response = exchange(request);

        if (response == null)
        {
          if (--timeoutRetries == 0) throw new Exception(address + " comms timed out for " + toHex(request));

          Toolbox.log(address + " comms timed out, retrying " + toHex(request));
          continue;
        }

        // A reply of fewer than six bytes is rejected before byte 5 is read.
        if (response.length < 6) throw new Exception(address + " runt response " + toHex(response) + " for " + toHex(request));

        // A good reply carries the request's function code plus one; for 0x88 that is 0x89, and
        // comparing signed bytes widened to int still matches.
        if (response[5] == request[5] + 1) return response;

        // An error reply carries the function code plus 0x21, so 0x88 becomes 0xA9;
        // handleErrorResponse either throws or returns true, so the loop retries until the bounce
        // budget is used up.
        if (response[5] == request[5] + 0x20 + 1)
        {
          if (handleErrorResponse(request, response) && --retryCountBounces == 0) throw new Exception(address + " device retries exhausted for " + toHex(request));
          continue;
        }

        // The only other accepted reply has 0xff in byte 5 and a status code in byte 6.
        if (response[5] != (byte)0xff) throw new Exception(address + " device unexpected response " + toHex(response) + " for " + toHex(request));

        // Lock failure: up to 20 attempts, 10 ms apart.
        if (response[6] == -1)
        {
          if (--lockRetries == 0) throw new Exception(address + " could not obtain lock for " + toHex(request));
          Toolbox.logDebug(address + " failed to obtain lock, retrying");
          Thread.sleep(10);
          continue;
        }

        // Setup busy: two attempts, 200 ms apart.
        if (response[6] == -3)
        {
          if (--busyRetries == 0) throw new Exception(address + " setup busy failed for " + toHex(request));

          Toolbox.log(address + " failed on setup busy, retrying");
          Thread.sleep(200);
          continue;
        }

        // Any code other than EEPROM busy leaves the loop and is thrown below with its
        // description.
        if (response[6] != -4) break;

        // EEPROM busy: two attempts, 10 ms apart.
        if (--eepromRetries == 0) throw new Exception(address + " EEPROM busy failed for " + toHex(request));

        Toolbox.log(address + " failed on EEPROM busy, retrying");
        Thread.sleep(10);
      }

      throw new Exception(address + " " + describeError(response[6]) + " : " + toHex(response) + " for " + toHex(request));
    } catch (Throwable t) { throw rethrow(t); }

  }

  private String describeError(byte rCode)
  {
    // Negative codes are transport states, 1 to 16 are serial bus errors, and any other code is
    // shown with its number.
    switch (rCode)
    {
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

      default: return "undecoded error [" + rCode + "]";

    }

  }

  /**
   * Handle an error response; return true if the request should be retried, otherwise throw.
   */
  private boolean handleErrorResponse(byte[] request, byte[] response)
  {
    try
    {
      Toolbox.log(getName() + " error response: " + toHex(response) + " for request " + toHex(request));

      // The error code is taken as unsigned, 0 to 255.
      int errorCode = (response[6] & 0xFF);
      String taskName;
      int param;

      // The request's function code selects the message; codes without a parameter throw at once,
      // while get and set codes read the parameter id from bytes 6 and 7, high byte first, so 0x01
      // 0x2C gives 300.
      switch (request[5] & 0xff)
      {
        case 130: throw new Exception(describeException(errorCode) + Toolbox.getString("DEV_OP_ERR_ID"));

        case 132:
          taskName = Toolbox.getString("DEV_OP_ERR_GET");
          param = (request[6] & 0xff) << 8 | (request[7] & 0xff);
          break;

        case 134:
          taskName = Toolbox.getString("DEV_OP_ERR_SET");
          param = (request[6] & 0xff) << 8 | (request[7] & 0xff);
          break;

        case 136: throw new Exception(describeException(errorCode) + Toolbox.getString("DEV_OP_ERR_SRC") + request[6]);
        case 138: throw new Exception(describeException(errorCode) + Toolbox.getString("DEV_OP_ERR_DST") + request[6]);
        case 140: throw new Exception(describeException(errorCode) + Toolbox.getString("DEV_OP_ERR_RBS") + request[6]);
        case 142: throw new Exception(describeException(errorCode) + Toolbox.getString("DEV_OP_ERR_RBD") + request[6]);

        case 144:
        case 148:
          taskName = Toolbox.getString("DEV_OP_ERR_GET_OBJ");
          param = (request[6] & 0xff) << 8 | (request[7] & 0xff);
          break;

        case 146:
        case 150:
          taskName = Toolbox.getString("DEV_OP_ERR_SET_OBJ");
          param = (request[6] & 0xff) << 8 | (request[7] & 0xff);
          break;

        default: throw new Exception(describeException(errorCode) + Toolbox.getString("DEV_OP_ERR_UNKNOWN") + Integer.toString(request[5] & 0xff));
      }

      // For project parameters a missing-parameter code throws DeviceFault with the id; any other
      // code throws a described exception and is never retried.
      if (Parameter.isProjectId(param))
      {
        if (DeviceFlag.isMissingParameter(errorCode))
        {
          Toolbox.log("   " + com.briririx.savvy.Clock.timestamp() + " device error (" + errorCode + ")" + taskName + param);
          throw new DeviceFault(param);

        }
        throw new Exception(describeException(errorCode) + taskName + Integer.toString(param));
      }

      // Device parameters are retried only when isRetryable allows the code; otherwise the
      // exception includes both frames in hex.
      if (isRetryable(errorCode))
      {
        Toolbox.log("   " + com.briririx.savvy.Clock.timestamp() + " device retryable error (" + errorCode + "), retrying " + taskName + " on parameter " + param);
        return true;
      }

      throw new Exception(describeException(errorCode) + taskName + Integer.toString(param) + " ; " + toHex(request) + " -> " + toHex(response));
    } catch (Throwable t) { throw rethrow(t); }
  }

  /**
   * Return true when the device error code is retryable.
   */
  protected boolean isRetryable(int errorCode)
  {
    // By default nothing is retryable, so device-parameter error replies always throw.
    return false;
  }

  /**
   * Return the text of a device exception code.
   */

  public String describeException(int code)
  {
    // Negative device exception codes have fixed English names; other codes use the localized
    // error prefix and the number.
    switch (code)
    {
      case -11: return "Bad ID Error";
      case -10: return "Object Size Error";
      case -9: return "Object Lock Fail Error";
      case -8: return "Set Throttling Error";
      case -7: return "Set while Protected Error";
      case -6: return "Comms Fail Error";
      case -5: return "Queue Full Error";
      case -4: return "EEPROM Error";
      case -3: return "Setup Error";
      case -2: return "Lock Timeout Error";
      case -1: return "Lock Fail Error";

      default: return Toolbox.getString("ERROR") + Integer.toString(code);
    }
  }

  /**
   * Handle an asynchronous response for the parameter, adjusting the poll periods and the ready state.
   * @param param the parameter of the transaction
   * @param response the response data received.
   */
  protected void handleAsyncResponse(Parameter param, byte[] response)
  {
    // Frames without 0x81 in byte 3 are ignored.
    if (response[3] != (byte)0x81) return;
    // Project parameter replies adjust devicePollPeriod; all others adjust fbePollPeriod and the
    // ready state.
    if (param.isProjectParameter())
    {
      // Bit 0x20 clear in byte 5 means a normal reply, and the poll period shrinks slightly.
      if ((response[5] & 0x20) == 0)
      {
        shortenDevicePollPeriod();
      }
      else if (response[5] == (byte)0xff && response[6] == (byte)0xff)
      {
        // Only a status frame with a lock failure lengthens the period; other status codes are
        // ignored for project parameters.
        lengthenDevicePollPeriod();
      }
    }
    else
    {
      // Same success test; a normal reply also marks the device ready.
      if ((response[5] & 0x20) == 0)
      {
        shortenFbePollPeriod();
        setReady(true, param);
      }
      else if (response[5] == (byte)0xff)
      {
        // 0xff in byte 5 also has bit 0x20 set, so this status test must come before the exception
        // test below; a lock failure only lengthens the period, while other status codes mark the
        // device not ready.
        if (response[6] == (byte)-1)
        {
          lengthenFbePollPeriod();

          Toolbox.logDebug(getName() + " asynch device transaction " + describeError(response[6]));
        }
        else
        {
          Toolbox.log(getName() + " asynch device transaction " + describeError(response[6]) + " : " + toHex(response));
          setReady(false, param);
        }
      }
      else if ((response[5] & 0x20) != 0)         // Exception response
      {
        // An exception reply leaves the device ready unless its code is -5 or -6.
        Toolbox.log(getName() + " asynch device transaction exception: " + describeException(response[6] & 0xff) + " : " + toHex(response));
          setReady(isReadyAfter(response[6]), param);
      }
    }
  }


  private boolean isReadyAfter(byte code)
  {
    // Codes -5 and -6 are the queue-full and comms-fail codes of describeException.
    return code != -5 && code != -6;
  }


  /**
   * Send the request to the device and wait up to two seconds for the response; returns
   * <code>null</code> on timeout. Phantom devices answer through their firmware.
   */
  final synchronized byte[] exchange(byte[] out)
  {
    // Synchronized, so one thread at a time holds the monitor; wait releases it so receive can
    // store the reply.
    try
    {
      if (isFirmwareDevice())
      {
        // Firmware devices answer from their firmware without the transport or the comms flag.
        return firmware.exchange(out);
      }
      else
      {
        try
        {
          long timeMark = System.currentTimeMillis();
          byte[] resultData = null;

          // Another exchange is in flight; this waits up to two seconds in total, after which the
          // flag is cleared by force and this call fails.
          while (commsBusy)
          {
            wait(2000);
            if (System.currentTimeMillis() - timeMark >= 2000)
            {
              commsBusy = false;
              notifyAll();
              throw new Exception("unable to obtain comms lock " + this);
            }
          }

          commsBusy = true;
          // Cleared before sending so an older reply cannot be taken for this one.
          lastResponse = null;

          // The transport gets this device as the receiver and returns a handle used to cancel on
          // timeout.
          int result = Transport.send(out, getAddress(), this);

          // Ends when notified or after two seconds; whatever lastResponse holds at that point
          // decides the outcome.
          wait(2000);

          if (lastResponse == null)
          {
            // No reply marks the device offline and cancels the pending transport request.
            setOnline(false);

            Transport.cancel(result);
          }
          else
          {
            setOnline(true);
            // The reply is cloned so later receive calls cannot change the returned array.
            resultData = (byte[])lastResponse.clone();
          }

          // The flag is released and waiters woken on both outcomes.
          commsBusy = false;
          notifyAll();

          return resultData;
        }
        catch (InterruptedException e)
        {
          // An interrupt also releases the flag before being rethrown.
          commsBusy = false;
          notifyAll();

          throw e;
        }
      }
    } catch (Throwable t) { throw rethrow(t); }

  }

  /**
   * Guarded by this object's monitor; true while an exchange waits for its reply.
   */
  private boolean commsBusy = false;

  /**
   * Set by receive and read by exchange under the same monitor.
   */
  private byte[] lastResponse = null;

  @Override
  public final synchronized void receive(int result, byte[] response)
  {
    // Stores the array as given and wakes the waiting exchange; result is not used.
    lastResponse = response;
    notifyAll();
  }

  /**
   * Package-level shortcut that sends to the sender's address.
   */
  static int send(byte[] command, Device sender, ResponseReceiver rec) throws IOException
  { return Transport.send(command, sender.getAddress(), rec); }


  public int getPollDelay(Parameter p)
  {
    // A non-zero delay from the address overrides the adaptive periods.
    int delay = address.getPollDelay();

    if (delay == 0)
    {
      // Project parameters use devicePollPeriod and others fbePollPeriod, rounded to whole
      // milliseconds, so 10.4 gives 10.
      if (p != null && p.isProjectParameter())
        delay = (int)Math.round(devicePollPeriod);
      else
        delay = (int)Math.round(fbePollPeriod);
    }

    return delay;
  }

  /**
   * Adaptive delays in milliseconds, starting at 10; lengthening multiplies by 1.05 while below
   * 100 and shortening by 0.9995 while above 5, so one lengthen from 10 gives 10.5 and about 1386
   * shortens halve a period.
   */
  private double fbePollPeriod = 10.0;
  private double devicePollPeriod = 10.0;

  /**
   * Parameters the poller reads, split by transfer type; each set is guarded by its own monitor.
   */
  private Set fbeParameters = new HashSet();
  private Set deviceParameters = new HashSet();
  /**
   * When set, the non-marshaled loop polls it on every even pass.
   */
  private Parameter focusParameter = null;
  /**
   * Set when a polled set changes, so the poller takes a new snapshot at its next round and then
   * clears the flag.
   */
  private boolean fbeChanged = false;
  private boolean deviceChanged = false;
  /**
   * Non-null while polling; the loops in run end when this becomes null.
   */
  private Thread pollerThread = null;



  /**
   * Shared by all devices, read from preferences with default 100 and clamped to 20 through 500
   * ms.
   */
  private static int pollPeriod =
    setPollPeriod(Toolbox.prefs.getInt("marshaled-poll-period", 100));
  public static final DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");

  /**
   * At most this many asynchronous requests may await acknowledgement before canTransmit holds the
   * poller back.
   */
  private static int maxInflight =
    Toolbox.prefs.getInt("max-inflight", 6);

  /**
   * Number of canTransmit calls with expired requests tolerated before the device is marked
   * offline.
   */
  private static int asyncTimeoutLimit = Toolbox.prefs.getInt("async-timeout-limit", 2);
  /**
   * Reset to zero by each acknowledgement.
   */
  private int timeoutCount = 0;

  /**
   * Starts at one so getFailureRate never divides by zero.
   */
  private long requestCount = 1;
  private long failedCount = 0;

  /**
   * Keyed by request tag; holds a sent record or an acknowledgement record, whichever arrived
   * first, until its partner arrives or it expires.
   */
  private HashMap asyncRecords = new HashMap(maxInflight);

  private void lengthenDevicePollPeriod()
  {
    if (devicePollPeriod < 100.0) devicePollPeriod *= 1.05;
  }

  private void shortenDevicePollPeriod()
  {
    if (devicePollPeriod > 5.0) devicePollPeriod *= 0.9995;
  }

  private void lengthenFbePollPeriod()
  {
    if (fbePollPeriod < 100.0) fbePollPeriod *= 1.05;
  }

  private void shortenFbePollPeriod()
  {
    if (fbePollPeriod > 5.0) fbePollPeriod *= 0.9995;
  }

  public String getPollStatus()
  {
    // Without marshaled polling this reads like "Pump :  10.50 ms (FBE params) / 10.00 ms (Device
    // params)".
    if (usesMarshaledPoll()) return getName() + " : using marshaled poll  (" + pollPeriod + " ms aggregate)";
    return getName() + " :  " + twoDecimalFormat.format(fbePollPeriod) + " ms (FBE params) / " + twoDecimalFormat.format(devicePollPeriod) + " ms (Device params)";
  }

  public boolean supportsMarshaledPoll() { return false; }

  private boolean usesMarshaledPoll()
  {
    // Needs support from both the device class and its firmware.
    return supportsMarshaledPoll() && firmware.supportsMarshaledPoll();
  }


  /**
   * Add a parameter to the polled lists.
   */
  public void addPolledParameter(Parameter param)
  {
    // Parameters whose transfer type is not pollable are ignored.
    TransferType it = param.info.transferType;

    if (it.isPollable())
      if (it.isPolledAsDevice(usesMarshaledPoll()))
      {
        synchronized (deviceParameters)
        {
          // |= keeps the flag set until the poller takes its snapshot, even if a later add changes
          // nothing.
          deviceChanged |= deviceParameters.add(param);
        }
      }
      else
      {
        synchronized (fbeParameters)
        {
          fbeChanged |= fbeParameters.add(param);
        }
      }
  }

  /**
   * Remove a parameter from the polled lists.
   */
  public void removePolledParameter(Parameter param)
  {
    // The set is chosen by the same transfer type test as in addPolledParameter.
    if (param.info.transferType.isPolledAsDevice(usesMarshaledPoll()))
    {
      synchronized (deviceParameters)
      {
        deviceChanged |= deviceParameters.remove(param);
      }
    }
    else
    {
      synchronized (fbeParameters)
      {
        fbeChanged |= fbeParameters.remove(param);
      }
    }
  }

  /**
   * Select a parameter for rapid updates.
   */
  public void setFocusParameter(Parameter p)
  {
    // Null, or a NONE transfer type, clears the focus.
    if (p == null || p.info.transferType == TransferType.NONE)
      focusParameter = null;
    else
      focusParameter = p;
  }

  /**
   * Generate a status report of the polled parameters.
   */
  public String getPollReport()
  {
    Set p;

    // Each set is copied under its own lock, and the report is built from the union.
    synchronized(fbeParameters)
    {
      p = new HashSet(fbeParameters);
    }

    synchronized (deviceParameters)
    {
      p.addAll(deviceParameters);
    }

    StringBuffer r = new StringBuffer();
    r.append(this);
    r.append("\n");
    r.append("focus: ");
    r.append(focusParameter);
    r.append("\n");
    r.append("count = ");
    r.append(p.size());
    r.append("\n");

    for (Iterator i = p.iterator(); i.hasNext();)
    {
      r.append(i.next());
      r.append("\n");
    }
    r.append("\n");
    return r.toString();
  }

  public boolean isPolling()
  {
    return pollerThread != null;
  }

  /**
   * Turn polling on or off.
   */
  private synchronized void startPoller(boolean on)
  {
    // Synchronized so two callers cannot start two pollers.
    if (on && pollerThread == null)
    {
      pollerThread = new Thread(this);
      pollerThread.setName(address + " poller");
      // Daemon thread just above minimum priority, named after the address, so it never keeps the
      // program alive.
      pollerThread.setPriority(Thread.MIN_PRIORITY + 1);
      pollerThread.setDaemon(true);
      pollerThread.start();
    }
    else if (!on && pollerThread != null)
    {
      Thread running = pollerThread;
      // Clearing the field is the stop signal; the thread notices at its next loop or sleep check.
      pollerThread = null;
    }
  }


  /**
   * Subclasses may override this to change how an import pauses polling.
   */
  public boolean stopPollingForImport() { return stopPolling(); }

  /**
   * Stop polling and wait for the poller to end. Return true if polling was running.
   */
  public boolean stopPolling()
  {
    boolean result = isPolling();
    if (result)
    {
      // The thread is saved before the field is cleared so it can still be joined.
      final Thread r = pollerThread;
      startPoller(false);

      try
      {
        // Waits for the loop to end; an interrupt ends the wait silently, so the method may return
        // while the poller is still finishing.
        r.join();
      }
      catch (InterruptedException x) { }
    }

    return result;
  }

  /**
   * Drop polled parameters that no longer exist, refresh the parameters and start polling.
   */
  public void restartPolling()
  {
    // Drops polled parameters whose ids no longer resolve through getParameter.
    synchronized (deviceParameters)
    {
      for (Iterator i = deviceParameters.iterator(); i.hasNext();)
      {
        if (getParameter(((Parameter)i.next()).id) == null) i.remove();
      }
    }

    synchronized (fbeParameters)
    {
      for (Iterator i = fbeParameters.iterator(); i.hasNext();)
      {
        if (getParameter(((Parameter)i.next()).id) == null) i.remove();
      }
    }

    try
    {
      // Device refresh ids first, then project refresh ids, then the afterRefresh hook.
      int[] param = getRefreshIds();
      if (param != null) refreshParameters(param);

      if (hasProject())
      {
        param = getProject().getRefreshIds();
        if (param != null) refreshParameters(param);
      }

      afterRefresh();

    } catch (Exception ignore) { Toolbox.reportException(ignore); }

    // Polling restarts even when the refresh failed.
    startPoller(true);
  }

  protected void refresh()
  {
    // Reloads the firmware before polling restarts.
    firmware.refresh();
    restartPolling();
  }



  protected void refreshParameters(int[] update)
  {
    // With marshaled polling all ids are read in one firmware request and applied to entries that
    // have a parameter; otherwise each id is refreshed on its own and unknown ids are skipped.
    if (usesMarshaledPoll())
    {
      for (PollEntry e : (ArrayList<PollEntry>)firmware.readParameters(update))
      {
        if (e.parameter != null)
          e.parameter.update(e.data);
      }
    }
    else
    {
      for (int ix = 0; ix < update.length; ix++)
      {
        Parameter a = getParameter(update[ix]);
        if (a != null) a.refresh();
      }
    }
  }

  protected int[] getRefreshIds()
  {
    return null;
  }



  protected boolean hasBlockStatus()
  {
    return false;
  }

  protected void afterRefresh()
  {

  }

  protected Parameter getBlockStatusParameter()
  {
    return null;
  }

  protected Parameter getStatusParameter()
  {
    return null;
  }

  private int getPacketSize()
  {
    // Low-bandwidth addresses take 128 ids per marshaled poll packet, others 256.
    return address.isLowBandwidth() ? 0x80 : 0x100;
  }


  /**
   * Set the marshaled poll period, limited to 20 - 500 ms.
   */
  public static int setPollPeriod(int p)
  {
    // 10 becomes 20 and 800 becomes 500; the result is also stored as the shared pollPeriod.
    if (p > 500) p = 500;
    else if (p < 20) p = 20;

    return pollPeriod = p;
  }

  //
  // Main polling loop.
  //

  @Override
  public void run()
  {
    // Polls until pollerThread is cleared, either in marshaled mode, which batches firmware
    // parameters into packets, or one item per pass.
    Set l;
    Iterator i;
    int count = 0;
    int delay = 0;

    // The device parameter set is snapshotted so polling iterates a stable copy, renewed when
    // deviceChanged is set.
    synchronized (deviceParameters)
    {
      l = new HashSet(deviceParameters);
    }

    i = l.iterator();
    if (usesMarshaledPoll())
    {
      ArrayList updateParameters = new ArrayList();

      for (;pollerThread != null;)
      {
        try
        {
          // count starts at 0, so the first pass builds a packet; count returns to 0 only after
          // being set to -1 below, which gives one device-parameter poll between packet rounds.
          if (++count == 0)
          {
            if (!i.hasNext())
            {
              synchronized (deviceParameters)
              {
                if (deviceChanged)
                {
                  l = new HashSet(deviceParameters);
                  deviceChanged=false;
                }
              }
              i = l.iterator();
            }

            if (i.hasNext())
            {
              recordRequest(address.pollAsync(this, (Parameter)i.next()));
              // Half the poll period passes before the next step.
              delay = pollPeriod / 2;
            }
          }
          else
          {
            updateParameters.clear();
            // The packet always starts with the status ids: every word of the block status
            // parameter as consecutive ids, or the single status parameter.
            if (hasBlockStatus())
            {
              Parameter ival = getBlockStatusParameter();
              int words = ival.info.transferType.getSize() / 2;

              for (int ix=0; ix<words; ix++)
              {
                updateParameters.add(Integer.valueOf(ival.id + ix));
              }
            }
            else updateParameters.add(Integer.valueOf(getStatusParameter().id));

            int trims = 0;
            int base = getPacketSize();

            int rate = updateParameters.size();

            synchronized (fbeParameters)
            {
              for (Iterator it = fbeParameters.iterator(); it.hasNext();)
              {
                Parameter param = (Parameter)it.next();
                // Sizes are counted in 16-bit words; rate accumulates the words so far.
                int iv = param.info.transferType.getSize() / 2;
                rate += iv;

                // A parameter goes into packet number count when its running total passes (count -
                // 1) × base and the packet holds fewer than base ids; the whole parameter is
                // added, so a packet can exceed base by up to one parameter's words less one.
                if (rate > (count - 1) * base && trims < base)
                {
                  for (int ix=0; ix<iv; ix++) { updateParameters.add(Integer.valueOf(param.id + ix)); trims++; }
                }
              }
            }
            // With base 256, one status word and 600 words of parameters, rate is 601, there are
            // 601 / 256 + 1 = 3 packets and the delay is 100 / 3 = 33 ms at the default period;
            // anything below 10 ms is raised to 10.
            delay = pollPeriod / (rate / base + 1);
            if (delay < 10) delay = 10;

            // Continuing the example, after packet 3 count exceeds 601 / 256 = 2 and is set to -1,
            // so the next pass polls a device parameter.
            if (count > rate / base) count = -1;

            recordRequest(firmware.pollParameters(updateParameters));
          }
          // After each request the thread sleeps the delay, repeating while canTransmit refuses
          // and the poller is still wanted.
          do
          {
            if (pollerThread == null) break;
            Thread.sleep(delay);
          }
          while (!canTransmit());
        }
        catch (IOException t)
        {
          // An I/O failure marks the device offline but the loop keeps polling; other exceptions
          // are reported and the loop also goes on.
          Toolbox.log(address + " poller: " + t);
          setOnline(false);
        }
        catch (Exception t)
        {
          Toolbox.reportException(t);
        }
      }
    }
    else
    {
      Set joinSet = new HashSet();
      Set fbeParameters2;
      // The firmware parameter set is snapshotted here and again at the end of each round when
      // fbeChanged is set.
      synchronized (fbeParameters)
      {
        fbeParameters2 = new HashSet(fbeParameters);
      }

      Iterator i2 = fbeParameters2.iterator();

      for (;pollerThread != null;)
      {
        try
        {
          // Each pass polls one item by priority: the focus on even counts, then a device
          // parameter on multiples of 7, the status on multiples of 111 without block status, a
          // status on multiples of 11 with block status or no firmware parameters, else the next
          // firmware parameter.
          count++;

          // With a focus parameter set, even counts go to it, so device parameters are polled only
          // on odd multiples of 7 such as 7, 21 and 35.
          if (count % 2 == 0 && focusParameter != null)
          {
            delay = getPollDelay(focusParameter);
            recordRequest(address.pollAsync(this, focusParameter));
          }

          else if (!deviceParameters.isEmpty() && count % 7 == 0)
          {
            if (!i.hasNext())
            {
              synchronized (deviceParameters)
              {
                if (deviceChanged)
                {
                  l = new HashSet(deviceParameters);
                  deviceChanged=false;
                }
              }
              i = l.iterator();
            }

            if (i.hasNext())
            {
              Parameter param = (Parameter)i.next();
              delay = getPollDelay(param);

              recordRequest(address.pollAsync(this, param));
            }
          }

          else if (!hasBlockStatus() && (count % 111 == 0))
          {
            Parameter param = getStatusParameter();
            delay = getPollDelay(param);

            recordRequest(address.pollAsync(this, param));
          }

          else if ((count % 11 == 0) && (hasBlockStatus() || fbeParameters2.isEmpty()))
          {
            Parameter param = hasBlockStatus() ? getBlockStatusParameter() : getStatusParameter();
            delay = getPollDelay(param);

            recordRequest(address.pollAsync(this, param));
          }

          else if (i2.hasNext())
          {
            Parameter param = (Parameter)i2.next();
            delay = getPollDelay(param);

            recordRequest(address.pollAsync(this, param));
          }

          else
          {
            // When a firmware parameter round is done, the firmware itself is polled and a new
            // round begins, from a fresh snapshot if the set changed.
            delay = firmware.getPollDelay();

            recordRequest(firmware.poll());

            synchronized (fbeParameters)
            {
              if (fbeChanged)
              {
                fbeParameters2 = new HashSet(fbeParameters);
                fbeChanged=false;
              }
            }

            i2 = fbeParameters2.iterator();
          }

          do
          {
            if (pollerThread == null) break;
            Thread.sleep(delay);
          }
          while (!canTransmit());

        }
        catch (IOException t)
        {
          Toolbox.log(address + " poller: " + t);
          setOnline(false);
        }
        catch (Exception t)
        {
          Toolbox.reportException(t);
        }
      }
    }
  }

  /**
   * A tag of -1 means nothing was sent, so nothing is recorded or counted.
   */
  private void recordRequest(int tag)
  {
    if (tag != -1)
    {
      Integer key = Integer.valueOf(tag);
      synchronized (asyncRecords)
      {
        Object o = asyncRecords.get(key);

        // An acknowledgement may arrive first; whichever record arrives second removes the pair,
        // and an unexpected duplicate is printed.
        if (o == null) asyncRecords.put(key, new AsyncSentRecord(tag));
        else if (o instanceof AsyncAckRecord) asyncRecords.remove(key);
        else System.out.println(Toolbox.now() + " while recording asynchronous transaction record for id = " + tag + ", found " + o);
      }

      // Counts only requests that produced a tag.
      ++requestCount;
    }
  }

  void acknowledge(int tag)
  {
    // Mirror of recordRequest: the first record of a pair is stored and the second removes it.
    if (tag != -1)
    {
      Integer key = Integer.valueOf(tag);

      synchronized (asyncRecords)
      {
        Object o = asyncRecords.get(key);

        if (o == null) asyncRecords.put(key, new AsyncAckRecord(tag));
        else if (o instanceof AsyncSentRecord) asyncRecords.remove(key);
        else System.out.println(Toolbox.now() + " while acknowledging asynchronous transaction record for id = " + tag + ", found " + o);
      }

      // Any acknowledgement marks the device online and resets the timeout count.
      setOnline(true);
      timeoutCount = 0;
    }
  }

  /**
   * Drop transaction records older than two seconds and return true if fewer than maxInflight remain.
   */
  private boolean canTransmit()
  {
    // A busy firmware always holds the poller back.
    boolean canXmit = !firmware.isBusy();

    // The in-flight checks apply only to local devices that are not firmware devices.
    if (canXmit && !isFirmwareDevice() && !isRemote())
    {
      long cutOffTime = System.currentTimeMillis() - 2000;
      boolean timeout = false;
      synchronized (asyncRecords)
      {
        for (Iterator i = asyncRecords.entrySet().iterator(); i.hasNext();)
        {
          AsyncRecord record = (AsyncRecord)((Map.Entry)i.next()).getValue();

          // Records older than two seconds are dropped; an expired sent record counts as a failed
          // request, while an expired acknowledgement is dropped without counting.
          if (record.timestamp < cutOffTime)
          {
            i.remove();

            if (record instanceof AsyncSentRecord)
            {
              timeout = true;
              ++failedCount;
            }
          }
        }

        // With the default limit of 6, five outstanding records still allow a send and six block
        // it.
        canXmit = asyncRecords.size() < maxInflight;
      }

      // timeoutCount rises once per call that expired any request, not once per request; with the
      // default limit 2, the third such call without an acknowledgement in between marks the
      // device offline.
      if (timeout && ++timeoutCount > asyncTimeoutLimit)
      {
        setOnline(false);
      }
    }

    return canXmit;
  }

  public double getFailureRate()
  {
    // 50 failures after 1000 tagged requests gives 50 / 1001, about 0.05.
    return ((double)failedCount) / requestCount;
  }

  /**
   * Return the number of failed requests
   */
  public long getFailedCount()
  {
    return failedCount;
  }

  /**
   * Return the number of requests
   */
  public long getRequestCount()
  {
    return requestCount;
  }

  public Comparator getParameterComparator()
  {
    return Parameter.ID_ORDER;
  }

  private static String postProductionFile(String dir, String file, String contents) throws IOException
  {
    URI url = URI.create("https://vendor.example/tech/ecomm/production.php");
    HttpsURLConnection request = (HttpsURLConnection)url.toURL().openConnection();
    request.setUseCaches(false);
    request.setDefaultUseCaches(false);
    request.setDoInput(true);
    request.setDoOutput(true);
    request.setRequestMethod("POST");
    request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    request.setRequestProperty("Authorization", com.briririx.savvy.Credentials.authorization());
    request.connect();

    StringBuffer query = new StringBuffer();
    query.append("dir=");
    query.append(URLEncoder.encode(dir, "UTF-8"));
    query.append("&file=");
    query.append(URLEncoder.encode(file, "UTF-8"));
    query.append("&text=");
    query.append(URLEncoder.encode(contents, "UTF-8"));

    OutputStream out = request.getOutputStream();
    out.write(query.toString().getBytes());
    out.flush();
    out.close();

    InputStream in = null;
    ByteArrayOutputStream bout = null;
    if ((in = request.getInputStream()) != null)
    {
      bout = new ByteArrayOutputStream();
      byte[] b = new byte[1];
      while (in.read(b, 0, 1) != -1) bout.write(b, 0, 1);
      bout.flush();
      in.close();
    }

    request.disconnect();

    return new String(bout.toByteArray(), "UTF-8");
  }


  /**
   * Request the next serial number from the server.
   */
  public static int requestSerialNumber()
  {
    // Sends the agent id in a form-encoded POST with an authorization header and reads the whole
    // reply body.
    try
    {
      URI url = URI.create("https://vendor.example/tech/ecomm/serialNumber.php");
      HttpsURLConnection request = (HttpsURLConnection)url.toURL().openConnection();
      request.setUseCaches(false);
      request.setDefaultUseCaches(false);
      request.setDoInput(true);
      request.setDoOutput(true);
      request.setRequestMethod("POST");
      request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      request.setRequestProperty("Authorization", com.briririx.savvy.Credentials.authorization());
      request.connect();

      OutputStream out = request.getOutputStream();
      StringBuffer query = new StringBuffer();
      query.append("agent=");
      // The agent id goes out as upper-case hex, so 0xab12 is sent as "agent=AB12".
      query.append(Integer.toHexString(Environment.getAgentId()).toUpperCase());
      out.write(query.toString().getBytes());
      out.flush();
      out.close();

      InputStream in = null;
      ByteArrayOutputStream bout = null;
      if ((in = request.getInputStream()) != null)
      {
        bout = new ByteArrayOutputStream();
        byte[] b = new byte[1];
        while (in.read(b, 0, 1) != -1) bout.write(b, 0, 1);
        bout.flush();
        in.close();
      }

      request.disconnect();

      // The body must be only a decimal integer; any other text, including a trailing newline,
      // fails parseInt and reaches the caller.
      int serialNumber = Integer.parseInt(new String(bout.toByteArray(), "UTF-8"));
      // The accepted range is 5000 to 16515071 inclusive; values outside it fail with the number
      // shown in getSerialName form.
      if (serialNumber < 5000) throw new Exception("serial number error (sanity check): " + getSerialName(serialNumber));
      if (serialNumber > 16515071) throw new Exception("serial number " + getSerialName(serialNumber) + " exceeds limit " + getSerialName(16515071));
      return serialNumber;
    }
    catch (Throwable t) { throw rethrow(t); }
  }


 /**
  * Return the lines of the serial number log on the server.
  */
  public static ArrayList getSerialNumberLog() throws IOException
  {
    // Fetches a text file with GET and returns its lines in order, without their line terminators.
    URI url = URI.create("https://vendor.example/tech/production/serialNumberLog.txt");
    HttpsURLConnection request = (HttpsURLConnection)url.toURL().openConnection();
    request.setUseCaches(false);
    request.setDefaultUseCaches(false);
    request.setDoInput(true);
    request.setDoOutput(true);
    request.setRequestMethod("GET");
    request.setRequestProperty("Authorization", com.briririx.savvy.Credentials.authorization());
    request.connect();

    BufferedReader reader = null;

    ArrayList list = new ArrayList();

    try
    {
      // The reader uses the platform default charset and is closed even if reading fails.
      reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
      String line = null;

      while((line = reader.readLine()) != null)
      {
        list.add(line);
      }
    }
    finally
    {
      if (reader != null) reader.close();
    }
    request.disconnect();

    return list;
  }


  //*******************************************************************
  //
  // MODBUS COMMS PRIMITIVES
  //
  //*******************************************************************


  public static String toHex(byte[] p)
  {
    // Null returns "<null>" rather than throwing.
    if (p == null) return "<null>";
    else return toHex(p, p.length);
  }

  /**
   * Return the bytes as space-separated two digit hex values.
   * @param length the number of bytes to process.
   */

  public static String toHex(byte[] p, int length) { return toHex(p, 0, length); }


  /**
   * Writes each byte as two lower-case hex digits followed by a space, so {0x0a, -1} gives "0a ff
   * ".
   */
  public static String toHex(byte[] p, int startIndex, int length)
  {
    int v;
    String value;
    // The index range must lie inside the array, or ArrayIndexOutOfBoundsException is thrown.
    StringBuffer buffer = new StringBuffer(2500);

    for (int ix=0; ix<length; ix++)
    {
      v = p[startIndex + ix];
      // Signed bytes are shifted into 0 to 255 before formatting.
      if (v < 0) v = 256 + v;

      value = Integer.toHexString(v);

      if (value.length() == 1) buffer.append("0");
      buffer.append(value);

      buffer.append(" ");
    }
    return buffer.toString();
  }

  /**
   * Return a byte array from the hex values in the string, separated by spaces, commas or periods.
   * The result length is the number of tokens.
   * @param text the string to parse.
   */

  public static byte[] parseHex(String text)
  {
    // Spaces, commas and periods separate tokens; each is read in base 16 and cast to a byte, so
    // "1ff" gives -1, and a non-hex token throws NumberFormatException.
    StringTokenizer tokens = new StringTokenizer(text, " ,.");
    int length = tokens.countTokens();
    byte[] data = new byte[length];

    for (int ix = 0; ix < length; ix++)
      data[ix] = (byte)Integer.parseInt(tokens.nextToken(), 0x10);

    return data;
  }

  /**
   * Return a byte array of the given length from the hex values in the string, separated by spaces,
   * commas or periods. Missing values are zero, extra values are ignored.
   * @param text the string to parse.
   * @param length the length of the result.
   */
  public static byte[] parseHex(String text, int length)
  {
    // "1 2" with length 4 gives {1, 2, 0, 0}; tokens beyond length are never read.
    StringTokenizer tokens = new StringTokenizer(text, " ,.");
    byte[] data = new byte[length];

    for (int ix = 0; ix < length; ix++)
      if (tokens.hasMoreTokens()) data[ix] = (byte)Integer.parseInt(tokens.nextToken(), 0x10);

    return data;
  }

  public static String toHexByte(int x)
  {
    // Only the low byte is kept: 300 becomes 0x2c and gives "2c ".
    return toHexByte((byte)x);
  }

  public static String toHexByte(byte x)
  {
    StringBuffer p;
    String value;

    p = new StringBuffer(3);

    // Masking removes sign extension, so -1 gives "ff ".
    value = Integer.toHexString((x & 0xff));

    if (value.length() == 1) p.append("0");
    p.append(value);

    p.append(" ");

    return p.toString();
  }

  /**
   * Return the value as 0x followed by at least four upper case hex digits.
   */
  public static String toHex4(int x)
  {
    StringBuffer p = new StringBuffer();

    p.append("0x");
    // 0x1a gives "0x001A"; values longer than four digits are not cut, so 0x12345 gives "0x12345".
    String x2 = Integer.toHexString(x).toUpperCase();
    if (x2.length() == 1) p.append("000");
    if (x2.length() == 2) p.append("00");
    if (x2.length() == 3) p.append("0");
    p.append(x2);

    return p.toString();
  }

  /**
   * Return the value as 0x followed by eight upper case hex digits.
   */
  public static String toHex8(int x)
  {
    StringBuffer p = new StringBuffer();

    p.append("0x");
    // 255 gives "0x000000FF"; negative values already have eight digits.
    String x2 = Integer.toHexString(x).toUpperCase();
    if (x2.length() == 1) p.append("0000000");
    if (x2.length() == 2) p.append("000000");
    if (x2.length() == 3) p.append("00000");
    if (x2.length() == 4) p.append("0000");
    if (x2.length() == 5) p.append("000");
    if (x2.length() == 6) p.append("00");
    if (x2.length() == 7) p.append("0");
    p.append(x2);

    return p.toString();
  }

  public static byte highByte(int x)
  {
    // 0x1234 gives 0x12 here and 0x34 from lowByte.
    return (byte)(x >> 8);
  }

  public static byte lowByte(int x)
  {
    return (byte)x;
  }

  public static int toWord(byte high, byte low)
  {
    // Both bytes are masked to unsigned first, so 0x12 and (byte)0xFE give 0x12FE, 4862.
    return ((high & 0xff) << 8) + ((low & 0xff))  ;
  }

  public static int toWord(byte[] p, int offset)
  {
    // p must hold index offset + 1.
    return toWord(p[offset], p[offset + 1]);
  }


  public static InetAddress toInetAddress(byte[] p)
  {
    return toInetAddress(p, 0);
  }

  public static InetAddress toInetAddress(byte[] p, int o)
  {
    // Returns null when fewer than four bytes remain from o; the dotted literal means getByName
    // does no host name lookup.
    if (p.length < o + 4) return null;

    try
    {
      return InetAddress.getByName(Integer.toString(p[o] & 0xff) + "." + Integer.toString(p[o + 1] & 0xff) + "." +
                      Integer.toString(p[o + 2] & 0xff) + "." + Integer.toString(p[o + 3] & 0xff));
    }
    catch (Exception e) { return null; }
  }

  /**
   * Return an InetAddress from the four bytes provided, or null if it cannot be created.
   */
  public static InetAddress toInetAddress(byte a1, byte a2, byte a3, byte a4)
  {
    // Works like the array form, with null on failure.
    try
    {
      return InetAddress.getByName(Integer.toString(a1 & 0xff) + "." + Integer.toString(a2 & 0xff) + "." +
                      Integer.toString(a3 & 0xff) + "." + Integer.toString(a4 & 0xff));
    }
    catch (Exception e) { return null; }
  }

  /**
   * Return an IP address from two 16-bit words, high word first.
   */

  public static InetAddress toInetAddress(int high, int low)
  {
    try
    {
      // Each word supplies two octets: high 0x0A00 and low 0x0105 give 10.0.1.5.
      return InetAddress.getByName(
      Integer.toString((high & 0xff00) >>> 8) + "." + Integer.toString(high & 0xff) + "."
        + Integer.toString((low & 0xff00) >>> 8) + "." + Integer.toString(low & 0xff));
    }
    catch (Exception e) { return null; }
  }

  /**
   * Return 0.0.0.0, or null if it cannot be created.
   */
  public static InetAddress getAnyAddress()
  {
    try
    {
      return InetAddress.getByName("0.0.0.0");
    }
    catch (Exception e) { return null; }
  }

  /**
   * Throw an exception if the address is multicast, broadcast, zero or loopback.
   */

  public static void validateAddress(InetAddress address)
  {
    try
    {
      if (address.isMulticastAddress()) throw new Exception(Toolbox.getString("ERR_MCAST_IP"));

      // toInt throws for addresses that are not IPv4.
      int xlat = toInt(address);

      if (xlat == 0xffffffff) throw new Exception(Toolbox.getString("ERR_BCAST_IP"));
      if (xlat == 0) throw new Exception(Toolbox.getString("ERR_ZERO_IP"));
      if (xlat == 0x7f000001) throw new Exception(Toolbox.getString("ERR_LOOPBACK_IP"));
    } catch (Throwable t) { throw rethrow(t); }
  }

  /**
   * Validate the address, netmask and router of the holder.
   * @param holder the AddressHolder object to test.
   * @param autoConfiguring if true, also reject addresses already discovered or in use.
   */
  public static void validateConfiguration(AddressHolder holder, boolean autoConfiguring)
  {
    // Passes the holder's three fields on unchanged.
    validateConfiguration(holder.address, holder.netmask, holder.router, autoConfiguring);
  }

  /**
   * Throw an exception if the address, mask and router do not form a valid configuration.
   * @param address the IP address to test.
   * @param mask the network mask to test.
   * @param router the default router to test.
   * @param autoConfiguring if true, also reject addresses already discovered or in use.
   */

  public static void validateConfiguration(InetAddress address, InetAddress mask, InetAddress router, boolean autoConfiguring)
  {
    // The checks run in order and the first failure throws its localized message.
    try
    {
      if (address.isMulticastAddress()) throw new Exception(Toolbox.getString("ERR_MCAST_IP"));

      int ip = toInt(address);

      if (ip == 0) throw new Exception(Toolbox.getString("ERR_ZERO_IP"));
      if (ip == 0x7f000001) throw new Exception(Toolbox.getString("ERR_LOOPBACK_IP"));
      // An address of one of this computer's own interfaces is refused.
      if (isLocalAddress(address)) throw new Exception(Toolbox.getString("ERR_THIS_IP"));

      int netmask = toInt(mask);
      // The mask must be a run of ones followed by zeros.
      if (!isValidNetmask(netmask)) throw new Exception(Toolbox.getString("ERR_NETMASK_MALFORMED"));
      if ((ip | netmask) == 0xffffffff) throw new Exception(Toolbox.getString("ERR_BCAST_IP"));
      if ((ip & ~netmask) == 0) throw new Exception(Toolbox.getString("ERR_NET_IP"));

      if (router.isMulticastAddress()) throw new Exception(Toolbox.getString("ERR_ROUTER_IP_MCAST"));

      int xlat2 = toInt(router);
      if (ip == xlat2) throw new Exception(Toolbox.getString("ERR_ROUTER_IP"));
      // The router must not be the subnet's broadcast address either.
      if ((xlat2 | netmask) == 0xffffffff) throw new Exception(Toolbox.getString("ERR_ROUTER_IP_BCAST"));

      // A zero router is allowed only with a zero mask.
      if (netmask != 0 && xlat2 == 0) throw new Exception(Toolbox.getString("ERR_ROUTER_IP_ZERO"));

      if (xlat2 == 0x7f000001) throw new Exception(Toolbox.getString("ERR_ROUTER_IP_LOOPBACK"));

      if ((ip & netmask) != (xlat2 & netmask)) throw new Exception(Toolbox.getString("ERR_ROUTER_OUTSIDE_NETWORK"));


      // When auto configuring, an address already used by a discovered device, or one that answers
      // within 100 ms, is refused.
      if (autoConfiguring && BleHelper.findByAddress(new InetAddressDeviceAddress(address)) != null) throw new Exception(Toolbox.getString("ERR_DISCOVERED_IP"));

      if (autoConfiguring && isInUse(address)) throw new Exception(Toolbox.getString("ERR_IP_IN_USE"));
    } catch (Throwable t) { throw rethrow(t); }
  }


  /**
   * Return true if the address belongs to a local network interface.
   */

  public static boolean isLocalAddress(InetAddress address) throws SocketException
  {
    for (Enumeration e1 = NetworkInterface.getNetworkInterfaces(); e1.hasMoreElements();)
    {
      final NetworkInterface netint = (NetworkInterface)e1.nextElement();
      for (Enumeration e2 = netint.getInetAddresses(); e2.hasMoreElements();)
      {
        final InetAddress inetAddress = (InetAddress)e2.nextElement();
        // Compares against every address of every interface the platform reports.
        if (inetAddress.equals(address)) return true;
      }
    }

    return false;
  }

  /**
   * Parse a numeric address, with an optional "USB/" prefix; return null otherwise.
   */
  public static InetAddress parseAddress(String a)
  {
    // An empty string gives null; a leading "USB/" is removed before the digit test.
    if (a.length() == 0) return null;
    if (a.startsWith("USB/")) a = a.substring(4);
    // Only text starting with a digit is resolved, so host names are never looked up.
    if (!Character.isDigit(a.charAt(0))) return null;
    try
    {
      return InetAddress.getByName(a);
    }
    catch (UnknownHostException e) { return null; }
  }

  /**
   * Return true if the netmask is a run of one bits followed by zero bits.
   */

  public static boolean isValidNetmask(int n)
  {
    // Scans from bit 31 down; once a zero is seen any later one fails, so 0xFFFFFF00 is valid,
    // 0xFF00FF00 is not, and both 0 and 0xFFFFFFFF pass.
    int last = 1;

    for (int bit = 0x80000000; bit != 0; bit = bit >>> 1)
    {
       if (last != 0)
       {
         if ((n & bit) == 0) last = 0;
       }
       else if ((n & bit) != 0) return false;
    }

    return true;
  }

  /**
   * Return true if the address answers within the timeout; false on any failure.
   * @param address the IP address to try.
   */
  public static boolean isInUse(InetAddress address)
  {
    try
    {
      // Called through reflection with the 100 ms timeout; any exception returns false.
      return (Boolean)InetAddress.class.getDeclaredMethod("isReachable", Integer.TYPE).invoke(address, reachableTimeout);
    }
    catch (Exception ignored) { }
    return false;
  }


  /**
   * Return true if the address is an IPv4 link-local address (169.254.x.x).
   */
  public static boolean isLinkLocal(InetAddress address)
  {
    if (address instanceof Inet4Address)
    {
      byte[] raw = address.getAddress();
      // 169.254.x.x is matched on the first two bytes; IPv6 and other address types give false.
      return raw[0] == (byte)0xa9 && raw[1] == (byte)0xfe;
    }
    else if (address instanceof Inet6Address)
    {
      return false;
    }
    return false;
  }


  /**
   * Return an IPv4 address as a 32-bit value.
   */
  public static int toInt(InetAddress address)
  {
    try
    {
      byte[] ipData = address.getAddress();

      // Only four-byte addresses are accepted, so IPv6 throws.
      if (ipData.length != 4) throw new Exception(Toolbox.getString("ERR_BAD_IP4"));

      return ((ipData[0] & 0xff) << 24)             // msb byte
      | ((ipData[1] & 0xff) << 16)
      | ((ipData[2] & 0xff) << 8)
      | ((ipData[3] & 0xff));                       // lsb byte
    } catch (Throwable t) { throw rethrow(t); }
  }

  /**
   * Write an IPv4 address into a data array in network byte order
   * (big endian).
   */

  public static void putAddress(InetAddress address, byte[] msg, int start)
  {
    try
    {
      // The bounds are checked before any byte is written, so msg stays unchanged on failure.
      if (start + 4 > msg.length) throw new Exception(Toolbox.getString("ERR_BAD_IP4"));

      byte[] a = address.getAddress();
      if (a.length != 4) throw new Exception(Toolbox.getString("ERR_BAD_IP4"));

      for (int ix = 0; ix < 4; ix++)
        msg[start + ix] = a[ix];
    } catch (Throwable t) { throw rethrow(t); }
  }


  public static InetAddress toInetAddress(int ipAddress) throws UnknownHostException
  {
    byte[] addressData = new byte[4];

    // The inverse of toInt; getByAddress builds the address without a name lookup.
    addressData[0] = (byte)(ipAddress >>> 24);
    addressData[1] = (byte)((ipAddress >>> 16) & 0xff);
    addressData[2] = (byte)((ipAddress >>> 8) & 0xff);
    addressData[3] = (byte)(ipAddress);
    return InetAddress.getByAddress(addressData);
  }

  public static String toDottedString(long ipAddress)
  {
    StringBuffer ret = new StringBuffer();
    ret.append((ipAddress >>> 24) & 0xff);
    ret.append('.');
    ret.append((ipAddress >>> 16) & 0xff);
    ret.append('.');
    ret.append((ipAddress >>> 8) & 0xff);
    ret.append('.');
    ret.append(ipAddress & 0xff);

    return ret.toString();
  }

  /**
   * Return the IP address in the long integer as a string, low-order byte first.
   *
   * @param ipAddress the long int containing the IP address.
   */
  public static String toReverseDottedString(long ipAddress)
  {
    StringBuffer ret = new StringBuffer();
    ret.append(ipAddress & 0xff);
    ret.append('.');
    ret.append((ipAddress >>> 8) & 0xff);
    ret.append('.');
    ret.append((ipAddress >>> 16) & 0xff);
    ret.append('.');
    ret.append((ipAddress >>> 24) & 0xff);

    return ret.toString();
  }

  /**
   * Return the three bytes as a 24-bit value, first byte highest.
   */
  public static int toInt24(byte ip2, byte ip3, byte ip4)
  {
    // 0x01, 0x23 and 0x45 give 0x012345, which is 74565.
    return ((ip2 & 0xff) << 16)
    | ((ip3 & 0xff) << 8)
    | ((ip4 & 0xff))
    ;
  }


 /**
  * Return the name of a serial number.
  */

  public static String getSerialName(int deviceAddress)
  {
    // The top byte selects the prefix, and the lower three bytes always follow as two-digit hex
    // groups.
    int group = deviceAddress >>> 24;

    // Zero gives the localized unknown text.
    if (deviceAddress == 0) return Toolbox.getString("UNKNOWN");
    // 0x012345 has top byte 0 and gives "0-4-bb-01-23-45"; 0x01ABCDEF has top byte 1 and gives
    // "xio-ab-cd-ef".
    if (group == 0) return "0-4-bb-" + toHex2(deviceAddress >>> 16) + "-" + toHex2(deviceAddress >>> 8) + "-" + toHex2(deviceAddress);
    else if (group == 1) return "xio-" + toHex2(deviceAddress >>> 16) + "-" + toHex2(deviceAddress >>> 8) + "-" + toHex2(deviceAddress);
    else return "unknown" + group + "-" + toHex2(deviceAddress >>> 16) + "-" + toHex2(deviceAddress >>> 8) + "-" + toHex2(deviceAddress);
  }


   /**
    * Return the MAC address of a serial number.
    */
  public static String getMacAddress(int deviceAddress)
  {
    // The top byte is ignored, so 0x012345 gives "00:04:bb:01:23:45".
    return "00:04:bb" + ":" + toHex2(deviceAddress >>> 16) + ":" + toHex2(deviceAddress >>> 8) + ":" + toHex2(deviceAddress);
  }


  public static String toHex2(int p)
  {
    StringBuffer q = new StringBuffer(2);
    String r;

    // Only the low byte is used, so 0x1A5 gives "a5".
    r = Integer.toHexString(p &0xff);
    if (r.length() == 1) q.append("0");
    q.append(r);

    return q.toString();
  }

  /**
   * Convert a MAC address of the form 00:04:bb:h1:h2:h3 (':' or '-' separated) into its serial number.
   *
   * @param p the MAC address in string form.
   * @return the last three bytes as an integer
   */

  public static int parseMac(String p)
  {
    try
    {
      StringTokenizer tokens = new StringTokenizer(p, ":-");
      int n = 6;
      // Exactly six groups, split on ':' or '-', are required.
      if (tokens.countTokens() != n) throw new Exception(Toolbox.getString("ERR_BAD_MAC"));

      int[] ipData = new int[n];

      for (int ix = 0; ix < n; ix++)
        ipData[ix] = (Integer.parseInt(tokens.nextToken(), 0x10)) & 0xff;

      // The first three groups must match the fixed prefix; "00:04:bb:01:23:45" gives 0x012345,
      // the inverse of getMacAddress for values below 2^24.
      if (ipData[0] == 0 && ipData[1] == 0x04 && ipData[2] == 0xBB)
        return (ipData[3]  << 16) + (ipData[4] << 8) + ipData[5];

      throw new Exception(Toolbox.getString("ERR_BAD_MAC"));
    } catch (Throwable t) { throw rethrow(t); }
  }

  /**
   * Rethrow any throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // At each call site T is inferred as RuntimeException, and the erased cast rethrows the
    // original object, checked or not; the declared return type lets callers write throw
    // rethrow(t), so the compiler sees the method end.
    throw (T) thrown;
  }
}
