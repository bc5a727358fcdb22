package com.briririx.savvy.model;

import java.util.EventListener;

/**
 * Hears the DeviceEvents of an EventSource that its filter accepts.
 */
public interface Listener extends EventListener {

    /** Returns true if the listener handled the event. */
    boolean handleEvent(DeviceEvent event);

    /** The filter of the events this listener hears. */
    EventType2 getEventType();
}
