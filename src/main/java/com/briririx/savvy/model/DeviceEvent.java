/*
 * Defines a device event whose integer type indexes a fixed table of names, along with the logging
 * switches that control it. A static initialiser reads the "log-dw-events" preference once as
 * space-separated tokens: REG, GEN, HND and IGN turn on flags, ALL enables every type, a number
 * enables one type, and "~n" disables one. dispatch delivers at once when skipCount is zero;
 * otherwise it decrements skipCount and queues a DispatchTask for this event and listener on the
 * Swing event thread. deliver passes the event only to listeners whose event type accepts it, then
 * logs the result by the HND/IGN flags and the per-type table.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class DeviceEvent extends EventObject
  {

  /**
   * The position in this array is the event type number, so getTypeName and isLogged throw for a
   * type outside 0 to length - 1.
   */
  final static String[] eventNames =
    {
    "EVENT0",
    "Connection Changes (firmware)",
    "Connection Changes (FBE)",
    "Connection Change (PL)",
    "Directory Change",
    "Directory Add",
    "Directory Delete",
    "FBE Program Change",
    "User Data Change",
    "Device Name Change",
    "Device Password Change",
    "Device Group Change",
    "Device Lock",
    "Device Unlock",
    "Device Comms State Change",
    "Device Device-Comms State Change",
    "Device Battery Fail",
    "Device Uncommitted State Change",
    "Device Firmware Change",
    "Function Block Name Change",
    "Parameter Value Change",
    "Parameter Connection Change",
    "Parameter Name Change",
    "Parameter Default State Change",
    "User Attribute Change",
    "Preferences Change",
    "Synthetic Data Change",
    "User Border Change",
    "Backing Store Change",
    "Parameter Availability Change",
    "Parameter Rescale Change",
    "Device Aux State Change",
    "Parameter Association Value Change",
    "Panel Tile Data Change",
    "Panel Name Change",
    "Panel Key Change",
    "Capabilities Change",
    "Parameter User Enumeration Change",
    "Device Flags Change",
    "Device Image Change",
    "Panel Logo Change",
    "Selection Change",
    "View State Change",
    "Parameter Misc Data Change",
    "Parameter Preset Change",
    "Display Unit Change",
    };

  static boolean logRegistrations = false;
  static boolean logGenerations = false;
  private static boolean logHandled = false;
  private static boolean logIgnored = false;
  /**
   * Only gates the handled and ignored messages in deliver; every type starts disabled.
   */
  private static boolean[] enabledTypes = new boolean[eventNames.length];

  static
    {
    try
      {
      String desc = Toolbox.prefs.get("log-dw-events", null);
      if (desc != null)
        {
        StringTokenizer strtok = new StringTokenizer(desc, " ");
        // Tokens apply in order, so "ALL ~20" logs every type but 20 (Parameter Value Change),
        // while "~20 ALL" logs all of them.
        while (strtok.hasMoreTokens())
          {
          String s = strtok.nextToken();
          if (s.equals("REG"))
            {
            logRegistrations = true;
            System.out.println("Logging event listener registration and unregistration");
            }
          else if (s.equals("GEN"))
            {
            logGenerations = true;
            System.out.println("Logging event generation");
            }
          else if (s.equals("HND"))
            {
            logHandled = true;
            System.out.println("Logging handled events");
            }
          else if (s.equals("IGN"))
            {
            logIgnored = true;
            System.out.println("Logging  ignored events");
            }
          else if (s.equals("ALL"))
            {
            for (int i = 0; i < enabledTypes.length; i++)
              {
              enabledTypes[i] = true;
              }
            System.out.println("Logging all event types");
            }
          else if (s.startsWith("~"))
            {
            // A token that is not a number, or a number outside the table, throws; the catch below
            // reports it and the remaining tokens are not read.
            int type = Integer.parseInt(s.substring(1));
            enabledTypes[type] = false;
            System.out.println("NOT logging event type: " + eventNames[type]);
            }
          else
            {
            int type = Integer.parseInt(s);
            enabledTypes[type] = true;
            System.out.println("Logging event type: " + eventNames[type]);
            }
          }
        }
      }
    catch (Exception e)
      {
      Toolbox.showError(e);
      }
    }

  int type;
  /**
   * Number of times dispatch will still defer this event to the Swing queue before delivering it
   * directly.
   */
  private int skipCount;
  public static final EventType2 dispatcher = new DefaultDispatcher();

  public DeviceEvent (Object source, int type)
    {
    this (source, type, 0);
    }

  public DeviceEvent (Object source, int type, int skipCount)
    {
    super (source);
    this.type = type;
    this.skipCount = skipCount;
    }

  public int getType()
    {
    return type;
    }

  public String getTypeName()
    {
    return eventNames[type];
    }

  final void dispatch(Listener l)
    {
    if (skipCount == 0)
      {
      deliver(l);
      }
    else
      {
      // The count is decremented before the event is queued, so each deferral uses up one skip.
      --skipCount;
      SwingUtilities.invokeLater(new DispatchTask(this, l));
      }
    }

  private void deliver(Listener l)
    {
    boolean handled = false;
    if (l.getEventType().accepts(this))
      {
      handled = l.handleEvent(this);
      }
    // Events the listener refused to accept count as ignored, since handled stays false.
    if (logHandled && handled && isLogged())
      {
      System.out.println("handled: " + toString() + " by " + l);
      }
    else if (logIgnored && !handled && isLogged())
      {
      System.out.println("ignored: " + toString() + " by " + l);
      }
    }

  @Override
  public String toString()
    {
    return getTypeName() + " DEvent from " + getSource();
    }

  final boolean isLogged()
    {
    return enabledTypes[type];
    }

  @Override
  public boolean equals(Object o)
    {
    // Equality uses only type and skipCount, not the source, so events of the same type from
    // different devices compare equal.
    if (!(o instanceof DeviceEvent)) return false;
    DeviceEvent other = (DeviceEvent) o;
    if (type != other.type) return false;
    if (skipCount != other.skipCount) return false;
    return true;
    }

  @Override
  public int hashCode()
    {
    // For example, type 8 with skipCount 0 gives 8 + 37 * 629 = 23281.
    return type + 37 * (629 + skipCount);
    }
  }
