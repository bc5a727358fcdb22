/*
 * Keeps a static registry of panel tiles and link entries gathered from each device's UserData,
 * plus a set of unlocked panel keys that decides which firmware's items are visible. dispatchEvent
 * runs handleEvent on the Swing event thread. Events 33, 34 and 35 replace that device's tiles and
 * links through addData, and listeners then get event 33. Queries such as getVisibleTiles,
 * getVisibleLinks, findLink and getPageChoices filter the shared lists under each list's own lock
 * and return new lists. assignTileLink and refreshLinks edit and commit UserData entries, and
 * loadPanelKeys and savePanelKeys keep the keys in preferences.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

public abstract class PanelData {
  private final static boolean debug = false;

  /**
   * Tiles of every device and panel, guarded by synchronizing on this list; visibility is decided
   * only when it is queried.
   */
  private static ArrayList panelTiles = new ArrayList();

  /**
   * DeviceEntry links from every device's UserData, guarded by synchronizing on this list.
   */
  private static ArrayList links = new ArrayList();

  /**
   * Firmware whose panel key is empty or in this set counts as enabled; the key, tile and link
   * filters all test against it.
   */
  private static HashSet panelKeys = new HashSet();

  /**
   * Receives the events raised by fireEvent.
   */
  private static ListenerRegistry listeners = new ListenerRegistry("PanelData");

  /**
   * Skips tiles with a null device or firmware, then keeps those whose panel key is empty or
   * unlocked and that pass isVisible.
   */
  public static ArrayList getVisibleTiles() {
    ArrayList visibleTiles = new ArrayList();
    synchronized (panelTiles) {
      for (Iterator iter = panelTiles.iterator(); iter.hasNext();) {
        PanelTileD td = (PanelTileD) iter.next();
        Device device = td.getDevice();
        if (device != null) {
          Firmware firmware = device.getFirmware2();
          if (firmware != null) {
            String panelKey = firmware.getPanelKey();
            if (panelKey.length() == 0 || panelKeys.contains(panelKey)) {
              // The license and special-type check applies only after the panel key test has
              // passed.
              if (isVisible(device, td)) {
                visibleTiles.add(td);
              }
            }
          }
        }
      }
    }
    return visibleTiles;
  }

  /**
   * A tile on an unlocked panel stays hidden unless its device is group-licensed or the tile is
   * one of PanelTile's special types.
   */
  public static boolean isVisible(Device d, PanelTileD td) {
    if (d.isGroupLicensed() || com.briririx.savvy.panel.PanelTile.isSpecialType(td)) {
      return true;
    }
    return false;
  }

  /**
   * Matches tiles of type 13 by firmware panel name only, without key or license checks; panelName
   * must be non-null.
   */
  public static ArrayList getTilesForPanel(String panelName) {
    ArrayList list = new ArrayList();
    synchronized (panelTiles) {
      for (Iterator iter = panelTiles.iterator(); iter.hasNext();) {
        PanelTileD td = (PanelTileD) iter.next();
        if (td.getType() == 13) {
          Device device = td.getDevice();
          if (device != null) {
            Firmware firmware = device.getFirmware2();
            if (firmware != null && panelName.equals(firmware.getPanelName())) {
              list.add(td);
            }
          }
        }
      }
    }
    return list;
  }

  /**
   * Uses the same key filter as getVisibleTiles but no license check.
   */
  public static ArrayList getVisibleLinks() {
    ArrayList visibleLinks = new ArrayList();
    synchronized (links) {
      for (Iterator iter = links.iterator(); iter.hasNext();) {
        DeviceEntry de = (DeviceEntry) iter.next();
        Device device = de.getDevice();
        if (device != null) {
          Firmware firmware = device.getFirmware2();
          if (firmware != null) {
            String panelKey = firmware.getPanelKey();
            if (panelKey.length() == 0 || panelKeys.contains(panelKey)) {
              visibleLinks.add(de);
            }
          }
        }
      }
    }
    return visibleLinks;
  }

  /**
   * Uses the same enable rule as the tile and link filters; fw must be non-null.
   */
  public static boolean isPanelEnabled(Firmware fw) {
    String panelKey = fw.getPanelKey();
    return (panelKey.length() == 0 || panelKeys.contains(panelKey));
  }

  /**
   * Linear search for the first link with this index whose firmware names this panel; a null
   * panelName or no match gives null.
   */
  public static DeviceEntry findLink(int index, String panelName) {
    if (panelName != null) {
      synchronized (links) {
        for (Iterator i = links.iterator(); i.hasNext();) {
          DeviceEntry de = (DeviceEntry) i.next();
          if (de.getIndex() != index) {
            continue;
          }

          Device device = de.getDevice();
          if (device != null) {
            Firmware fw = device.getFirmware2();
            if (fw != null && panelName.equals(fw.getPanelName())) {
              return de;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Index 0 names the home page and 0xFF the alarm page; any other index gets the link label with
   * the number appended, for example index 5 gives the PANEL_TILE_LINK string followed by "5".
   */
  public static String getTileName(int index) {
    String tileName = null;
    if (index == 0) {
      tileName = Toolbox.getString("PANEL_HOME");
    } else if (index == 0xFF) {
      tileName = Toolbox.getString("PANEL_ALARM_PAGE");
    } else {
      tileName = Toolbox.getString("PANEL_TILE_LINK") + index;
    }
    return tileName;
  }

  public static boolean hasLink(int index, String panelName) {
    return findLink(index, panelName) != null;
  }

  /**
   * Prefers the link entry's own name and falls back to the default tile name.
   */
  public static String getLinkName(int index, String panelName) {
    DeviceEntry de = findLink(index, panelName);
    if (de != null) {
      return de.getName2();
    } else {
      return getTileName(index);
    }
  }

  /**
   * Drops every tile and link owned by the device's UserData; event 33 fires only if a list really
   * changed, and a device without UserData is ignored.
   */
  public static void removeDevice(Device d) {
    UserData ud = d.getUserData();
    if (ud != null) {
      boolean changed = false;

      synchronized (panelTiles) {
        changed |= panelTiles.removeAll(ud.getTiles());
      }
      synchronized (links) {
        changed |= links.removeAll(ud.getLinkEntries());
      }

      if (changed) {
        fireEvent(new DeviceEvent("PanelData", 33));
      }
    }
  }

  /**
   * Scans only visible tiles, so a parameter used on a locked or unlicensed tile counts as absent.
   */
  public static boolean isParameterOnPanel(Parameter p) {
    boolean found = false;
    ArrayList tiles = PanelData.getVisibleTiles();
    for (Iterator iter = tiles.iterator(); iter.hasNext();) {
      PanelTileD ptd = (PanelTileD) iter.next();
      if (ptd.getDevice().equals(p.device) && ptd.usesParameter(p)) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * An empty page name, the bare index digits or the default tile name all become null, meaning no
   * link should remain, so only the old entry is removed.
   */
  public static void assignTileLink(DeviceEntry de, Device target, int index, String pageName) {

    if (pageName.equals("") || pageName.equals(Integer.toString(index)) || pageName.equals(getTileName(index))) {
      pageName = null;
    }

    UserData oldDevice = null;
    UserData newDevice = null;

    if (de != null) {
      oldDevice = de.getDevice().getUserData();
    }
    if (pageName != null) {
      newDevice = target.getUserData();
    }

    // When both sides are the same UserData, the entry is replaced in place with one commit and
    // one event 34.
    if (oldDevice != null && oldDevice.equals(newDevice)) {
      oldDevice.removeEntry(de);
      oldDevice.addDeviceEntry(oldDevice.getDeviceEntry(index, pageName));
      oldDevice.commit();

      oldDevice.fireEvent(new DeviceEvent(oldDevice, 34));

    } else {
      // With different owners, or when the link is cleared, the old owner loses the entry and the
      // new one gains it, each committed and announced on its own.
      if (oldDevice != null) {
        oldDevice.removeEntry(de);
        oldDevice.commit();

        oldDevice.fireEvent(new DeviceEvent(oldDevice, 34));
      }

      if (newDevice != null) {
        newDevice.addDeviceEntry(newDevice.getDeviceEntry(index, pageName));
        newDevice.commit();

        newDevice.fireEvent(new DeviceEvent(newDevice, 34));
      }
    }

  }

  /**
   * Keeps a link only if a visible tile on the same panel has its index, or is a type 2 tile whose
   * destination is that index. For example, a link for page 4 survives if such a tile has index 4
   * or has type 2 and destination 4.
   */
  public static void refreshLinks() {
    ArrayList tiles = PanelData.getVisibleTiles();
    ArrayList links = PanelData.getVisibleLinks();
    for (Iterator li = links.iterator(); li.hasNext();) {
      DeviceEntry de = (DeviceEntry) li.next();
      Device device = de.getDevice();
      if (device != null) {
        UserData data = device.getUserData();
        if (data != null) {
          // Firmware is non-null here because getVisibleLinks already skipped links without it.
          String panelName = device.getFirmware2().getPanelName();
          // Search for a tile or page display that corresponds to this
          // link on this panel
          boolean wasFound = false;
          for (Iterator ti = tiles.iterator(); ti.hasNext();) {
            PanelTileD td = (PanelTileD) ti.next();
            if (panelName.equals(td.getDevice().getFirmware2().getPanelName())) {
              if (td.getIndex() == de.getIndex()
                  || (td.getType() == 2 && td.getDestination() == de.getIndex())) {
                // Found it
                wasFound = true;
                break;
              }
            }
          }

          // The UserData is committed without the entry, and removeLink drops it from the registry
          // at once.
          if (!wasFound) {
            // No such tile on the panel, get rid of the link
            data.removeEntry(de);
            data.commit();
            removeLink(de);
          }
        }
      }
    }
  }

  /**
   * Drops entries whose device is the same object as ud's, by identity rather than equals, then
   * appends ud's current tiles and links, so repeated events for one device do not duplicate
   * entries.
   */
  private static void addData(UserData ud) {
    synchronized (panelTiles) {
      // Replace any old tile data
      for (Iterator i = panelTiles.iterator(); i.hasNext();) {
        PanelTileD td = (PanelTileD) i.next();
        if (td.getDevice() == ud.getDevice()) {
          i.remove();
        }
      }
      panelTiles.addAll(ud.getTiles());
    }
    synchronized (links) {
      // Replace any old link data
      for (Iterator i = links.iterator(); i.hasNext();) {
        DeviceEntry de = (DeviceEntry) i.next();
        if (de.getDevice() == ud.getDevice()) {
          i.remove();
        }
      }
      links.addAll(ud.getLinkEntries());
    }
  }

  private static void removeLink(DeviceEntry de) {
    synchronized (links) {
      links.remove(de);
    }
  }

  /**
   * Orders report entries by panel, device, page and tile position.
   */
  private static final Comparator sortOrder = new PanelEntryComparator();

  /**
   * Handling always ends up on the Swing event thread: inline when already there, queued
   * otherwise.
   */
  public static void dispatchEvent(DeviceEvent evt) {
    if (SwingUtilities.isEventDispatchThread()) {
      handleEvent(evt);
    } else {
      SwingUtilities.invokeLater(new EventDispatchTask(evt));
    }
  }

  private static void handleEvent(DeviceEvent evt) {
    if (debug) {
      System.out.println("PanelData handle event: " + evt);
    }
    // Event 22 is passed on unchanged; 33, 34 and 35 carry a UserData source whose data replaces
    // that device's entries; 40 only sends event 33; other types are ignored.
    switch (evt.getType()) {
    case 22:
      fireEvent(evt);
      break;
    case 33:
    case 34:
    case 35: {
      // New data arrives by replacing entries with the same device.
      UserData ud = (UserData) evt.getSource();
      addData(ud);
      fireEvent(new DeviceEvent("PanelData", 33));
      break;
    }
    case 40:
      fireEvent(new DeviceEvent("PanelData", 33));
      break;
    }
  }

  public static void addListener(Listener l) {
    if (debug) {
      System.out.println("PanelData registering listener: " + l);
    }
    listeners.addListener(l);
  }

  public static void removeListener(Listener l) {
    if (debug) {
      System.out.println("PanelData unregistering listener: " + l);
    }
    listeners.removeListener(l);
  }

  private static void fireEvent(DeviceEvent evt) {
    if (debug) {
      System.out.println("PanelData notifying listeners: " + evt);
    }
    listeners.fireEvent(evt);
  }

  /**
   * HashSet.add is true only for a new key, so listeners hear only of real changes; that flag is
   * also returned.
   */
  public static boolean addPanelKey(String newKey) {
    boolean oldSize = panelKeys.add(newKey);
    if (oldSize) {
      // A new key was added
      fireEvent(new DeviceEvent("PanelData", 33));
    }
    return oldSize;
  }

  public static boolean removePanelKey(String oldKey) {
    boolean removed = panelKeys.remove(oldKey);
    if (removed) {
      // A key was removed
      fireEvent(new DeviceEvent("PanelData", 33));
    }
    return removed;
  }

  /**
   * Fires only when there was something to clear.
   */
  public static void clearPanelKeys() {
    if (!panelKeys.isEmpty()) {
      panelKeys.clear();
      fireEvent(new DeviceEvent("PanelData", 33));
    }
  }

  public static boolean hasPanelKey(String key) {
    return panelKeys.contains(key);
  }

  /**
   * Splits the "panel-keys" preference on whitespace, decodes each token and adds it without
   * firing events; a missing preference gives no keys.
   */
  public static void loadPanelKeys() {
    String keys = Toolbox.prefs.get("panel-keys", "");
    StringTokenizer parser = new StringTokenizer(keys);
    while (parser.hasMoreTokens()) {
      String encoded = parser.nextToken();
      String decoded = Capabilities.decodePassword(encoded);
      panelKeys.add(decoded);
    }
  }

  /**
   * Writes the same encoded, space-separated form that loadPanelKeys reads; HashSet gives no fixed
   * key order.
   */
  public static void savePanelKeys() {
    StringBuffer sb = new StringBuffer();
    for (Iterator i = panelKeys.iterator(); i.hasNext();) {
      String key = (String) i.next();
      String encoded = Capabilities.encodePassword(key);
      sb.append(encoded).append(' ');
    }
    Toolbox.prefs.put("panel-keys", sb.toString());
  }

  /**
   * Sorts links and visible tiles together, then writes a '*'-underlined title per panel, an
   * '='-underlined name per device and a "PAGE n" header per new tile page.
   */
  public static String buildReport() {
    StringBuffer sb = new StringBuffer();

    ArrayList list = PanelData.getVisibleLinks();
    list.addAll(PanelData.getVisibleTiles());

    Collections.sort(list, sortOrder);

    String previousPanel = null;
    Device previousDevice = null;
    // -1 matches no index, so the first entry after a panel or device header always opens a new
    // page block.
    int previousIndex = -1;

    for (int i = 0; i < list.size(); i++) {
      DeviceRef ref = (DeviceRef) list.get(i);

      String panelName = ref.getDevice().getFirmware2().getPanelName();
      if (!panelName.equals(previousPanel)) {
        previousPanel = panelName;
        previousDevice = null;
        previousIndex = -1;
        sb.append("\n\n");
        String title = Toolbox.getString("OP_PANEL_NAME") + " \"" + panelName + "\"";
        sb.append(title);
        sb.append("\n");
        for (int j = 0; j < title.length(); j++) {
          sb.append('*');
        }
        sb.append("\n");
      }

      Device device = ref.getDevice();
      if (!device.equals(previousDevice)) {
        previousDevice = device;
        previousIndex = -1;
        sb.append("\n");
        String title = device.toString();
        sb.append(title);
        sb.append("\n");
        for (int j = 0; j < title.length(); j++) {
          sb.append('=');
        }
        sb.append("\n");
      }

      int index = ref.getIndex();
      if (previousIndex != index) {
        previousIndex = index;
        sb.append("\n");
        // A link gets only a blank line before it, while a tile page gets the numbered header.
        if (!(ref instanceof DeviceEntry)) {
          sb.append(Toolbox.getString("PAGE"));
          sb.append(" ");
          sb.append(previousIndex);
          sb.append("\n-------\n");
        }
      }

      sb.append(ref.getName());
      sb.append("\n");
    }

    return sb.toString();
  }

  /**
   * Counts visible tiles per index on the named panel and returns one PageChoice per used index in
   * ascending order; indexes must lie in 0..255, the size of pages.
   */
  public static Vector getPageChoices(String filter) {
    Vector list = new Vector();
    int[] pages = new int[256];
    PanelTileD ltd = null;
    ArrayList tiles = PanelData.getVisibleTiles();
    for (Iterator iter = tiles.iterator(); iter.hasNext();) {
      ltd = (PanelTileD) iter.next();
      if (filter.equals(ltd.getDevice().getFirmware2().getPanelName())) {
        pages[ltd.getIndex()]++;
      }
    }
    for (int i = 0; i < pages.length; i++) {
      if (pages[i] > 0) {
        list.add(new PageChoice(i, getLinkName(i, filter)));
      }
    }
    return list;
  }

}
