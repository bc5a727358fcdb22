package com.briririx.savvy.model;

/**
 * Hands a panel event to PanelData on the Swing event thread.
 */
class EventDispatchTask implements Runnable {

  private final DeviceEvent event;

  EventDispatchTask(DeviceEvent event) {
    this.event = event;
  }

  public void run() {
    PanelData.dispatchEvent(event);
  }
}
