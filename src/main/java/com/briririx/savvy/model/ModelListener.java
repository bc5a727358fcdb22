package com.briririx.savvy.model;

import java.util.EventListener;

/**
 * Receives DeviceEvents that pass its filter.
 */
public interface ModelListener extends EventListener
{

    // Returns true if the listener handled the event.
    public boolean merge(DeviceEvent event);

    /**
     * Looked up again for each delivery, so a listener can change its filter.
     */
    public EventFilter getFilter();

}
