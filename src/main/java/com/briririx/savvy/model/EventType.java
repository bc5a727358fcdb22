/*
 * Word transfer under the event resource key, adding no behaviour.
 */
package com.briririx.savvy.model;

public class EventType extends AbstractWordTransfer {
    EventType() {
        super("XFER_EVENT");
    }
}
