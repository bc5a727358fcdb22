/*
 * Models one generation of networked device firmware. It keeps cached copies of the device's
 * configuration pages and turns reads and writes of the name, group, password, panel fields,
 * connections, program steps, clock and event log into page-range transfers. The constructor fills
 * the caches first: pages 0 to 3, routing pages 0x08 to 0x0f and extra pages 0x18 to 0x1f. Getters
 * then decode fields at fixed offsets in page 0, or parse the 8-byte outgoing slots in page 1 and
 * the 2-byte incoming slots in page 2. Setters bracket their writes with startSession and
 * closeSession, while commit, setCapabilities and zeroParameters end with commitTransaction
 * instead. syncWithDevice re-reads the pages whose markers in the info block differ and passes
 * them to the apply methods, which swap the caches and fire change events; configuration replies
 * arrive through receive, which may create a firmware updater.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.PrefsDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

public class Firmware1000 extends Firmware implements PacketReceiver
{
  // device clock epoch, in Java milliseconds
  private static final long dmm_base_time = 318211200000L;

  /**
   * Cached pages 0 to 3. Page 0 holds the user info fields: serial at 1 to 3, addresses at 4 to
   * 15, legacy group at 16, then length-prefixed name at 17, password at 96, group at 168, panel
   * name at 212 and panel key at 234, plus flags at 164. Page 1 holds the outgoing slots and page
   * 2 the incoming slots.
   */
  protected byte[][] pages = new byte[4][];
  
  /**
   * Cached program pages, each holding 64 four-byte steps; getProgramStep reads them and
   * applyRoutingPages replaces them as a set.
   */
  protected byte[][] routingPages = new byte[8][];
  /**
   * Cached user area pages; getUserAreaBytes concatenates them and applyExtraPages replaces them.
   */
  protected byte[][] extraPages = new byte[8][];
  byte[] infoPage;
  
  /**
   * Updater created by receive; null means none. isUpdaterRunning drops it once its thread state
   * is TERMINATED.
   */
  private FirmwareUpdater3 updater = null;
  
  protected Firmware1000(Device device, int fw)
  {
    super(device, fw);
    // Versions below 0x1010 keep their info in page 5, later ones in page 6; syncWithDevice and
    // receiveMessage use the same rule.
    infoPage = readBytes(fw < 0x1010 ? 5 : 6);
    for (int i = 0; i < pages.length; i++)
    {
      pages[i] = readRange(i, 0, 256);
    }
    for (int i = 0; i < routingPages.length; i++)
    {
      // Routing pages are device pages 0x08 to 0x0f, and extra pages are 0x18 to 0x1f;
      // syncWithDevice and uploadImage use the same numbering.
      routingPages[i] = readRange(0x08 + i, 0, 256);
    }
    for (int i = 0; i < extraPages.length; i++)
    {
      extraPages[i] = readRange(0x18 + i, 0, 256);
    }
    
    // The program object is built only after every cache above is filled, and is registered with
    // the device so the device and this firmware share one program table.
    connectionTable = new Fbe1000Program(this);
    device.setProgram(connectionTable);

    userData = new DefaultUserData(this);
    
    // Clock handling runs only when the device reports the clock flag; supportsRtcFlag caches that
    // answer for later calls.
    if (supportsRtcFlag())
    {
      long deviceTime = getDeviceTime();
      long systemTime = System.currentTimeMillis();
      
      // A device time that isValidTime rejects is reported to the device as a low battery.
      if (!isValidTime(deviceTime))
      {
        device.setBatteryLow();
      }
            
      // automatically set the clock when no password is set
      long maxSkew = PrefsDialog.getClockAutosetLimit();
      // The clock is set only when all three conditions hold. For example, with an empty password,
      // a limit of 5000 ms and a device running 12000 ms behind, the clock is set and the log
      // reads "error was 12.0s"; a limit of 0 turns the feature off.
      if (getPassword().equals("") &&
        maxSkew != 0 &&
        Math.abs(systemTime - deviceTime) > maxSkew)
      {
        setClock(System.currentTimeMillis());
        Toolbox.logFine("setting clock on " + device +
          ", error was " + Math.abs((systemTime - deviceTime)/1000.) + "s");
      }
    }
  }
  
  @Override
  public String toString()
  {
    return "Firmware1000 " + device;
  }
  
// MessageReceiver members

  @Override
  public final void receive(int id, byte[] data)
  {
    // The message is acknowledged before any other check, so replies are acknowledged even while
    // an updater is already running or when the message is not a configuration reply.
    device.acknowledgeAsync(id);
    
    if (!isUpdaterRunning())
    {
      // Only a configuration reply that arrives while no updater is running creates a new one; it
      // gets the bytes of info block 5 or 6, picked by the same version rule the constructor uses.
      if (isConfigReply(data))
      {
        byte[] updateData =
          extractBytes(data, version < 0x1010 ? 5 : 6);
        updater = new FirmwareUpdater3(this, updateData);
      }
    }
  }
  


//********************************************
// Program table manipulation
//********************************************

  BlockContainer connectionTable;
  private UserData userData;

//------------------------------------------------------------------------------
  
  @Override
  public String getPlatformCode()
  {
    // A DevicePL device gets "dwM3"; any other device, and a null device, gets "dwM4".
    return device != null && device instanceof DevicePL ?
      "dwM3" : "dwM4";
  }
  
  // cached copy of a configuration page
  protected byte[] getCachedPage(int pageNum)
  {
    // Returns the cached array itself, not a copy, so callers see a later swap by an apply method
    // only when they call again.
    return pages[pageNum];
  }

//------------------------------------------------------------------------------
  
  // transaction lock holder (IP address and port), or null if not locked
  @Override
  protected byte[] getTransactionLock()
  {
    // Builds a 16-byte request whose bytes 3 and 4 select the lock query; the answer is in reply
    // bytes 5 to 10.
    byte[] bytes = new byte[0x10];
    bytes[3] = (byte)0x82;
    bytes[4] = 0x04;
    byte[] info = sendAndReceive(bytes);
    // The six reply bytes are added as signed values; a sum of zero, as when all six are zero, is
    // treated as no lock.
    if ((info[5] + info[6] + info[7] + info[8] + info[9]) + info[10] == 0)
    {
      return null;
    }
    else
    {
      // Returned as four IPv4 address bytes followed by a big-endian port, as readStatusReport
      // prints it.
      return new byte[] { info[5], info[6], info[7], info[8], info[9],
        info[10] };
    }
  }
  
//------------------------------------------------------------------------------

  @Override
  public int getSerialNumber()
  {
    byte[] bytes = getCachedPage(0);
    // The serial is the three bytes at offsets 1 to 3 of cached page 0, the same bytes
    // warnDuplicateDevice compares.
    return Device.packThreeBytes(bytes[1],
      bytes[2],
      bytes[3]);
  }

//------------------------------------------------------------------------------

  @Override
  public NetworkConfig getSettings()
  {
    NetworkConfig rv = new NetworkConfig();
    byte[] bytes = getCachedPage(0);

    // Addresses come from cached page 0 as three consecutive 4-byte groups: address at 4, mask at
    // 8 and router at 12.
    rv.ipAddress = Device.bytesToInet(
      bytes[4], bytes[5], bytes[6], bytes[7]);
    rv.subnetMask = Device.bytesToInet(
      bytes[8], bytes[9], bytes[10], bytes[11]);
    rv.router = Device.bytesToInet(
      bytes[12], bytes[13], bytes[14], bytes[15]);
    return rv;
  }

//------------------------------------------------------------------------------

  @Override
  public String getName()
  {
    String rv = null;
    byte[] bytes = getCachedPage(0);

    try
    {
      // Byte 17 is the name length, read as unsigned so lengths up to 255 stay positive; lengths
      // from 1 to 79 are decoded and any other value yields null.
      int len = bytes[17] & 0xff;
      if (len > 0 && len <= 79)
      {
        // For example, a length byte of 5 decodes bytes 18 to 22 as UTF-8.
        rv = new String(bytes, 18, len, "UTF-8");
      }
    }
    catch (Exception ex)
    {
      Toolbox.logException(ex);
    }

    return rv;
  }

//------------------------------------------------------------------------------

  @Override
  public String getPassword()
  {
    byte[] bytes = getCachedPage(0);
    String rv = "";

    try
    {
      // Lengths from 1 to 63 are decoded starting at byte 97; a length of 0 or of 64 and more
      // yields an empty string, never null.
      int len = bytes[96] & 0xff;
      if (len > 0 && len < 64)
      {
        rv = new String(bytes, 97, len, "UTF-8");
      }
    }
    catch (Exception ex)
    {
      Toolbox.logException(ex);
    }

    return rv;
  }

//------------------------------------------------------------------------------

  @Override
  public boolean hasAccessPassword()
  {
    boolean rv = false;
    byte[] bytes = getCachedPage(0);

    // Bit 0 of flag byte 164 is the same bit that setPassword sets or clears from its guiLocked
    // argument.
    rv = (bytes[164] & 1) != 0;

    return rv;
  }

  public boolean supportsGuiLock()
  {
    return true;
  }

//------------------------------------------------------------------------------

  @Override
  public boolean supportsGroups()
  {
    return true;
  }

  @Override
  public String getGroup()
  {
    return parseGroup(getCachedPage(0));
  }

  /**
   * Static so that any block with the page 0 layout can be parsed, not only this device's cache;
   * any decoding error is logged and the default "0" is returned.
   */
  public static String parseGroup(byte[] op1000ConfigBlock)
  {
    String rv = "0";

    try
    {
      // The legacy group is a single unsigned byte at offset 16.
      int legacyGroup = op1000ConfigBlock[16] & 0xff;
      String legacyGroupString = Integer.toString(legacyGroup);

      int len = op1000ConfigBlock[168] & 0xff;
      // A stored length of 44 or above is ignored here; setGroup writes at most 43 bytes.
      if (len > 0 && len < 44)
      {
        rv = new String(op1000ConfigBlock, 169, len, "UTF-8");
      }

      // a non-zero legacy group that differs takes precedence
      if (len == 0)
      {
        // With no group string, the legacy byte decides: a legacy byte of 3 gives "3", and 0 gives
        // "0".
        rv = legacyGroupString;
      }
      else
      {
        // Examples: legacy byte 3 with string "7" gives "3"; legacy byte 0 with string "Lab" gives
        // "Lab"; legacy byte 12 with string "12" gives "12".
        if (legacyGroup != 0 &&
          !rv.equals(legacyGroupString))
        {
          rv = legacyGroupString;
        }
      }
    }
    catch (Exception ex)
    {
      Toolbox.logException(ex);
    }

    return rv;
  }

//------------------------------------------------------------------------------

  @Override
  public boolean hasPanel()
  {
    return true;
  }

  @Override
  public String getPanelName()
  {
    return parsePanelName(getCachedPage(0));
  }

  public static String parsePanelName(byte[] op1000ConfigBlock)
  {
    String rv = "";

    try
    {
      // Byte 212 is the length; 1 to 21 bytes are decoded from 213, and anything else yields an
      // empty string.
      int len = op1000ConfigBlock[212] & 0xff;
      if (len > 0 && len < 22)
      {
        rv = new String(op1000ConfigBlock, 213, len, "UTF-8");
      }
    }
    catch (Exception ex)
    {
      Toolbox.logException(ex);
    }

    return rv;
  }

//------------------------------------------------------------------------------

  @Override
  public String getPanelKey()
  {
    byte[] bytes = getCachedPage(0);
    String rv = "";

    try
    {
      // Byte 234 is the length; 1 to 21 bytes are decoded from 235, and anything else yields an
      // empty string.
      int len = bytes[234] & 0xff;
      if (len > 0 && len < 22)
      {
        rv = new String(bytes, 235, len, "UTF-8");
      }
    }
    catch (Exception ex)
    {
      Toolbox.logException(ex);
    }

    return rv;
  }

  @Override
  public int getMaxPageCount()
  {
    return 32;
  }

//------------------------------------------------------------------------------

  // outgoing connections, page 1, 8 bytes per entry
  private Route parseOutgoing(byte[] page, int i)
  {
    // A null page or an unset slot gives null, so callers can test for null without checking the
    // slot first.
    if (page == null || !isOutgoingSet(page, i))
    {
      return null;
    }
    // Slot i covers bytes i*8 to i*8+7: bytes 0 and 1 are combined into one value, bytes 2 and 3
    // are unsigned, and bytes 4 to 7 form the IP address. Slot 3, for example, starts at byte 24.
    int offset = i * 8;
    return new Route(
      Device.combineBytes(page[offset + 0], page[offset + 1]),
      page[offset + 2] & 0xff,
      page[offset + 3] & 0xff,
      Device.bytesToIpAt(page, offset + 4));
  }
  
  private static boolean isOutgoingSet(byte[] page, int i)
  {
    // A slot counts as set when byte 2 is non-zero; readStatusReport shows that byte as the
    // configured rate.
    return page[i*8 + 2] != 0;
  }
  
  @Override
  public int getMaxParamCount()
  {
    return 32;
  }

//------------------------------------------------------------------------------

  @Override
  protected Link getIncomingLink(int i)
  {
    // Incoming slots are bounded by getParamCount; 64 bytes of page 2 at 2 bytes each hold up to
    // the 32 of getMaxParamCount.
    return (i >= 0 && i < getParamCount())
      ? parseIncoming(pages[2], i) : null;
  }

  // incoming connections, page 2, 2 bytes per entry
  private Link parseIncoming(byte[] page, int i)
  {
    if (page == null || !isIncomingSet(page, i))
    {
      return null;
    }
    // Slot i covers bytes i*2 and i*2+1 of page 2; the combined value is the link code, and zero
    // marks an empty slot.
    int offset = i * 2;
    return new Link(Device.combineBytes(page[offset], page[offset+1]));
  }
  
  private static boolean isIncomingSet(byte[] page, int i)
  {
    return Device.combineBytes(page[i*2], page[i*2+1]) != 0;
  }
  
  @Override
  protected Route getOutgoingRoute(int i)
  {
    // Outgoing slots are bounded by getPageCount; 256 bytes of page 1 at 8 bytes each hold up to
    // the 32 of getMaxPageCount.
    return (i >= 0 && i < getPageCount())
      ? parseOutgoing(pages[1], i) : null;
  }

//------------------------------------------------------------------------------

  @Override
  protected int findOutgoingIndex(InetAddress dstAddr, int dstParam)
  {
    // Scans the cached page 1 and returns the first set slot whose port and address both match, or
    // -1 when none does.
    for (int i = 0; i < getPageCount(); i++)
    {
      Route route = parseOutgoing(pages[1], i);
      if (route != null)
      {
        if (route.port == dstParam && route.address.equals(dstAddr))
        {
          return i;
        }
      }
    }
    return -1;
  }

//------------------------------------------------------------------------------

  @Override
  public ProgramStep getProgramStep(int i)
  {
    // Step 0 is always the fixed EXECUTE_ZERO step and never read from the cache.
    if (i == 0)
    {
      return ProgramStep.EXECUTE_ZERO;
    }
    // Each step is 4 bytes, so step i starts at byte i*4 of the routing area. For example, step 70
    // is at byte 280, which is routingPages[1] at offset 24.
    int addr = i*4;
    return new ProgramStep(routingPages[addr >> 8], addr & 0xff);
  }
  
  @Override
  public void refreshConnections(BlockContainer table)
  {
    // With no local address the method does nothing at all, not even the notification to user
    // data.
    InetAddress localAddr = device.getAddress().getInetAddress();
    if (localAddr != null)
    {
      List routes = null;
      startSession();
      try
      {
        // Collects the port of every outgoing route that matches the local address; the incoming
        // loop below compares these ports with incoming slot indices.
        ArrayList<Integer> keysToKeep = new ArrayList<Integer>();
        for (int i = 0; i < getPageCount(); i++)
        {
          // Works from the cached pages 1 and 2, so it sees their content as of the last sync or
          // construction.
          Route route = parseOutgoing(pages[1], i);
          if (route != null)
          {
            if (route.matches(localAddr))
            {
              keysToKeep.add(route.port);
            }
            else
            {
              // An outgoing route that points at another address is cleared by writing zeros and
              // the any-address.
              writeConnection(i, 0, 0, 0, EthernetDaemon.anyAddress);
            }
          }
        }

        if (table != null &&
          (routes = table.getProgramSteps()) != null)
        {
          // The table is asked to allocate connections only when it exists and yields a step list;
          // without one, the apply and encode steps below are skipped too.
          table.allocateConnections(routes, keysToKeep, localAddr);
        }

        for (int i = 0; i < getParamCount(); i++)
        {
          Link link = parseIncoming(pages[2], i);
          // Incoming slots whose index is not among the kept ports are zeroed; empty slots are
          // left untouched.
          if (!keysToKeep.contains(i) && link != null)
          {
            writeConnectionSlot(i, 0);
          }
        }
        if (routes != null)
        {
          table.applyConnections(routes, keysToKeep);
          // The program is re-encoded and written inside the same session that rewrote the
          // connections.
          encodeRoutes(routes);
        }
      }
      finally
      {
        closeSession();
      }

      if (userData != null)
      {
        // The notification goes out after the session is closed, so listeners run after the writes
        // are finished.
        userData.notifyChanged();
      }
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void setName(String name)
  {
    // Any failure, including a checked exception from getBytes or the length check, passes through
    // sneakyThrow unchanged, and the finally block closes the session first.
    try
    {
      startSession();
      try
      {
        byte[] namePage;
        // An empty name is written as a single zero length byte at offset 17.
        if (name.equals(""))
        {
          namePage = new byte[]
          {
            0x00
          };
        }
        else
        {
          byte[] nameBytes = name.getBytes("UTF-8");
          // The name is limited to 78 encoded bytes, so it ends before the password length byte at
          // 96; an empty name writes only a zero length byte.
          if (nameBytes.length > 78)
          {
            throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));
          }
          // The written block is the length byte followed by the encoded bytes; "abc" becomes {3,
          // 'a', 'b', 'c'} at offset 17.
          namePage = new byte[nameBytes.length+1];
          namePage[0] = (byte)nameBytes.length;
          System.arraycopy(nameBytes, 0, namePage, 1, nameBytes.length);
        }
        writeRange(0, 17, namePage);
      }
      finally
      {
        closeSession();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void setPassword(String password, boolean guiLocked)
  {
    try
    {
      startSession();
      try
      {
        // The length check counts UTF-8 bytes, not characters, so a name with non-ASCII letters
        // reaches the limit sooner.
        byte[] passwordBytes = password.getBytes("UTF-8");
        if (passwordBytes.length > 64)
        {
          throw new Exception(
            Toolbox.getString("ERR_PASSWORD_TOO_LONG"));
        }
        byte[] passwordPage = new byte[passwordBytes.length+1];
        passwordPage[0] = (byte)passwordBytes.length;
        System.arraycopy(passwordBytes, 0, passwordPage, 1, passwordBytes.length);
        // The block is a length byte plus the bytes, written at offset 96; an empty password
        // writes only a zero length byte.
        writeRange(0, 96, passwordPage);

        byte[] startupFlags = new byte[1];
        // The flag byte is read from the device rather than the cache, so every bit other than bit
        // 0 is written back as it currently is.
        startupFlags[0] = readRange(0,164,1)[0];
        if (guiLocked)
        {
          startupFlags[0] |= 0x01;
        }
        else
        {
          startupFlags[0] &= (byte)~0x01;
        }
        writeRange(0, 164, startupFlags);
      }
      finally
      {
        closeSession();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void setGroup(String group)
  {
    try
    {
      startSession();
      try
      {
        // The group string is written at 168 first and the legacy byte at 16 second, in the same
        // session, so getGroup sees both after the next sync.
        byte[] groupBytes = group.getBytes("UTF-8");
        // Group strings are limited to 43 UTF-8 bytes, the lengths getGroup reads back.
        if (groupBytes.length > 43)
        {
          throw new Exception(Toolbox.getString("ERR_GROUP_TOO_LONG"));
        }
        byte[] groupPage = new byte[groupBytes.length+1];
        groupPage[0] = (byte)groupBytes.length;
        System.arraycopy(groupBytes, 0, groupPage, 1, groupBytes.length);
        writeRange(0, 168, groupPage);
        byte[] legacyGroupPage = new byte[]
        {
          0
        };
        try
        {
          // The legacy byte gets the group only when it parses as an integer from 0 to 255;
          // otherwise 0 is written.
          int legacyGroup = Integer.parseInt(group);
          if (legacyGroup >= 0 && legacyGroup <= 255)
            legacyGroupPage[0] = (byte)legacyGroup;
        }
        catch (NumberFormatException ignored)
        {
        }
        writeRange(0, 16, legacyGroupPage);
      }
      finally
      {
        closeSession();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void setPanelName(String panelName)
  {
    try
    {
      startSession();
      try
      {
        // The length check counts encoded bytes; a 21-byte limit leaves the length byte at 212
        // plus 21 bytes before the panel key at 234.
        byte[] panelNameBytes = panelName.getBytes("UTF-8");
        // Panel name and key both allow 21 bytes here, the lengths their getters read back.
        if (panelNameBytes.length > 21)
        {
          throw new Exception(
            Toolbox.getString("ERR_PANEL_NAME_TOO_LONG"));
        }
        byte[] panelNamePage = new byte[panelNameBytes.length+1];
        panelNamePage[0] = (byte)panelNameBytes.length;
        System.arraycopy(panelNameBytes, 0, panelNamePage, 1, panelNameBytes.length);

        writeRange(0, 212, panelNamePage);
      }
      finally
      {
        closeSession();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void setPanelKey(String password)
  {
    try
    {
      startSession();
      try
      {
        // The same 21-byte rule applies to the panel key, written as a length byte plus the bytes
        // at 234.
        byte[] passwordBytes = password.getBytes("UTF-8");
        if (passwordBytes.length > 21)
        {
          throw new Exception(
            Toolbox.getString("ERR_PANEL_KEY_TOO_LONG"));
        }
        byte[] passwordPage = new byte[passwordBytes.length+1];
        passwordPage[0] = (byte)passwordBytes.length;
        System.arraycopy(passwordBytes, 0, passwordPage, 1, passwordBytes.length);
        writeRange(0, 234, passwordPage);
      }
      finally
      {
        closeSession();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void addOutgoingConnection(int parameter, int rate, int dstParam, InetAddress dstAddr)
  {
    try
    {
      int i = 0;
      startSession();
      try
      {
        // Page 1 is read fresh from the device, not from the cache, so a slot taken since the last
        // sync is not reused.
        byte[] connTable = readRange(1, 0, 256);
        // Picks the first slot whose byte 2 is zero; when all getPageCount slots are set, the
        // exception below is thrown.
        for (i = 0; i < getPageCount() && isOutgoingSet(connTable, i); i++);
        if (i >= getPageCount())
        {
          throw new Exception(
            Toolbox.getString("ERR_CREATE_SRC_CONN"));
        }

        writeConnection(i, parameter, rate, dstParam, dstAddr);
        // After the slot, the device's own parameter block for the same index is written with the
        // parameter and rate.
        device.writeWordBlock(i, parameter, rate);
      }
      finally
      {
        closeSession();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void clearOutgoingConnection(int i)
  {
    startSession();
    try
    {
      // Writing zeros and the any-address makes byte 2 zero, which isOutgoingSet reads as an empty
      // slot.
      writeConnection(i, 0, 0, 0, EthernetDaemon.anyAddress);
      device.clearParam(i);
    }
    finally
    {
      closeSession();
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void setOutgoingConnectionPeriod(int i, int rate)
  {
    startSession();
    try
    {
      // Reads the current route from the cached page 1, so the slot must be set there or
      // currentRoute is null.
      Route currentRoute = getOutgoingRoute(i);
      writeConnection(i,
        currentRoute.parameter, rate, currentRoute.port, currentRoute.address);
      device.writeWordBlock(i,
        currentRoute.parameter, rate);
    }
    finally
    {
      closeSession();
    }
  }

//------------------------------------------------------------------------------

  @Override
  public int addIncomingConnection(int i, int parameter)
  {
    try
    {
      startSession();
      try
      {
        // Page 2 is read fresh from the device; 64 bytes cover 32 two-byte slots.
        byte[] connTable = readRange(2, 0, 64);
        if (i < 0)
        {
          // With a negative index, picks the first index that neither has a Directory endpoint for
          // this device's address nor is set in page 2. For example, with slots 0 and 1 taken and
          // slot 2 free, it returns 2.
          for (i = 0; i < getParamCount() &&
            (Directory.hasEndpoint(device.getAddress().getInetAddress(), i) ||
            isIncomingSet(connTable, i)); i++)
          {
          }
          if (i >= getParamCount())
          {
            throw new Exception(
              Toolbox.getString("ERR_CREATE_DST_CONN"));
          }
        }
        else
        {
          // An explicit index must be free, or the call fails instead of overwriting the slot.
          if (isIncomingSet(connTable, i))
          {
            throw new Exception("Incoming connection already exists at " + i);
          }
        }
        writeConnectionSlot(i, parameter);
        device.writeWord(i, parameter);
      }
      finally
      {
        closeSession();
      }
      // Returns the index actually used, which differs from the argument when it was negative.
      return i;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void clearIncomingConnection(int i)
  {
    startSession();
    try
    {
      writeConnectionSlot(i, 0);
      device.zeroParam(i);
    }
    finally
    {
      closeSession();
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void clearAllConnections(boolean clear)
  {
    startSession();
    try
    {
      // Both tables are read fresh from the device, and only slots that are currently set are
      // cleared, each together with its device parameter.
      byte[] connTable = readRange(1, 0, 256);
      for (int i = 0; i < getPageCount(); i++)
      {
        if (isOutgoingSet(connTable, i))
        {
          writeConnection(i, 0, 0, 0, EthernetDaemon.anyAddress);
          device.clearParam(i);
        }
      }

      connTable = readRange(2, 0, 64);
      for (int i = 0; i < getParamCount(); i++)
      {
        if (isIncomingSet(connTable, i))
        {
          writeConnectionSlot(i, 0);
          device.zeroParam(i);
        }
      }
    }
    finally
    {
      closeSession();
    }

    // The flag controls only the user-data notification; the slots are cleared either way.
    if (clear)
    {
      getUserData().notifyChanged();
    }
  }

//------------------------------------------------------------------------------

  @Override
  public void writeProgram(List routes)
  {
    startSession();
    try
    {
      // The encoding is written inside the session; the sync runs after the session is closed and
      // refreshes every cache whose marker changed.
      encodeRoutes(routes);
    }
    finally
    {
      closeSession();
    }
    this.syncWithDevice();
  }

  private byte[][] encodeRoutes(List<ProgramStep> routes)
  {
    // Builds all 8 pages of 256 bytes in memory and writes only the pages that steps reached.
    byte[][] pages = new byte[8][256];
    int i = 0;
    for (ProgramStep step : routes)
    {
      // Each call returns the next byte position, so steps are laid out back to back, four bytes
      // apiece.
      i = writeStep(i, pages, step);
    }
    // terminate the program
    i = writeStep(i, pages, ProgramStep.END);

    // Writes routing pages 8 up to 8 + i / 0x100. For example, 10 steps plus END end at i = 44 and
    // write only page 8, while 64 steps plus END end at i = 260 and write pages 8 and 9.
    for (int page = 0; page <= i / 0x100; page++)
    {
      writeRange(page + 8, 0, pages[page]);
    }

    // Counters are reset after the program pages are written and inside the caller's session.
    resetCounters();
    return pages;
  }
  
  private int writeStep(int initialPos, byte[][] pages,
    ProgramStep stepToWrite)
  {
    // Splits the linear position into page and offset; position 260 is page 1, offset 4.
    int pageNum = initialPos / 0x100;
    int pos = initialPos % 0x100;
    int instruction = stepToWrite.encode();
    
    // Positions advance in steps of 4 from 0, so the offset is a multiple of 4 no greater than 252
    // and all four bytes fit in the page. More than 512 steps in total, END included, would run
    // past the eighth page and throw ArrayIndexOutOfBoundsException.
    assert pos <= 0xfc;

    // The 32-bit instruction is stored big-endian, most significant byte first.
    pages[pageNum][pos++] = (byte)(instruction >>> 24);
    pages[pageNum][pos++] = (byte)(instruction >>> 16);
    pages[pageNum][pos++] = (byte)(instruction >>>  8);
    pages[pageNum][pos++] = (byte)(instruction >>>  0);

    return initialPos + 4;
  }

//------------------------------------------------------------------------------

  @Override
  public void saveConfiguration()
  {
    startSession();
    try
    {
      // Saving consists only of resetting counters inside a session; saveConfigurationIfNeeded
      // calls this every time.
      resetCounters();
    }
    finally
    {
      closeSession();
    }
  }

  @Override
  public void saveConfigurationIfNeeded()
  {
    saveConfiguration();
  }

  @Override
  public UserData getUserData()
  {
    return userData;
  }

//------------------------------------------------------------------------------

  @Override
  public void syncWithDevice()
  {
    // A fresh info block is read each time; its bytes 0, 1, 2, 4 and 5 act as change markers for
    // page 0, page 1, page 2, the routing pages and the extra pages.
    byte[] page0InfoPage =
      readBytes(version < 0x1010 ? 5 : 6);

    // Each marker is compared with the byte at index 256 of the matching cached page, and only
    // pages whose marker differs are re-read.
    if (page0InfoPage[0] != pages[0][256])
    {
      applyUserInfo(readRange(0, 0, 256));
    }

    byte[] routingTable = null;
    if (page0InfoPage[1] != pages[1][256])
    {
      routingTable = readRange(1, 0, 256);
    }
    
    byte[] incomingTable = null;
    if (page0InfoPage[2] != pages[2][256])
    {
      incomingTable = readRange(2, 0, 256);
    }

    // Called even when neither table changed; applyConnectionPages does nothing with two nulls.
    applyConnectionPages(routingTable, incomingTable);
    byte[][] newRoutes = null;
    // All 8 routing pages are re-read together when the marker of the first one differs.
    if (page0InfoPage[4] != routingPages[0][256])
    {
      newRoutes = new byte[8][];
      for (int i = 0x8; i <= 0xf; i++)
      {
        newRoutes[i - 0x8] = readRange(i, 0, 256);
      }
    }
    applyRoutingPages(newRoutes);

    byte[][] newExtraData = null;
    // Extra pages are checked only for version 0x1010 and later; for older versions null is passed
    // and nothing changes.
    if (version >= 0x1010 &&
      page0InfoPage[5] != extraPages[0][256])
    {
      newExtraData = new byte[8][];
      for (int i = 0x18; i <= 0x1f; i++)
      {
        newExtraData[i - 0x18] = readRange(i, 0, 256);
      }
    }
    applyExtraPages(newExtraData);
  }

  @Override
  public void commit()
  {
    // Opens a session and ends it with commitTransaction rather than closeSession, as
    // setCapabilities and zeroParameters also do.
    startSession();
    commitTransaction();
  }

  @Override
  public String readStatusReport()
  {
    StringBuffer rv = new StringBuffer();
    byte[] pageZeroBlock = getCachedPage(0);

    rv.append("\n\n");

    rv.append("-- User Info ---------------------------------------------\n");
    rv.append("Name ................... " + getName() +
      " (byte length " + pageZeroBlock[17]  + ")\n");
    rv.append("Legacy Group ........... " + (pageZeroBlock[16] & 0xff) + "\n");
    rv.append("Group .................. " + getGroup() +
      " (byte length " + pageZeroBlock[168] + "\n");
    rv.append(Toolbox.getString("INFO_OP_PANEL_SYSTEM") + getPanelName() +
      " (byte length " + pageZeroBlock[212] + ")\n");

    // Password and panel key are included only when the demo capability is present.
    if (com.briririx.savvy.Capabilities.hasDemoCapability())
    {
      rv.append("Password ............... " + getPassword() +
        " (byte length " + pageZeroBlock[96]  + ")\n");
      rv.append(Toolbox.getString("INFO_OP_PANEL_PASSWORD") + getPanelKey() +
        " (byte length " + pageZeroBlock[234] + ")\n");
    }

    rv.append("\n\n");
    
    connectionTable.appendDescription(rv);

    rv.append("-- Miscellaneous -----------------------------------------\n");
    rv.append("Platform .................." + getPlatformCode() + "\n");

    // The device clock is read from the device each time the report is built, not from a cache.
    if (supportsRtcFlag())
    {
      rv.append("Device Clock: ");
      rv.append(formatTimestamp(getDeviceTime()));
      rv.append("\n");
    }

    byte[] lockedBy = getTransactionLock();
    boolean locked = lockedBy != null;
    rv.append("Transaction lock active?: " + locked + "\n");
    if (locked)
    {
      rv.append("Transaction lock held by ");
      rv.append(lockedBy[0] & 0xff);
      rv.append(".");
      rv.append(lockedBy[1] & 0xff);
      rv.append(".");
      rv.append(lockedBy[2] & 0xff);
      rv.append(".");
      rv.append(lockedBy[3] & 0xff);
      rv.append(":");
      rv.append(Device.combineBytes(lockedBy[4], lockedBy[5]));
      rv.append("\n");
    }

    rv.append("\n\n");

    byte[] page1and2 = getCachedPage(2);

    if (getParamCount() > 0)
    {
      rv.append("-- Incoming Connections ----------------------------------\n");

      for (int i = 0; i < getParamCount(); i++)
      {
        rv.append("[" + i + "]" + " ");
        int paramNum = 0;
        try
        {
          // The live parameter number comes from the device; when the read fails it is shown as 0
          // and the report goes on.
          byte[] threeBytes = device.readThreeBytes(i);
          paramNum = Device.combineBytes(threeBytes[1], threeBytes[2]);
        }
        catch (Exception ex)
        {
        }

        boolean enabled = isIncomingSet(page1and2, i);

        // Each line shows the live parameter number, then the value cached in page 2 in braces.
        rv.append((enabled ? "ENABLED  " : "DISABLED ") +
          "parameter " + paramNum +
          " {" + Device.combineBytes(page1and2[i*2 + 0],
          page1and2[i*2 + 1]) + "}");

        rv.append("\n");
      }
      rv.append("\n\n");
    }

    if (getPageCount() > 0)
    {
      byte[] page1 = getCachedPage(1);
      rv.append("-- Outgoing Connections ----------------------------------\n");

      for (int i = 0; i < getPageCount(); i++)
      {
        rv.append("[" + i + "]" + " ");
        int localParamNum = 0;
        double statusScale = 0.0;

        try
        {
          byte[] statusBytes = device.readStatusBytes(i);
          localParamNum = Device.combineBytes(statusBytes[1], statusBytes[2]);
          // The live rate is the status byte times the device's default scale. For example, a byte
          // of 10 with a scale of 100 shows 1000.0 ms.
          statusScale = (statusBytes[3] & 0xff) * this.device.getDefaultScale();
        }
        catch (Exception ex)
        {
        }

        boolean enabled = isOutgoingSet(page1, i);
        int dstParam = Device.combineBytes(page1[i*8 + 0], page1[i*8 + 1]);
        // The bracketed values come from the cached page 1, so a line can show a live value beside
        // a different cached one.
        double configScale = (page1[i*8 + 2] & 0xff) * this.device.getDefaultScale();
        int dstPort = page1[i*8 + 3] & 0xff;

        rv.append((enabled ? "ENABLED  " : "DISABLED ") +
          "parameter " + localParamNum + " {" + dstParam + "} ");

        rv.append(", rate " + statusScale + " ms {" + configScale + " ms} ");

        InetAddress dstIp =
          Device.bytesToIpAt(page1, i*8 + 4);

        // bytesToIpAt can return null, which is printed as "<null>" instead of calling
        // getHostAddress.
        if (dstIp == null)
        {
          rv.append("--> to IP <null>");
        }
        else
        {
          rv.append("--> to IP " + dstIp.getHostAddress() +
            " [" + dstPort + "]");
        }

        rv.append("\n");
      }
      rv.append("\n\n");
    }

    return rv.toString();
  }

//********************************************
// Special commands
//********************************************

  public static NetworkConfig getDeviceInfo(int deviceNumber)
    throws UnknownHostException
  {
    // Static helpers that act on a device number through DeviceSettings, without needing a
    // Firmware1000 instance.
    return DeviceSettings.readIpConfig(deviceNumber);
  }

//------------------------------------------------------------------------------

  public static void setIpConfig(int deviceNumber,
    NetworkConfig ip)
  {
    DeviceSettings.writeIpConfig(deviceNumber, ip);
  }

//------------------------------------------------------------------------------

  public static void writeSerialNumber(int deviceNumber, int serial)
  {
    DeviceSettings.writeValue3(deviceNumber, serial);
  }

//------------------------------------------------------------------------------

  @Override
  public boolean supportsRtcFlag()
  {
    // -1 means not yet known. Phantom devices store 0 without a read; a failed read leaves -1, so
    // the next call tries again.
    if (clockFlags == -1)
    {
      if (device.isPhantom())
      {
        clockFlags = 0;
      }
      else
      {
        try
        {
          // Only bit 0x100 of the 16-bit value is kept, so the method returns true exactly when
          // that bit is set.
          clockFlags = (int)device.readValue(0x1015, TransferType.INT16_TYPE)
            & 0x100;
        }
        catch (Exception ex)
        {
          Toolbox.logException(ex);
        }
      }
    }
    return clockFlags == 0x100;
  }
  
  private int clockFlags = -1;
  
//------------------------------------------------------------------------------

  @Override
  public long getClock()
  {
    return getDeviceTime();
  }

//------------------------------------------------------------------------------

  @Override
  public void setClock(long time)
  {
    // Setting the clock writes inside its own session, so callers must not already hold one.
    startSession();
    try
    {
      writeTime(time);
    }
    finally
    {
      closeSession();
    }
  }

//------------------------------------------------------------------------------

  @Override
  public boolean supportsClockSetting()
  {
    // Clock setting is offered for every non-phantom device, whether or not the clock flag is set.
    return !device.isPhantom();
  }

//------------------------------------------------------------------------------

  @Override
  public boolean hasLog() { return true; }

  @Override
  public String getEventLog()
  {
    StringBuffer rv = new StringBuffer();

    // Page 4 holds three pointers: the offset of the newest entry in page 5, and the oldest and
    // youngest extra page numbers, all unsigned bytes.
    byte[] pointers = readRange(4, 0, 3);
    int newest = pointers[0] & 0xff;
    int oldest = pointers[1] & 0xff;
    int youngest = pointers[2] & 0xff;

    if (oldest != youngest)
    {
      // The extra page range wraps at 256. For example, oldest 250 and youngest 3 become 250 to
      // 258, and i & 0xff reads pages 250 to 255 and then 0 to 2.
      if (youngest < oldest)
      {
        youngest += 0x100;
      }

      for (int i = oldest; i < youngest; i++)
      {
        byte[] log = readExtraPage(i & 0xff);
        appendLogEntries(rv, log, 0);
      }
    }

    // Page 5 is read last and walked from the newest offset, so its entries follow the older ones
    // from the extra pages.
    byte[] log4ee = readRange(5, 0, 256);
    appendLogEntries(rv, log4ee, newest);

    return rv.toString();
  }

  private void appendLogEntries(StringBuffer buff,
    byte[] log, int newestOffsetInDraw)
  {
    // Reads 32 entries of 8 bytes, which covers all 256 bytes; & 0xff wraps the offset, so a start
    // of 248 reads 248, then 0, 8 and so on.
    for (int i = 0; i < 32; i++)
    {
      int offset = (newestOffsetInDraw + (i * 8)) & 0xff;

      // The event code is 12 bits: the low nibble of byte 4 followed by byte 5, so bytes 0x3a and
      // 0x05 give 0xa05.
      int paramNum =
        ((log[offset+ 4] & 0x0f) << 8) | (log[offset + 5] & 0xff);

      // Code 0x11 writes the time, error text and address followed by ":" with no newline; a
      // following 0x12 entry appends its 16-bit value in hex and ends the line.
      if (paramNum == 0x11)
      {
        int errCode = log[offset+6] & 0xff;
        int errAddr = log[offset+7] & 0xff;

        // When no text exists for the error code, the unknown-error text is used with the code
        // appended.
        String fmt = Toolbox.getString("LOG_ERR_" + errCode);
        if (fmt == null)
        {
          fmt = Toolbox.getString("LOG_ERR_UNKNOWN") + errCode;
        }
        buff.append(formatTimestamp(readTimestamp(log, offset)));
        buff.append(" :  ");
        buff.append(fmt);
        buff.append(" @ ");
        buff.append(Integer.toHexString(errAddr));
        buff.append(":");
      }
      else if (paramNum == 0x12)
      {
        buff.append(Integer.toHexString(
          ((log[offset+ 6]& 0xff) << 8) | (log[offset+7] & 0xff)));
          buff.append("\n");
      }
      else if ((paramNum & 0xf00) == 0xf00)
      { //0xf00-0xfff
        buff.append(formatTimestamp(readTimestamp(log, offset)));
        buff.append(Toolbox.getString("LOG_USER_1"));
        buff.append(paramNum & 0xff);
        buff.append(Toolbox.getString("LOG_USER_2"));
        int dataVal = ((log[offset+6]& 0xff) << 8) | (log[offset+7] & 0xff);
        // Converts the unsigned 16-bit value to signed: 0xfffe, which is 65534, becomes -2.
        if (dataVal > 32767)
        {
          dataVal -= 65536;
        }
        buff.append(dataVal);
        buff.append("\n");
      }
      else if (paramNum != 0 && paramNum != 0xfff)
      {
        // Any other non-zero code is looked up by the name from logCodeName and formatted with the
        // signed value as argument {0}.
        String fmt = Toolbox.getString(logCodeName(paramNum));

        buff.append(formatTimestamp(readTimestamp(log,offset)));

        int dataVal = ((log[offset+6]& 0xff) << 8) | (log[offset+7] & 0xff);
        if (dataVal > 32767)
        {
          dataVal -= 65536;
        }
        Object[] params =
          {
            dataVal
          };
        if (fmt != null)
        {
          buff.append(MessageFormat.format(fmt, params));
        }
        else
        {
          buff.append(" :  Unknown event code 0x");
          buff.append(Integer.toHexString(paramNum));
          buff.append(", data ");
          buff.append(dataVal);
        }
        buff.append("\n");
      }
    }
  }

  public static String logCodeName(int paramNum)
  {
    StringBuffer fmtName = new StringBuffer(8);
    String fmtNum = Integer.toHexString(paramNum);
    // Pads the hex code to three digits: 0x5 gives "LOG_005", 0x11 gives "LOG_011" and 0x1a3 gives
    // "LOG_1a3". Codes of four or more hex digits get no padding.
    switch (fmtNum.length())
    {
      case 1:
        fmtName.append("LOG_00");
        break;
      case 2:
        fmtName.append("LOG_0");
        break;
      default:
        fmtName.append("LOG_");
        break;
    }
    fmtName.append(fmtNum);
    return fmtName.toString();
  }

  @Override
  public void clearLog()
  {
    startSession();
    try
    {
      // Clearing zeroes the three pointers in page 4 and all of page 5; the extra pages keep their
      // bytes.
      writeRange(4, 0, new byte[3]);
      writeRange(5, 0, new byte[256]);
    }
    finally
    {
      closeSession();
    }
  }
  
//------------------------------------------------------------------------------

  @Override
  public long readTimestamp(byte[] bytes, int start)
  {
    // Reads four bytes as an unsigned big-endian count of seconds since dmm_base_time and converts
    // it to milliseconds. For example, 00 00 01 00 is 256 s, or dmm_base_time + 256000.
    return dmm_base_time + 1000L *
      (((bytes[start  ] & 0xffL) << 24) | ((bytes[start + 1] & 0xffL) << 16) |
      ((bytes[start + 2] & 0xffL) << 8) | (bytes[start + 3] & 0xffL));
  }

//------------------------------------------------------------------------------

  @Override
  public byte[] encodeTimestamp(long time)
  {
    byte[] rv = new byte[4];

    // The inverse of readTimestamp; integer division drops any milliseconds, so encoding and then
    // decoding rounds toward dmm_base_time to a whole second.
    long seconds = (time - dmm_base_time) / 1000;

    rv[0] = (byte)(seconds >> 24);
    rv[1] = (byte)(seconds >> 16);
    rv[2] = (byte)(seconds >>  8);
    rv[3] = (byte)(seconds       );
    
    return rv;
  }

//------------------------------------------------------------------------------
  
  @Override
  public String formatTimestamp(long time)
  {
    // Times that isValidTime rejects are shown as seconds since dmm_base_time with a plus sign.
    // For example, dmm_base_time + 90000 gives "+90".
    if (isValidTime(time))
    {
      return DateFormat.getDateTimeInstance().format(new Date(time));
    }
    else
    {
      StringBuffer rv = new StringBuffer();
      rv.append("+");
      rv.append((time - dmm_base_time)/1000);
      return rv.toString();
    }
  }

//------------------------------------------------------------------------------
  
  @Override
  public int getProtocolCode()
  {
    return -4;
  }

//------------------------------------------------------------------------------

  @Override
  public BlockContainer getProgram()
  {
    return connectionTable;
  }

//------------------------------------------------------------------------------

  @Override
  public int getMemorySize()
  {
    return 2048;
  }

  @Override
  public void uploadImage(byte[] data)
  {
    // Splits the data into 256-byte pages with a shorter last page. For example, 600 bytes give
    // pages of 256, 256 and 88 bytes, written to device pages 0x18, 0x19 and 0x1a.
    int extraLen = (data.length/256);
    int lastPageSize = data.length % 256;
    if (lastPageSize != 0)
    {
      extraLen++;
    }
    int[] pageSizes = new int[extraLen];
    Arrays.fill(pageSizes, 256);
    if (lastPageSize != 0)
    {
      pageSizes[pageSizes.length-1] = lastPageSize;
    }
    byte[][] pages = new byte[pageSizes.length][];
    for (int i = 0; i < pages.length; i++)
    {
      pages[i] = new byte[pageSizes[i]];
      System.arraycopy(data, i * 256, pages[i], 0, pageSizes[i]);
    }

    // Empty data yields no pages, so the session opens and closes without a write.
    startSession();
    try
    {
      for (int i = 0; i < pages.length; i++)
      {
        writeRange(i + 0x18, 0, pages[i]);
      }
    }
    finally
    {
      closeSession();
    }
  }

  @Override
  public byte[] getUserAreaBytes()
  {
    // Concatenates the 8 cached extra pages into 2048 bytes in page order, the same size
    // getMemorySize reports.
    byte[] rv = new byte[256 * 8];
    for (int i = 0; i < extraPages.length; i++)
    {
      System.arraycopy(extraPages[i], 0,
        rv, 256 * i, 256);
    }
    return rv;
  }

//------------------------------------------------------------------------------
  
  public boolean supportsCapabilities()
  {
    return true;
  }

//------------------------------------------------------------------------------
  
  @Override
  public void setCapabilities(byte[] caps)
  {
    try
    {
      // Exactly 8 bytes are accepted; they are written to page 0x10 at offset 38, and any failure
      // passes through sneakyThrow.
      if (caps.length != 8)
      {
        throw new Exception("Bad capabilities byte length");        
      }
      startSession();
      try
      {
        writeRange(0x10, 38, caps);
      }
      finally
      {
        commitTransaction();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
//------------------------------------------------------------------------------
  
  @Override
  public synchronized boolean isUpdaterRunning()
  {
    // Synchronized so that the check and the clearing of a finished updater happen together; a
    // terminated thread is dropped and reported as not running.
    if (updater != null &&
      updater.getState() == Thread.State.TERMINATED)
    {
      updater = null;
    }
    return updater != null;
  }

//------------------------------------------------------------------------------
  
  @Override
  public String getUpdaterStatus()
  {
    // Reports the updater thread's state and current stack, which shows where it is blocked or
    // busy.
    if (updater == null)
    {
      return device.address + " updater is null";
    }
    StringBuffer buff = new StringBuffer();
    buff.append(device.address + " updater state is " +
      updater.getState() + "\n");
    StackTraceElement[] stack = updater.getStackTrace();
    for (int i = 0, n = stack.length; i < n; i++)
    {
      buff.append("\t" + stack[i].toString() + "\n"); 
    }
    return buff.toString();
  }

  final byte[] takeSnapshot()
    throws InterruptedException, InvocationTargetException
  {
    // The 5-byte array is handed to TableSnapshot, which runs on the Swing event thread;
    // invokeAndWait blocks until it finishes, and throws an Error if called from that thread.
    byte[] markers = new byte[5];    
    SwingUtilities.invokeAndWait(
      new TableSnapshot(this, markers));
    return markers;
  }
  
  private void writeBlocks(byte[] userInfo,
    byte[] netModuleInfo, byte[] connectionTable,
    byte[][] registerKeys1000, byte[][] tableConstants1010)
    throws InterruptedException, InvocationTargetException
  {
    // Runs the write task on the Swing event thread and waits for it, with the same rule against
    // calling from that thread.
    SwingUtilities.invokeAndWait(
      new FirmwareWriteTask(this, userInfo, netModuleInfo, connectionTable,
        registerKeys1000, tableConstants1010));
  }
  
  void applyUserInfo(byte[] userInfoPageReg)
  {
    if (userInfoPageReg != null)
    {
      // The cache is swapped before the checks below, so each check compares the new cached page
      // with the prior page it is given.
      byte[] priorState = pages[0];
      pages[0] = userInfoPageReg;

      warnDuplicateDevice(priorState);

      if (nameChanged(priorState))
      {
        // Each changed field fires its own event id on the device, so one sync can fire several
        // events.
        device.fireEvent(new DeviceEvent(this, 9));
      }

      if (passwordChanged(priorState))
      {
        device.fireEvent(new DeviceEvent(this, 10));
      }
      
      if (lockChanged(priorState))
      {
        device.fireEvent(new DeviceEvent(this, 38));
      }

      if (groupChanged(priorState))
      {
        device.fireEvent(new DeviceEvent(this, 11));
      }
      
      if (panelNameChanged(priorState))
      {
        device.fireEvent(new DeviceEvent(this, 34));
      }

      if (panelKeyChanged(priorState))
      {
        device.fireEvent(new DeviceEvent(this, 35));
      }
    }
  }

  private void warnDuplicateDevice(byte[] priorState)
  {
    byte[] currentState = getCachedPage(0);
    // The serial in bytes 1 to 3 of the new page is compared with the serial in the prior page. A
    // change warns of a second device at the same address, while a prior serial of 0 is never
    // reported.
    int currentWd = Device.packThreeBytes(
      currentState[1], currentState[2], currentState[3]);
    int nextWd = Device.packThreeBytes(
      priorState[1], priorState[2], priorState[3]);

    if (nextWd != 0 && currentWd != nextWd)
    {
      Toolbox.showWarningLater(new String[]
        {
          Toolbox.getString("WARN_DUP_0"),
          Toolbox.getString("WARN_DUP_1"),
          Toolbox.getString("WARN_DUP_2"),
          device.getAddress().toString(),
          Device.formatSerial(nextWd),
          Device.formatSerial(currentWd)
        }, null);
    }
  }
  
  private boolean nameChanged(byte[] nextInfoPage)
  {
    byte[] priorInfoPage = getCachedPage(0);
    // Compares the length byte and as many following bytes as the argument's length byte gives, so
    // both a change in length and a change in content count.
    byte nameLen = nextInfoPage[17];
    for (int i = 0; i <= nameLen; i++)
    {
      if (nextInfoPage[17 + i] != priorInfoPage[17 + i])
      {
        return true;
      }
    }

    return false;
  }

  private boolean passwordChanged(byte[] nextInfoPage)
  {
    byte[] priorInfoPage = getCachedPage(0);
    // Same comparison as nameChanged, applied to the password at 96.
    byte nameLen = nextInfoPage[96];
    for (int i = 0; i <= nameLen; i++)
    {
      if (nextInfoPage[96 + i] != priorInfoPage[96 + i])
      {
        return true;
      }
    }

    return false;
  }

  private boolean lockChanged(byte[] nextInfoPage)
  {
    byte[] priorInfoPage = getCachedPage(0);
    // Any change in the flag byte counts, not only in bit 0.
    return nextInfoPage[164] != priorInfoPage[164];
  }

  private boolean groupChanged(byte[] nextInfoPage)
  {
    byte[] priorInfoPage = getCachedPage(0);
    byte length = nextInfoPage[168];

    // Compares the group string, then the legacy byte at 16, since getGroup can take its result
    // from either.
    for (int i = 0; i <= length; i++)
    {
      if (nextInfoPage[168 + i] != priorInfoPage[168 + i])
      {
        return true;
      }
    }
    
    if (nextInfoPage[16] != priorInfoPage[16])
    {
      return true;
    }
    
    return false;
  }
  
  private boolean panelNameChanged(byte[] nextInfoPage)
  {
    byte[] priorInfoPage = getCachedPage(0);
    // Same length-prefixed comparison, for the panel name at 212.
    byte nameLen = nextInfoPage[212];
    for (int i = 0; i <= nameLen; i++)
    {
      if (nextInfoPage[212 + i] != priorInfoPage[212 + i])
      {
        return true;
      }
    }

    return false;
  }

  private boolean panelKeyChanged(byte[] nextInfoPage)
  {
    byte[] priorInfoPage = getCachedPage(0);
    // Same length-prefixed comparison, for the panel key at 234.
    byte nameLen = nextInfoPage[234];
    for (int i = 0; i <= nameLen; i++)
    {
      if (nextInfoPage[234 + i] != priorInfoPage[234 + i])
      {
        return true;
      }
    }

    return false;
  }

  private boolean outgoingChanged(int i, byte[] nextPageState)
  {
    byte[] priorPageState = getCachedPage(1);

    // Compares all 8 bytes of slot i in the cached page 1 with the given page.
    for (int j = 0; j < 8; j++)
    {
      if (nextPageState[(i*8) + j] != priorPageState[(i*8) + j])
      {
        return true;
      }
    }

    return false;
  }
  
  private boolean incomingChanged(int i, byte[] nextPageState)
  {
    byte[] priorPageState = getCachedPage(2);

    // Compares both bytes of slot i in the cached page 2 with the given page.
    for (int j = 0; j < 2; j++)
    {
      if (nextPageState[(i*2) + j] != priorPageState[(i*2) + j])
      {
        return true;
      }
    }

    return false;
  }

  void applyConnectionPages(byte[] nextOutgoingPageState,
    byte[] nextIncomingPageState)
  {
    // A null argument leaves that cache untouched; two nulls change nothing and fire no event.
    boolean dirtyConnTable = false;

    if (nextOutgoingPageState != null)
    {
      dirtyConnTable = true;
      byte[] priorPageState = pages[1];
      // The cache is swapped first, so outgoingChanged compares the new page with the prior one.
      pages[1] = nextOutgoingPageState;

      for (int i = 0; i < getPageCount(); i++)
      {
        if (outgoingChanged(i, priorPageState))
        {
          Route priorRoute =
            parseOutgoing(priorPageState, i);
          if (priorRoute != null)
          {
            // Both the old and the new parameter of a changed slot are notified, so the side
            // losing a connection and the side gaining one both refresh.
            notifyParameterOfConnectionChange(priorRoute.parameter);
          }

          Route nextRoute = parseOutgoing(pages[1], i);
          if (nextRoute != null)
          {
            notifyParameterOfConnectionChange(nextRoute.parameter);
          }
        }
      }
    }

    if (nextIncomingPageState != null)
    {
      dirtyConnTable = true;
      byte[] priorPageState = pages[2];
      pages[2] = nextIncomingPageState;

      for (int i = 0; i < getParamCount(); i++)
      {
        if (incomingChanged(i, priorPageState))
        {
          Link priorLink = parseIncoming(priorPageState, i);
          if (priorLink != null)
          {
            notifyParameterOfConnectionChange(priorLink.code);
          }

          Link nextLink = parseIncoming(pages[2], i);
          if (nextLink != null)
          {
            notifyParameterOfConnectionChange(nextLink.code);
          }
        }
      }
    }

    if (dirtyConnTable)
    {
      // One connection event is fired per call, however many slots changed.
      Connection.fireEvent(new DeviceEvent(this, 1));
    }
  }

//------------------------------------------------------------------------------

  void applyRoutingPages(byte[][] newPages)
  {
    if (newPages != null)
    {
      // The array reference is kept while its elements are replaced, so code holding routingPages
      // sees the new pages.
      for (int i = 0; i < routingPages.length; i++)
      {
        routingPages[i] = newPages[i];
      }

      // The event goes to the program table first and then to the static Connection listeners.
      connectionTable.fireEvent(new DeviceEvent(this, 7));

      Connection.fireEvent(new DeviceEvent(this, 7));
    }
  }

//------------------------------------------------------------------------------

  void applyExtraPages(byte[][] newPages)
  {
    if (newPages != null)
    {
      for (int i = 0; i < extraPages.length; i++)
      {
        extraPages[i] = newPages[i];
      }

      // Replacing the extra pages changes what getUserAreaBytes returns, so user data is notified.
      userData.notifyChanged();
    }
  }

  @Override
  public void requestStatusMessages(boolean misc, boolean params)
  {
    if (misc)
    {
      // The misc request pulls 0x1006; the parameter request pulls 0x1008 to 0x1012 and 0x1017 to
      // 0x101d, which is 18 pulls.
      pull(0x1006);
    }

    if (params)
    {
      for (int i = 0x8; i <= 0x12; i++)
      {
        pull(0x1000 + i);
      }

      for (int i = 0x17; i <= 0x1d; i++)
      {
        pull(0x1000 + i);
      }
    }
  }

  @Override
  public void zeroParameters(int startParam, int endParam)
  {
    try
    {
      // Parameter numbers are offset by 0x1000 and must give 0 to 1023 after the subtraction, with
      // the end not before the start.
      startParam -= 0x1000;
      endParam -= 0x1000;

      if (startParam < 0 || startParam > 1023 ||
        endParam < startParam || endParam > 1023)
      {
        throw new Exception("Invalid Parameter Range");
      }
      // Each parameter takes 2 bytes starting at byte 0x1000, so parameters 0 to 1023 fall in
      // pages 0x10 to 0x17.
      int startBytePos = 0x1000 + 2 * startParam;
      int endBytePos = 0x1000 + 2 * endParam;

      int startPageNo = startBytePos / 0x100;
      int endPageNo = endBytePos / 0x100;

      startSession();
      try
      {
        for (int page = startPageNo; page <= endPageNo; page++)
        {
          int regPos = 0;
          if (page == startPageNo)
          {
            regPos = startBytePos % 0x100;
          }
          // Zeroes the part of each page inside the range. For example, parameters 0x107f to
          // 0x1080 give byte positions 0x10fe and 0x1100, so 2 bytes are written at page 0x10
          // offset 0xfe and 2 bytes at page 0x11 offset 0.
          int regTermMarker = 0x100 - regPos;
          if (page == endPageNo)
          {
            // On the last page the length runs through the end parameter's 2 bytes. For example,
            // parameters 0x1000 to 0x1003 give 2 + 6 - 0 = 8 bytes at offset 0.
            regTermMarker = 2 + endBytePos % 0x100 - regPos;
          }

          writeRange(page, regPos, new byte[regTermMarker]);
        }
      }
      finally
      {
        commitTransaction();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  @Override
  public int requestStatus()
    throws IOException
  {
    // Passes this object as the receiver, so the reply arrives through receive.
    return requestConfig((PacketReceiver) this);
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at each call site and the cast is unchecked, so the
    // original throwable, checked or not, propagates unchanged. Writing "throw sneakyThrow(t)"
    // lets the compiler treat the call as a throw.
    throw (T) thrown;
  }
}
