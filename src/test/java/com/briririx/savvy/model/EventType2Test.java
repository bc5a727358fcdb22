package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A listener's filter hears the event type it is made with; the shared dispatcher hears all.
 */
class EventType2Test {

    @Test
    void filterAcceptsItsOwnTypeOnly() {
        EventType2 filter = new EventType2(20);
        assertTrue(filter.accepts(new DeviceEvent(this, 20)));
        assertFalse(filter.accepts(new DeviceEvent(this, 21)));
    }

    @Test
    void dispatcherAcceptsEveryType() {
        assertTrue(DeviceEvent.dispatcher.accepts(new DeviceEvent(this, 0)));
        assertTrue(DeviceEvent.dispatcher.accepts(new DeviceEvent(this, 36)));
    }
}
