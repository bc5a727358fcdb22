/*
 * Keeps a process-wide registry of devices keyed by DeviceAddress, along with a table of local
 * locks keyed by IP address and a listener registry. Adding, updating, upgrading, moving and
 * removing devices changes the map and fires DeviceEvents to the listeners through forwardEvent.
 * Removing, upgrading and moving a device also releases its IP lock and drops it from PanelData;
 * removing and upgrading also tell the window history, while moving stops its poller. Bulk
 * operations and endpoint lookups work on a copy of the map's values from getDeviceList.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.WindowManager;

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

public abstract class Directory {
    private static final boolean debug = false;
    
	/**
	 * Concurrent so single-key lookups and updates need no outside lock; values are Device
	 * objects, including the Device$Factory placeholders that addPlaceholder(addr) stores.
	 */
	private static ConcurrentHashMap devices = new ConcurrentHashMap();
	
	// Local locks, keyed by IP address
	private static HashMap locks = new HashMap();

	/**
	 * Receives every event passed to forwardEvent, both those this class creates and those onEvent
	 * lets through.
	 */
	private static ListenerRegistry listeners = new ListenerRegistry("Directory");

	public static boolean contains(DeviceAddress addr) {
		return devices.containsKey(addr);
	}
	
	public static Device getDevice(DeviceAddress addr) {
        return (Device) devices.get(addr);
    }

	/**
	 * Looks up the IP form of the address first and the USB form only if that gives nothing.
	 */
	public static Device findByInetAddress(InetAddress ip) {
	    Device d = null;
	    IpDeviceAddress addr = new IpDeviceAddress(ip);
	    d = (Device)devices.get(addr);
	    if (d == null) {
	    	// Reached only when no IP-keyed entry exists; if the USB-keyed lookup also misses,
	    	// null is returned.
	    	UsbDeviceAddress inetAddr = new UsbDeviceAddress(ip);
	        d = (Device)devices.get(inetAddr);
        }
	    return d;
	}	

	public static boolean containsDeviceId(int deviceId) {
	    // Linear scan; devices whose getFirmware2 is null never match.
	    for (Iterator iter = devices.values().iterator(); iter.hasNext(); ) {
	        Device device = (Device)iter.next();
	        Firmware f = device.getFirmware2();
	        if (f != null && f.getDeviceId() == deviceId) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static Device getDeviceById(int deviceId) {
        // If several devices report the same id, the one returned depends on the map's iteration
        // order, which ConcurrentHashMap does not fix.
        for (Iterator iter = devices.values().iterator(); iter.hasNext(); ) {
            Device device = (Device)iter.next();
            Firmware f = device.getFirmware2();
            if (f != null && f.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

	
	// Returns the known device; if none, adds a placeholder and returns null.
	public static Device getOrAddDevice(DeviceAddress addr) {
	    Device d = getDevice(addr);
		if (d == null) {
			addPlaceholder(addr);
		}
		// Still null after a placeholder was added, so a caller that wants the placeholder must
		// call getDevice again.
		return d;
	}

	public static boolean isEmpty() {
		return devices.isEmpty();
	}

	public static boolean hasFactoryDevices() {
		boolean hasFactoryDevice = false;
		// Placeholders stored by addPlaceholder(addr) are Device$Factory instances, so they count
		// here.
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			if (device instanceof Device$Factory) {
				hasFactoryDevice = true;
				break;
			}
		}
		return hasFactoryDevice;
	}
	
	public static boolean hasConnectedDevice() {
		boolean hasConnectedDevice = false;
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			if (device.address.isPersistent()) {
				hasConnectedDevice = true;
				break;
			}
		}
		return hasConnectedDevice;
	}

	public static ArrayList getDeviceList() {
		// The copy lets callers loop while the map changes, and edits to the list never reach the
		// map.
		return new ArrayList(devices.values());
	}
	
	public static ListModel getDeviceListModel() {
		ArrayList list = getDeviceList();
		// Locked devices are removed before sorting, so they never appear in the list model.
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			if (((Device)iter.next()).isLocked()) {
				iter.remove();
			}
		}
		Collections.sort(list, getSortComparator());
		return new DeviceListModel(list); 
	}

	// Picks the comparator named by the "Directory-sort" preference.
	public static Comparator getSortComparator() {
		// Firmware order is the fallback for "sort-none" and for any preference value not matched
		// below.
		Comparator comp = Device.FIRMWARE_ORDER;
		String pseudo = Toolbox.prefs.get("Directory-sort", "sort-none");
		if (pseudo.equals("sort-name")) 			    comp = Device.NAME_ORDER;
		else if (pseudo.equals("sort-ip")) 			comp = Device.ADDRESS_ORDER;
		else if (pseudo.equals("sort-mac")) 			comp = Device.SERIAL_ORDER;
		else if (pseudo.equals("sort-group")) 		comp = Device.GROUP_ORDER;
		else if (pseudo.equals("sort-type")) 			comp = Device.TYPE_ORDER;
		else if (pseudo.equals("sort-panel-name")) 	comp = Device.PANEL_ORDER;
		return comp;
	}
	
	// Erase a device which is no longer in the directory list.
	static boolean removeDevice(Device device) {
		// If the user cancels the commit, the device stays in the map and no event fires.
		if (device.hasPendingChanges()) {
		    if (!Device.confirmCommitOne(device)) {
		        return false; // Commit was cancelled
		    }
		}
		DeviceAddress addr = device.getAddress();
		if (addr != null) {
			// A null result means nothing was stored under this address, so false is returned with
			// no lock release or event.
			Device removed = (Device)devices.remove(addr);
			if (removed == null) {
				return false;
			}			
			// Lock release, the event of type 6, PanelData cleanup and the history update happen
			// only after the entry is gone from the map.
			releaseAddress(addr.getInetAddress());
			forwardEvent(new DeviceEvent("Directory", 6));
			PanelData.removeDevice(removed);
			notifyHistoryDelete(removed);
			if (debug) System.out.println("Directory deleted: " + device);
			return true;
		} else {
			Toolbox.logInfo("Directory attempted to delete a device with a null address");
			return false;
		}
	}
	
	private static void notifyHistoryDelete(Device device) {
		WindowManager.get().updateHistoryDelete(device);
	}
	
	public static void updateDevice(Device device) {
		DeviceAddress addr = device.getAddress();
		if (addr != null) {
			// The new device is stored even when no previous one existed; that case is only
			// logged, and the event of type 4 still fires.
			Device previous = (Device)devices.put(addr, device);
			if (previous != null) {
				PanelData.removeDevice(previous);
			} else {
				Toolbox.logInfo("Directory attempted to update a device which couldn't be found"); 
			}
			if (debug) System.out.println("Directory updated: " + device);
			forwardEvent(new DeviceEvent("Directory", 4));
		} else {
			Toolbox.logInfo("Directory attempted to update a device with a null address");
		}
	}

	// Replaces the device stored under the same address.
	public static void upgradeDevice(Device device) {
		DeviceAddress addr = device.getAddress();
		if (addr != null) {
			// Unlike updateDevice, the new device is stored only if an old one was removed;
			// otherwise nothing is stored, yet the event of type 4 below still fires.
			Device previous = (Device)devices.remove(addr);
			if (previous != null) {
				releaseAddress(addr.getInetAddress());
				forwardEvent(new DeviceEvent("Directory", 6));
				PanelData.removeDevice(previous);
				notifyHistoryDelete(previous);
				// Between the remove above and this put, lookups for the address find no device,
				// and listeners have already seen the event of type 6.
				devices.put(addr, device);
			} else {
				Toolbox.logInfo("Directory attempted to upgrade a device which couldn't be found"); 
			}
			if (debug) System.out.println("Directory upgrade: " + device);
			forwardEvent(new DeviceEvent("Directory", 4));
		} else {
			Toolbox.logInfo("Directory attempted to upgrade a device with a null address");
		}
	}
	
	public static void moveDeviceRef(NetworkConfig o, NetworkConfig n) {
		// Both configs are turned into IP-keyed addresses, so a USB-keyed entry is never moved by
		// this method.
		moveDevice(new IpDeviceAddress(o.ipAddress), new IpDeviceAddress(n.ipAddress));
	}
	
	// Drops the device at the old address and puts a placeholder at the new one.
	public static void moveDevice(DeviceAddress oldAddr, DeviceAddress newAddr) {
		// The placeholder at newAddr is added even when nothing was stored at oldAddr.
		Device device = (Device)devices.remove(oldAddr);
		if (device != null) {
			releaseAddress(oldAddr.getInetAddress());
			PanelData.removeDevice(device);
			device.stopPollerAndCheck();
			notifyHistoryDelete(device);
			forwardEvent(new DeviceEvent("Directory", 4));
		}
		// Skipped if newAddr already holds a device; when a placeholder is added, an event of type
		// 5 follows the type 4 event above.
		addPlaceholder(newAddr);
	}
	
	public static void addDevice(Device device) {
		DeviceAddress addr = device.getAddress();
		if (addr != null) {
			// Overwrites any device already stored at this address without the PanelData cleanup
			// that updateDevice does.
			devices.put(addr, device);
			if (debug) System.out.println("Directory added: " + device);			
			forwardEvent(new DeviceEvent("Directory", 5));
		} else {
			Toolbox.logInfo("Directory attempted to add a device with a null address");
		}
	}

	public static void addPlaceholder(DeviceAddress addr) {
		boolean change = false;
		// Only an address with no entry gets a new Device$Factory, so an existing device is never
		// replaced and the event of type 5 fires only on a real addition.
		if (!devices.containsKey(addr)) {
			Device$Factory empty = new Device$Factory(addr);
			devices.put(addr, empty);
			change = true;
		}
		if (change) {
			if (debug) System.out.println("Directory added: " + addr);
			forwardEvent(new DeviceEvent("Directory", 5));
		}
	}
	
	// Stands a passive placeholder for an address that holds nothing yet (no query thread).
	public static void addPlaceholder(Device placeholder) {
		// putIfAbsent returns null only when the entry was inserted, so the event fires once and
		// an existing device is kept.
		if (devices.putIfAbsent(placeholder.getAddress(), placeholder) == null) {
			forwardEvent(new DeviceEvent("Directory", 5));
		}
	}

	// True if no device has pending changes, else asks to commit them.
	public static boolean confirmPendingChanges() {
		// All devices with pending changes are gathered so the user is asked once for the whole
		// group.
		ArrayList fussy = new ArrayList();
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			if (device.hasPendingChanges()) {
				fussy.add(device);
			}
		}
		if (fussy.isEmpty()) {
			return true;
		}
		// The result of that single confirmation is returned for the whole group.
		return Device.confirmCommit(fussy);
	}

	// LOCKING
	
	@SneakyThrows
	public static void lockAddress(Firmware f) {
		// A firmware with a null address takes no lock; otherwise the lock is held by that
		// firmware object until unlocked or released.
		InetAddress ip = f.getAddress();
		if (ip != null) {
			synchronized (locks) {
				// Fails even if f itself already holds the lock; SneakyThrows lets this checked
				// Exception leave without a throws clause.
				if (locks.containsKey(ip)) {
					throw new Exception("unable to get local lock for " 
							+ ip.getHostAddress()
							+ "; held by " 
							+ locks.get(ip)
							+ "; requestor is " 
							+ f);
				}
				locks.put(ip, f);
			}
		}
	}
	
	public static boolean isLocked(Firmware f) {
		// Reports whether any holder has the lock for f's address, not whether f holds it.
		InetAddress ip = f.getAddress();
		if (ip != null) {
			synchronized (locks) {
				return locks.containsKey(ip);
			}
		}
		return false;
	}
	
	public static boolean isAddressLocked(DeviceAddress addr) {
		InetAddress ip = addr.getInetAddress();
		if (ip != null) {
			synchronized (locks) {
				return locks.containsKey(ip);
			}
		}
		return false;
	}

	public static void unlockAddress(Firmware f) {
		InetAddress ip = f.getAddress();
		if (ip != null) {
			synchronized (locks) {
				// Only the current holder can unlock; a call from another firmware, or when no
				// lock exists, leaves the table unchanged.
				if (f.equals(locks.get(ip))) {
					locks.remove(ip);
				}
			}
		}
	}
	
	// Frees the lock regardless of its holder
	public static void releaseAddress(InetAddress ip) {
		// Called from removeDevice, upgradeDevice and moveDevice; a null or unlocked ip changes
		// nothing, since lockAddress never stores a null key.
		synchronized (locks) {
			locks.remove(ip);
		}
	}
	

	// ENDPOINT ACCESSORS
	
	public static Connection getEndpoint(InetAddress ip, int id) {
		// Unlike findEndpoint, only the device found by findByInetAddress is asked, by item id.
		Device device = findByInetAddress(ip);
		if (device != null) {
			// Only the first device for this IP is searched, the IP-keyed entry before the
			// USB-keyed one.
			return device.getItemById(id);
		}
		return null;
	}

	// Returns the first match in the directory
	public static Connection findEndpoint(InetAddress ip, int id) {
		// Each device is asked in turn through findEntry; the first hit in the copy's order wins.
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			Connection out = device.findEntry(ip, id);
			if (out != null) {
				return out;
			}
		}
		return null;
	}

	public static boolean hasEndpoint(InetAddress ip, int id) {
		Connection out = findEndpoint(ip, id);
		return out != null;
	}
	
	// Find all matches in the directory.
	public static List findEndpoints(InetAddress ip, int id) {
		ArrayList out = new ArrayList();
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			// Each device appends its matches to the shared list, so the result keeps the copy's
			// device order.
			device.collectEntries(ip, id, out);
		}
		return out;
	}
	
	public static List collectAllItems() {
		ArrayList out = new ArrayList();
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			// Devices locked for access add none of their editable items.
			if (device.isLockedForAccess()) {
				continue;
			}
			List items = device.getEditableItems();
			out.addAll(items);
		}
		return out;
	}
	
	public static void broadcastStatus(String text) {
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			// Every device in the copy gets unlock with the same text.
			device.unlock(text);
		}
	}
	
	public static void refreshAll() {
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			// Every device in the copy gets lock.
			device.lock();
		}
	}

	public static void connectAll() {
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			// Only phantom devices are asked to reconnect.
			if (device.isPhantom()) {
				device.reconnect();
			}
		}
	}
	
	public static void pollAll() {
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			// The try is inside the loop, so one device's failure is logged and the rest are still
			// notified.
			try {
				if (device.isPhantom() && device.hasUserData()) {
					device.getUserData().notifyChanged();
				}
			} catch (Exception ex) {
				Toolbox.logException(ex);
			}
		}
	}

	public static void syncAll() throws InterruptedException {
		for (Device device : (ArrayList<Device>) getDeviceList()) {
			// An InterruptedException from one device ends the loop, and the devices after it skip
			// beforeSave.
			device.beforeSave();
		}
	}
	
	// EVENT
	
	// Forwards selected event types to the directory's listeners.
	public static void onEvent(DeviceEvent evt) {
		// Only types 9, 11, 31, 34 and 39 are forwarded; any other type is dropped.
		switch (evt.getType()) {
		case 9:
		case 11:
		case 31:
		case 34:
		case 39:
			forwardEvent(evt);
			break;
		default:
			break;
		}
	}
	
	// GENERAL

	public static void addListener(Listener listener) {
		listeners.addListener(listener);
	}

	public static void removeListener(Listener listener) {
		listeners.removeListener(listener);
	}

	/**
	 * Package-private, so other classes in this package can fire directory events too.
	 */
	static void forwardEvent(DeviceEvent evt) {
		listeners.fireEvent(evt);
	}
}
