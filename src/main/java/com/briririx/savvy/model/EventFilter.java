/*
 * Accepts events by type through a boolean table. The public constructor enables one type, the
 * package constructor enables none, and subclasses can override accepts.
 */
package com.briririx.savvy.model;

public class EventFilter
{

    private boolean[] acceptedTypes = new boolean[DeviceEvent.eventNames.length];

    EventFilter() {
        // nop
    }

    public EventFilter(int eventType) {
        acceptedTypes[eventType] = true;
    }

    public boolean accepts(DeviceEvent event) {
        return acceptedTypes[event.type];
    }

}
