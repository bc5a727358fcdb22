/*
 * Runs one daemon thread that, while the "PanelPresence-enable" preference is on, finds the open
 * operator panel views and broadcasts a presence message for each shown panel with its page. Each
 * pass sets its own sleep: 1000 ms when off, 500 ms when on with nothing shown, 100 ms while
 * panels are shown. Views are gathered on the Swing thread with invokeAndWait, and each panel name
 * is reduced to a 32-bit hash for the message.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

public final class PanelPresenceThread extends Thread implements
    PacketAgent
{
  /**
   * The run loop continues only while this is non-null.
   */
  private static PanelPresenceThread instance = null;

  /**
   * Only the first call creates and starts the thread; later calls do nothing.
   */
  public static void ensureStarted()
  {
    if (instance == null) {
      instance = new PanelPresenceThread();
    }
  }

  /**
   * Low priority and daemon status keep the thread from competing with the UI or holding the JVM
   * open.
   */
  private PanelPresenceThread()
  {
    setName("PanelPresence");
    setPriority(Thread.NORM_PRIORITY - 2);
    setDaemon(true);
    start();
  }

  public String toString()
  {
    return "Panel Presence Thread";
  }

  /**
   * Packets addressed to this agent are only logged.
   */
  public void receive(DeviceAddress from, int command, byte[] mac)
  {
    try {
      System.out.println("PanelPresence ignored message from: " + from
          + " port " + command + " : " + Device.hexDump(mac));
    } catch (Exception e) {
      Toolbox.logException(e);
    }
  }

  /**
   * An interrupt just cuts one sleep short. Other errors are logged and the next pass starts
   * without sleeping.
   */
  public void run()
  {
    while (instance != null) {
      try {
        sleep(computeSleepInterval());
      } catch (InterruptedException e) {
      } catch (Exception e) {
        Toolbox.logException(e);
      }
    }
  }

  private long computeSleepInterval() throws IOException,
      InterruptedException, InvocationTargetException
  {
    long sleep = 1000L;

    if (Toolbox.prefs.getBoolean("PanelPresence-enable", false)) {
      // Poll at this interval while presence is enabled
      sleep = 500L;

      // Do a quick scan for all open panel documents (any panel views)
      ArrayList panelDocuments = new ArrayList();
      // Blocks until the event thread has filled the list, so reading it afterward is ordered
      // after the write.
      SwingUtilities.invokeAndWait(new PanelDocumentsCollector(this,
          panelDocuments));

      // Gather the panel names and page numbers it is showing
      HashMap showing = new HashMap();
      for (Iterator i = panelDocuments.iterator(); i.hasNext();) {
        OperatorPanel op = (OperatorPanel) i.next();
        String panelName = op.getPanelName();
        int pageNumber = op.getPageNumber();
        // Views with no panel name or a negative page are skipped; if two views show one panel,
        // the later view's page wins.
        if (panelName != null && pageNumber >= 0) {
          showing.put(panelName, new Integer(pageNumber));
        }
      }

      // If one or more panels is being displayed, send out their
      // presence messages and send them at most this often
      if (!showing.isEmpty()) {
        sleep = 100L;
        // Now generate a presence message for each panel
        for (Iterator i = showing.entrySet().iterator(); i.hasNext();) {
          Map.Entry entry = (Map.Entry) i.next();
          String panelName = (String) entry.getKey();
          int pageNumber = ((Integer) entry.getValue()).intValue();
          sendPresenceMessage(panelName, pageNumber);
        }
      }
    }

    return sleep;
  }

  /**
   * Builds 11 bytes: 3 and 4 are the header, 5 to 8 the name hash with the low byte first, 9 the
   * configured tag, and 10 the page cut to 8 bits; bytes 0 to 2 stay zero. For example, hash
   * 0x12345678 is sent as 78 56 34 12.
   */
  private void sendPresenceMessage(String panelName, int pageNumber)
      throws IOException
  {
    byte[] mac = new byte[11];

    // Message header bytes
    mac[3] = (byte) 0x80;
    mac[4] = 7;

    // The panel name index is a Jenkins hash
    int index = jenkinsHash(panelName);
    mac[5] = (byte) index;
    mac[6] = (byte) (index >>> 8);
    mac[7] = (byte) (index >>> 16);
    mac[8] = (byte) (index >>> 24);

    // Next is the configured tag
    mac[9] = (byte) Toolbox.prefs.getInt("PanelPresence-tag",
        0);

    // Finally, the page number
    mac[10] = (byte) pageNumber;

    // Send the message
    EthernetDaemon.broadcastToAgent(mac, this);
  }

  /**
   * Java masks shift counts to 5 bits, so the unsigned shift by -n is a shift by 32-n for n in
   * 1..31.
   */
  private final static int rotateLeft(int k, int n)
  {
    return ((k << n) | (k >>> -n));
  }

  /**
   * Hashes the UTF-8 bytes: 12-byte blocks are mixed into a, b and c, the final 1 to 12 bytes
   * enter through the falling-through switch, and a final mix yields c. An empty string returns
   * the seed unmixed.
   */
  private final static int jenkinsHash(String s)
      throws UnsupportedEncodingException
  {
    byte key[] = s.getBytes("UTF-8");
    int length = key.length;
    int offset = 0;

    int a, b, c;
    a = b = c = -635442453 + length;

    // The test is > 12 rather than >= 12, so a full last block goes through the tail switch and
    // the final mix; 24 bytes take one loop pass and then case 12.
    while (length > 12) {
      // Masking with 0xff adds each byte as 0..255, packed little-endian into each word.
      a += key[offset + 0] & 0xff;
      a += (key[offset + 1] & 0xff) << 8;
      a += (key[offset + 2] & 0xff) << 16;
      a += (key[offset + 3] & 0xff) << 24;
      b += key[offset + 4] & 0xff;
      b += (key[offset + 5] & 0xff) << 8;
      b += (key[offset + 6] & 0xff) << 16;
      b += (key[offset + 7] & 0xff) << 24;
      c += key[offset + 8] & 0xff;
      c += (key[offset + 9] & 0xff) << 8;
      c += (key[offset + 10] & 0xff) << 16;
      c += (key[offset + 11] & 0xff) << 24;

      a -= c;
      a ^= rotateLeft(c, 4);
      c += b;
      b -= a;
      b ^= rotateLeft(a, 6);
      a += c;
      c -= b;
      c ^= rotateLeft(b, 8);
      b += a;
      a -= c;
      a ^= rotateLeft(c, 16);
      c += b;
      b -= a;
      b ^= rotateLeft(a, 19);
      a += c;
      c -= b;
      c ^= rotateLeft(b, 4);
      b += a;

      length -= 12;
      offset += 12;
    }

    switch (length) { // all the case statements fall through
    case 0:
      // nothing left to add, no final mixing
      return c;
    case 12:
      c += (key[offset + 11] & 0xff) << 24;
    case 11:
      c += (key[offset + 10] & 0xff) << 16;
    case 10:
      c += (key[offset + 9] & 0xff) << 8;
    case 9:
      c += key[offset + 8] & 0xff;
    case 8:
      b += (key[offset + 7] & 0xff) << 24;
    case 7:
      b += (key[offset + 6] & 0xff) << 16;
    case 6:
      b += (key[offset + 5] & 0xff) << 8;
    case 5:
      b += key[offset + 4] & 0xff;
    case 4:
      a += (key[offset + 3] & 0xff) << 24;
    case 3:
      a += (key[offset + 2] & 0xff) << 16;
    case 2:
      a += (key[offset + 1] & 0xff) << 8;
    case 1:
      a += (key[offset + 0] & 0xff);
    }

    c ^= b;
    c -= rotateLeft(b, 14);
    a ^= c;
    a -= rotateLeft(c, 11);
    b ^= a;
    b -= rotateLeft(a, 25);
    c ^= b;
    c -= rotateLeft(b, 16);
    a ^= c;
    a -= rotateLeft(c, 4);
    b ^= a;
    b -= rotateLeft(a, 14);
    c ^= b;
    c -= rotateLeft(b, 24);

    return c;
  }
}
