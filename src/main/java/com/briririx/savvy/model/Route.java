package com.briririx.savvy.model;

import java.net.InetAddress;

public class Route {

  protected int protocol;
  protected int priority;
  protected int port;
  protected InetAddress address;


  protected Route(int protocol, int priority, int port, InetAddress address) {
    this.protocol = protocol;
    this.priority = priority;
    this.port = port;
    this.address = address;
  }

  /**
   * Copy constructor; the address reference is shared, not cloned.
   */
  protected Route(Route i) {
    this.protocol = i.protocol;
    this.priority = i.priority;
    this.port = i.port;
    this.address = i.address;
  }

  @Override
  public String toString() {
    // Throws NullPointerException if the address is null.
    return this.protocol + " -> " + this.address.getHostAddress() + ":" + port + " @ " + priority;
  }


  /**
   * Indicates whether this route could support a connection from the specified
   * address. Loopback addresses are assumed to match all peers.
   */

  public boolean matches(InetAddress i) {
    // A loopback route matches any peer, including null.
    if (this.address.isLoopbackAddress())
      return true;

    return this.address.equals(i);
  }
}
