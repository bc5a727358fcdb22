/*
 * Keeps one user connection record for a device, whose target is either a parameter or an address
 * and port pair that resolve() later turns into a parameter through Directory and the device's
 * firmware or program. A record can be built from a live Connection, a destination parameter and
 * port, a bare parameter, a binary ExportBuffer record, an XML element, or a copy remapped onto
 * another function block. writeTo and writeXml write back the same layouts that the binary and XML
 * constructors read. Per-bin offsets are stored sparsely, and the invalid flag set by failed
 * lookups is what setVisible and isVisible read and write.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Per-connection user data kept by DefaultUserData: a target found either as a local parameter or as
 * an address plus port, along with per-bin offsets, a split flag and two coordinate pairs.
 */
class ConnData implements ConnectionInfo
  {
  private Parameter parameter;
  private InetAddress address;
  /**
   * Port or slot index of an address-based target, or -1 when unknown; a binary record whose
   * parameter id cannot be found keeps that id here instead.
   */
  private int ref;
  /**
   * Maps an Integer bin to a Double offset; bins with no entry read as 0.0 through getValueAt.
   */
  private HashMap offsets;
  /**
   * Exposed through isActive and setActive, and also decides whether describe prints the
   * coordinates.
   */
  private boolean split;
  /**
   * srcX and srcY are served by getOffsetX/Y and setOffset, and dstX/dstY by getScaleX/Y and
   * setScale; 0.0 means unset, so the writers leave it out.
   */
  private double srcX;
  private double srcY;
  private double dstX;
  private double dstY;
  private boolean invalid;
  final DefaultUserData owner;

  public ConnData (DefaultUserData owner, Connection conn)
    {
    this.owner = owner;
    parameter = null;
    address = null;
    ref = -1;
    offsets = new HashMap();
    split = false;
    srcX = 0.0;
    srcY = 0.0;
    dstX = 0.0;
    dstY = 0.0;
    invalid = false;

    // A connection without a target must carry an address and port, so only IpSourceConnection is
    // accepted there; any other kind throws.
    parameter = conn.getTarget();
    if (parameter == null)
      {
      if (conn instanceof IpSourceConnection)
        {
        IpSourceConnection isc = (IpSourceConnection) conn;
        address = isc.getAddress();
        ref = isc.getPort();
        }
      else
        throw new RuntimeException ("DefaultUserData.ConnData constructor passed invalid connection " + conn);
      }
    }

  public ConnData (DefaultUserData owner, Parameter destParam, int port)
    {
    this.owner = owner;
    parameter = null;
    address = null;
    ref = -1;
    offsets = new HashMap();
    split = false;
    srcX = 0.0;
    srcY = 0.0;
    dstX = 0.0;
    dstY = 0.0;
    invalid = false;

    // The assert only runs with assertions enabled; otherwise a null destParam fails on the next
    // line with a NullPointerException.
    assert (destParam != null);
    parameter = destParam;
    // Both address and ref are set, so getKey builds an address-based key even though the
    // parameter is already known.
    address = destParam.device.getAddress().getInetAddress();
    ref = port;
    }


  public ConnData (DefaultUserData owner, Parameter param)
    {
    this.owner = owner;
    parameter = null;
    address = null;
    ref = -1;
    offsets = new HashMap();
    split = false;
    srcX = 0.0;
    srcY = 0.0;
    dstX = 0.0;
    dstY = 0.0;
    invalid = false;

    // A null parameter is only reported; the object is still built, so isLocal returns false and
    // getKey gets a key made from null.
    if (param == null)
      {
      System.err.println ("ConnData constructor passed a null parameter");
      Thread.dumpStack ();
      }
    parameter = param;
    }

  public ConnData (DefaultUserData owner, ExportBuffer fb)
    {
    this.owner = owner;
    parameter = null;
    address = null;
    ref = -1;
    offsets = new HashMap();
    split = false;
    srcX = 0.0;
    srcY = 0.0;
    dstX = 0.0;
    dstY = 0.0;
    invalid = false;

    // Flags byte:
    //
    //   0x01 set for an address-based connection, clear for a local one.
    //   0x02 set if source x/y follow.
    //   0x04 set if destination x/y follow.
    //   0x08 set if the connection has been split.
    //   top three bits are always 011.

    int b = fb.readUByte();

    // Checked only when assertions are enabled; a corrupt byte otherwise goes on to be decoded.
    assert (((b & 0xE0) == 0x60));

    // For example, flags 0x6B (binary 0110 1011) mean an address target, source coordinates
    // present, split set, and no destination coordinates.
    if ((b & 0x01) != 0)
      {
      // IP-based connection.
      address = fb.readInetAddress ();
      // The port takes a single unsigned byte, so only ports 0 to 255 survive a round trip through
      // writeTo.
      ref = fb.readUByte ();
      resolve ();
      }
    else
      {
      // Local connection, identified by parameter uid.

      final int pid = fb.readUShort();
      parameter = owner.findParameter(pid);
      // The record is kept and the rest of it is still read, so the stream stays aligned for the
      // following records; only the invalid flag marks it.
      if (parameter == null)
        {
        Toolbox.logFine ("Warning: unable to find parameter (ConnData constructor marking as invalid)" + pid + " in " + owner.getDevice());
        ref = pid;
        invalid = true;
        }
      }

    final int nOffsets = fb.readUByte();
    for (int i = 0; i < nOffsets; i++)
      this.setValueAt (fb.readUByte(), fb.readShort ());

    // These fields come in the same order writeTo writes them: target, offset count, offset pairs,
    // source pair, then destination pair.
    split = ((b & 0x08) != 0);

    if ((b & 0x02) != 0)
      {
      srcX = fb.readShort();
      srcY = fb.readShort();
      }

    if ((b & 0x04) != 0)
      {
      dstX = fb.readShort();
      dstY = fb.readShort();
      }
    }

  public ConnData(DefaultUserData owner, final Element elt, final Device root, final int softwareVersion)
    throws Exception
    {
    this.owner = owner;
    parameter = null;
    address = null;
    ref = -1;
    offsets = new HashMap();
    split = false;
    srcX = 0.0;
    srcY = 0.0;
    dstX = 0.0;
    dstY = 0.0;
    invalid = false;

    // Two formats:
    //
    //	  <user-connection id="uid">
    //	  <user-connection ip-address="addr" ref="port">
    //
    // Optional attributes:
    //
    //    <user-connection ... split="true">
    //    <user-connection ... src-x="val">
    //    <user-connection ... src-y="val">
    //    <user-connection ... dst-x="val">
    //    <user-connection ... dst-y="val">
    //
    // Optionally followed by any number of:
    //
    //		  <offset index="16" value="0.5"/>

    if (!elt.hasAttribute ("id"))
      {
      // DOM getAttribute gives an empty string for a missing attribute, so without ref the
      // parseInt below throws NumberFormatException.
      address = InetAddress.getByName (elt.getAttribute ("ip-address"));
      ref = Integer.parseInt (elt.getAttribute ("ref"));
      resolve ();
      }
    else
      {
      int uid = Integer.parseInt (elt.getAttribute ("id"));
      // The id saved by the file's software version is mapped to the running root device's
      // version; a result of 0 means no mapping, so the saved id is kept.
      int newuid = root.mapAddress(softwareVersion, root.getSoftwareVersion().getCode(), uid);
      if (newuid == 0)
        newuid = uid;
      parameter = owner.findParameter(newuid);
      if (parameter == null)
        throw new Exception ("Warning: Unable to find parameter " + newuid + " in " + root);
      }

    if (elt.hasAttribute("split"))
      split = (elt.getAttribute("split").equals("true"));

    if (elt.hasAttribute("src-x"))
      srcX = Double.parseDouble(elt.getAttribute("src-x"));
    if (elt.hasAttribute("src-y"))
      srcY = Double.parseDouble(elt.getAttribute("src-y"));
    if (elt.hasAttribute("dst-x"))
      dstX = Double.parseDouble(elt.getAttribute("dst-x"));
    if (elt.hasAttribute("dst-y"))
      dstY = Double.parseDouble(elt.getAttribute("dst-y"));

    // getElementsByTagName searches all descendants, not just direct children.
    final NodeList offs = elt.getElementsByTagName("offset");
    final int nOffsets = offs.getLength();
    for (int i = 0; i < nOffsets; i++)
      {
      Element off = (Element) offs.item(i);
      // Offsets go straight into the map without the setValueAt threshold, so values such as 0.2
      // from XML are kept.
      offsets.put (Integer.valueOf (off.getAttribute("index")),
                   Double.valueOf(off.getAttribute("value")));
      }
    }

  private ConnData (DefaultUserData owner, ConnectionInfo ci, HashMap fb)
    {
    this.owner = owner;
    parameter = null;
    address = null;
    ref = -1;
    offsets = new HashMap();
    split = false;
    srcX = 0.0;
    srcY = 0.0;
    dstX = 0.0;
    dstY = 0.0;
    invalid = false;

    final ConnData other = (ConnData) ci;
    // fb maps each function block group to its counterpart; mapParameter finds the matching
    // parameter there, and address and ref stay null and -1, so the copy is always
    // parameter-based.
    parameter = other.parameter.group.mapParameter (other.parameter, (FunctionBlock) fb.get (other.parameter.group));
    offsets = new HashMap (other.offsets);
    split = other.split;
    srcX = other.srcX;
    srcY = other.srcY;
    dstX = other.dstX;
    dstY = other.dstY;
    }

  @Override
  public void writeXml (PrintWriter out)
    {
    // isVisible returns the invalid flag, so a record marked invalid writes nothing, not even an
    // empty element.
    if (isVisible()) return; // Invalid connections are not written.

    if (isLocal())
      {
      out.print ("\t\t\t<user-connection id=\"");
      out.print (parameter.id);
      }
    else
      {
      out.print ("\t\t\t<user-connection ip-address=\"");
      out.print (getAddress().getHostAddress ());
      out.print ("\" ref=\"");
      try
        {
        // getPort may return -1 and set invalid instead of throwing; the "<unknown>" text appears
        // only if it throws.
        out.print (getPort());
        }
      catch (Exception e)
        {
        out.print ("<unknown>");
        }
      }

    if (split)
      out.print ("\" split=\"true");

    // Zero coordinates are left out, which matches the 0.0 defaults the XML constructor falls back
    // to.
    if (srcX != 0.0)
      {
      out.print ("\" src-x=\"");
      out.print (srcX);
      }

    if (srcY != 0.0)
      {
      out.print ("\" src-y=\"");
      out.print (srcY);
      }

    if (dstX != 0.0)
      {
      out.print ("\" dst-x=\"");
      out.print (dstX);
      }

    if (dstY != 0.0)
      {
      out.print ("\" dst-y=\"");
      out.print (dstY);
      }

    out.print ("\">\r\n");

    // Offsets are written in HashMap iteration order, which has no fixed bin order.
    final Iterator it = offsets.entrySet().iterator();
    while (it.hasNext())
      {
      final Map.Entry entry = (Map.Entry) it.next();

      out.print ("\t\t\t\t<offset index=\"");
      out.print (entry.getKey());
      out.print ("\" value=\"");
      out.print (entry.getValue());
      out.print ("\"/>\r\n");
      }
    out.print ("\t\t\t</user-connection>");
    }

  public void writeTo (ExportBuffer fb)
    {
    // getAddress returns null and sets invalid when there is neither an address nor a parameter,
    // and such a record is skipped whole.
    if (!isLocal() && (getAddress() == null)) return;

    // Flags byte, see the ExportBuffer constructor; bits are OR-ed in below.

    final int offset = fb.pos;
    // A flags byte of 0x60 is written first and its position kept, so orByteAt can set bits once
    // each optional part is known.
    fb.writeUByte (0x60);

    // A parameter on another device is not written by id but as that device's address plus
    // getPort().
    if (isLocal())
      fb.writeUShort (parameter.id);
    else
      {
      fb.writeInetAddress (getAddress ());
      fb.writeUByte (getPort ());
      fb.orByteAt (offset, 0x01);
      }

    fb.writeUByte (offsets.size());
    final Iterator it = offsets.entrySet().iterator();
    while (it.hasNext())
      {
      final Map.Entry entry = (Map.Entry) it.next();
      fb.writeUByte (((Integer)entry.getKey()).intValue());
      fb.writeDoubleAsShort (((Double)entry.getValue()).doubleValue());
      }

    if (split)
      fb.orByteAt (offset, 0x08);

    // One flag covers both values, so both are written if either is non-zero; for example srcX 0
    // and srcY 3 writes 0 and 3 and sets 0x02.
    if ((srcX != 0.0) || (srcY != 0.0))
      {
      fb.writeDoubleAsShort (srcX);
      fb.writeDoubleAsShort (srcY);
      fb.orByteAt (offset, 0x02);
      }

    if ((dstX != 0.0) || (dstY != 0.0))
      {
      fb.writeDoubleAsShort (dstX);
      fb.writeDoubleAsShort (dstY);
      fb.orByteAt (offset, 0x04);
      }
    }

  public boolean isLocal()
    {
    // Local means the target parameter lives on the same device as the owner, compared by
    // reference.
    return (parameter != null) && (parameter.device == owner.getDevice());
    }

  public boolean isRemote()
    {
    // Without a parameter the record counts as remote; otherwise it is remote only when the first
    // connection's source is on the owner's device.
    if (parameter == null)
      {
      return true;
      }
    final List connections = parameter.getConnections();
    if ((connections == null) || (connections.size() == 0))
      {
      return false;
      }
    Parameter linkedParameter = ((Connection) connections.get(0)).getSource();
    return ((linkedParameter != null) && (linkedParameter.device == owner.getDevice()));
    }

  private void resolve()
    {
    // Looks up the target parameter from 'address' and 'ref'.

    if ((address != null))
      {

      Device device = Directory.findByInetAddress (address);
      if (device != null)
        {
        Firmware fw = device.getFirmware2();
        if (fw != null)
          {
          // The firmware's incoming connection at index ref is tried first, and the program slot
          // below only if that gives no target.
          DestinationConnection conn = fw.getIncomingConnection (ref);
          if (conn != null)
            {
            parameter = conn.getTarget();
            }
          }
        if (parameter == null)
          {
          // Fall back to the destination connections of the device's program.

          BlockContainer program = device.getProgram();
          if (program != null)
            {
            DestinationConnection conn = program.getSlot (ref);
            if (conn != null)
              parameter = conn.getTarget();
            }
          }
        }
      }
    }

  @Override
  public InetAddress getAddress()
    {
    // A stored address wins over the parameter's device, and if neither exists the record is
    // marked invalid.
    if (address != null)
      return address;
    if (parameter != null)
      return parameter.device.getAddress().getInetAddress ();
    invalid = true;
    return null;
    }

  @Override
  public int getPort()
    {
    // An explicit ref wins; otherwise the index of the parameter's first connection is used, but
    // only if that is a DestinationConnection.
    if (ref != -1)
      return ref;
    if (parameter != null)
      {
      List l = parameter.getConnections();
      if ((l != null) && (l.size() >= 1))
        {
        Object o = l.get(0);
        if (o instanceof DestinationConnection)
          {
          return ((DestinationConnection) o).getIndex ();
          }
        else
          {
          invalid = true;
          return -1;
          }
        }
      else
        {
        invalid = true;
        return -1;
        }
      }
    else
      {
      invalid = true;
      return -1;
      }
    }

  /**
   * May return null.
   */

  @Override
  public Parameter getParameter()
    {
    if (parameter == null)
      {
      // The lookup is retried on each call while parameter is null; it does nothing when there is
      // no address.
      resolve();
      }
    return parameter;
    }

  public Parameter getLinkedParameter()
    {
    if (parameter != null)
      {
      // The linked parameter is the source of the first connection only; any further connections
      // are ignored.
      List sources = parameter.getConnections();
      if ((sources != null) && (sources.size() >= 1))
        {
        Connection conn = (Connection) sources.get(0);
        if (conn != null)
          {
          return conn.getSource();
          }
        }
      }
    return null;
    }

  @Override
  public ConnKey getKey ()
    {
    // Address and ref together form the key; failing either, the key falls back to the parameter.
    if ((address != null) && (ref != -1))
      return new ConnKey (address, ref);
    else
      return new ConnKey (parameter);
    }

  /**
   *  Return 0.0 if there is no offset.
   */

  @Override
  public double getValueAt (int bin)
    {
    Double d = (Double) offsets.get(bin);
    return (d == null) ? 0.0 : d.doubleValue();
    }

  @Override
  public void setValueAt (int bin, double value)
    {
    // Values strictly between -0.5 and 0.5 delete the bin, so 0.49 removes it while -0.5 and 0.5
    // are stored.
    if ((value > -0.5) && (value < 0.5))
      offsets.remove (bin);
    else
      offsets.put (bin, value);
    }

  @Override
  public boolean isActive()
    {
    return split;
    }

  @Override
  public void setActive (boolean activated)
    {
    split = activated;
    }

  @Override
  public double getOffsetX()
    {
    return srcX;
    }

  @Override
  public double getOffsetY()
    {
    return srcY;
    }

  @Override
  public void setOffset (double x, double y)
    {
    srcX = x;
    srcY = y;
    }

  @Override
  public double getScaleX()
    {
    return dstX;
    }

  @Override
  public double getScaleY()
    {
    return dstY;
    }

  @Override
  public void setScale (double x, double y)
    {
    dstX = x;
    dstY = y;
    }

  public void copyFrom (ConnData other)
    {
    // The offsets map is copied from other, so later setValueAt calls change only this
    // object.
    offsets = new HashMap (other.offsets);
    split = other.split;
    srcX = other.srcX;
    srcY = other.srcY;
    dstX = other.dstX;
    dstY = other.dstY;
    }

  public void validate()
    {
    }

  public boolean isValid()
    {
    return true;
    }

  public void describe (StringBuffer sb)
    {
    sb.append ("destination = ");
    if (parameter != null)
      {
      sb.append (parameter);
      }
    else
      {
      if (address != null) sb.append (address.getHostAddress());
      sb.append (" / ");
      sb.append (ref);
      }
    sb.append (" ");

    final Iterator it = offsets.entrySet().iterator();
    while (it.hasNext())
      {
      final Map.Entry entry = (Map.Entry) it.next();

      sb.append ("[");
      sb.append (entry.getKey());
      sb.append (": ");
      sb.append (entry.getValue());
      sb.append ("], ");
      }

    // The coordinates are printed only when split is set.
    if (isActive())
      {
      sb.append (" src(");
      sb.append (srcX);
      sb.append (", ");
      sb.append (srcY);
      sb.append ("), dst(");
      sb.append (dstX);
      sb.append (", ");
      sb.append (dstY);
      sb.append (")");
      }
    };

  @Override
  public String toString ()
    {
    StringBuffer sb = new StringBuffer();
    describe (sb);
    return sb.toString ();
    }

  @Override
  public boolean equals (Object o)
    {
    if (!(o instanceof ConnData))
      return false;
    ConnData other = (ConnData) o;

    // The target is compared through the first of parameter, address or ref that this object has;
    // the other object's remaining fields are not consulted.
    if (parameter != null)
      {
      if (!parameter.equals (other.parameter)) return false;
      }
    else if (address != null)
      {
      if (!address.equals (other.address)) return false;
      if (ref != other.ref) return false;
      }
    else
      {
      if (ref != other.ref) return false;
      }

    if (!offsets.equals (other.offsets)) return false;
    if (split != other.split) return false;
    if (srcX != other.srcX) return false;
    if (srcY != other.srcY) return false;
    if (dstX != other.dstX) return false;
    if (dstY != other.dstY) return false;
    return true;
    }

  @Override
  public int hashCode ()
    {
    int hash;
    if (parameter != null)
      {
      hash = parameter.hashCode();
      }
    else if (address != null)
      {
      // Each step folds one more field in as 37 * (629 + hash) + field, covering the same target
      // fields that equals compares.
      hash = 37 * (629 + address.hashCode()) + ref;
      }
    else
      {
      hash = ref;
      }
    hash = 37 * (629 + hash) + offsets.hashCode();
    hash = 37 * (629 + hash) + (split ? 1 : 0);
    long b;
    // A double's 64 bits are folded to an int by XOR-ing the high half into the low half.
    b = Double.doubleToLongBits (srcX);
    hash = 37 * (629 + hash) + (int) (b ^ (b >>> 32));
    b = Double.doubleToLongBits (srcY);
    hash = 37 * (629 + hash) + (int) (b ^ (b >>> 32));
    b = Double.doubleToLongBits (dstX);
    hash = 37 * (629 + hash) + (int) (b ^ (b >>> 32));
    b = Double.doubleToLongBits (dstY);
    hash = 37 * (629 + hash) + (int) (b ^ (b >>> 32));
    return hash;
    }

  // Backed by the invalid flag.

  @Override
  public void setVisible (boolean flag) { invalid = flag; }

  @Override
  public boolean isVisible() { return invalid; }

  }
