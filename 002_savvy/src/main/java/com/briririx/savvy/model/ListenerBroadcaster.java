package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

// Maintains the set of ModelListeners registered with one event source.
public class ListenerBroadcaster implements ListenerRegistry
{

    /**
     * Used only in log output, to say which object registered, unregistered or generated an event.
     */
    private Object source;

    /**
     * Set semantics: adding the same listener twice has no effect and returns false.
     */
    private Set listeners = new HashSet();

    public ListenerBroadcaster(Object source) {
        this.source = source;
    }

    @Override
    public boolean addListener(ModelListener listener) {
        // Registration must happen on the event thread, which is also the thread that iterates the
        // set.
        Toolbox.checkEventThread();
        boolean added = listeners.add(listener);
        if (added && DeviceEvent.logRegistration)
            System.out.println(source + " registered : " + listener + " [" + listeners.size() + "]");
        // In debug mode, warns when the listener count goes over a preference limit (default 100).
        if (Capabilities.isDebugEnabled() && added && listeners.size() > Toolbox.prefs.getInt("debug-listener-check-limit", 100)) {
            System.out.println("WARNING: " + source + " [" + source.getClass() + "] has " + listeners.size() + " listeners!");
            System.out.println( listeners );
        }
        return added;
    }

    @Override
    public boolean removeListener(ModelListener listener) {
        Toolbox.checkEventThread();
        boolean success = listeners.remove(listener);
        if (success && DeviceEvent.logRegistration)
            System.out.println(source + " unregistered : " + listener + " [" + listeners.size() + "]");
        return success;
    }

    @Override
    public void fireEvent(final DeviceEvent event) {
        if (DeviceEvent.logGeneration && event.isLogged())
            System.out.println(source.getClass() + " / '" + source + "' generated : " + event.toString() + " [" + listeners.size() + "]");
        if (SwingUtilities.isEventDispatchThread())
            deliverToAll(event);
        else {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        deliverToAll(event);
                    }
                });
        }
    }

    private void deliverToAll(DeviceEvent event) {
        // We need to copy the entire listener set before broadcasting to prevent
        // concurrent modification if one of the listeners removes a listener from the set.
        // This broadcast method is only invoked from the AWT event thread, so that
        // removal is not performed while we have an iterator on this same set:
        for (Iterator steps = new ArrayList( listeners ).iterator(); steps.hasNext(); )
            event.dispatch((ModelListener) steps.next());
    }

    @Override
    public void flush() {
        // nop
    }

    public boolean hasNoListeners() {
        return listeners.isEmpty();
    }

}
