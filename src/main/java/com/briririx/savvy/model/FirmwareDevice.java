/*
 * Reads, caches and writes the configuration of one addressed device that keeps its settings as a
 * gzipped property block. The constructor reads and caches that block, derives two version numbers
 * from it and may correct the device clock; most getters then answer from the cached Properties.
 * Device writes sit between startSession and either commitTransaction or closeSession. Static
 * helpers parse the stored property formats and read or write network settings and serials by
 * serial number without an instance. Incoming config replies may create a firmware updater, and
 * loadRecoveryFirmware checks a whole image file against its SHA-512 trailer before writing it
 * chunk by chunk.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DevicePageItem;
import com.briririx.savvy.ui.PrefsDialog;
import com.briririx.savvy.ui.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

public class FirmwareDevice
   extends Firmware
   implements PacketReceiver
{
   /**
    * Builds at or above this pass 1 to readCountedBytes in readProperties, and older builds pass
    * 0.
    */
   public static final int VERSION_USING_LINE_BREAKS = 12300;
   /**
    * isSecureModel needs a version of at least this on its listed models.
    */
   public static final int SECURE_VERSION = 12335;

   /**
    * onMenuBuild adds no entries when getMajorVersion is below this.
    */
   public static final int PORTAL_VERSION = 12296;

   /**
    * Set from the versionStamp property; receive compares announced versions with it. It is
    * distinct from version, which is set from the build number.
    */
   int firmwareVersion = 0;
   
   /**
    * Because the field is volatile, other threads see each newly assigned reference. setName,
    * setPassword, setGroup and writeProperties send values to the device and leave this cached
    * copy unchanged.
    */
   volatile Properties properties = new Properties();
   /**
    * Null when no updater exists; isUpdaterRunning resets it to null once its thread has
    * terminated.
    */
   private FirmwareUpdater2 updateThread = null;
   
   /** record separator of the compact property format */
   private static String recordSeparator = "\u001E";
   /** separates key and value in the compact property format */
   private static String groupSeparator = "\u001D";
   /** prefix of a key given as an index into propertyNames */
   public static String keyPrefix = "\u001F";
   
   /** Keys that the compact property format may refer to by index. */
   private static String[] propertyNames = {
            "presence-enable",
            "home-password-enable",
            "fullscreen",
            "system-password-list",
            "password",
            "read-only",
            "system.model",
            "presence-tag",
            "build.number",
            "name-filter",
            "ts-cal.min-y",
            "ts-cal.min-x",
            "versionStamp",
            "build.serial",
            "initial-page",
            "group",
            "system.serial",
            "initial-system-name",
            "core.sntp",
            "initial-state-enable",
            "ts-cal.max-y",
            "ts-cal.max-x",
            "core.netmask",
            "build.type",
            "timezone",
            "render-optimization",
            "build.debug",
            "core.address",
            "build.time",
            "name-filter-enable",
            "core.router",
            "discovery-list",
            "home-password",
            "name",
            "log-level",
            "ts-type"
   };
   
   /**
    * An entry's position is the page index given to DevicePageItem. The null at position 0 leaves
    * page 0 without an item, so the four titles get pages 1 to 4.
    */
   private static final String[] menuTitles = { null, "Discovered Devices",
            "Device States", "Device General Info", "Device Comms Stats" };
   /**
    * Each entry's position plus 0x20 is its page index in a per-line submenu, so Status becomes
    * page 0x20.
    */
   private static final String[] statusMenuItems = { "Status"};
         
   protected FirmwareDevice(Device d, int fw) 
   throws IOException
   {
      // readProperties runs before version is reassigned below, so its format choice uses the
      // version held right after the superclass constructor.
      super(d, fw);
      properties = readProperties();
      
      // Integer.parseInt throws NumberFormatException if versionStamp is missing or not decimal,
      // which fails construction.
      firmwareVersion = Integer.parseInt(properties.getProperty("versionStamp"));
      // Integer.decode accepts decimal, 0x-prefixed hex or leading-zero octal build numbers.
      version = Integer.decode(getFirmwareBuild()).intValue();
      
      
      if(supportsClockSetting()) {
         long tsOnControl = getClock();
         long tsFromHost = System.currentTimeMillis();
         // A limit of 0 switches automatic clock setting off.
         long limit = PrefsDialog.getClockAutosetLimit();
         // only devices without a password get their clock set automatically
         if(getPassword().equals("") && 
           limit != 0 &&
           Math.abs(tsFromHost - tsOnControl) > limit) 
         {
            // Example: with a limit of 5000 ms and the device 8 s behind, the drift of 8000 ms
            // exceeds the limit, so the clock is set and the log shows an error of -8.0s.
            setClock(System.currentTimeMillis());
            
            Toolbox.logFine("setting clock on " + d + ", error was " + 
              (double)(tsOnControl - tsFromHost) / 1000d + "s");
         }
      }
   }
      
   @Override
   public String toString()
   {
      return "Firmware3000 " + this.device;
   }
   
   @Override
   public String getPlatformCode()
   {
      return "OpStn";
   }
   
   /** The build number, or the debug build number for debug and test builds. */
   private String getFirmwareBuild()
   {
      String result = properties.getProperty("build.number");
      String type = properties.getProperty("build.type");
      
      // build.type must be present; calling equals on a missing value throws NullPointerException.
      if(type.equals("debug") || type.equals("test")) {
         String debug = properties.getProperty("build.debug");
         if(debug != null) {
            result = debug;
         }
      }
      
      return result;
   }
   
   @Override
   public int getDeviceId()
   {
      // Stays 0 when system.serial is missing or does not parse; the failure is only logged.
      int result = 0;
      
      try {
         result = Device.parseMacToInt(
             properties.getProperty("system.serial"));   
      } catch (Exception x) {
         Toolbox.logException(x);
      }
      
      return result;
   }
   
   @Override
   public NetworkConfig getSettings()
   {
      NetworkConfig result = new NetworkConfig();
      

      // Each address is looked up on its own, so one bad entry leaves only that field null.
      result.ipAddress = lookupAddress(properties, "core.address");
      result.subnetMask = lookupAddress(properties, "core.netmask");
      result.router = lookupAddress(properties, "core.router");
      result.sntpServer = lookupAddress(properties, "core.sntp");
      
      return result;
   }

   @Override
   public InetAddress getAddress()
   {
      return device.address.getInetAddress();
   }

   /**
    * Returns null, after logging, when the lookup throws, for example on a host name that cannot
    * be resolved.
    */
   public static InetAddress lookupAddress(Properties p, String key)
   {
      InetAddress result = null;
      
      try {
         result = InetAddress.getByName(p.getProperty(key));
      } catch (Exception x) {
         Toolbox.logException(x);
      }
      
      return result;
   }   
   
   @Override
   public String getName()
   {      
      String result = properties.getProperty("name");
      
      // An empty name is reported as null, so callers see no name rather than an empty one.
      if(result.equals("")) {
         result = null;
      }
      
      return result;
   }
   
   @Override
   public String getPassword()
   {
      return properties.getProperty("password");
   }
   
   public boolean isSupported()
   {
      return true;
   }
      
   @Override
   public String getGroup()
   {
      return properties.getProperty("group");
   }
      
   @Override
   public Properties getProperties()
   {
      return properties;
   }
   
   @Override
   public void setName(String name) throws IOException
   {
      // Sends a one-key set as block 0 without commit.
      Properties temp = new Properties();
      temp.setProperty("name", name);
      saveProperties(0, temp, false);
   }
   
   @Override
   public void setPassword(String p, boolean pending) throws IOException
   {
      Properties temp = new Properties();
      temp.setProperty("password", p);
      saveProperties(0, temp, false);
   }
      
   @Override
   public void setGroup(String group) throws IOException
   {
      Properties temp = new Properties();
      temp.setProperty("group", group);
      saveProperties(0, temp, false);
   }
   
   @Override
   public void writeProperties(Properties props, boolean commit) throws IOException
   {
      // Unlike the single-key setters, this lets the caller choose whether the write is committed.
      saveProperties(0, props, commit);
   }
   
   private void saveProperties(int block, Properties props, boolean commit) 
   throws IOException
   {
      // Properties travel as gzipped XML. The gzip stream must be closed before toByteArray so
      // that the gzip trailer is included.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
      GZIPOutputStream gos = new GZIPOutputStream(baos);
      props.storeToXML(gos, null);
      gos.close();
         
      // The session opens only after compression has succeeded, so an encoding failure never
      // reaches the device.
      startSession();
      writeBlob(block, baos.toByteArray());
      // With commit set, the session ends with commitTransaction; otherwise it is just closed.
      if(commit) {
         commitTransaction();
      } else {
         closeSession();
      }
   }
   
   @Override
   public void writeImage(byte[] image)
   {
      // This is the ceiling of length / 512. A 1300-byte image gives 2 full blocks plus 1 for the
      // 276-byte remainder, so 3 blocks.
      int blocks = image.length / 512;
      
      // pad out to an integral number of blocks
      if(image.length % 512 != 0) {
         blocks++;
      }
      
      startSession();
      try {
         for(int i = 0; i < blocks; i++) {
            // Each call receives the whole image together with the block index.
            writeSectorFast(i, image);
         }
         // setBank receives the image length in bytes, not the block count, after all blocks are
         // written.
         setBank(image.length);
      }
      finally {
         // The session is closed, not committed, even when a block write throws.
         closeSession();
      }
   }
   
   
   public void setAutoSync(boolean onOff) {}

   
   public boolean isSecureModel()
   {
      boolean result = false;
      // system.model must be present; a missing model throws NullPointerException.
      String model = properties.getProperty("system.model");
      
      if(model.equals("dw230-097") ||
         model.equals("dw230-050") ||
         model.equals("dw260"))
      {
         // A listed model below SECURE_VERSION, or any other model, gives false.
         if(version >= SECURE_VERSION) {
            result = true;
         }      
      }
   
      return result;
   }
   
   public void eraseBlock(int block)
   throws IOException
   {
      startSession();
      try {
         sendErase(block);
      } finally {
         closeSession();
      }
   }
   
   // no part gives the erase or temperature commands of this firmware
   private void sendErase(int block)
   throws IOException
   {
      throw new IOException("block erase is not available: no part gives its command");
   }
   
   private int readTemperature(int sensor)
   throws IOException
   {
      throw new IOException("temperature reading is not available: no part gives its command");
   }
   
   
   public boolean hasTemperatureSensor()
   {
      boolean result = false;
      
      // True only for one model at version 12371 or later; every other device gets an empty
      // environmental section.
      if(properties.getProperty("system.model").equals("dw260") &&
         version >= 12371)
      {
         result = true;
      }
      
      return result;
   }
   
   public String getEnvironmentalInfo()
   throws IOException
   {
      StringBuffer info = new StringBuffer();
      
      // Without a sensor the result is an empty string, so readStatusReport adds no section.
      if(hasTemperatureSensor()) {
         info.append("-- Environmental -----------------------------------------\n");
         info.append("CPU Temperature ..........." + readTemperature(1) + " °C\n");
         info.append("\n");
      }
      
      return info.toString();
   }
   
   @Override
   public int requestStatus() throws IOException
   {
      return requestConfig(this);
   }
   
   @Override
   synchronized public boolean isUpdaterRunning()
   {
      // The method is synchronized, so the check and the clearing of a terminated thread happen
      // together. Once the updater ends, the next call reports false, and receive may then create
      // a new one.
      if(updateThread != null &&
         updateThread.getState() == Thread.State.TERMINATED)
      {
         updateThread = null;
      }
      return updateThread != null;
   }

   
   /** Starts an update when a device announces a different firmware version. */
   @Override
   public final void receive(int block, byte[] payload)
   {
      // Every block is acknowledged first, whatever its content.
      device.acknowledgeAsync(block);
      // A payload is examined only when it is a config reply and no updater is running.
      if(!isUpdaterRunning() && isConfigReply(payload))
      {
         byte[] versionBytes = extractBytes(payload, 4);
         // The four bytes are read big-endian; for example, 00 00 30 0F gives 12303.
         int newVersion = 
                (versionBytes[0] & 0xFF) << 24 |
                (versionBytes[1] & 0xFF) << 16 |
                (versionBytes[2] & 0xFF) << 8  |
                (versionBytes[3] & 0xFF);
         // An equal version leaves everything as it is; only a different one creates an updater.
         if(newVersion != firmwareVersion) {
            updateThread = new FirmwareUpdater2(this, newVersion);
         }   
      }   
   }
   
   
   
   private static String decodeKey(String key)
   {
      // Keys without keyPrefix pass through unchanged.
      String result = key;
               
      if(key.startsWith(keyPrefix)) {
         try {
            // The rest of the key should be a decimal index. A non-numeric suffix is swallowed by
            // the empty catch, and the raw key is kept.
            int index = Integer.parseInt(key.substring(keyPrefix.length()));
            // Positions in propertyNames are the stored indexes, so reordering that array changes
            // decoding. Index 8 decodes to build.number, and an out-of-range index keeps the raw
            // key.
            if(index >= 0 && index < propertyNames.length) {
               result = propertyNames[index];
            }
         } catch(Exception x) {
         }
      }
      
      return result;
   }
   
   
   final Properties readProperties() 
   throws IOException 
   {
      // The whole counted read is parsed from offset 0. Its argument depends on
      // VERSION_USING_LINE_BREAKS as described on that constant.
      return parseProperties(
          readCountedBytes((version >= 
                   VERSION_USING_LINE_BREAKS) ? 1 : 0), 0);
   }
   
   /**
    * The first two bytes hold the format in the high nibble and a 12 bit
    * length. Format 1 is gzipped separator-delimited text, otherwise the
    * data is gzipped XML.
    */
   private static Properties parseProperties(byte[] data, int offset) 
   throws IOException
   {
      Properties p = new Properties();

      // Example: leading bytes 0x12 0x34 give format 1 and a length of 0x234 = 564 bytes of
      // gzipped data starting at offset + 2.
      int length = ((data[offset] & 0x0F) << 8) | 
                   (data[offset + 1] & 0xFF);
      
      // The byte is sign-extended to int before >>>, so a first byte of 0x80 or more never yields
      // 1. Such a block is read as XML, as is any high nibble other than 1.
      boolean compact = (data[offset] >>> 4) == 1;
      
      if(compact) {
         byte[] buffer = gunzip(data, offset + 2, length);
         String s = new String(buffer, "UTF-8");
         // String.split drops trailing empty strings, so a final record separator adds no record.
         // An empty text still yields one empty token, stored as an empty key with an empty value.
         String[] tokens = s.split(recordSeparator);
         
         for (String token : tokens) {
            String[] splitToken = token.split(groupSeparator);

            String key = decodeKey(splitToken[0]);
            String value = "";
            // A key with no value, or a record holding more than one groupSeparator, is stored
            // with an empty value.
            if (splitToken.length == 2) {
               value = splitToken[1];
            }
            // When a key repeats, the later record's value wins.
            p.put(key, value);
         }
      } else {
         // Non-compact data is read as gzipped Properties XML over exactly length bytes.
         GZIPInputStream gis = new GZIPInputStream(
              new ByteArrayInputStream(data, offset + 2, length));
         p.loadFromXML(gis);
      }
      
      return p;
   }
   
   private static byte[] gunzip(byte[] compressed, int offset, int length) 
   throws IOException
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPInputStream gis = 
          new GZIPInputStream(
             new ByteArrayInputStream(compressed, offset, length));
      
      // The gunzipped output is copied in 600-byte steps until the stream reports its end. The
      // result can therefore be longer than the compressed length.
      byte[] buffer = new byte[600];
      
      int bytesRead = 0;
      while ((bytesRead = gis.read(buffer, 0, buffer.length)) != -1) {
         baos.write(buffer, 0, bytesRead);
      }
      gis.close();
      baos.close();
      return baos.toByteArray();
   }

   
   @Override
   protected boolean acceptProperty(String key, String value)
   {
      // Rejects keys the device owns: anything under system., core., build. or ts-cal., plus
      // versionStamp and timezone. For example, core.address gives false and name gives true.
      if(key.startsWith("system.")) {
         return false;
      } else if(key.startsWith("core.")) {
         return false;
      } else if(key.startsWith("build.")) {
         return false;
      } else if(key.startsWith("ts-cal.")) {
         return false;
      } else if(key.equals("versionStamp")) {
         return false;
      } else if(key.equals("timezone")) {
         return false;
      }
      
      
      return true;
   }
   
   @Override
   public int getTimeoutSeconds() 
   { return 100; }
      
   @Override
   public void commit() 
   { 
      // Opens a new session and commits it straight away, with no write in between.
      startSession();
      commitTransaction();
   }
   
   @Override
   public String readStatusReport() throws IOException {
      StringBuffer info = new StringBuffer();
      info.append("\n\n");
      info.append("-- User Info ---------------------------------------------\n");
      info.append("Name ................... " + getName() + "\n");
      info.append("Group .................. " + getGroup() + "\n");
      info.append("\n\n");
      
      
      // This section is empty unless the model has a temperature sensor.
      info.append(getEnvironmentalInfo());
      
      info.append("-- Miscellaneous -----------------------------------------\n");
      info.append("Platform ................ " + getPlatformCode() + "\n");
      // The identifier joins the build number (or debug number), build.type and build.serial with
      // hyphens.
      info.append("Firmware Build Identifier: " + getFirmwareBuild() + "-" + 
         properties.getProperty("build.type") + "-" + 
         properties.getProperty("build.serial") + "\n");
      if(supportsClockSetting()) {
         info.append("Device Clock: ");
         info.append(formatTimestamp(getClock()));      
         info.append("\n");
      }

      // A null result means no transaction lock is held.
      byte[] idle = getTransactionLock();
      boolean transactionPending = idle != null;
      info.append("Transaction lock active?: " + transactionPending + "\n");
      if(transactionPending) {
         // The first four bytes print in dotted-decimal form. Bytes 4 and 5, combined by
         // Device.combineBytes, print after a colon.
         info.append("Transaction lock held by ");
         info.append(idle[0] & 0x000000FF);
         info.append(".");
         info.append(idle[1] & 0x000000FF);
         info.append(".");
         info.append(idle[2] & 0x000000FF);
         info.append(".");
         info.append(idle[3] & 0x000000FF);
         info.append(":");
         info.append(Device.combineBytes(idle[4], idle[5]));
         info.append("\n");
      }
      
      info.append("\n\n");
      // Only with demo capability does the report include the password and every cached property.
      if(Capabilities.hasDemoCapability()) {
         info.append("-- Factory Only Info -----------------------------------------\n");
         
         info.append("Password:  " + getPassword() + "\n");

         for(Map.Entry pair : properties.entrySet()) {
            info.append(pair.getKey());
            info.append(" : ");
            info.append(pair.getValue());
            info.append("\n");
         }
         info.append("\n\n");
      }
   
      
      return info.toString();
   }
      
   
   
   public static String getGroupFrom(byte[] block, int offset)
   {
      // The "0" default survives only when parsing throws; a block that parses but has no group
      // returns null.
      String result = "0";
      
      try {
         Properties props = parseProperties(block, offset);
         result = props.getProperty("group");
      } catch (Exception e) {
         Toolbox.logException(e);
      }
      
      return result;
   }
   
   
   @Override
   public void onMenuBuild(JMenu menu)
   {
      // Nothing is added, not even separators, when the device is not fully online or is below
      // PORTAL_VERSION.
      if(!device.isFullyOnline() ||  getMajorVersion() < PORTAL_VERSION) {
         return;
      }
      
      for(int i = 0; i < menuTitles.length; i++) {
         String title = menuTitles[i];
               
         if(title != null) {
            menu.add(new DevicePageItem(this, 
                     title, i, 0));   
         }            
      }
      
      menu.addSeparator();
         
      // One submenu is built for each line read from device memory. If the read fails, the list is
      // empty and only the two separators are added.
      ArrayList names = readMenuLines();        
      for(int i = 0; i < names.size(); i++) {
         menu.add(createMenu(i, (String)names.get(i)));
      }
      
      
      menu.addSeparator();      
   }
   
   private ArrayList readMenuLines()
   {
      ArrayList result = new ArrayList();
      
      try {
         // An empty read still splits into one empty line, which gives a single submenu with an
         // empty title.
         String[] lines = (
              new String(readMemory(255, 0), "UTF-8")).split("\n");
         
         for(int i = 0; i < lines.length; i++) {
            result.add(lines[i]);
         }
      } catch(Exception e) {
         Toolbox.logException(e);
      }
      
      
      return result;
   }
   
   private JMenu createMenu(int doorIndex, String title)
   {
      // Each item carries its position plus 0x20 as the page index and the submenu's line position
      // as its second index.
      JMenu result = new JMenu(title);
      
      for(int i = 0; i < statusMenuItems.length; i++) {
         String itemTitle = statusMenuItems[i];
         if(itemTitle != null) {
            result.add(new DevicePageItem(this, 
                    itemTitle, i + 0x20, doorIndex));
         }
      }
      
      return result;
   }
   
   public static NetworkConfig readNetworkConfig(int serial)
   throws IOException
   {
      // Unlike parseProperties, the first two bytes form a plain 16-bit length with no format
      // nibble, and the data is always gzipped XML.
      byte[] data = multicastReadTable(serial);
      
      Properties props = new Properties();
      int length = (data[0] & 0xFF) << 8 | 
                   (data[1]  & 0xFF); 
      GZIPInputStream gis = new GZIPInputStream(
          new ByteArrayInputStream(data, 2, length));
      props.loadFromXML(gis);
      
      NetworkConfig result = new NetworkConfig();
      result.ipAddress = lookupAddress(props, "core.address");
      result.subnetMask = lookupAddress(props, "core.netmask");
      result.router = lookupAddress(props, "core.router");
      result.sntpServer = lookupAddress(props, "core.sntp");
      
      return result;
   }
   
   
   public static void writeNetworkConfig(int serial, NetworkConfig config)
   throws IOException
   {
      Properties props = new Properties();
      // ipAddress must be non-null; the other three fall back to fixed defaults when null.
      props.setProperty("core.address", config.ipAddress.getHostAddress());
      props.setProperty("core.netmask", (config.subnetMask == null)   ? "255.0.0.0" : config.subnetMask.getHostAddress());
      props.setProperty("core.router", (config.router == null)        ? "0.0.0.0" : config.router.getHostAddress());
      props.setProperty("core.sntp", (config.sntpServer == null)      ? "0.0.0.0" : config.sntpServer.getHostAddress());
         
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gos = new GZIPOutputStream(baos);
      props.storeToXML(gos, null);
      gos.close();
      
      // multicastCommand8 comes before the table write. multicastCommand10 runs in finally, so it
      // is sent even when the write fails.
      multicastCommand8(serial);
      try {
         multicastWriteTable(serial, 2, baos.toByteArray());
      } finally {
         multicastCommand10(serial);
      }
   }
   
   
   public static void writeSerial(int oldSerial, int serial) 
   throws IOException
   {
      Properties props = new Properties();
      // The new serial is formatted by Device.formatSerial, but all three commands are still
      // addressed to oldSerial.
      props.setProperty("system.serial", Device.formatSerial(serial));
         
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gos = new GZIPOutputStream(baos);
      props.storeToXML(gos, null);
      gos.close();
   
      multicastCommand8(oldSerial);
      try {
         // This writes table 1, while writeNetworkConfig writes table 2; both use the same command
         // bracketing.
         multicastWriteTable(oldSerial, 1, baos.toByteArray());
      } finally {
         multicastCommand10(oldSerial);
      }
   }
   
   public boolean isIdle()
   {
      // isIdle and isReady both return true exactly when the device is not a phantom.
      return !device.isPhantom();
   }
   
   @Override
   public long getClock()
   {
      long result = getDeviceTime();
   
      // The value is logged to standard output only when Capabilities.reportsRtcTransactions is
      // on; it is returned either way.
      if(Capabilities.reportsRtcTransactions()) {
         System.out.println(device + " getting RTC : " + result);
      }
      return result;
   }
   
   @Override
   public void setClock(long ts)
   {
      if(Capabilities.reportsRtcTransactions()) {
         System.out.println(device + " setting RTC : " + ts);
      }
   
      startSession();
      try {
         // The session is closed, not committed, in finally, whatever writeTime does.
         writeTime(ts);
      } finally {
         closeSession();
      }
   }
   
   @Override
   public boolean supportsTimezone()
   {
      return isIdle();
   }
   
   @Override
   public String getTimezone()
   {
      return properties.getProperty("timezone");
   }
   
   @Override
   public void setTimezone(String timezone) 
   throws UnsupportedEncodingException 
   {
      if(Capabilities.reportsRtcTransactions()) {
         System.out.println(device + " setting timezone : " + timezone);
      }
   
   
      
      startSession();
      try {
         // commitTransaction runs in finally, so the session is committed even when writeString
         // throws. setClock, by contrast, only closes its session.
         writeString(timezone);
      } finally {
         commitTransaction();
      }
   }
   
   /** Little-endian seconds to milliseconds. */
   @Override
   public long readTimestamp(byte[] payload, int offset)
   {
      // Example: bytes 10 27 00 00 read as 0x2710 = 10000 seconds and are returned as 10,000,000
      // ms. Each byte is masked and widened to long before shifting, so values up to 2^32 - 1
      // seconds stay positive.
      return 1000L * (
               (long)(payload[offset + 3] & 0xFF) << 24 |
               (long)(payload[offset + 2] & 0xFF) << 16 |
               (long)(payload[offset + 1] & 0xFF) <<  8 |  
               (long)(payload[offset + 0] & 0xFF)  
         );
   }
   
   @Override
   public byte[] encodeTimestamp(long ms)
   {
      byte[] result = new byte[4];
      // Milliseconds are truncated to whole seconds, and only the low 32 bits are kept. For
      // example, 10,000,999 ms encodes as 10 27 00 00, the reverse of readTimestamp.
      long seconds = ms / 1000L;
   
      result[0] = (byte)(seconds);
      result[1] = (byte)(seconds >> 8);
      result[2] = (byte)(seconds >> 16);
      result[3] = (byte)(seconds >> 24);
   
      return result;
   }
   
   @Override
   public boolean isReady()
   {
      return !device.isPhantom();
   }
   
   
   
   @Override
   public boolean hasLog() { return true; }

   @Override
   public String getEventLog() throws UnsupportedEncodingException
   {
      byte[] data = new byte[512 * 256];  // 256 blocks of 512 bytes
            
      // Blocks are visited in 8 runs of 32, with block = i * 32 + j, which covers the 256 blocks
      // of the buffer.
      for(int i = 0; i < 8; i++) {
         for(int j = 0; j < 32; j++) {
            int block = (i << 5) | j;
            
            readSector512(block, data);
            // A block whose first byte is zero stops the current run of 32; the outer loop still
            // moves on to the next run.
            if(data[block * 512] == 0) {
               break;
            }   
         }
      }
      
      // drop the zero bytes
      byte[] temp = new byte[data.length];
      int cursor = 0;
      // Every zero byte is dropped before decoding, whether it comes from padding or from blocks
      // never read.
      for(int i = 0; i < data.length; i++) {
         if(data[i] != 0) {
            temp[cursor++] = data[i];
         }
      }
            
      String[] lines = new String(temp, 0, cursor, 
                                 "UTF-8").split("\n");
      Arrays.sort(lines);
      
      StringBuffer result = new StringBuffer();
      for(String line : lines) {
         if(line.equals("")) {
            continue;
         }
         // Fields are tab-separated. The first field is epoch milliseconds shown as a formatted
         // date, or kept as text if it is not a number. The rest are joined with " | ", so a line
         // of 1000, tab, boot, tab, ok ends in " : boot | ok".
         String[] tokens = line.split("\t");
         try {
            long ts = Long.parseLong(tokens[0]);
            result.append(Toolbox.timestampFormat.format(new Date(ts)));
         } catch (NumberFormatException e) {
            result.append(tokens[0]);
         }
         result.append(" : ");
         for(int i = 1; i < tokens.length; i++) {
            result.append(tokens[i]);
            if(i + 1 < tokens.length) {
               result.append(" | ");
            }
         }
         result.append("\n");
      }
      
            
      return result.toString();
   }
   
   @Override
   public boolean supportsBlockTransfer() { return true; }
   
   public boolean supportsStreaming() { return true; }
   
   @Override
   public boolean isCompatibleImage(byte[] data)
   { return ((
              ((data[0 ] & 0xFF)      ) |
              ((data[1 ] & 0xFF) <<  8) |
              ((data[2 ] & 0xFF) << 16) |
              ((data[3 ] & 0xFF) << 24)
             ) &
             0x100
         ) != 0;
   }
   
   @Override
   public void loadRecoveryFirmware(InputStream input, 
                               ProgressListener prog, 
                               boolean forceTimeout, 
                               boolean autoConform)
   {     
      // The whole file is read and its SHA-512 hash checked before
      // anything is written to the device.
      
      try {
         boolean verified = false;
         byte[] header = new byte[16];
         
         ArrayList buffers = new ArrayList();
         
         try {        
            MessageDigest hash = MessageDigest.getInstance("SHA-512");
   
            
            // The expected file layout is a 16-byte header, any number of 516-byte chunks, then
            // the 64-byte SHA-512 digest of the header and chunks.
            int bytesRead = readFully(input, header);
            if(bytesRead != 16) {
               throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
            }       
                 
            hash.update(header);
            
            if(!isCompatibleImage(header )) {
               throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
            }
            
            byte[] buffer = new byte[516];
            // A full 516-byte read is a chunk and a read the size of the digest is the trailer;
            // any other length marks the file as bad.
            while((bytesRead = readFully(input, buffer)) > 0) {
               if(bytesRead == buffer.length) {
                  buffers.add(buffer);
                  hash.update(buffer);
                  buffer = new byte[516];
               
               } else if(bytesRead == hash.getDigestLength()) {
                  // The digest covers the header and every chunk accepted so far, in file order.
                  byte[] expected = hash.digest();
                  verified = true;
                  for(int i = 0; i < hash.getDigestLength(); i++) {
                     if(expected[i] != buffer[i]) {
                        verified = false;
                        throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                     }
                  }
               } else {
                  // With forceTimeout, the listener is finished before the error propagates.
                  if(forceTimeout) {
                     prog.finish();
                  }
                  throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
               }
            }
            
            // A file that ends without a digest trailer is rejected.
            if(!verified) {
               throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
            }   
         } finally {
            // The input stream is closed whether or not validation passed.
            if(input != null) {
               input.close();
            }   
         }   
            
         if(!isCompatibleImage(header)) {
            throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
         }   
            
         startSession();
         
         int blocksWritten = 0;
         boolean written = false;
         try {
            // clearPage runs first in the session, before any chunk is written.
            clearPage();
            
            for(Object item : buffers) {
               byte[] buffer = (byte[])item;            
               writeAuxBlock(buffer);
               blocksWritten++;
               
               // Progress is reported after each chunk as chunks written out of the total.
               prog.updateProgress(blocksWritten, buffers.size());
            }
            written = true;
         } catch (Exception e) {
            // Write failures go to the listener instead of propagating, whereas validation
            // failures above propagate to the caller.
            prog.reportError(e);
            if(forceTimeout) {
               prog.finish();
            }   
         } finally {
            // Only a complete write is committed; a partial one just closes the session.
            if(written) {
               commitTransaction();
            } else {
               closeSession();
            }
         }   
         
         if(!written) {
            return;
         }
         
         Runnable r = new UpdateCompletionNotifier(this, prog);
         // invokeAndWait blocks until the reconnect has run on the Swing event thread.
         SwingUtilities.invokeAndWait(r);
         
         // With autoConform, discovery at the device address continues in the background.
         if(autoConform) {
            AddressUtils.discoverInBackground(
               device.getAddress(), prog, forceTimeout);
         }   
           
      } catch (Throwable t) {
         // The method declares no exceptions, so every throwable, checked or not, leaves unchanged
         // through rethrow.
         throw rethrow(t);
      }      
   } 
   
   /** Rethrows any throwable without declaring it. */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // T is inferred as RuntimeException at the call site and the cast is erased, so a checked
      // exception is thrown as it is without a throws clause. Returning RuntimeException lets
      // callers write throw rethrow(t).
      throw (T) thrown;
   }
}
