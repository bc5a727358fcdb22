/*
 * EventFilter subclass whose accepts returns true for every event type.
 */
package com.briririx.savvy.model;

class AcceptAllFilter extends EventFilter
{
    @Override
    public boolean accepts(DeviceEvent e) {
        return true;
    }
}
