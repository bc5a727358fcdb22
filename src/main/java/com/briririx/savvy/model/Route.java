package com.briririx.savvy.model;

import java.net.InetAddress;

public class Route {

  protected int parameter;
  protected int period;
  protected int port;
  protected InetAddress address;


  protected Route(int parameter, int period, int port, InetAddress address) {
    this.parameter = parameter;
    this.period = period;
    this.port = port;
    this.address = address;
  }

  /**
   * Copy constructor; the address reference is shared, not cloned.
   */
  protected Route(Route i) {
    this.parameter = i.parameter;
    this.period = i.period;
    this.port = i.port;
    this.address = i.address;
  }

  @Override
  public String toString() {
    // Throws NullPointerException if the address is null.
    return this.parameter + " -> " + this.address.getHostAddress() + ":" + port + " @ " + period;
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
