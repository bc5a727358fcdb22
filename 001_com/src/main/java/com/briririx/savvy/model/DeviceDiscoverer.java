/*
 * Finds devices on the network and the USB link and registers each newly seen address in
 * DeviceDirectory as a placeholder. Every request names the single instance as reply handler, so
 * all replies reach handlePacket. For a firmware reply, handlePacket either adds a placeholder,
 * ignores the reply, or sends a follow-up request chosen by version; replies to those follow-ups
 * pass through the group and panel filters first. The filter fields and the background
 * DiscovererPoller are static state set by init, initForOperatorPanel or setFilters. Addresses can
 * also be loaded from an XML file.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlHelper;
import com.briririx.savvy.ui.ProgressDialog;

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
 * A static class that is responsible for managing a broadcast thread 
 * to poll for active devices on the network, and for discovering
 * devices on the USB link.
 */
public final class DeviceDiscoverer implements PacketHandler {
	
	private static final boolean debug = false;
	
	/**
	 * Sent by pollBasic to everyone and by requestDevice to one address.
	 */
	public static final byte[] requestBasic = {
		0,0,0,2,
		0,0,0,-1,
		0,0,0,0,
		0,0,0,0
	};

	/**
	 * Used for the network poll and for all USB scans.
	 */
	public static final byte[] requestPoll = {
		0,0,0,-126,
		2,
		0,0,0,				
		0,0,0,0,
		0,0,0,0
	};

	/**
	 * This and the next three arrays are sent only from handlePacket, as follow-ups chosen by
	 * firmware version.
	 */
	public static final byte[] requestLow = {
		0,0,0,-126,
		34,
		0,0,0
	};

	public static final byte[] requestMid = {
		0,0,0,-126,
		62
	};

	public static final byte[] requestHigh = {
		0,0,0,-126,
		112
	};

	public static final byte[] requestTop = {
		0,0,0,-126,
		112,1
	};

	/**
	 * The only instance, since the constructor is private. poller is non-null exactly while
	 * discovery is running.
	 */
	static DeviceDiscoverer instance 		= new DeviceDiscoverer();
	static DiscovererPoller poller 			= null;
	
	/**
	 * The filter state is read by matchesFilter when replies arrive and written by init,
	 * setFilters and initForOperatorPanel.
	 */
	private static boolean groupFilterEnabled;
	private static String groupFilter;
	private static boolean panelFilterEnabled;
	private static String panelFilter;
	private static boolean filterAnd;
	
	/**
	 * Loads the filters from preferences and starts or stops the poller without writing the
	 * setting back. It then loads addresses from the launch discovery file if enabled; a missing
	 * file makes its preference be removed, and load errors are logged, not thrown.
	 */
	public static void init() {
		if (debug) System.out.println("Discoverer initialized");
		groupFilterEnabled = Toolbox.prefs.getBoolean("Directory-groupFilterEnable", false);
		groupFilter = Toolbox.prefs.get("Directory-groupFilter", "");
		panelFilterEnabled = Toolbox.prefs.getBoolean("Directory-panelFilterEnable", false);
		panelFilter = Toolbox.prefs.get("Directory-panelFilter", "");
		filterAnd = Toolbox.prefs.getBoolean("Directory-filterAnd", true);
		setRunning(
			Toolbox.prefs.getBoolean("Directory-autoDiscover", false),
			false
		);
		if (Toolbox.prefs.getBoolean("launch-discovery-enable", false)) {
			String discoveryFile = Toolbox.prefs.get("launch-discovery-file", "");
			if (Toolbox.fileExists(discoveryFile)) {
				try {
					discoverFromUrl(new File(discoveryFile).toURI().toURL());
				} catch (Exception e) {
					Toolbox.logException(e);
				}
			} else {
				Toolbox.prefs.remove("launch-discovery-file");
			}
		}
	}
	
	public static boolean isRunning() {
		return (poller != null);
	}
	
	public static boolean isGroupFilterEnabled() {
		return groupFilterEnabled;
	}

	public static String getGroupFilter() {
		return groupFilter;
	}

	public static boolean isPanelFilterEnabled() {
		return panelFilterEnabled;
	}

	public static String getPanelFilter() {
		return panelFilter;
	}

	public static boolean isFilterAnd() {
		return filterAnd;
	}
	
	/**
	 * Each value goes both into its field and into preferences, and the running flag is saved too.
	 */
	public static void setFilters(
		boolean running,
		boolean groupEnabled,
		String group,
		boolean panelEnabled,
		String panel,
		boolean filterAnd
	) {
		groupFilterEnabled = groupEnabled;
		Toolbox.prefs.putBoolean("Directory-groupFilterEnable", groupFilterEnabled);
		groupFilter = group;
		Toolbox.prefs.put("Directory-groupFilter", groupFilter);
		panelFilterEnabled = panelEnabled;
		Toolbox.prefs.putBoolean("Directory-panelFilterEnable", panelFilterEnabled);
		panelFilter = panel;
		Toolbox.prefs.put("Directory-panelFilter", panelFilter);
		DeviceDiscoverer.filterAnd = filterAnd;
		Toolbox.prefs.putBoolean("Directory-filterAnd", DeviceDiscoverer.filterAnd);
		setRunning(running, true);
	}
		
	/**
	 * Ignores the saved filter preferences. The panel filter is enabled only when both
	 * limit-to-panel and force-panel are set. Nothing here is saved.
	 */
	public static void initForOperatorPanel() {
		if (
			Toolbox.prefs.getBoolean("limit-to-panel", false)
			&& Toolbox.prefs.getBoolean("force-panel", false)
		) {
			groupFilterEnabled = false;
			panelFilterEnabled = true;
			panelFilter = Toolbox.prefs.get("panel-initial-name", "");
		} else {
			groupFilterEnabled = false;
			panelFilterEnabled = false;
		}
		boolean autoDiscover = true;
		if (
			Toolbox.prefs.getBoolean("launch-discovery-enable", false)
			&& Toolbox.prefs.get("launch-discovery-file", null) != null
		) {
			// Don't discover from the network if we're going to 
			// discover from a static file.
			autoDiscover = false;
		}
		setRunning(autoDiscover, false);
		if (debug) System.out.println(
			"Discoverer setup for operator panel with discovery " + (autoDiscover ? "on" : "off")
		);
	}
	
	/**
	 * A poller starts only if none exists. Stopping clears the field before interrupting, so
	 * isRunning turns false at once. Asking for the current state again changes nothing except the
	 * optional save.
	 */
	private static void setRunning(boolean running, boolean persist) {
		if (running && poller == null) {
			poller = new DiscovererPoller();
			poller.start();
		} else if (! running && poller != null) {
			Thread moribund = poller;
			poller = null;
			moribund.interrupt();
		}
		if (persist) {
			Toolbox.prefs.putBoolean(
				"Directory-autoDiscover", 
				running
			);
		}
	}

	/**
	 * Send a poll to the network.
	 */
	public static void pollAllDevices() throws IOException {
		NetworkBroadcaster.broadcast(requestPoll, instance);
	}

	/**
	 * Send a single bare poll to the network.
	 */
	public static void pollBasic() throws IOException {
		NetworkBroadcaster.broadcast(requestBasic, instance);
	}
	
	public static void scanUsb() {
		USBPort.broadcast(requestPoll, instance);
	}
	
	public static void scanUsbAddress(InetAddress address) {		
		USBPort.send(requestPoll, instance, address);
	}
	
	/**
	 * Sends the poll both as a normal broadcast and through USBPort.rebroadcast.
	 */
	public static void rescanUsb() {
		USBPort.broadcast(requestPoll, instance);
		USBPort.rebroadcast(requestPoll, instance);
	}
	
	public static void requestDevice(DeviceAddress address) throws IOException {
		NetworkBroadcaster.send(requestBasic, address, instance);
	}
	
	/**
	 * Same as discoverDelayed with no progress dialog.
	 */
	public static void discover(DeviceAddress address, int retries) {
		discoverDelayed(address, retries, null, false);
	}
	
	/**
	 * Returns at once; each call starts a new thread. cancelable becomes DelayedDiscover's
	 * showProgress flag, so the dialog is used only when it is true.
	 */
	public static void discoverDelayed(
		DeviceAddress address, 
		int retries, 
		ProgressDialog progress, 
		boolean cancelable
	) {
		Thread snooze = new Thread(
			new DelayedDiscover(
				progress, 
				cancelable, 
				retries, 
				address
			)
		);
		snooze.start();
	}
	
	public static void discoverFromUrl(URL url) 
		throws IOException, ParserConfigurationException, SAXException 
	{
		if (debug) System.out.println("Discoverer from URL " + url);
		Document doc = XmlHelper.loadDocument(url, true);
		discoverFromXml(doc);
	}
	
	/**
	 * Only addresses not yet known get a placeholder.
	 */
	public static void discoverFromXml(Document doc) 
		throws UnknownHostException 
	{
		ArrayList addresses = parseAddresses(doc);
		for (Iterator i = addresses.iterator(); i.hasNext(); ) {
			DeviceAddress a = (DeviceAddress) i.next();
			DeviceDirectory.addPlaceholder(a);
		}
	}

	/**
	 * Takes the ip attribute of every address element anywhere in the document. External addresses
	 * are registered with Device.registerExternal while parsing. An exception from
	 * DeviceAddress.parse ends the parse, and no list is returned.
	 */
	public static ArrayList parseAddresses(Document doc) 
		throws UnknownHostException 
	{
		ArrayList result = new ArrayList();
		NodeList nl = doc.getElementsByTagName("address");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			DeviceAddress address = DeviceAddress.parse(
				e.getAttribute("ip")
			);
			if (address.isExternal()) {
				Device.registerExternal(address.getInetAddress());
			}
			result.add(address);
		}
		return result;
	}
	
	private DeviceDiscoverer() {
	}
	
	@Override
	public String toString() {
		return "Device Discoverer";
	}
	
	@Override
	public void handlePacket(DeviceAddress address, int interval, byte[] packet) {
		try {
			// Replies from known addresses are dropped first, so follow-up requests go only to new
			// addresses.
			if (DeviceDirectory.contains(address))
				return;
			if (packet[3] == -126 && packet[4] == 3) { // firmware version response
				// Thresholds are tested from highest down. For example, 12295 fails 28672, 16384
				// and 12300 but passes 12288, so requestHigh is sent; exactly 16384 is not greater
				// than 16384 and so gets requestTop.
				int firmware = Device.toFirmwareVersion(packet[5], packet[6]);
				if (firmware >= 28672) {
					DeviceDirectory.addPlaceholder(address);
				} else if (firmware > 16384) {
					if (debug) System.out.println("Discoverer ignored unknown firmware version: " + firmware);
				} else if (firmware >= 12300) {
					NetworkBroadcaster.send(requestTop, address, instance);
				} else if (firmware >= 12288) {
					NetworkBroadcaster.send(requestHigh, address, instance);
				} else if (firmware >= 8192) {
					NetworkBroadcaster.send(requestMid, address, instance);
				} else if (firmware >= 4096) {
					NetworkBroadcaster.send(requestLow, address, instance);
				} else { // low firmware
					DeviceDirectory.addPlaceholder(address);
				}
			} else if (packet[3] == -126 && packet[4] == 35) { // dwM4 response
				// Copies 256 bytes starting at offset 5; a shorter packet throws, and the catch
				// below logs it.
				byte[] dwM4 = new byte[256];
				System.arraycopy(packet, 5, dwM4, 0, 256);
				if (matchesFilter(
					address,
					DwM4Info.getGroupName(dwM4),
					DwM4Info.getPanelName(dwM4)
				)) {
					DeviceDirectory.addPlaceholder(address);
				} else {
					if (debug) System.out.println("Discoverer ignored dwM4: " + address + " (due to filter)");
				}
			} else if (packet[3] == -126 && packet[4] == 63) { // dwM5 response
				byte[] dwM5 = new byte[256];
				System.arraycopy(packet, 5, dwM5, 0, 256);
				if (matchesFilter(
					address,
					DwM5Info.getGroupName(dwM5),
					DwM5Info.getPanelName(dwM5)
				)) {
					DeviceDirectory.addPlaceholder(address);
				} else {
					if (debug) System.out.println("Discoverer ignored dwM5: " + address + " (due to filter)");
				}
			} else if (packet[3] == -126 && packet[4] == 113) { // opStn response
				// The group name is read straight from the packet at offset 5. The panel is null,
				// so panelFilter.equals never matches here.
				if (matchesFilter(
					address,
					OpStationInfo.getGroupName(packet, 5),
					null
				)) {
					DeviceDirectory.addPlaceholder(address);
				} else {
					if (debug) System.out.println("Discoverer ignored opStn: " + address + " (due to filter)");
				}
			} else { 
				// Any other reply adds a placeholder only when byte 3 is 2.
				if (packet[3] == 2) {
					DeviceDirectory.addPlaceholder(address);
				}
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
	}
	
	/**
	 * With both filters on and filterAnd false, a matching group and a non-matching panel give
	 * true; with filterAnd true they give false. With neither filter on, every reply passes.
	 */
	private boolean matchesFilter(
		DeviceAddress address, 
		String group, 
		String panel
	) {
		boolean result = false;
		boolean groupMatch = groupFilter.equals(group);
		boolean panelMatch = panelFilter.equals(panel);
		if (groupFilterEnabled && panelFilterEnabled) {
			if (filterAnd) {
				result = groupMatch && panelMatch;
			} else {
				result = groupMatch || panelMatch;
			}
		} else if (groupFilterEnabled) {
			result = groupMatch;
		} else if (panelFilterEnabled) {
			result = panelMatch;
		} else {
			result = true;
		}
		return result;
	}
	
}
