/*
 * Keeps a set of listeners for an owner object and delivers each DeviceEvent to them on the Swing
 * event dispatch thread, handing the work to invokeLater when an event is fired from another
 * thread. When the DeviceEvent logging switches are set, registrations and fired events are echoed
 * to standard output. In debug mode a warning is printed once the set grows past a preference
 * limit.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Simple implementation of EventSource, for use as a plugin in classes
 * that fire events.
 */
public class ListenerRegistry implements EventSource {

	private Object owner;
	/**
	 * A HashSet, so adding the same listener twice leaves one entry and the second add returns
	 * false.
	 */
	private Set listeners = new HashSet();

	public ListenerRegistry(Object owner) {
		this.owner = owner;
	}

	@Override
	public boolean addListener(Listener listener) {
		boolean added = listeners.add(listener);
		if (added && DeviceEvent.logRegistrations) {
			System.out.println(owner + " registered : "+listener
			                   + " ["+listeners.size()+"]");
		}
		// Checked only after a successful add; the limit defaults to 300 when the preference is
		// unset.
		if (Capabilities.isDebugEnabled() && added &&
		    listeners.size() >
		    Toolbox.prefs.getInt("debug-listener-check-limit", 300)) {
			System.out.println("WARNING: "+owner+" ["+owner.getClass()+
			                   "] has "+listeners.size()+" listeners!");
			System.out.println(listeners);
		}
		return added;
	}

	@Override
	public boolean removeListener(Listener listener) {
		boolean removed = listeners.remove(listener);
		if (removed && DeviceEvent.logRegistrations) {
			System.out.println(owner + " unregistered : "+listener +
			                   " ["+listeners.size()+"]");
		}
		return removed;
	}

	@Override
	public void fireEvent(DeviceEvent event) {
		if (DeviceEvent.logGenerations && event.isLogged()) {
			System.out.println(owner.getClass() + " / '"+owner+"'"+
			                   " generated : " + event.toString() +
			                   " ["+listeners.size()+"]");
		}
		if (SwingUtilities.isEventDispatchThread()) {
			dispatch(event);
		} else {
			SwingUtilities.invokeLater(new DispatchTask2(this,event));
		}
	}

	void dispatch(DeviceEvent event) {
		// Iterates over a copy, so a listener may add or remove listeners while it is being
		// notified without disturbing this loop.
		Iterator i = new ArrayList(listeners).iterator();
		while (i.hasNext()) {
			Listener l = (Listener) i.next();
			event.dispatch(l);
		}
	}

	@Override
	public void notifyChanged() { }

	public boolean hasNoListeners() {
		return listeners.isEmpty();
	}

}
