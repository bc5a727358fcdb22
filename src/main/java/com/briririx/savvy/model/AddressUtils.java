/*
 * Finds devices on the network and over USB and adds each one it finds to the Directory as a
 * placeholder. The static send and probe methods transmit the query and broadcast packets, naming
 * the single INSTANCE as the PacketAgent. receive then handles each reply from a device not yet
 * listed: it either sends a follow-up query chosen by firmware id or adds the device once the
 * group and panel filters pass. loadSettings, saveFilters and setupForOperatorPanel keep the
 * filter fields and the background discovery thread as static state backed by Toolbox.prefs, and
 * matchesFilter reads those fields. XML address lists give a second way to add placeholders
 * directly.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.ui.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides device discovery services.
 */
public final class AddressUtils implements PacketAgent
{
    /**
     * The DEBUG console prints run only when this is true.
     */
    private static final boolean DEBUG = false;

    // Sent directly to a single device
    public static final byte[] QUERY_PACKET = {0, 0, 0, (byte)0x02, 0, 0, 0, (byte)0xFF, 0, 0, 0, 0, 0, 0, 0, 0};

    // Sent as a broadcast
    public static final byte[] BROADCAST_PACKET = {0, 0, 0, (byte)0x82, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Follow-up query for firmware ids from 4096
    public static final byte[] FW_4096_PACKET = {0, 0, 0, (byte)0x82, 0x22, 0, 0, 0};

    // Follow-up query for firmware ids from 8192
    public static final byte[] FW_8192_PACKET = {0, 0, 0, (byte)0x82, 0x3E};

    // Follow-up query for firmware ids from 12288
    public static final byte[] FW_12288_PACKET = {0, 0, 0, (byte)0x82, 0x70};

    // Follow-up query for firmware ids from 12300
    public static final byte[] FW_12300_PACKET = {0, 0, 0, (byte)0x82, 0x70, 0x01};

    /**
     * The one agent passed to every send, so all replies arrive at the same receive method.
     */
    static AddressUtils INSTANCE = new AddressUtils();
    /**
     * Non-null exactly while background discovery is on; isDiscovering and setDiscovering both
     * rely on that.
     */
    static DiscoveryThread discoveryThread = null;

    /**
     * The filter fields are shared statics: the settings methods write them and receive's
     * matchesFilter reads them on whatever thread delivers replies.
     */
    private static boolean groupFilterEnabled;
    private static String groupFilter;
    private static boolean panelFilterEnabled;
    private static String panelFilter;
    private static boolean filterAnd;

    /**
     * Apart from the launch file's exceptions, which are logged rather than thrown, this can run
     * at startup without failing the caller.
     */
    public static void loadSettings()
    {
        if (DEBUG) System.out.println("Discoverer initialized");

        groupFilterEnabled = Toolbox.prefs.getBoolean("Directory-groupFilterEnable", false);
        groupFilter = Toolbox.prefs.get("Directory-groupFilter", "");
        panelFilterEnabled = Toolbox.prefs.getBoolean("Directory-panelFilterEnable", false);
        panelFilter = Toolbox.prefs.get("Directory-panelFilter", "");
        filterAnd = Toolbox.prefs.getBoolean("Directory-filterAnd", true);
        // remember is false, so starting from the stored value does not write that value back.
        setDiscovering(Toolbox.prefs.getBoolean("Directory-autoDiscover", false), false);

        if (Toolbox.prefs.getBoolean("launch-discovery-enable", false))
        {
            String discoveryFile = Toolbox.prefs.get("launch-discovery-file", "");
            if (Toolbox.isReadableFile(discoveryFile))
            {
                try
                {
                    discoverFromUrl(new File(discoveryFile).toURI().toURL());
                }
                catch (Exception err)
                {
                    Toolbox.logException(err);
                }
            }
            else
            {
                // A stale or unreadable launch file is forgotten, so later starts stop trying it;
                // discovery is only switched on by the autoDiscover preference here.
                Toolbox.prefs.remove("launch-discovery-file");
            }
        }
    }

    /** Waits (ten seconds at most) until no firmware holds the address's lock, e.g. after a reconnect. */
    public static void waitForAddress(DeviceAddress address)
    {
        // An interrupt ends the wait at once, and the method returns whether or not the lock was
        // released.
        for (int i = 0; i < 100 && Directory.isAddressLocked(address); i++) {
            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
    }

    public static boolean isDiscovering()
    {
        return (discoveryThread != null);
    }

    public static boolean isGroupFilterEnabled()
    {
        return groupFilterEnabled;
    }

    public static String getGroupFilter()
    {
        return groupFilter;
    }

    public static boolean isPanelFilterEnabled()
    {
        return panelFilterEnabled;
    }

    public static String getPanelFilter()
    {
        return panelFilter;
    }

    public static boolean isFilterAnd()
    {
        return filterAnd;
    }

    public static void saveFilters(boolean discovering,
                                          boolean groupFilterEnabled,
                                          String groupFilter,
                                          boolean panelFilterEnabled,
                                          String panelFilter,
                                          boolean filterAnd)
    {
        AddressUtils.groupFilterEnabled = groupFilterEnabled;
        Toolbox.prefs.putBoolean("Directory-groupFilterEnable", AddressUtils.groupFilterEnabled);
        AddressUtils.groupFilter = groupFilter;
        Toolbox.prefs.put("Directory-groupFilter", AddressUtils.groupFilter);
        AddressUtils.panelFilterEnabled = panelFilterEnabled;
        Toolbox.prefs.putBoolean("Directory-panelFilterEnable", AddressUtils.panelFilterEnabled);
        AddressUtils.panelFilter = panelFilter;
        Toolbox.prefs.put("Directory-panelFilter", AddressUtils.panelFilter);
        AddressUtils.filterAnd = filterAnd;
        Toolbox.prefs.putBoolean("Directory-filterAnd", AddressUtils.filterAnd);
        // Only this path passes remember=true, so only an explicit save changes the stored
        // autoDiscover setting.
        setDiscovering(discovering, true);
    }

    /**
     * filterAnd and groupFilter keep their earlier values; in the non-forced branch both filters
     * are off, so matchesFilter accepts every device.
     */
    public static void setupForOperatorPanel()
    {
        if (Toolbox.prefs.getBoolean("limit-to-panel", false) &&
            Toolbox.prefs.getBoolean("force-panel", false))
        {
            groupFilterEnabled = false;
            panelFilterEnabled = true;
            panelFilter = Toolbox.prefs.get("panel-initial-name", "");
        }
        else
        {
            groupFilterEnabled = false;
            panelFilterEnabled = false;
        }
        // Discovery is on unless a launch file is both enabled and named; the file's presence on
        // disk is not checked here.
        boolean discover = !Toolbox.prefs.getBoolean("launch-discovery-enable", false) ||
                (Toolbox.prefs.get("launch-discovery-file", null) == null);
        setDiscovering(discover, false);

        if (DEBUG) System.out.println("Discoverer setup for operator panel with discovery " + (discover ? "on" : "off"));
    }

    /**
     * Calls that match the current state leave the thread alone, so repeated on or off calls start
     * or stop at most one thread.
     */
    private static void setDiscovering(boolean discovering, boolean remember)
    {
        if (discovering && discoveryThread == null)
        {
            discoveryThread = new DiscoveryThread();
            discoveryThread.start();
        }
        else if (!discovering && discoveryThread != null)
        {
            // The field is cleared before the interrupt, so isDiscovering reports off at once and
            // a later call can start a new thread.
            Thread t = discoveryThread;
            discoveryThread = null;
            t.interrupt();
        }
        if (remember) Toolbox.prefs.putBoolean("Directory-autoDiscover", discovering);
    }


    public static void sendBroadcastRequest() throws IOException
    {
        EthernetDaemon.broadcastToAgent(BROADCAST_PACKET, INSTANCE);
    }


    public static void sendDirectRequest() throws IOException
    {
        EthernetDaemon.broadcastToAgent(QUERY_PACKET, INSTANCE);
    }

    public static void sendUsbBroadcast()
    {
        USBPort.sendToReceiver(BROADCAST_PACKET, INSTANCE);
    }

    /**
     * Sends the broadcast packet over USB to one receiver address only, not to every receiver.
     */
    public static void probeAddress(InetAddress address)
    {
        USBPort.sendToReceiverAt(BROADCAST_PACKET, INSTANCE, address);
    }

    /**
     * Sends the same broadcast both to the receiver and to the multicast group.
     */
    public static void startUsbDiscovery()
    {
        USBPort.sendToReceiver(BROADCAST_PACKET, INSTANCE);
        USBPort.sendToMulticast(BROADCAST_PACKET, INSTANCE);
    }

    public static void probeDevice(DeviceAddress address) throws IOException
    {
        EthernetDaemon.sendToAgent(QUERY_PACKET, address, INSTANCE);
    }

    public static void discoverDevice(DeviceAddress address)
    {
        discoverInBackground(address, null, false);
    }

    /**
     * Each call starts its own thread, so several addresses can be polled at once.
     */
    public static void discoverInBackground(DeviceAddress address, ProgressListener p, boolean showProgress)
    {
        new Thread(new DelayedDiscovery(p, showProgress, address)).start();
    }


    public static void discoverFromUrl(URL u) throws IOException, ParserConfigurationException, SAXException
    {
        if (DEBUG) System.out.println("Discoverer from URL " + u);
        discoverFromXml(XmlUtil.loadDocument(u, true));
    }


    public static void discoverFromXml(Document d) throws UnknownHostException
    {
        // Every address is parsed before any placeholder is added, so an exception from one entry
        // leaves the Directory unchanged; no filter applies to addresses from XML.
        ArrayList al = parseAddresses(d);
        Iterator i = al.iterator();
        while (i.hasNext())
        {
            DeviceAddress da = (DeviceAddress)i.next();
            Directory.addPlaceholder(da);
        }
    }


    public static ArrayList parseAddresses(Document d) throws UnknownHostException
    {
        ArrayList al = new ArrayList();
        // Matches address elements at any depth, in document order.
        NodeList nl = d.getElementsByTagName("address");
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element e = (Element)nl.item(i);
            // DOM returns an empty string for a missing ip attribute, and that string goes to
            // DeviceAddress.parse unchanged.
            String s = e.getAttribute("ip");
            DeviceAddress da = DeviceAddress.parse(s);
            // Only streamed addresses are checked against Device.validateHostAddress; others are
            // added without that check.
            if (da.isStreamed())
            {
                Device.validateHostAddress(da.getInetAddress());
            }
            al.add(da);
        }
        return al;
    }


    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private AddressUtils() {}

    @Override
    public String toString()
    {
        return "Device Discoverer";
    }

    /**
     * Listener callback; for a responder not already in the directory, either
     * sends a follow-up query chosen by its firmware id or adds it to the
     * directory, subject to the group and panel filters.
     */
    @Override
    public void receive(DeviceAddress address, int signalLevel, byte[] data)
    {
        // Any exception, including an index error from a reply that is too short, is logged and
        // ends the handling of that reply only.
        try
        {
            // Replies from devices already in the Directory are dropped, so repeated answers add
            // nothing and trigger no further queries.
            if (!Directory.contains(address))
            {
                // -126 is the signed byte 0x82, the fourth byte of the broadcast and follow-up
                // packets; 3 is one above the broadcast's fifth byte.
                if (data[3] == -126 && data[4] == 3)
                {
                    // The branches below are tested from the top down, so each one covers the
                    // range left over by the ones above it; for example 12290 gets FW_12288_PACKET
                    // and 20000 is ignored, while 16384 itself falls to the fwId >= 12300 branch.
                    int fwId = Device.combineBytes(data[5], data[6]);
                    if (fwId >= 28672)
                    {
                        Directory.addPlaceholder(address);
                    }
                    else if (fwId > 16384)
                    {
                        if (DEBUG) System.out.println("Discoverer ignored unknown firmware version: " + fwId);
                    }
                    else if (fwId >= 12300)
                    {
                        EthernetDaemon.sendToAgent(FW_12300_PACKET, address, INSTANCE);
                    }
                    else if (fwId >= 12288)
                    {
                        EthernetDaemon.sendToAgent(FW_12288_PACKET, address, INSTANCE);
                    }
                    else if (fwId >= 8192)
                    {
                        EthernetDaemon.sendToAgent(FW_8192_PACKET, address, INSTANCE);
                    }
                    else if (fwId >= 4096)
                    {
                        EthernetDaemon.sendToAgent(FW_4096_PACKET, address, INSTANCE);
                    }
                    else
                    {
                        Directory.addPlaceholder(address);
                    }
                }
                else if (data[3] == -126 && data[4] == 35)
                {
                    // Copies the 256 bytes after the five-byte header for the firmware parsers;
                    // the reply must hold at least 261 bytes.
                    byte[] d = new byte[256];
                    System.arraycopy(data, 5, d, 0, 256);
                    // 35 is one above FW_4096_PACKET's fifth byte, 0x22.
                    if (matchesFilter(address, Firmware1000.parseGroup(d), Firmware1000.parsePanelName(d)))
                    {
                        Directory.addPlaceholder(address);
                    }
                    else
                    {
                        if (DEBUG) System.out.println("Discoverer ignored dwM4: " + address + " (due to filter)");
                    }
                }
                else if (data[3] == -126 && data[4] == 63)
                {
                    byte[] d = new byte[256];
                    System.arraycopy(data, 5, d, 0, 256);
                    if (matchesFilter(address,
                                      Firmware2000Device.parseGroup(d),
                                      Firmware2000Device.parsePanelName(d)))
                    {
                        Directory.addPlaceholder(address);
                    }
                    else
                    {
                        if (DEBUG) System.out.println("Discoverer ignored dwM5: " + address + " (due to filter)");
                    }
                }
                else if (data[3] == -126 && data[4] == 113)
                {
                    // No panel name is passed, so with a panel filter on this reply passes only
                    // through the group test in OR mode.
                    if (matchesFilter(address, FirmwareDevice.getGroupFrom(data, 5), null))
                    {
                        Directory.addPlaceholder(address);
                    }
                    else
                    {
                        if (DEBUG) System.out.println("Discoverer ignored opStn: " + address + " (due to filter)");
                    }
                }
                else if (data[3] == 2)
                {
                    Directory.addPlaceholder(address); 
                }
            }
        }
        catch (Exception err)
        {
            Toolbox.logException(err);
        }
        
    }

    
    /**
     * address is not used; only the two names decide the result.
     */
    private boolean matchesFilter(DeviceAddress address, String groupName, String panelName)
    {
        // String.equals with a null name gives false, so a missing name never matches an enabled
        // filter.
        boolean groupMatches = groupFilter.equals(groupName);
        boolean panelMatches = panelFilter.equals(panelName);

        // For example, with both filters on and filterAnd false, a matching group alone is enough;
        // with filterAnd true, a null panel name always fails.
        if (groupFilterEnabled && panelFilterEnabled)
        {
            if (filterAnd)
            {
                return groupMatches && panelMatches;
            }
            else
            {
                return groupMatches || panelMatches;
            }
        }
        else if (groupFilterEnabled)
        {
            return groupMatches;
        }
        else if (panelFilterEnabled)
        {
            return panelMatches;
        }
        else
        {
            return true;
        }
    }
}
