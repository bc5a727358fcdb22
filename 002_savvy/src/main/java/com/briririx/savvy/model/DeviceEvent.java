/*
 * Represents a typed model change event and controls both its delivery to listeners and its
 * diagnostic logging. The type indexes typeNames for display and typeLogged for logging. When the
 * class loads, a static block fills typeLogged and the four log switches from the space-separated
 * log-dw-events preference. For each listener, dispatch either delivers at once or re-queues
 * itself on the Swing event queue once per remaining deferral; deliver then checks the listener's
 * filter, calls merge and logs whether the event was handled.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.EventObject;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class DeviceEvent extends EventObject
{

	// Display names, indexed by event type:
	static final String[] typeNames = {

			"EVENT0",                                   // 0
			"Connection Changes (firmware)",            // 1
			"Connection Changes (FBE)",                 // 2
			"Connection Change (PL)",                   // 3
			"Directory Change",                         // 4
			"Directory Add",                            // 5
			"Directory Delete",                         // 6
			"FBE Program Change",                       // 7
			"User Data Change",                         // 8
			"Device Name Change",                       // 9
			"Device Password Change",                   // 10
			"Device Group Change",                      // 11
			"Device Lock",                              // 12
			"Device Unlock",                            // 13
			"Device Comms State Change",                // 14
			"Device Device-Comms State Change",         // 15
			"Device Battery Fail",                      // 16
			"Device Uncommitted State Change",          // 17
			"Device Firmware Change",                   // 18
			"Function Block Name Change",               // 19
			"Parameter Value Change",                   // 20
			"Parameter Connection Change",              // 21
			"Parameter Name Change",                    // 22
			"Parameter Default State Change",           // 23
			"User Attribute Change",                    // 24
			"Preferences Change",                       // 25
			"Synthetic Data Change",                    // 26
			"User Border Change",                       // 27
			"Backing Store Change",                     // 28
			"Parameter Availability Change",            // 29
			"Parameter Rescale Change",                 // 30
			"Device Aux State Change",                  // 31
			"Parameter Association Value Change",       // 32
			"Panel Tile Data Change",                   // 33
			"Panel Name Change",                        // 34
			"Panel Key Change",                         // 35
			"Capabilities Change",                      // 36
			"Parameter User Enumeration Change",        // 37
			"Device Flags Change",                      // 38
			"Device Image Change",                      // 39
			"Panel Logo Change",                        // 40
			"Selection Change",                         // 41

	};

    /**
     * Package-visible because the listener registry reads it to log listener add/remove, and reads
     * the next flag to log fireEvent; the static block below sets both.
     */
    static boolean logRegistration = false;
    static boolean logGeneration = false;

    private static boolean logHandled = false;
    private static boolean logIgnored = false;

	/**
	 * One flag per entry in typeNames, so valid types run 0 to 41; every flag starts false until
	 * the preference turns it on.
	 */
	private static boolean[] typeLogged = new boolean[typeNames.length];

    int type;
    /**
     * The counter lives on the event, not per listener, so when one event goes to several
     * listeners, each dispatch call uses up the same count.
     */
    private int deferCount;

    static {
        // Static initializers run in textual order, so typeNames, typeLogged and the switches
        // above are already set when this runs.
        try {
            // With no value stored, the null default skips parsing and every log switch stays off.
            String logList = Toolbox.prefs.get("log-dw-events", null);
            if (logList != null) {
                StringTokenizer st = new StringTokenizer(logList, " ");
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (token.equals("REG")) {
                        logRegistration = true;
                        System.out.println("Logging event listener registration and unregistration");
                    } else if (token.equals("GEN")) {
                        logGeneration = true;
                        System.out.println("Logging event generation");
                    } else if (token.equals("HND")) {
                        logHandled = true;
                        System.out.println("Logging handled events");
                    } else if (token.equals("IGN")) {
                        logIgnored = true;
                        System.out.println("Logging  ignored events");
                    } else if (token.equals("ALL")) {
                        for (int i = 0; i < typeLogged.length; i++) {
                            typeLogged[i] = true;
                        }
                        System.out.println("Logging all event types");
                   } else if (token.startsWith("~")) {
                       int i = Integer.parseInt(token.substring(1));
                       typeLogged[i] = false;
					   System.out.println("NOT logging event type: " + typeNames[i]);
                   } else {
                        // Any other token must be a type number. A non-number or a number outside
                        // 0 to 41 throws; the catch reports it, and the remaining tokens are not
                        // read.
                        int i = Integer.parseInt(token);
                        typeLogged[i] = true;
					   System.out.println("Logging event type: " + typeNames[i]);
                    }
                }
            }
        } catch (Exception x) {
            Toolbox.reportException(x);
        }
    }

    // create a new event:
	public DeviceEvent(Object source, int type) {
		// A deferral of 0 makes dispatch deliver on the calling thread straight away.
		this(source, type, 0);
	}

    // create a new deferred event:
	public DeviceEvent(Object source, int type, int deferCount) {
        super(source);
        this.type = type;
        this.deferCount = deferCount; // # of runLater's to invoke before actually firing
    }

    public int getType() {
        return type;
    }

	public String getTypeName() {
		// A type outside 0 to 41 throws ArrayIndexOutOfBoundsException here, and toString goes
		// through this method.
		return typeNames[type];
	}

    /**
     * Shared filter whose accepts returns true for every event.
     */
    public static final EventFilter acceptAll = new AcceptAllFilter();

    final void dispatch(final ModelListener listener) {
        // With deferCount 2, the first call queues a runnable and that runnable's call queues
        // another. The third call delivers, so delivery comes two event-queue turns later.
        if (deferCount == 0) deliver(listener);
        else {
            deferCount--;
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispatch(listener);
                    }
                });
        }
    }

    private void deliver(ModelListener listener) {
        boolean eventHandled = false;
        // A filter that rejects the event leaves eventHandled false, so the event is logged as
        // ignored, the same as one that merge declined.
        if (listener.getFilter().accepts(this))
            eventHandled = listener.merge(this);
        // Each log line also needs the event's type to be turned on in typeLogged.
        if (logHandled && eventHandled && isLogged())
            System.out.println("handled: " + this.toString() + " by " + listener);
        else if (logIgnored && !eventHandled && isLogged())
            System.out.println("ignored: " + this.toString() + " by " + listener);
    }

    @Override
    public String toString() {
        return getTypeName() + " DEvent from " + getSource();
    }

	final boolean isLogged() {
		return typeLogged[type];
	}

    @Override
    public boolean equals(Object x) {
        // Only the type and the remaining deferral are compared, not the source, so same-type
        // events from different sources count as equal.
        if (!(x instanceof DeviceEvent)) return false;
        DeviceEvent e = (DeviceEvent) x;
        return ((type == e.type) && (deferCount == e.deferCount));
    }

    @Override
    public int hashCode() {
        // For type 14 with no deferral: 14 + 37 * (629 + 0) = 23287.
        return type + 37 * (17 * 37 + deferCount);
    }

}
