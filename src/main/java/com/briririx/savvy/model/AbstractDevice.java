/*
 * Simulates a device in memory: it keeps the settings, connection tables, parameter values,
 * program steps and stored objects a real unit would hold, and answers the byte-level requests
 * passed to sendAndReceive. The constructor picks one of three model variants from the model's
 * capabilities, which fixes the program container, the user data kind and the object store size.
 * Setters only record a value and raise a dirty flag. flushPendingChanges turns each raised flag
 * into one event and clears it, then compares the connection tables with their lastOutgoing and
 * lastIncoming snapshots to report changed parameters. That flush runs from writeProgram and,
 * queued on the Swing event thread, from requestStatus.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class AbstractDevice extends Firmware {

  /**
   * Dirty flags, one per setting; each is raised by its setter and cleared by flushPendingChanges
   * once the matching event has fired.
   */
  private boolean nameChanged = false;
  private boolean passwordChanged = false;
  private boolean passwordFlagChanged = false;
  private boolean auxIconChanged = false;
  private boolean groupChanged = false;
  private boolean panelNameChanged = false;
  private boolean panelKeyChanged = false;
  private boolean programChanged = false;
  private boolean userDataChanged = false;
  /**
   * Snapshots of the connection tables as last reported; flushPendingChanges compares each slot
   * with the live arrays below and then copies the live entry in. A snapshot slot set to null
   * while the live slot is non-null is reported as a new connection.
   */
  private Route[] lastOutgoing = new Route[32];
  private Link[] lastIncoming = new Link[32];
  private String name = null;
  private String password = "";
  private boolean passwordRequired = false;
  private int auxIcon = 0;
  private String group = "0";
  private String panelName = "";
  private String panelKey = "";
  /**
   * Live connection tables, 32 slots each to match getMaxPageCount and getMaxParamCount; a null
   * slot is free.
   */
  private Route[] outgoingConnections = new Route[32];
  private Link[] incomingConnections = new Link[32];
  /**
   * Parameter values keyed by id, read and written by the parameter requests in sendAndReceive and
   * shared with the block container.
   */
  private ValueMap values = new ValueMap();
  /**
   * Only the 2000 and 2100 variants create a store; it stays null for the plain model and when no
   * capabilities are known.
   */
  private ObjectStore objectStore = null;
  /**
   * Current program; it stays null without capabilities, and getProgramStep then reports END for
   * every address.
   */
  private List programSteps = null;
  private BlockContainer blockContainer = null;
  private boolean is2000 = false;
  private boolean is2100 = false;
  /**
   * 0x8000 bytes, or 32768, is only the initial user area; uploadImage replaces the array rather
   * than copying into it.
   */
  protected byte[] userArea = new byte[0x8000];
  private UserData userData;


  public AbstractDevice(Device dev, Device$Model model, int fwId) {
    super(dev, fwId);

    // Without a model or its capabilities only user data is set up; program steps, block container
    // and object store stay null, and both model flags stay false, so isPlainModel returns true.
    if (model == null || model.getCapabilities() == null)
      userData = new DefaultUserData(this);
    else {
      FbCapabilities capab = model.getCapabilities();
      // Extended hardware is tested first, so a model with both flags becomes a 2100.
      if (capab.hasExtendedHardware()) {
        is2100 = true;
        programSteps = new ArrayList();
        programSteps.add(ProgramStep.EXECUTE_ZERO);
        programSteps.add(ProgramStep.SET_FIVE_ALT);
        blockContainer = new Fbe2100Device(this, capab, values);
        userData = new UserData2100(this);
        // Firmware ids below 8214 get the smaller store: fwId 8200 allows 20 objects in 1968
        // bytes, while 8214 allows 128 objects in 12800 bytes.
        objectStore = (fwId < 8214) ? new ObjectStore(this, 20, 1968) : new ObjectStore(this, 128, 12800);
      } else if (capab.isHwFlag15()) {
        is2000 = true;
        programSteps = new ArrayList();
        programSteps.add(ProgramStep.EXECUTE_ZERO);
        programSteps.add(ProgramStep.SET_FIVE);
        blockContainer = new Fbe2000Device(this, capab, values);
        userData = new UserData2000(this);
        objectStore = new ObjectStore(this, 20, 1968);
      } else {
        programSteps = new ArrayList();
        programSteps.add(ProgramStep.EXECUTE_ZERO);
        programSteps.add(ProgramStep.SET_LOOP);
        blockContainer = new Fbe1000Program(this, capab, values);
        userData = new DefaultUserData(this);
      }
    }
  }


  @Override
  public int getHardwareType() {
    // Returns 0 when the model or its capabilities are missing.
    int c = 0;
    Device$Model model = device.getModel();
    if (model != null && model.getCapabilities() != null) {
      FbCapabilities capab = model.getCapabilities();
      if (capab != null)
        c = capab.getHardwareMask();
    }
    return c;
  }


  @Override
  public boolean isBatteryBacked() {
    // Masks in the list below report no battery; every other value, including the 0 returned for a
    // missing model, reports true.
    boolean sup = true;
    int c = getHardwareType();
    switch(c) {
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
      case 658036:
      case 1706612:
      case 2755188:
      case 3803764:
      case 5900916:
      case 7998068:
      case 17435252:
      case 18483828:
      case 19532404:
      case 20580980:
      case 22678132:
      case 24775284:
        sup = false;
        break;

      default:
        sup = true;
    }
    return sup;
  }


  @Override
  public void reset() {
    device.getParameterMap().applyTransfers(values, device);
  }
  

  @Override
  public String toString() {
    return "PhantomFirmware " + device;
  }

  @Override
  public int getDeviceId() {
    return 0;
  }
  
  
  @Override
  public NetworkConfig getSettings() {
    // Only the IP address is filled in, with the device's any-address; a serial device gets a
    // default NetworkConfig.
    NetworkConfig set = new NetworkConfig();
    if (!device.isSerialAddress()) // device has IP address
      set.ipAddress = Device.anyAddress();
    return set;
  }


  @Override
  public String getName() {
    return name;
  }
  

  @Override
  public void setName(String str) {
    // An empty name is stored as null. str itself must not be null, since equals is called on it.
    // The change is reported at the next flush.
    if (str.equals(""))
      str = null;
    name = str;
    nameChanged = true;
  }


  @Override
  public String getPassword() {
    return password;
  }
  
  
  @Override
  public void setPassword(String str, boolean req) {
    // Both password flags are raised, so one flush fires two events even when only the required
    // flag changed.
    password = str;
    passwordChanged = true;
    passwordRequired = req;
    passwordFlagChanged = true;
  }


  @Override
  public int getAuxIcon() {
    return auxIcon;
  }
  
  
  @Override
  public void setAuxIcon(int i) {
    auxIcon = i;
    auxIconChanged = true;
  }
  

  @Override
  public boolean hasAccessPassword() {
    return passwordRequired;
  }


  @Override
  public boolean supportsBlockTransfer() {
    return true;
  }
  

  @Override
  public boolean supportsGroups() {
    return true;
  }


  @Override
  public String getGroup() {
    return group;
  }


  /** A phantom has no serial number: 0, which Device.formatSerial shows as unknown. */
  @Override
  public int getSerialNumber() {
    return 0;
  }
  
  
  @Override
  public void setGroup(String str) {
    group = str;
    groupChanged = true;
  }
  
  
  @Override
  public boolean hasPanel() {
    return true;
  }


  @Override
  public String getPanelName() {
    return panelName;
  }
  
  
  @Override
  public void setPanelName(String str) {
    panelName = str;
    panelNameChanged = true;
  }


  @Override
  public String getPanelKey() {
    return panelKey;
  }
  
  
  @Override
  public void setPanelKey(String str) {
    panelKey = str;
    panelKeyChanged = true;
  }
  

  @Override
  protected Link getIncomingLink(int id) {
    Link link = null;
    // Ids outside 0 to getParamCount()-1 give null instead of an index error.
    if (id >= 0 && (id < getParamCount()))
      link = incomingConnections[id];
    return link;
  }
  

  @Override
  protected Route getOutgoingRoute(int id) {
    Route route = null;
    if (id >= 0 && id < getPageCount())
      route = outgoingConnections[id];
    return route;
  }
  
  
  @Override
  protected int findOutgoingIndex(InetAddress address, int parm) {
    // Returns the first slot whose port and address both match, or -1 if none does; free slots are
    // skipped.
    int index = -1;
    for (int i = 0; i < getPageCount(); i++) {
      if (outgoingConnections[i] != null && 
          outgoingConnections[i].port == parm && outgoingConnections[i].address.equals(address)) {
        index = i;
        break;
      }
    }
    return index;
  }
  
  
  @Override
  public int getMaxPageCount() {
    // Serial-addressed devices get no outgoing slots; otherwise the limit equals the 32-slot
    // arrays.
    return (device.isSerialAddress()) ? 0 : 32;
  }


  @Override
  public void addOutgoingConnection(int param, int rate, int protocol,
      InetAddress address) {
    try {
      // Takes the lowest free slot. When all getPageCount() slots are full, the error is thrown
      // through sneakyThrow as the checked Exception itself.
      int index = 0;
      while (index < getPageCount() && outgoingConnections[index] != null) {
        index++;
      }
      if (index >= getPageCount())
        throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));
      // A route to the wildcard address is stored under this device's own address instead.
      if (address.equals(EthernetDaemon.anyAddress))
        address = device.getAddress().getInetAddress();
      outgoingConnections[index] = new Route(param, rate, protocol, address);
      // Clearing the snapshot makes the next flush see the slot as changed and notify the route's
      // parameter.
      lastOutgoing[index] = null;
    }
    catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }


  @Override
  public void clearOutgoingConnection(int index) {
    if (outgoingConnections[index] != null) {
      // The removed route becomes the snapshot, so the next flush notices the removal and notifies
      // its parameter.
      lastOutgoing[index] = outgoingConnections[index];
      outgoingConnections[index] = null;
    } else {
      Toolbox.logFine("phantom firmware attempted to delete non-existent Outgoing connection, index " + index);
    }
  }
  
  
  @Override
  public void setOutgoingConnectionPeriod(int index, int period) {
    if (outgoingConnections[index] != null) {
      // A copy is saved before the period changes. Keeping the same object would leave the live
      // and snapshot entries equal and hide the change from the flush.
      lastOutgoing[index] = new Route(outgoingConnections[index]);
      outgoingConnections[index].period = period;
    }
  }


  @Override
  public int getMaxParamCount() {
    return (device.isSerialAddress()) ? 0 : 32;
  }


  @Override
  public int addIncomingConnection(int code, int port_index) {
    try {
      // A negative code asks for the lowest free slot; a non-negative code names the exact slot,
      // which must be empty. For example, code -1 with slots 0 and 1 taken returns 2.
      int index = code;
      if (index < 0) {
        index = 0;
        while (index < getParamCount() && incomingConnections[index] != null)
          index++;
        if (index >= getParamCount())
          throw new Exception(Toolbox
              .getString("ERR_CREATE_DST_CONN"));
      } else if (incomingConnections[index] != null) {
        throw new Exception("Incoming connection already exists at " + index);
      }
      incomingConnections[index] = new Link(port_index);
      // As with outgoing slots, the cleared snapshot marks this slot as new for the flush.
      lastIncoming[index] = null;
      return index;
    } catch (Throwable x) {
      throw sneakyThrow(x);
    }
  }


  @Override
  public void clearIncomingConnection(int id) {
    if (incomingConnections[id] != null) {
      lastIncoming[id] = incomingConnections[id];
      incomingConnections[id] = null;
    } else {
      Toolbox.logFine("phantom firmware attempted to delete non-existent Incoming connection, index " + id);
    }
  }
  
  
  @Override
  public void clearAllConnections(boolean removeChannels) {
    // Snapshots are left unchanged, so the next flush reports every removed connection.
    int i = 0;
    for (i = 0; i < getPageCount(); i++) {
      outgoingConnections[i] = null;
    }
    for (i = 0; i < getParamCount(); i++) {
      incomingConnections[i] = null;
    }
    if (removeChannels && userData != null)
      userData.notifyChanged();
  }
  
  
  @Override
  public void refreshConnections(BlockContainer bc) {
    // The refresh runs only when this device has an address: outgoing routes that do not match it
    // are dropped, and the ports of the kept routes become the valid pages.
    InetAddress here = device.getAddress().getInetAddress();
    List blocks = null;
    if (here != null) {
      ArrayList validPages = new ArrayList();
      int p = 0;
      while (p < getPageCount()) {
        if (outgoingConnections[p] != null && outgoingConnections[p].matches(here))
            validPages.add(Integer.valueOf(outgoingConnections[p].port));
          else if (outgoingConnections[p] != null)
            outgoingConnections[p] = null;
        p++;
      }
      // The block container allocates its connections from the program steps before stale incoming
      // slots are cleared, and applies them afterwards.
      if (bc != null) {
        blocks = bc.getProgramSteps();
        if (blocks != null)
          bc.allocateConnections(blocks, validPages, here);
      }
      p = 0;
      while (p < getParamCount()) {
        // Incoming slot numbers are checked against the collected port values: slot p survives
        // only if some kept route uses port p.
        if (!validPages.contains(Integer.valueOf(p)) && incomingConnections[p] != null)
          incomingConnections[p] = null;
        p++;
      }
      if (blocks != null) {
        bc.applyConnections(blocks, validPages);
        // writeProgram also runs flushPendingChanges, so connection changes made here are reported
        // at once.
        writeProgram(blocks);
      }
    }
    // User data is notified even when the address is null and nothing else ran.
    if (userData != null)
      userData.notifyChanged();
  }


  public boolean isPlainModel() {
    // True when neither model flag is set, which includes a device built without capabilities.
    return ! (is2000 | is2100);
  }


  public boolean is2000Model() {
    return is2000;
  }


  public boolean is2100Model() {
    return (is2100);
  }
  
  
  @Override
  public int getProtocolCode() {
    return (is2100) ? -7
        : (is2000) ? -5
            : -4;
  }
  
  
  @Override
  public BlockContainer getProgram() {
    return blockContainer;
  }
  

  @Override
  public ProgramStep getProgramStep(int address) {
    ProgramStep step = ProgramStep.END;
    // Addresses past the end of the list, or any address when there is no program, give END.
    if (programSteps != null && address <= programSteps.size() - 1)
      step = (ProgramStep) programSteps.get(address);
    return step;
  }

  
  public int programCapacity() {
    // A firmware version below 8454 allows 512 steps, otherwise 2048; version 8453 gives 512,
    // version 8454 gives 2048.
    return (version < 8454) ? 512 : 2048;
  }
  
  
  @Override
  public void writeProgram(List blks) {
    try {
      // Lists longer than programCapacity are rejected before anything changes.
      if (blks.size() > programCapacity())
        throw new Exception(Toolbox.getString("ERR_OUT_OF_PROGRAM_SPACE"));

      // The list is kept by reference and flushed at once, which fires the program event and
      // zeroes the parameters the new program does not use.
      programSteps = blks;
      programChanged = true;
      flushPendingChanges();
    }
    catch (Throwable ex) { throw sneakyThrow(ex); }
  }
  
  
  @Override
  public void saveConfiguration() {
    // save config is not supported for this virtual device
  }
  
  
  @Override
  public void saveConfigurationIfNeeded() {
    // save config is not supported for this virtual device
  }


  @Override
  public int getMemorySize() {
    // The plain model reports a fixed 0x2000, that is 8192 bytes.
    return !isPlainModel() ? Firmware2000Device.getMemorySizeFor(version)
        : 0x2000;
  }


  @Override
  public UserData getUserData() {
    return userData;
  }


  @Override
  public byte[] getUserAreaBytes() {
    return userArea;
  }


  @Override
  public void uploadImage(byte[] b) {
    userArea = b;
    // Only marks the change; the user data event and commit happen at the next flush.
    userDataChanged = true;
  }


  @Override
  public int requestStatus() {
    // The flush is queued on the Swing event thread, and -1 is returned at once, before it runs.
    SwingUtilities.invokeLater(new RefreshTask(this));
    return -1;
  }


  public void flushPendingChanges() {
    if (nameChanged) {
      device.fireEvent(new DeviceEvent(this, 9));
      nameChanged = false;
    }
    if (passwordChanged) {
      device.fireEvent(new DeviceEvent(this, 10));
      passwordChanged = false;
    }
    if (passwordFlagChanged) {
      device.fireEvent(new DeviceEvent(this, 38));
      passwordFlagChanged = false;
    }
    if (auxIconChanged) {
      device.fireEvent(new DeviceEvent(this, 39));
      auxIconChanged = false;
    }
    if (groupChanged) {
      device.fireEvent(new DeviceEvent(this, 11));
      groupChanged = false;
    }
    if (panelNameChanged) {
      device.fireEvent(new DeviceEvent(this, 34));
      panelNameChanged = false;
    }
    if (panelKeyChanged) {
      device.fireEvent(new DeviceEvent(this, 35));
      panelKeyChanged = false;
    }
    if (programChanged) {
      // programChanged is raised only by writeProgram. The event fires on the block container
      // first, then parameters it no longer refers to are set to 0.
      blockContainer.fireEvent(new DeviceEvent(this, 7));
      zeroUnmappedParameters();
      programChanged = false;
    }
    if (userDataChanged) {
      userData.fireEvent(new DeviceEvent(this, 8));
      // Bytes from uploadImage reach the user data only through this commit.
      userData.commit();
      userDataChanged = false;
    }
    // multiDevice becomes true if any connection slot differs from its snapshot; a single
    // connection event then covers all of them.
    boolean multiDevice = false;
    for (int i = 0; i < getPageCount(); i++) {
      // A slot counts as changed when its live entry is non-null and not equal to the snapshot, or
      // when it was removed. The old and new parameters are both notified, then the snapshot takes
      // the live entry.
      if (outgoingConnections[i] != null && 
          !outgoingConnections[i].equals(lastOutgoing[i])
          || 
          outgoingConnections[i] == null &&
          lastOutgoing[i] != null) {
        multiDevice = true;
        if (lastOutgoing[i] != null)
          notifyParameterOfConnectionChange(lastOutgoing[i].parameter);
        if (outgoingConnections[i] != null)
          notifyParameterOfConnectionChange(outgoingConnections[i].parameter);
        lastOutgoing[i] = outgoingConnections[i];
      }
    }
    for (int b = 0; b < getParamCount(); b++) {
      if (incomingConnections[b] != null && 
          !(incomingConnections[b].equals(lastIncoming[b]))
          || 
          incomingConnections[b] == null && 
          lastIncoming[b] != null) {
        multiDevice = true;
        // Incoming links are compared the same way, notifying by link code.
        if (lastIncoming[b] != null)
          notifyParameterOfConnectionChange(lastIncoming[b].code);
        if (incomingConnections[b] != null)
          notifyParameterOfConnectionChange(incomingConnections[b].code);
        lastIncoming[b] = incomingConnections[b];
      }
    }
    if (multiDevice)
      Connection.fireEvent(new DeviceEvent(this, 1));
  }
  

  @Override
  public void resetLock() {
    // do nothing here, it's a virtual device
  }


  @Override
  protected byte[] sendAndReceive(byte[] pkt) {
    try {
      // Byte 3 must hold the device protocol code and byte 5 the request code; each reply carries
      // the request code plus one in byte 5.
      if (pkt[3] != -127)
        throw new Exception("Firmware.Phantom.transaction() received non-device protocol 0x" + 
              Integer.toHexString(pkt[3] & 255));
      byte[] responsePkt = new byte[pkt.length];
      int start = 0;
      int size = 0;
      int i = 0;
      int n = 0;
      int index = 0;
      byte[] block = null;
      switch (pkt[5]) {
        case -124:
          // Read: the start id is the 16-bit value in bytes 6 and 7, and the parameter's size in
          // bytes sets how many words follow from reply byte 6. A 4-byte parameter at id 10
          // returns the values of ids 10 and 11.
          start = Device.combineBytes(pkt[6], pkt[7]);
          size = getParameterSize(start);
          responsePkt = new byte[6 + size];
          responsePkt[4] = (byte) (2 + size);
          responsePkt[5] = -123;
          for (i = 0; i < size / 2; i++) {
            n = (int) values.getValue(i + start);
            responsePkt[2 * i + 6] = Device.highByte(n);
            responsePkt[2 * i + 7] = Device.lowByte(n);
          }
          break;
        case -122:
          // Write: words from byte 8 onward go to consecutive ids starting at start, as many as
          // the parameter's size covers.
          start = Device.combineBytes(pkt[6], pkt[7]);
          size = getParameterSize(start);
          for (i = 0; i < size / 2; i++) {
            n = Device.combineBytes(pkt[8 + 2 * i], pkt[9 + 2 * i]);
            values.setValue(i + start, n);
          }
          responsePkt = new byte[6];
          responsePkt[4] = 2;
          responsePkt[5] = -121;
          break;
        case -118:
          // One word; the id is one byte (Device.writeWord).
          values.setValue(pkt[6] & 255, Device.combineBytes(pkt[7], pkt[8]));
          responsePkt = new byte[6];
          responsePkt[4] = 2;
          responsePkt[5] = -117;
          break;
        case -112:
          // Object read: at most the first 512 bytes are sent, but bytes 6 and 7 carry the full
          // length. A 700-byte object returns 512 data bytes with length 700; a missing object
          // gives length 0.
          index = Device.combineBytes(pkt[6], pkt[7]);
          block = objectStore.get(index);
          size = (block == null) ? 0 : block.length;
          n = size;
          if (n > 512)
            n = 512;
          responsePkt = new byte[8 + n];
          responsePkt[4] = 4;
          responsePkt[5] = -111;
          responsePkt[6] = Device.highByte(size);
          responsePkt[7] = Device.lowByte(size);
          if (block != null)
            System.arraycopy(block, 0, responsePkt, 8, n);
          break;
        case -110:
          // Object write: the whole object of the given length is copied from byte 10 and stored,
          // subject to the store's count and size limits.
          index = Device.combineBytes(pkt[6], pkt[7]);
          size = Device.combineBytes(pkt[8], pkt[9]);
          n = size;
          block = new byte[n];
          System.arraycopy(pkt, 10, block, 0, n);
          objectStore.put(index, block);
          responsePkt = new byte[6];
          responsePkt[4] = (byte) 2;
          responsePkt[5] = -109;
          break;
        case -108:
          // Chunked read: the low 7 bits of byte 8 pick a 512-byte chunk, so chunk 2 starts at
          // offset 1024; the chunk number is echoed in reply byte 8.
          index = Device.combineBytes(pkt[6], pkt[7]);
          i = pkt[8] & 127;
          start = i * 512;
          block = objectStore.get(index);
          size = (block == null) ? 0 : block.length;
          n = (start > size) ? 0 : size - start;
          responsePkt = new byte[9 + size];
          responsePkt[4] = 4;
          responsePkt[5] = -107;
          responsePkt[6] = Device.highByte(size);
          responsePkt[7] = Device.lowByte(size);
          responsePkt[8] = Device.lowByte(i);
          if (block != null)
            System.arraycopy(block, start, responsePkt, 9, n);
          break;
        case -106:
          // Chunked write: chunk 0 allocates a new array of the full size, and each later chunk
          // copies into the array already stored, so chunk 0 must come first. For a 1300-byte
          // object, chunk 2 starts at 1024 and copies the remaining 276 bytes.
          index = Device.combineBytes(pkt[6], pkt[7]);
          i = pkt[8] & 127;
          start = i * 512;
          size = Device.combineBytes(pkt[9], pkt[10]);
          n = size - start;
          if (n > 512)
            n = 512;
          if (i == 0)
            block = new byte[size];
          else
            block = objectStore.get(index);
          System.arraycopy(pkt, 11, block, start, n);
          // The store's limits are checked against the full object size as soon as chunk 0 is
          // stored.
          objectStore.put(index, block);
          responsePkt = new byte[6];
          responsePkt[4] = (byte) 2;
          responsePkt[5] = -105;
          break;

        default:
          throw new Exception(
              "Firmware.Phantom.transaction() received unsupported request 0x" +
              Integer.toHexString(pkt[5] & 255));
      }
      // The request's first four bytes are copied into the reply, so it carries the same header.
      System.arraycopy(pkt, 0, responsePkt, 0, 4);
      return responsePkt;
    }
    catch (Throwable ex) { throw sneakyThrow(ex); }
  }
  
  
  private int getParameterSize(int id) {
    // Defaults to 2 bytes, one word, when the device has no parameter with this id.
    int size = 2;
    Parameter p = device.getParameter(id);
    if (p != null)
      size = p.info.range.getSize();
    else
      System.out.println("PhantomFirmware was unable to find parameter "
          + p + " (id = " + id + ") to determine parameter size");
    return size;
  }
  
  
  public void setValue(int id, double v) {
    values.setValue(id, v);
  }


  public byte[] getPlaceholderBytes(int index) {
    return new byte[5];
  }


  @Override
  public String readStatusReport() {
    // Passwords appear only when the demo capability is present, and each connection section is
    // left out when its count is 0.
    StringBuffer w = new StringBuffer();
    w.append("\n\n");
    w.append("-- User Info ---------------------------------------------\n");
    w.append("Name ................. " + getName() + "\n");
    w.append("Group ................ " + getGroup() + "\n");
    w.append("savvyPanel System .... " + getPanelName() + "\n");
    if (Capabilities.hasDemoCapability()) {
      w.append("Password ............. " + getPassword() + "\n");
      w.append("savvyPanel Password .. " + getPanelKey() + "\n");
    }
    w.append("\n\n");
    if (blockContainer != null)
      blockContainer.appendDescription(w);
    
    if (getParamCount() > 0) {
      w.append("-- Incoming Connections ----------------------------------\n");
      for (int i = 0; i < getParamCount(); i++) {
        Link link = getIncomingLink(i);
        w.append("[" + i + "] ");
        if (link == null)
          w.append("DISABLED\n");
        else
          w.append("ENABLED  parameter " + link.code + "\n");
      }
      w.append("\n\n");
    }
    
    if (getPageCount() > 0) {
      w.append("-- Outgoing Connections ----------------------------------\n");
      for (int i = 0; i < getPageCount(); i++) {
        Route route = getOutgoingRoute(i);
        w.append("[" + i + "] ");
        if (route == null)
          w.append("DISABLED\n");
        else {
          w.append("ENABLED  parameter " + route.parameter);
          // The printed rate is the stored period times the device's default scale.
          w.append(", rate " + route.period * device.getDefaultScale());
          w.append(" --> to IP " + route.address + " [" + route.port + "]");
          w.append("\n");
        }
      }
      w.append("\n\n");
    }
    return w.toString();
  }
  
  
  @Override
  public String getObjectUsageReport() {
    StringBuffer w = new StringBuffer();
    // Without an object store the report is an empty string; each usage is a ratio from 0 to 1
    // given to the percent formatter.
    if (objectStore != null) {
      w.append("Object capacity used:   ");
      w.append(BlockContainer.PERCENT_FORMAT.format(objectStore.getSizeUsage()));
      w.append("\nObject count used:      ");
      w.append(BlockContainer.PERCENT_FORMAT.format(objectStore.getCountUsage()));
      w.append("\n");
    }
    return w.toString();
  }


  /**
   * Sets to zero every parameter that the block container does not refer to.
   */
  private void zeroUnmappedParameters() {
    // Nothing is zeroed when there is no block container, as for a device built without
    // capabilities.
    if (device == null || blockContainer == null)
      return;

    Iterator itr = device.getParameterMap().getSortedParameters().iterator();
    while (itr.hasNext()) {
      Parameter parm = (Parameter) itr.next();
      if  (blockContainer.getParameter(parm.id) == null)
        parm.setValue(0.0);
    }
  }


  @Override
  public void requestStatusMessages(boolean toNew, boolean settings) {
    // Status parameter 0x1006 and the settings ranges 0x1008 to 0x1012 and 0x1017 to 0x101D are
    // refreshed.
    if (toNew)
      pull(0x1006);
    if (settings) {
      for (int i = 0x1008; i <= 0x1012; i++)
        pull(i);
      for (int i = 0x1017; i <= 0x101D; i++)
        pull(i);
    }
  }
  

  @Override
  public int getMaxBlockSize() {
    // Uses the same version cutoff as programCapacity: below 8454 blocks are 512 bytes, from 8454
    // on they are 4096.
    return version < 8454 ? 512 : 4096;
  }
  
  
  public boolean hasUserData() {
    return version >= 8496;
  }


  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the checked throwable passes through. The
    // RuntimeException return type lets callers write throw sneakyThrow(x) to end a code path.
    throw (T) thrown;
  }
  
}
