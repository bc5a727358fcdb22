package com.briririx.savvy.model;

/**
 * The event filter of a Listener: accepts the one event type it is made with.
 */
public class EventType2 extends EventFilter {

    /**
     * Package-private. Accepts nothing, so subclasses override accepts.
     */
    EventType2() {
    }

    public EventType2(int eventType) {
        super(eventType);
    }
}
