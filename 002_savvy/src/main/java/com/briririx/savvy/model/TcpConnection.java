package com.briririx.savvy.model;

import com.briririx.savvy.RecentFilesStore;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;

/** TcpConnection represents a parameter-to-parameter source connection configured
    over a TCP/IP network. */

public class TcpConnection extends Connection
{

  /** The device and slot which are connected */
  private Device device;
  /**
   * The slot is the index used for raw reads and writes of this connection's period.
   */
  private int slot;
  
  /** The ID of the source parameter of this connection */
  private int connectionId;
  
  /** The synchronization period in milliseconds stored in this
      connection. */
  private double periodMs;

  /** The ref value of the connection on the source or server end. */
  int refAddress;
  
  /** The host address of the connection source. */
  InetAddress hostAddress;
  
  
  
  
 /** Creates a connection representation, which provides access to the given device's
      connection model */

  protected TcpConnection (final Device device,
			   final int slot,
			   final int connectionId,
			   final double periodMs,
			   final int refAddress,
			   final InetAddress hostAddress)
  {
    this.device = device;
    this.slot = slot;
    this.connectionId = connectionId;
    this.periodMs = periodMs;
    this.refAddress = refAddress;
    this.hostAddress = hostAddress;
  }
  
  
  

  /** Returns the source parameter */
  
  @Override
  public Parameter getFrom ()
  {
    return(device.getParameter(connectionId));
  }


  /** Returns the destination parameter */
  
  @Override
  public Parameter getTo ()
  {
    // The destination is found by looking up the source host and ref address in the directory;
    // null is returned when no entry exists.
    Connection sourceConnection = Directory.getEndpoint(hostAddress, refAddress);
    Parameter target = sourceConnection == null ? null : sourceConnection.getTarget();
    return(target);
  }


  /** get the sync period in milliseconds for the FROM parameter. */

  @Override
  public double getDelayMs ()
  {
    double ourPeriod = periodMs;
    if (Parameter.isFbeParameter(connectionId)) {
      final BlockContainer fbe = device.getProgram();
      if (fbe != null) {
	double actualFbePeriod = fbe.getPeriodMs();      
	// NaN and zero are skipped so that the division never yields NaN or infinity.
	if (!Double.isNaN(actualFbePeriod) && actualFbePeriod != 0.0) {
	  // The period is rounded down to a whole number of block-list periods; for example, 25 ms
	  // with a 10 ms block period gives 20, and 5 ms would give 0, which is then raised to 10.
	  ourPeriod = (actualFbePeriod * Math.floor(ourPeriod/actualFbePeriod));
	  if (ourPeriod == 0.0) {
	    ourPeriod = actualFbePeriod;
	  }
	}
      }
    }
    return(ourPeriod);
  }

  
  /** Returns true if this connection can be configured with new jump
      settings. */

  @Override
  public boolean supportsJump ()
  {
    return(true);
  }

  
  /** Writes the given value in milliseconds to this connection's slot
      as the new synchronisation period. */

  @Override
  public void setDelayMs (final double periodMs)
  {
    device.writeRaw(slot, periodMs);
  }

  
  /** Applies this connection, then applies the matching connection at
      its peer, if there is one. */
  
  @Override
  public void resolve ()
    throws IOException, InterruptedException
  {
    // The local side is applied before the peer.
    apply();
    removeFromPeer();
  }
  
  
  /** Applies the connection found at the source host and ref address,
      if any. */

  void removeFromPeer ()
    throws IOException, InterruptedException
  {
    Connection peer = Directory.getEndpoint(hostAddress, refAddress);
    if (peer != null) {
      peer.apply();
    }
  }
  
  
  /** Update the connection table for this connection */

  @Override
  public void apply () {
    // The result is ignored; the call is kept only for its side effect on the device.
    device.isReadable(slot);
    if (device.hasUserData()) {
      device.getUserData().connectionChanged(this);
    }
  }


  /** Returns true iff the given connection has the same ref address as
      this one, and its device is at this connection's host address. */

  @Override
  public boolean canChainTo (final Connection connection)
  {
    // Chaining requires a ConnectionInfo, so another TcpConnection never chains to this one.
    if (!(connection instanceof ConnectionInfo)) {
      return(false);
    }
    ConnectionInfo tcpConn = (ConnectionInfo)connection;
    boolean chainable =
      refAddress == tcpConn.ref
      &&
      hostAddress.equals(tcpConn.device.getAddress().getAddress());
    return(chainable);
  }
  

  /** Produces a placeholder string describing the connection source
      for this connection, giving the host address and ref address of
      the connection. */

  @Override
  public String getPlaceholder () {
    StringBuffer placeholder = new StringBuffer();
    placeholder.append("? ("); placeholder.append(hostAddress.getHostAddress());
    placeholder.append(" "); placeholder.append(refAddress);
    placeholder.append(")");
    return(placeholder.toString());
  }
  
  
  /** Returns the network address of the source data for this connection. */
  
  public int getRefAddress ()
  {
    return(refAddress);
  }


  /** Returns an object that represents the host address for this connection. */
  
  public InetAddress getHostAddress ()
  {
    return(hostAddress);
  }


  /** Returns true if this connection's slot is of a known type. */

  @Override
  public boolean isActive()
  {
    return isKnownType(slot);
  }


  /** Write the current values of these connection settings to the
      XML model indicated by the writer. */

  @Override
  public void writeTo (final Device device, final PrintWriter out)
  {
    // Only connections whose slot is of an unknown type are written out.
    if (!isActive()) {
      out.print("\t\t<src-conn id=\"");
      out.print(connectionId);
      out.print("\" src-name=\"");
      RecentFilesStore.writeEscaped(out, this.getFrom().info.name);
      out.print("\" raw-period=\"");
      out.print(computeSteps(periodMs, this.device.getDefaultScale()));
      out.print("\" ms-period=\"");
      out.print(periodMs);
      out.print("\" ip-address=\"");
      // A loopback address, or one equal to the writing device's own address, is stored as
      // "$local" rather than as a literal IP.
      if (hostAddress.isLoopbackAddress() ||
	  hostAddress.equals(device.getAddress().getAddress())) {
	out.print("$local");
      } else {
	out.print(hostAddress.getHostAddress());
      }
      out.print("\" ref=\"");
      out.print(refAddress);
      out.print("\"/>");
      // The fixed CRLF keeps line endings the same whatever the platform's line separator.
      out.print("\r\n");
    }
  }

}
