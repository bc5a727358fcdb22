package com.briririx.savvy.model;

/**
 * An object that fires DeviceEvents to its registered listeners.
 */
public interface EventSource {

    boolean addListener(Listener l);

    boolean removeListener(Listener l);

    void fireEvent(DeviceEvent e);

    /** Tells the listeners that the value may have changed. */
    void notifyChanged();
}
