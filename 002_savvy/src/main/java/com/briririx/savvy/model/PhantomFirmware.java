/*
 * Simulates a device's firmware entirely in memory. Each setter stores a value and raises a
 * matching dirty flag, and connection slots are kept in two 32-entry arrays beside snapshots of
 * their last applied state. applyChanges turns each raised flag into a DeviceEvent, clears the
 * flag, and compares every slot with its snapshot to report changed parameters. readCount defers
 * that work to the Swing event thread, while loadItems runs it at once. sendWithRetry answers
 * request packets from the ParameterStore and the PhantomObjectStore instead of real hardware.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * <b>PhantomFirmware</b> is an implementation of {@link Firmware} that simulates a device without any
 * real hardware. PhantomFirmware fakes all device intercommunication and handles requests in memory.
 */
public class PhantomFirmware
    extends Firmware
{
    /**
     * Each flag marks a field changed since the last applyChanges, which fires one DeviceEvent for
     * every raised flag and then lowers it.
     */
    private boolean nameDirty          = false;
    private boolean passwordDirty      = false;
    private boolean passwordFlagDirty  = false;
    private boolean timeoutDirty       = false;
    private boolean groupDirty         = false;
    private boolean systemDirty        = false;
    private boolean savvyPasswordDirty = false;
    private boolean programDirty       = false;
    private boolean userDataDirty      = false;

    /**
     * Snapshot of each outgoing slot as of the last applyChanges, or the value a slot held before
     * it was removed or altered. applyChanges compares it slot by slot with outgoing.
     */
    private HostEndpoint[] lastOutgoing = new HostEndpoint[32];    // previous array of outgoing connections
    /**
     * Snapshot of each incoming slot, kept and compared in the same way as lastOutgoing.
     */
    private Hop[] lastIncoming = new Hop[32];  // previous array of incoming connections

    /**
     * Null means no name is set, and setName stores an empty string as null.
     */
    private String             name               = null;
    private String             password           = "";
    private boolean            passwordRequired   = false;
    private int                timeout            = 0;
    private String             group              = "0";
    private String             system             = "";
    private String             savvyPassword      = "";
    private HostEndpoint[]     outgoing           = new HostEndpoint[32];  // array of outgoing connections
    private Hop[]              incoming           = new Hop[32];  // array of incoming connections
    private ParameterStore     parameters         = new ParameterStore();
    /**
     * Stays null unless the constructor takes the capability-flag-15 branch. getSummary checks for
     * null before using it.
     */
    private PhantomObjectStore objects            = null;
    /**
     * Stays null when the constructor gets no model capabilities, and getItem then answers END for
     * every index.
     */
    private List               programSteps       = null;
    private BlockContainer          program            = null;
    /**
     * Chooses the answers of isSupported, getMode and getCount.
     */
    private boolean            extendedFirmware   = false;
    /**
     * getRawBytes returns this array itself, and writeRawBytes replaces the reference with the
     * caller's array rather than copying into it.
     */
    protected byte[]    buffer             = new byte[8192];
    /**
     * Every constructor branch assigns this, so it is non-null after construction.
     */
    private UserData           userData;
    
    /**
     * Initialize a new instance from the specified model. The model is used to populate
     * the default program and available parameters.
     * @param parent the associated device object
     * @param model the phantom device model to emulate
     * @param version the firmware version of the device to emulate
     */
    public PhantomFirmware(Device parent, Device$Model model, int version)
    {
        super(parent, version);
        // With a null model or null capabilities, only userData is set, and program, programSteps
        // and objects stay null.
        if (model != null && model.c() != null)
        {
            Capabilities cap = model.c();
            // The flag-15 variant is the only one that gets an object store, limited to 20 objects
            // and 1968 bytes in total. The other variant has no object store.
            if (cap.hasHwFlag15())
            {
                extendedFirmware = true;
                programSteps = new ArrayList();
                programSteps.add(DeviceModel.BEGIN);
                programSteps.add(DeviceModel.FBE2000_BODY);
                program = new Fbe2000Device(this, cap, parameters);
                userData = new UserDataImpl(this);                
                objects = new PhantomObjectStore(this,20, 1968);
            }
            else
            {
                programSteps = new ArrayList();
                programSteps.add(DeviceModel.BEGIN);
                programSteps.add(DeviceModel.FBE1000_BODY);
                program = new Fbe1000Model(this, cap, parameters);
                userData = new DefaultUserData(this);
            }
        }
        else
        {
            userData = new DefaultUserData(this);
        }
    }
    /**
     * Configures the device's parameter store according to the device's ParameterSet once the device
     * has been started.
     */
    @Override
    public void onStart()
    {
        // Fills the in-memory parameter store from the device's parameter map, so the packet
        // handlers in sendWithRetry read populated values only after start.
        device.getParameterMap().populate(parameters, device);
    }    
    /**
     * Returns a meaningful description string for the object
     * @return a descriptive string ("PhantomFirmware " followed by the device); not meant for end-user display, rather by debugging and logging routines
     */
    @Override
    public String toString()
    {
        return "PhantomFirmware " + device;
    }        
    @Override
    public int getCapacity()
    {
        return 0;
    }
    @Override
    public NetworkSettings getSettings()
    {
    	// Only non-serial devices get an IP address. Serial devices get a NetworkSettings with its
    	// defaults.
    	NetworkSettings ns = new NetworkSettings();
        if (!device.isSerialAddress())
        {
            ns.ipAddress = Device.getAnyAddress();
        }
        return ns;
    }
    @Override
    public String getDescription()               { return name; }
    @Override
    public void setName(String a)
    {
        // An empty string is stored as null, so getDescription then returns null. The argument
        // must not be null, because equals is called on it.
        if (a.equals("")) { a = null; }
        name = a;
        nameDirty = true;
    }
    @Override
    public String getLabel()                     { return password; }
    @Override
    public void loadFromFile(String label, boolean readOnly)
    {
        // Stores label as password and readOnly as passwordRequired, raising both flags so that
        // applyChanges fires events 10 and 38.
        password = label;
        passwordDirty = true;
        passwordRequired = readOnly;
        passwordFlagDirty = true;    
    }        
    @Override
    public int getStatus()                              { return timeout; }
    @Override
    public void setChannel(int a)
    {
        timeout = a;
        timeoutDirty = true;
    }        
    @Override
    public boolean isReadOnly()                         { return passwordRequired; }
    @Override
    public boolean isLocked()                           { return true; }
    @Override
    public boolean isEnabled()                          { return true; }
    @Override
    public String getSerialNumber()                     { return group; }
    @Override
    public void setSerialNumber(String s)
    {
        group = s;
        groupDirty = true;
    }
    @Override
    public boolean isAvailable()                        { return true; }
    @Override
    public String getVersionString()                    { return system; }
    @Override
    public void setVersionString(String stamp)
    {
        system = stamp;
        systemDirty = true;
    }
    @Override
    public String getModel()                            { return savvyPassword; }
    @Override
    public void setModel(String id)
    {
        savvyPassword = id;
        savvyPasswordDirty = true;
    }
    @Override
    protected Hop getParameterSlot(int i)
    {
        Hop result = null;
        // An index outside 0 to getParameterCount()-1 yields null instead of throwing.
        if (i >= 0 && i < getParameterCount())
        {
            result = incoming[i];
        }
        return result;
    }
    @Override
    protected HostEndpoint getChannelSlot(int i)
    {
        HostEndpoint result = null;
        if (i >= 0 && i < getChannelCount())
        {
            result = outgoing[i];
        }
        return result;   
    }
    @Override
    protected int findAddressIndex(InetAddress a, int port)
    {
        int result = -1;
        // Linear scan that returns the first non-empty slot whose port and address both match, or
        // -1 when none does.
        for (int i=0; i<getChannelCount(); i++)
        {
            if (outgoing[i] != null &&
                outgoing[i].port == port &&
                outgoing[i].address.equals(a))
            {
                result = i;
                break;
            }
        }
        return result;
    }
    @Override
    public int getDeviceChannelLimit()
    {
        return (device.isSerialAddress()) ? 0 : 32;
    }
    @Override
    public void setTarget(int src, int slot, int remotePort, InetAddress remoteAddr)
    {
        try
        {
            // Finds the first empty slot. For example, with slots 0 and 1 filled, i ends at 2. If
            // every slot is full, the localized ERR_CREATE_SRC_CONN message is thrown and rethrown
            // unchecked.
            int i = 0;
            while (i < getChannelCount() && outgoing[i] != null) 
            {
                i++; 
            }
            if (i >= getChannelCount())
            {
                throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));
            }
            outgoing[i] = new HostEndpoint(src, slot, remotePort, remoteAddr);
            // Clearing the snapshot makes the next applyChanges treat this slot as changed and
            // notify only the new endpoint's kind, not any endpoint held there before.
            lastOutgoing[i] = null;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }
    @Override
    public void setOffset(int slotNumber)
    {
        // Moving the endpoint into the snapshot, rather than just nulling the slot, lets
        // applyChanges report its kind as removed. An empty slot only logs a warning, and the
        // index is not range-checked.
        if (outgoing[slotNumber] != null)
        {
            lastOutgoing[slotNumber] = outgoing[slotNumber];
            outgoing[slotNumber] = null;
        }
        else
        {
            Toolbox.warn("phantom firmware attempted to delete non-existent Outgoing connection, index " + slotNumber);
        }
    }    
    @Override
    public void setValue(int slotNumber, int rateIndex)
    {
        if (outgoing[slotNumber] != null)
        {
            // The snapshot is a new HostEndpoint built from the live one, so changing index on the
            // live object leaves the snapshot at the old rate. An empty slot is ignored silently.
            lastOutgoing[slotNumber] = new HostEndpoint(outgoing[slotNumber]);
            outgoing[slotNumber].index = rateIndex;
        }
    }
    @Override
    public int getDeviceParameterLimit()
    {
        return (device.isSerialAddress()) ? 0 : 32;        
    }
    @Override
    public int computeValue(int slotNumber, int src)
    {
        try
        {
            // A negative slotNumber picks the first empty slot. For example, -1 with slots 0 to 2
            // filled yields 3. A non-negative slotNumber must name an empty slot or an exception
            // is thrown. The chosen index is returned.
            int i = slotNumber;
            if (i < 0)
            {
                int j = 0;                
                while (j < getParameterCount() && incoming[j] != null) { j++; }
                i = j;
                if (i >= getParameterCount())
                {
                    throw new Exception(Toolbox.getString("ERR_CREATE_DST_CONN"));
                }
            }
            else
            {
                if (incoming[i] != null)
                {
                    throw new Exception("Incoming connection already exists at " + i);
                }
            }
            incoming[i] = new Hop(src);
            // As in setTarget, clearing the snapshot means applyChanges reports only the new Hop's
            // target for this slot.
            lastIncoming[i] = null;
            return i;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }
    @Override
    public void setSettingIndex(int position)
    {
        // Same removal pattern as setOffset, applied to incoming slots.
        if (incoming[position] != null)
        {
            lastIncoming[position] = incoming[position];
            incoming[position] = null;
        }
        else
        {
            Toolbox.warn("phantom firmware attempted to delete non-existent Incoming connection, index " + position);
        }
    }
    @Override
    public void setActive(boolean altered)
    {
        // Empties every slot without touching the snapshots. The next applyChanges therefore
        // reports each previously applied connection as removed.
        for (int i=0; i<getChannelCount(); i++)
        {
            outgoing[i] = null;
        }
        for (int i=0; i<getParameterCount(); i++)
        {
            incoming[i] = null;
        }
        if (altered && userData != null)
        {
            userData.refresh();
        }
    }
    @Override
    public void activate(BlockContainer modifiedTask)
    {
        // With no device address, the connection pruning is skipped entirely, but userData is
        // still refreshed below.
        InetAddress unique = device.getAddress().getInetAddress();
        List modifiedFlags = null;
        if (unique != null)
        {
            // Holds the ports of outgoing connections that match the device address. Outgoing
            // connections that do not match are dropped in the same pass.
            ArrayList channels = new ArrayList();
            for (int i=0; i<getChannelCount(); i++)
            {
                if (outgoing[i] != null)
                {
                    if (outgoing[i].matches(unique))
                    {
                        channels.add(Integer.valueOf(outgoing[i].port));
                    }
                    else
                    {
                        outgoing[i] = null;
                    }
                }
            }
            if (modifiedTask != null)
            {
                modifiedFlags = modifiedTask.getSteps();
                if (modifiedFlags != null)
                {
                    // Runs before the incoming pruning loop, so that loop uses channels as it
                    // stands after this call.
                    modifiedTask.assignConnections(modifiedFlags, channels, unique);
                }
            }
            for (int i=0; i<getParameterCount(); i++)
            {
                // Keeps an incoming slot only if its index equals one of the collected ports,
                // since contains boxes i to an Integer. For example, with kept ports {3}, only
                // incoming[3] survives.
                if (!channels.contains(i))
                {
                    if (incoming[i] != null)
                    {
                        incoming[i] = null;
                    }
                }
            }
            if (modifiedFlags != null)
            {
                // loadItems then enforces the 512-step limit and applies the resulting changes at
                // once.
                modifiedTask.removeUnusedConnections(modifiedFlags, channels);
                loadItems(modifiedFlags);
            }
        }
        if (userData != null)
        {
            userData.refresh();
        }
    }
    @Override
    public boolean isSupported()
    {
        return extendedFirmware;
    }
    @Override
    public int getMode()
    {
        return (extendedFirmware) ? -5 : -4;
    }
    /**
     * Returns the statement list for the device's current user program.
     * @return the device's current user program
     */
    @Override
    public BlockContainer getTask() { return program; }
    
    @Override
    public DeviceModel getItem(int index)
    {
        // Indexes past the end of the step list read as DeviceModel.END, as does any index when
        // programSteps stays null because the constructor had no model capabilities.
        if (programSteps == null || index > programSteps.size()-1) { return DeviceModel.END; }
        else { return (DeviceModel) programSteps.get(index); }
    }
    /**
     * Attempt to replace the current user program with the specified list of configuration steps
     * @param items the configuration steps to store and execute on the device
     */
    @Override
    public void loadItems(List items)
    {
        try
        {
            // More than 512 steps throws the localized ERR_OUT_OF_PROGRAM_SPACE message. Otherwise
            // the list is kept by reference and applyChanges runs on the calling thread.
            if (items.size() > 512)
            {
                throw new Exception(Toolbox.getString("ERR_OUT_OF_PROGRAM_SPACE"));
            }
            this.programSteps = items;
            programDirty = true;
            applyChanges();
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }
    @Override
    public void waitForIdle()
    {
    }
    @Override
    public void waitForCompletion()
    {
    }
    @Override
    public int getCount()
    {
        // The flag-15 variant derives its size from the firmware version, and the other variant
        // uses a fixed 2048.
        if (extendedFirmware)
        {
            return Firmware2000Device.getPageSize(version);
        }
        else
        {
            return 2048;
        }
    }
    @Override
    public UserData getUserData() { return userData; }
    /**
     * Returns the device's current FLASH buffer.
     * @return the device's FLASH memory buffer
     */
    @Override
    public byte[] getRawBytes() { return buffer; }
    @Override
    public void writeRawBytes(byte[] data)
    {
        // Raising userDataDirty makes the next applyChanges call userData.reload so that it reads
        // the new buffer.
        buffer = data;
        userDataDirty = true;
    }
    /**
     * Schedules the pending changes to be applied on the Swing event queue thread.
     * @return always -1
     */
    @Override
    public int readCount()
    {
        // PhantomFirmwareTask calls applyChanges later on the event thread and passes any
        // Exception it throws to Toolbox.handleException.
        SwingUtilities.invokeLater(new PhantomFirmwareTask(this));
        return -1;
    }
    @Override
    public void setFlags(boolean verified, boolean succeeded)
    {
        if (verified)
        {
            // Refreshes address 4096+6, which is 4102.
            refreshParameter(4102);
        }
        if (succeeded)
        {
            // The two loops refresh 4104 through 4114 and 4119 through 4125, which is 18 addresses
            // in all.
            for (int i=8; i<=18; i++)
            {
                refreshParameter(4096 + i);
            }
            for (int i=23; i<=29; i++)
            {
                refreshParameter(4096 + i);
            }
        }
    }
    /**
     * Execute a simulated device protocol transaction in memory.
     * @param request device protocol packet describing a request to send 
     * @return the device protocol reply packet describing the result of the requested transaction
     */
    @Override
    protected byte[] sendWithRetry(byte[] request)
    {
        try
        {
            // Byte 3 must be -127 or an exception is thrown. Byte 5 selects the operation, bytes 6
            // and 7 carry the address, and the write operations read bytes 8 and 9 as a value or a
            // length.
            if (request[3] != -127)
            {
                throw new Exception("Firmware.Phantom.transaction() received non-device protocol 0x" + Integer.toHexString(request[3]&0xff));
            }
            // This array only survives if a case fails to replace it, because every case that does
            // not throw builds its own reply.
            byte[] result = new byte[request.length];
            int address = 0;
            int length = 0;
            int pktNum = 0;
            byte[] data = null;
            switch (request[5])
            {
            // Reads a parameter value, truncates it to an int, and answers with an 8-byte reply:
            // count 4, code -123, and the value split into bytes 6 and 7.
            case -124:
                address = Device.combineBytes(request[6], request[7]);
                int bytesFree = (int)parameters.getValue(address);
                result = new byte[8];
                result[4] = 4;
                result[5] = -123;
                result[6] = Device.highByte(bytesFree);
                result[7] = Device.lowByte(bytesFree);
                break;
            case -122:
                // Stores a 16-bit value with setRawValue and answers with a 6-byte reply carrying
                // count 2 and code -121.
                address = Device.combineBytes(request[6], request[7]);
                int value = Device.combineBytes(request[8], request[9]);
                parameters.setRawValue(address, value);
                result = new byte[6];
                result[4] = 2;
                result[5] = -121;
                break;
            case -112:
                address = Device.combineBytes(request[6], request[7]);
                // A missing object is answered with length 0 and an 8-byte reply. A 5-byte object
                // gives a 13-byte reply with the data copied in from offset 8.
                data = objects.getObject(address);
                length = (data == null) ? 0 : data.length;
                result = new byte[length + 8];
                result[4] = 4;
                result[5] = -111;
                result[6] = Device.highByte(length);
                result[7] = Device.lowByte(length);
                if (data != null) System.arraycopy(data, 0, result, 8, length);
                break;
            case -110:
                address = Device.combineBytes(request[6], request[7]);
                // The payload starts at byte 10, so a request shorter than 10 plus the stated
                // length makes System.arraycopy throw an ArrayIndexOutOfBoundsException. The store
                // may also throw a localized error when its count or byte limit would be exceeded.
                length = Device.combineBytes(request[8], request[9]);
                data = new byte[length];
                System.arraycopy(request, 10, data, 0, length);
                objects.putObject(address, data);
                result = new byte[6];
                result[4] = 2;
                result[5] = -109;
                break;
            default:
                throw new Exception("Firmware.Phantom.transaction() received unsupported request 0x" + Integer.toHexString(request[5]&0xff));
            }
            // reply carries the request's 4-byte header
            System.arraycopy(request, 0, result, 0, 4);
            return result;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }
    /**
     * Changes the specified parameter's value
     * @param address the address of the parameter to modify
     * @param value the parameter's new value
     */
    public void setParameter(int address, double value)
    {
        // Goes through setValue, whereas the packet write path in sendWithRetry uses setRawValue.
        parameters.setValue(address, value);
    }
    @Override
    public String readDescription()
    {
        StringBuffer a = new StringBuffer();
        a.append("\n\n");
        a.append("-- User Info ---------------------------------------------\n");
        a.append("Name ................. " + getDescription() + "\n");
        a.append("Group ................ " + getSerialNumber() + "\n");
        a.append("savvyPanel System .... " + getVersionString() + "\n");
        // The two password lines appear only when Capabilities.canUseFactory() is true.
        if (Capabilities.canUseFactory())
        {
            a.append("Password ............. " + getLabel() + "\n");
            a.append("savvyPanel Password .. " + getModel() + "\n");
        }
        a.append("\n\n");
        if (program != null)
        {
            a.append(program.describe());
        }
        if (getParameterCount() > 0)
        {
            a.append("-- Incoming Connections ----------------------------------\n");
            for (int i=0; i<getParameterCount(); i++)
            {
                Hop c = getParameterSlot(i);
                a.append("[" + i + "] ");
                if (c == null)
                {
                    a.append("DISABLED\n");
                }
                else
                {
                    a.append("ENABLED  parameter " + c.target + "\n");
                }                    
            }
            a.append("\n\n");
        }
        if (getChannelCount() > 0)
        {
            a.append("-- Outgoing Connections ----------------------------------\n");
            for (int i=0; i<getChannelCount(); i++)
            {
                HostEndpoint c = getChannelSlot(i);
                a.append("[" + i + "] ");
                if (c == null)
                {
                    a.append("DISABLED\n");
                }
                else
                {
                    a.append("ENABLED  parameter " + c.kind);
                    // The shown rate is the stored rate index times the device's default scale.
                    a.append(", rate " + (c.index * device.getDefaultScale()));
                    a.append(" --> to IP " + c.address + " [" + c.port + "]");
                    a.append("\n");
                }                    
            }
            a.append("\n\n");
        }
        return a.toString();
    }
    @Override
    public String getSummary()
    {
        StringBuffer result = new StringBuffer();
        // Without an object store the summary is empty. Otherwise the count and byte usage are
        // printed as fractions of the store's limits.
        if (objects != null)
        {
            result.append("Object capacity used:   ");
            result.append(BlockContainer.NUMBER_FORMAT.format(objects.objectBytesUsage()));
            result.append("\n");
            result.append("Object count used:      ");
            result.append(BlockContainer.NUMBER_FORMAT.format(objects.objectCountUsage()));
            result.append("\n");    
        }
        return result.toString();
    }
    private void clearUnmappedParameters()
    {
        // Any parameter whose value, truncated to an int, does not name a block of the current
        // program is reset to 0.0. Nothing happens when there is no device or no program.
        if (device == null || program == null ) return;
        for (Parameter p : (Iterable<Parameter>) device.getParameterMap().getParameters())
        {
            if (program.getBlock((int)p.getValue()) == null)
            {
                p.setValue(0.0);
            }
        }
    }
    /**
     * Emulates the actions executed by the device to reflect user changes.
     */
    public void applyChanges()
    {
        // Fires event 9 for name, 10 for password, 38 for the password flag, 39 for timeout, 11
        // for group, 34 for system and 35 for savvyPassword, in that order.
        if (nameDirty)
        {
            device.fireEvent(new DeviceEvent(this, 9));
            nameDirty = false;
        }
        if (passwordDirty)
        {
            device.fireEvent(new DeviceEvent(this, 10));
            passwordDirty = false;
        }
        if (passwordFlagDirty)
        {
            device.fireEvent(new DeviceEvent(this, 38));
            passwordFlagDirty = false;
        }
        if (timeoutDirty)
        {
            device.fireEvent(new DeviceEvent(this, 39));
            timeoutDirty = false;
        }
        if (groupDirty)
        {
            device.fireEvent(new DeviceEvent(this, 11));
            groupDirty= false;
        }
        if (systemDirty)
        {
            device.fireEvent(new DeviceEvent(this, 34));
            systemDirty = false;
        }
        if (savvyPasswordDirty)
        {
            device.fireEvent(new DeviceEvent(this, 35));
            savvyPasswordDirty = false;
        }
        // A program change fires event 7 on the program and then resets parameters that no longer
        // map to a block.
        if (programDirty)
        {
            if (program != null)
            {
                program.fireEvent(new DeviceEvent(this, 7));
            }
            clearUnmappedParameters();
            programDirty = false;
        }
        if (userDataDirty)
        {
            userData.reload();
            userDataDirty = false;
        }
        boolean cA = false;
        // A slot counts as changed when the live value differs from its snapshot, or when it was
        // removed. Both the old and new kinds are notified, and the snapshot then takes the live
        // value. For example, a slot changed from kind 5 to kind 7 notifies 5 and then 7.
        for (int i=0; i<getChannelCount(); i++)
        {
            if ((outgoing[i] != null && !outgoing[i].equals(lastOutgoing[i])) ||
                (outgoing[i] == null && lastOutgoing[i] != null))
            {
                cA = true;
                if (lastOutgoing[i] != null)
                {
                    notifyParameterChanged(lastOutgoing[i].kind);
                }
                if (outgoing[i] != null)
                {
                    notifyParameterChanged(outgoing[i].kind);
                }
                lastOutgoing[i] = outgoing[i];
            }
        }
        for (int i=0; i<getParameterCount(); i++)
        {
            if ((incoming[i] != null && !incoming[i].equals(lastIncoming[i])) ||
                (incoming[i] == null && lastIncoming[i] != null))
            {
                cA = true;
                if (lastIncoming[i] != null)
                {
                    notifyParameterChanged(lastIncoming[i].target);
                }
                if (incoming[i] != null)
                {
                    notifyParameterChanged(incoming[i].target);
                }
                lastIncoming[i] = incoming[i];
            }
        }
        // Only one listener event is raised, however many slots changed.
        if (cA)
        {
            Connection.addParameterListener(new DeviceEvent(this, 1));
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Type erasure turns the cast into a no-op, so checked throwables propagate without being
        // declared. The RuntimeException return type lets callers write "throw rethrow(t)", which
        // tells the compiler the path ends there.
        throw (T) thrown;
    }
    
}
