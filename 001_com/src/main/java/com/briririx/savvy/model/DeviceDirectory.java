/*
 * Keeps the program-wide table of known devices, keyed by DeviceAddress, together with
 * per-InetAddress local locks held by DeviceLog objects and an event source that tells listeners
 * about changes. Addresses usually enter as Device$Factory placeholders through addPlaceholder,
 * called by discovery or getOrCreate. upgradeDevice later puts the real device in a placeholder's
 * place. The removing paths (removeDevice, upgradeDevice, replaceAddress) drop the address's local
 * lock, tell PanelTileData and the window manager, and fire a change event. Bulk operations loop
 * over a snapshot copy, so the map may change while they run.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.WindowManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ListModel;

import lombok.SneakyThrows;

/**
 * A static container for all known devices on the local network.
 */
public abstract class DeviceDirectory {

	private static final boolean debug = false;
	
	/**
	 * Maps DeviceAddress to Device. ConcurrentHashMap rejects null keys, so contains, getDevice
	 * and addPlaceholder must not be given a null address.
	 */
	private static ConcurrentHashMap devices = new ConcurrentHashMap();
	/**
	 * Maps InetAddress to the DeviceLog holding its lock; every access synchronizes on this map.
	 */
	private static HashMap localLocks = new HashMap();	// per-address local locks
	/**
	 * Only fireEvent sends through this source; listeners are added and removed through
	 * addListener and removeListener.
	 */
	private static ModelEventSource history = new ModelEventSource("Directory");
	
	public static boolean contains(DeviceAddress addr) {
		return devices.containsKey(addr);
	}
	
	public static Device getDevice(DeviceAddress address) {
		return (Device) devices.get(address);
	}
	
	/**
	 * Looks up the IpDeviceAddress form of the address first and the FallbackDeviceAddress form
	 * second, returning null if neither key is present.
	 */
	public static Device getDeviceByAddress(InetAddress address) {
		Device d = null;
		IpDeviceAddress addr = new IpDeviceAddress(address);
		d = (Device) devices.get(addr);
		if (d == null) {
			FallbackDeviceAddress xaddr = new FallbackDeviceAddress(address);
			d = (Device) devices.get(xaddr);
		}
		return d;
	}
	
	/**
	 * Linear scan over all devices; a device whose log is null never matches.
	 */
	public static boolean containsDeviceId(int did) {
		for (Iterator i = devices.values().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			DeviceLog log = d.getLog();
			if (log != null && log.getDeviceId() == did) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first match in the map's iteration order, so when two devices report the same
	 * id, which one comes back is not fixed.
	 */
	public static Device getDeviceById(int did) {
		for (Iterator i = devices.values().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			DeviceLog log = d.getLog();
			if (log != null && log.getDeviceId() == did) {
				return d;
			}
		}
		return null;
	}
	
	/**
	 * Returns the device known at the address. If none is known,
	 * a Device.Factory placeholder is added to the directory and
	 * null is returned.
	 */
	public static Device getOrCreate(DeviceAddress address) {
		// On the first call for an unknown address this returns null even though a placeholder was
		// just added; a later call returns that placeholder.
		Device device = getDevice(address);
		if (device == null)
			addPlaceholder(address);
		return device;
	}
	
	public static boolean isEmpty() {
		return devices.isEmpty();
	}

	/**
	 * Returns true if any of the devices in this directory are an
	 * instance of the dumb placeholder.
	 */
	public static boolean hasFactoryDevice() {
		boolean result = false;
		ArrayList list = snapshot();
		// Iterates a copy of the values, so devices added or removed meanwhile do not disturb the
		// loop.
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			if (d instanceof Device$Factory) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns true if any of the devices in this directory are dirty.
	 */
	public static boolean hasDirtyDevice() {
		boolean result = false;
		ArrayList list = snapshot();
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			if (d.state.isDirty()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The copy holds the devices present at this moment; callers may change it, as createListModel
	 * does, without touching the directory.
	 */
	public static ArrayList snapshot() {
		return new ArrayList(devices.values());
	}

	/**
	 * Drops hidden devices, then sorts by the preferred comparator; the resulting model does not
	 * follow later directory changes, so a new one must be built.
	 */
	public static ListModel createListModel() {
		ArrayList sortList = snapshot();
			for (Iterator i = sortList.iterator(); i.hasNext(); ) {
				Device d = (Device) i.next();
				if (d.isHidden()) {
					i.remove();
				}
			}
			Collections.sort(sortList, DeviceDirectory.getSortComparator());
			return new DeviceListModel(sortList);
	}
	
	/**
	 * Reads the "Directory-sort" preference; for example "sort-ip" gives Device.SORT_IP, while a
	 * missing or unknown value keeps SORT_NONE.
	 */
	public static Comparator getSortComparator() {
		Comparator result = Device.SORT_NONE;
		String value = Toolbox.prefs.get(
			"Directory-sort", 
			"sort-none"
		);
		if (value.equals("sort-name")) {
			result = Device.SORT_NAME;
		} else if (value.equals("sort-ip")) {
			result = Device.SORT_IP;
		} else if (value.equals("sort-mac")) {
			result = Device.SORT_MAC;
		} else if (value.equals("sort-group")) {
			result = Device.SORT_GROUP;
		} else if (value.equals("sort-type")) {
			result = Device.SORT_TYPE;
		} else if (value.equals("sort-panel-name")) {
			result = Device.SORT_PANEL_NAME;
		}
		return result;
	}
	
	/**
	 * Only deletable devices need Device.confirmDelete; others are removed without asking. Returns
	 * true only when an entry was really removed, after unlocking, firing event type 6 and telling
	 * PanelTileData and the window history.
	 */
	static boolean removeDevice(Device device)
	{
		if (device.isDeletable() && ! Device.confirmDelete(device)) {
			return false;
		}
		DeviceAddress a = device.getAddress();
		if (a != null) {
			Device old = (Device) devices.remove(a);
			if (old != null) {
				forceUnlock(a.getInetAddress());
				fireEvent(new ChangeEvent2("Directory", 6)); 
				PanelTileData.deviceRemoved(old);
				notifyDeleted(old);
				if (debug) System.out.println("Directory deleted: " + device);
				return true;
			} else {
				return false;
			}
		} else {
			Toolbox.logWarning("Directory attempted to delete a device with a null address");
			return false;
		}
	}

	private static void notifyDeleted(Device old) {
		WindowManager.get().updateHistoryDelete(old);
	}
	
	/**
	 * put stores the device even when nothing was at that address; that case only logs a warning,
	 * and event type 4 fires either way.
	 */
	public static void updateDevice(Device device)
	{
		DeviceAddress a = device.getAddress();
		if (a != null) {
			Device old = (Device) devices.put(a, device);
			if (old != null)
				PanelTileData.deviceRemoved(old);
			else
				Toolbox.logWarning("Directory attempted to update a device which couldn't be found");
			if (debug) System.out.println("Directory updated: " + device);
			fireEvent(new ChangeEvent2("Directory", 4));
		} else {
			Toolbox.logWarning("Directory attempted to update a device with a null address");
		}
	}

	/**
	 * When the specified updated device is judged to be a successor to a
	 * Device.Factory instance "upgrade" the known device to the supplied
	 * device.
	 */
	public static void upgradeDevice(Device device)
	{
		DeviceAddress a = device.getAddress();
		if (a != null) {
			Device old = (Device) devices.remove(a);
			if (old != null) {
				forceUnlock(a.getInetAddress());
				fireEvent(new ChangeEvent2("Directory", 6));
				PanelTileData.deviceRemoved(old);
				notifyDeleted(old);
				devices.put(a, device);
			} else
				Toolbox.logWarning("Directory attempted to upgrade a device which couldn't be found");
			if (debug) System.out.println("Directory upgrade: " + device);
			fireEvent(new ChangeEvent2("Directory", 4));
		} else {
			Toolbox.logWarning("Directory attempted to upgrade a device with a null address");
		}
	}

	/**
	 * Wraps both host entries' addresses as IpDeviceAddress keys.
	 */
	public static void replaceAddress(HostEntry old, HostEntry neu) {
		replaceAddress(
			new IpDeviceAddress(old.address),
			new IpDeviceAddress(neu.address)
		);
	}

	/**
	 * The device at the old address is invalidated and dropped rather than moved; the new address
	 * gets a placeholder, which addPlaceholder skips if something is already known there.
	 */
	public static void replaceAddress(DeviceAddress old, DeviceAddress neu) {
		Device d = (Device) devices.remove(old);
		if (d != null) {
			forceUnlock(old.getInetAddress());
			PanelTileData.deviceRemoved(d);
			d.invalidate();
			notifyDeleted(d);
			fireEvent(new ChangeEvent2("Directory", 4));
		}
		addPlaceholder(neu);
	}
	
	/**
	 * Replaces any entry at the same address and fires event type 5.
	 */
	public static void addDevice(Device device)
	{
		DeviceAddress a = device.getAddress();
		if (a != null) {
			Device old = (Device) devices.put(a, device);
			if (debug) System.out.println("Directory added: " + device);
			fireEvent(new ChangeEvent2("Directory", 5));
		} else {
			Toolbox.logWarning("Directory attempted to add a device with a null address");
		}
	}

	/**
	 * If there is not already a known device at the specified address,
	 * add a Device.Factory as a placeholder.
	 */
	public static void addPlaceholder(DeviceAddress a)
	{
		boolean added = false;
		if (! devices.containsKey(a)) {
			Device$Factory device = new Device$Factory((DeviceAddress) a);
			devices.put(a, device);
			added = true;
		}
		if (added) {
			if (debug) System.out.println("Directory added: " + a);
			fireEvent(new ChangeEvent2("Directory", 5));
		}
	}

	/**
	 * Deletes nothing itself: it collects the deletable devices and returns
	 * Device.confirmDeleteAll's answer, or true at once when there are none.
	 */
	public static boolean removeAllDeletable() {
		ArrayList targets = new ArrayList();
		ArrayList list = snapshot();
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			if (d.isDeletable()) {
				targets.add(d);
			}
		}
		if (targets.isEmpty())
			return true;
		else
			return Device.confirmDeleteAll(targets);
	}
	
	/**
	 * SneakyThrows lets the checked Exception escape undeclared. A second acquire for an address
	 * already locked throws, even by the same DeviceLog. A log with a null address takes no lock
	 * and gets no error.
	 */
	@SneakyThrows
	public static void acquireLock(DeviceLog locker) {
		InetAddress addr = locker.getInetAddress();
		if (addr != null) {
			synchronized (localLocks) {
				if (localLocks.containsKey(addr))
					throw new Exception("unable to get local lock");
				localLocks.put(addr, locker);
			}
		}
	}

	/**
	 * True when any DeviceLog holds the address, not only this one.
	 */
	public static boolean isLocked(DeviceLog locker) {
		InetAddress addr = locker.getInetAddress();
		if (addr != null) {
			synchronized (localLocks) {
				return localLocks.containsKey(addr);
			}
		}
		return false;
	}
	
	/**
	 * Removes the lock only when this locker holds it, compared by equals; otherwise nothing
	 * changes.
	 */
	public static void releaseLock(DeviceLog locker) {
		InetAddress addr = locker.getInetAddress();
		if (addr != null) {
			synchronized (localLocks) {
				DeviceLog test = (DeviceLog) localLocks.get(addr);
				if (locker.equals(test))
					localLocks.remove(addr);
			}
		}
	}
	
	/**
	 * Removes the lock whoever holds it; the removing paths call this.
	 */
	public static void forceUnlock(InetAddress addr) {
		synchronized (localLocks) {
			localLocks.remove(addr);
		}
	}

	/**
	 * Returns the connection with the specified ID on the device
	 * known at the address.
	 */
	public static Connection findEntry(InetAddress address, int id) {
		Connection result = null;
		Device d = getDeviceByAddress(address);
		if (d != null) {
			result = d.getConnectionById(id);
		}
		return result;
	}
	
	/**
	 * Returns the first connection found on any device for the
	 * address and ID.
	 */
	public static Connection searchEntry(InetAddress address, int id) {
		Connection result = null;
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			result = d.findConnection(address, id);
			if (result != null) {
				break;
			}
		}
		return result;
	}
	
	public static boolean hasEntry(InetAddress address, int id) {
		return searchEntry(address, id) != null;
	}
	
	/**
	 * Each device appends its matching connections to the shared result list.
	 */
	public static List collectEntries(InetAddress address, int id) {
		ArrayList result = new ArrayList();
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			d.collectConnections(address, id, result);
		}
		return result;
	}

	/**
	 * Devices reporting offline add no entries.
	 */
	public static List getOnlineEntries() {
		ArrayList result = new ArrayList();
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			if (! d.isOffline()) // Device is online
				result.addAll(d.getEntries());
		}
		return result;
	}
	
	public static void broadcast(String command) {
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			d.handleCommand(command);
		}
	}
	
	public static void refreshAll() {
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			d.refresh();
		}
	}
	
	public static void pollAll() {
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			if (d.isLive()) {
				d.poll();
			}
		}
	}

	/**
	 * Each device's exception is logged and the loop goes on, so one failing monitor does not stop
	 * requests to the rest.
	 */
	public static void requestAllStatus() {
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			try {
				if (d.isLive() && d.hasMonitor()) {
					d.getMonitor().request(15);
				}
			} catch (Exception e) {
				Toolbox.logException(e);
			}
		}
	}

	/**
	 * The first exception ends the loop, and the remaining devices are not flushed.
	 */
	public static void flushAll() throws IOException, InterruptedException {
		for (Iterator i = snapshot().iterator(); i.hasNext(); ) {
			Device d = (Device) i.next();
			d.flush();
		}
	}

	/**
	 * Only these five event types are passed on to directory listeners; all others are ignored.
	 */
	public static void handleEvent(ChangeEvent2 cause) {
		switch (cause.getType()) {
			case 9:
			case 11:
			case 31:
			case 34:
			case 39:
				fireEvent(cause);
				break;
		}
	}
	
	public static void addListener(ModelListener listener) {
		history.addListener(listener);
	}
	
	public static void removeListener(ModelListener listener) {
		history.removeListener(listener);
	}
	
	private static void fireEvent(ChangeEvent2 cause) {
		history.fire(cause);
	}

}
