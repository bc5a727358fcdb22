package com.briririx.savvy.model;

/**
 * Delivers an event to a registry's listeners on the Swing event thread.
 */
class DispatchTask2 implements Runnable {

    private final ListenerRegistry registry;
    private final DeviceEvent event;

    DispatchTask2(ListenerRegistry registry, DeviceEvent event) {
        this.registry = registry;
        this.event = event;
    }

    @Override
    public void run() {
        registry.dispatch(event);
    }
}
