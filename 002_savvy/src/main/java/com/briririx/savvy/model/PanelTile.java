/*
 * Models one tile on a device panel: a type code from 0 to 3 (written as parameter, device,
 * page-link and parameter-on-graphic in XML), a page, a position on a 16 by 16 grid, a renderer
 * number and a target id whose width depends on the type. The value constructor and the setters
 * reject out-of-range values by throwing, the XML constructor clamps them into range instead, and
 * the stream constructor takes the bytes as they are read. write and writeXml produce the forms
 * that the stream and XML constructors read back. Errors are raised as plain Exceptions passed
 * through rethrow, so no method has to declare them.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.ParameterTile;
import com.briririx.savvy.panel.PanelLinkTile;

import java.io.PrintWriter;
import java.util.HashSet;

import org.w3c.dom.Element;

/**
* Storage and meta-data for a panel tile.
*/
class PanelTile
implements UserData.PanelTileD
{
  /**
   * Supplies the device through owner.context; equality, hashing, describe and the parameter
   * lookups all depend on it.
   */
  final DefaultUserData owner;

  private int type;
  private int page;
  private int x;
  private int y;
  private int targetId;
  private int renderer;

  public PanelTile (DefaultUserData owner, int type, int page, int x, int y, int targetId, int renderer)
  {
      this.owner = owner;
      try
      {
        switch (type)
        {
          // These bounds match what write stores: a two-byte short for types 0 and 3, and a single
          // byte for type 2.
          case 0:
            if (targetId < 0 || targetId > 65535)
                throw new Exception ("id invalid");
            break;
          case 1:
            // Device tiles carry no id, so any given targetId is replaced with zero rather than
            // checked.
            targetId = 0;
            break;
          case 2:
            if (targetId < 0 || targetId > 255)
                throw new Exception ("id invalid");
            break;
          case 3:
            if (targetId < 0 || targetId > 65535)
                throw new Exception ("id invalid");
            break;
          default:
            throw new Exception ("type invalid");
        }

        // x and y must each fit in four bits because write packs both into one byte.
        if (page < 0 || page > 255)
            throw new Exception ("page invalid");
        if (x < 0 || x > 15)
            throw new Exception ("x invalid");
        if (y < 0 || y > 15)
            throw new Exception ("y invalid");
        if (renderer < 0 || renderer > 255)
            throw new Exception ("renderer invalid");

        this.type = type;
        this.page = page;
        this.x = x;
        this.y = y;
        this.targetId = targetId;
        this.renderer = renderer;
      }
      catch (Throwable thrown)
      {
        // rethrow throws the caught exception itself, so callers get the original Exception with
        // its message, such as "x invalid", even though the constructor declares nothing.
        throw rethrow (thrown);
      }
  }

  public PanelTile (DefaultUserData owner, PanelDataStream in)
  {
    this.owner = owner;
    try
    {
      int objId = in.readByte();
      // The header byte has its top three bits set to 110 and the tile type in the low five bits,
      // so 0xc2 gives type 2; the marker is checked only under assert.
      assert (objId & 0xe0) == 0xc0;
      this.type = objId & 0x1f;
      this.page = in.readByte();
      // One byte holds both coordinates, x in the high nibble and y in the low one: 0x3a gives x 3
      // and y 10.
      int xy = in.readByte();
      this.x = xy >>> 4;
      this.y = xy & 0xf;
      this.renderer = in.readByte();
      // The id comes after the renderer, and its width depends on the type just read, mirroring
      // write; an unknown type throws before any id bytes are consumed.
      switch (type)
      {
        case 0:
          targetId = in.readShort();
          break;
        case 1:
          targetId = 0;
          break;
        case 2:
          targetId = in.readByte();
          break;
        case 3:
          targetId = in.readShort();
          break;
        default:
          throw new Exception ("type invalid");
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow (thrown);
    }
  }

  public PanelTile (DefaultUserData owner, Element e)
  {
      this.owner = owner;
      try
      {
        // An unknown type name throws from typeFromName, while every numeric attribute below is
        // clamped rather than rejected, so an x of 20 becomes 15.
        type = typeFromName (e.getAttribute ("type"));
        page = Integer.parseInt (e.getAttribute ("page"));
        if (page < 0)
            page = 0;
        else if (page > 255)
            page = 255;
        x = Integer.parseInt (e.getAttribute ("x"));
        if (x < 0)
            x = 0;
        else if (x > 15)
            x = 15;
        y = Integer.parseInt (e.getAttribute ("y"));
        if (y < 0)
            y = 0;
        else if (y > 15)
            y = 15;
        renderer = Integer.parseInt (e.getAttribute ("renderer"));
        if (renderer < 0)
            renderer = 0;
        else if (renderer > 255)
            renderer = 255;
        targetId = type == 1 ? 0 : Integer.parseInt (e.getAttribute ("id"));
        // The clamps use the same per-type limits as the value constructor: 0 to 255 for page
        // links, and 0 to 65535 for the two parameter types.
        switch (type)
        {
          case 0:
            if (targetId < 0)
                targetId = 0;
            else if (targetId > 65535)
                targetId = 65535;
            break;
          case 1:
            targetId = 0;
            break;
          case 2:
            if (targetId < 0)
                targetId = 0;
            else if (targetId > 255)
                targetId = 255;
            break;
          case 3:
            if (targetId < 0)
                targetId = 0;
            else if (targetId > 65535)
                targetId = 65535;
            break;
          default:
            throw new Exception ("type invalid");
        }
      }
      catch (Throwable thrown)
      {
        throw rethrow (thrown);
      }
  }

  @Override
  public void writeXml (PrintWriter out)
  {
    out.print ("\t\t\t<user-panel-tile type=\"");
    out.print (typeName());
    out.print ("\" page=\"");
    out.print (page);
    out.print ("\" x=\"");
    out.print (x);
    out.print ("\" y=\"");
    out.print (y);
    out.print ("\" renderer=\"");
    out.print (renderer);
    // Device tiles omit the id attribute, so reading such XML back sets id to zero without
    // parsing it.
    if (type != 1)
    {
      out.print ("\" id=\"");
      out.print (targetId);
    }
    out.print ("\" />");
  }

  public void write (PanelDataStream out)
  {
    try
    {
      // Rebuilds the header byte that the stream constructor splits: 0xc0 combined with type 3
      // gives 0xc3.
      out.writeByte (0xc0 | type);
      out.writeByte (page);
      // x goes in the high nibble and y in the low one, so x 3 and y 10 give 0x3a; this relies on
      // both staying within 0 to 15.
      out.writeByte (x<<4 | y);
      out.writeByte (renderer);
      // Only the id depends on the type: two bytes for the parameter types, one for page links and
      // none for device tiles.
      switch (type)
      {
        case 0:
          out.writeShort (targetId);
          break;
        case 1:
          break;
        case 2:
          out.writeByte (targetId);
          break;
        case 3:
          out.writeShort (targetId);
          break;
        default:
          throw new Exception ("type invalid");
      }
    }
    catch (Throwable thrown)
    {
      throw rethrow (thrown);
    }
  }

  /**
   * Maps the XML names back to the codes that typeName produces; any other string, including a
   * different capitalisation, throws.
   */
  private int typeFromName (String s)
  {
    try
    {
      if (s.equals ("parameter"))
          return 0;
      if (s.equals ("device"))
          return 1;
      if (s.equals ("page-link"))
          return 2;
      if (s.equals ("parameter-on-graphic"))
          return 3;
      throw new Exception ("type invalid");
    }
    catch (Throwable thrown)
    {
      throw rethrow (thrown);
    }
  }

  /**
   * Unlike typeFromName, an unknown code does not throw here but yields "invalid".
   */
  private String typeName()
  {
      switch (type)
      {
        case 0:
          return "parameter";
        case 1:
          return "device";
        case 2:
          return "page-link";
        case 3:
          return "parameter-on-graphic";
        default:
          return "invalid";
      }
  }


    // interface UserData.PanelTileD

    @Override
    public Device getDevice()
    {
        return owner.context.device;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public int getPage()
    {
        return page;
    }

    @Override
    public int getX()
    {
        return x;
    }

    @Override
    public int getY()
    {
        return y;
    }

    @Override
    public void setLocation (int page, int x, int y)
    {
        // All three values are checked before any is assigned, so a failed call leaves the old
        // location in place.
        try
        {
            if (page < 0 || page > 255)
                throw new Exception ("page invalid");
            if (x < 0 || x > 15)
                throw new Exception ("x invalid");
            if (y < 0 || y > 15)
                throw new Exception ("y invalid");
            this.page = page;
            this.x = x;
            this.y = y;
        }
        catch (Throwable thrown)
        {
            throw rethrow (thrown);
        }
    }

    @Override
    public int getTargetId()
    {
        return targetId;
    }

    @Override
    public void setTargetId (int id)
    {
        // Applies the same per-type ranges as the value constructor; for a device tile the id is
        // stored without a check.
        try
        {
            switch (type)
            {
              case 0:
                  if (id < 0 || id > 65535)
                      throw new Exception ("id invalid");
                  break;
              case 1:
                  break;
              case 2:
                  if (id < 0 || id > 255)
                      throw new Exception ("id invalid");
                  break;
              case 3:
                  if (id < 0 || id > 65535)
                      throw new Exception ("id invalid");
                  break;
              default:
                  throw new Exception ("type invalid");
            }
            targetId = id;
        }
        catch (Throwable thrown)
        {
            throw rethrow (thrown);
        }
    }

    @Override
    public int getRenderer()
    {
        return renderer;
    }

    @Override
    public String describe()
    {
        StringBuffer sb = new StringBuffer();
        sb.append ("(");
        sb.append (x);
        sb.append (", ");
        sb.append (y);
        sb.append (") ");
        // The parameter type is titled by ParameterTile from the renderer, and the other types use
        // PanelLinkTile's renderer name; both parameter types then name the device parameter that
        // targetId selects.
        if (type == 0)  // parameter
        {
            sb.append (ParameterTile.getTitleFor (renderer));
            sb.append (" ");
            sb.append (Toolbox.getString ("WITH"));
            sb.append (" ");
            sb.append (getDevice().getParameter (targetId));
        }
        else if (type == 1) // device
        {
            sb.append (PanelLinkTile.getRendererName (renderer));
            sb.append (Toolbox.getString ("LINKING_TO_DEV"));
        }
        else if (type == 2) // page-link
        {
            sb.append (PanelLinkTile.getRendererName (renderer));
            // A link to its own page shows only the renderer name; a tile on page 2 linking to
            // page 5 also gets the linking text and 5.
            if (page != targetId)
            {
                sb.append (" ");
                sb.append (Toolbox.getString ("LINKING_TO"));
                sb.append (" ");
                sb.append (targetId);
            }
        }
        else if (type == 3) // parameter-on-graphic
        {
            sb.append (PanelLinkTile.getRendererName (renderer));
            sb.append (" ");
            sb.append (Toolbox.getString ("WITH"));
            sb.append (" ");
            sb.append (getDevice().getParameter (targetId));
        }
        else
        {
            sb.append ("unknown type " + type);
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        appendTo (sb);
        return sb.toString();
    }

    public void appendTo (StringBuffer sb)
    {
        sb.append ("Panel Tile (");
        sb.append (typeName());
        sb.append (") page ");
        sb.append (page);
        sb.append (" @ (");
        sb.append (x);
        sb.append (", ");
        sb.append (y);
        sb.append (")");
        // Device tiles leave the id out here too, as in writeXml.
        if (type != 1)
        {
            sb.append ("; id = ");
            sb.append (targetId);
        }
        sb.append ("; renderer = ");
        sb.append (renderer);
        sb.append ("; device = ");
        sb.append (getDevice());
    }

    @Override
    public boolean usesParameter (Parameter p)
    {
        // Only the two parameter-bearing types can use a parameter, and ParameterTile.isPartOf
        // decides whether p matches this tile.
        if (type == 0 || type == 3)
            return ParameterTile.isPartOf (p, this);
        return false;
    }

    private void collectParameters (HashSet out)
    {
        if (type == 0 || type == 3)
        {
            Parameter param = null;
            Device d = getDevice();
            if (d != null)
                param = d.getParameter (targetId);
            if (param != null)
                out.add (param);
        }
    }

    @Override
    public boolean equals (Object o)
    {
        if (!(o instanceof PanelTile))
            return false;
        PanelTile other = (PanelTile)o;
        // The device and every field must match, but the owner object itself is not compared, so
        // tiles from different owners on the same device can be equal.
        if (!this.getDevice().equals (other.getDevice()))
            return false;
        if (this.type != other.type)
            return false;
        if (this.page != other.page)
            return false;
        if (this.x != other.x)
            return false;
        if (this.y != other.y)
            return false;
        if (this.targetId != other.targetId)
            return false;
        if (this.renderer != other.renderer)
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        // Combines the same values that equals compares, so equal tiles get equal hashes.
        result = 37*result + getDevice().hashCode();
        result = 37*result + type;
        result = 37*(629 + result) + page;
        result = 37*(629 + result) + x;
        result = 37*(629 + result) + y;
        result = 37*(629 + result) + targetId;
        result = 37*(629 + result) + renderer;
        return result;
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
    {
        // The cast to T is unchecked, so the original Throwable is thrown unchanged; no
        // RuntimeException is ever returned, and the declared return type only lets callers write
        // throw rethrow(...).
        throw (T)thrown;
    }

}
