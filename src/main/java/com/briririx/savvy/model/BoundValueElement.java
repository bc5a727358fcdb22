/*
 * Shows an int value as text through an attached formatter and passes device events to registered
 * listeners. When the formatter is also a listener, attaching it subscribes it here and
 * unsubscribes the previous formatter.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.SymbolHost;

/**
 * Graphical element showing an int value through an attached formatter.
 */
public class BoundValueElement extends Interactor implements com.briririx.savvy.model.EventSource
{
  private int value;
  private SymbolHost formatter = null;
  private ListenerRegistry listeners = new ListenerRegistry (this);

  public BoundValueElement (int value)
  {
    this.value = value;
  }

  public String toString ()
  {
    // Without a formatter the raw value gets a question mark, so 5 prints as "5?".
    return formatter == null ? value + "?" : formatter.getInfoText(value);
  }

  public void attach (SymbolHost formatter)
  {
    if (this.formatter instanceof Listener)
      removeListener((Listener) this.formatter);
    this.formatter = formatter;
    if (formatter instanceof Listener)
      this.addListener((Listener) formatter);
    // Fired after the swap, so a formatter that is a listener also receives this code 24 event.
    fireEvent (new DeviceEvent (this, 24));
  }

  public boolean addListener (Listener l)
  {
    return listeners.addListener (l);
  }

  public boolean removeListener (Listener l)
  {
    return listeners.removeListener(l);
  }

  public void fireEvent (DeviceEvent e)
  {
    listeners.fireEvent(e);
  }

  public void notifyChanged ()
  {
  }

}
