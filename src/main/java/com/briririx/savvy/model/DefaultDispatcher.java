package com.briririx.savvy.model;

/**
 * The filter of listeners that hear every event.
 */
class DefaultDispatcher extends EventType2 {

    @Override
    public boolean accepts(DeviceEvent event) {
        return true;
    }
}
