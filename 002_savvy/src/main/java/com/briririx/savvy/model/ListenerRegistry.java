/*
 * Contract for adding and removing ModelListeners, firing DeviceEvents to them, and flushing;
 * ListenerBroadcaster implements flush as a no-op.
 */
package com.briririx.savvy.model;

public interface ListenerRegistry
{

    public boolean addListener(ModelListener listener);

    public boolean removeListener(ModelListener listener);

    public void fireEvent(DeviceEvent event);

    public void flush();

}
