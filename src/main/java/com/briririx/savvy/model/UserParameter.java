/*
 * Holds one parameter's placement and optional display overrides on user panels. It reads and
 * writes them as a flag-driven binary record or as an XML element. Both readers fill the same
 * fields the plain constructor sets. writeBinary writes a flag byte first and ORs in a bit as each
 * optional block is appended, so the binary reader tests the same bits in the same order.
 * copyFrom, fireChangedEvents and fireChange report changes as DeviceEvents through the parameter,
 * while setPlacement hands placement to the owning DefaultUserData. equals and hashCode cover
 * every field except the owner.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores information about a parameter that has been added to user panels.
 */
class UserParameter implements ParameterGraphic {
  /**
   * Both readers throw rather than leave this null, because they look it up by id.
   */
  public final Parameter parameter;
  /**
   * A null location means the parameter is not placed; hasLocation and clearPlacement depend on
   * this.
   */
  public UserGraphicPoint location = null;
  public GraphicOrientation orientation = UserData.DEFAULT_ORIENTATION;

  // optional overrides
  public String name = null;
  public String units = null;
  public double scaler = Double.NaN;      // NaN signals absence of override
  public DecimalFormat format = null;
  /**
   * Keys are Double values in both readers; writeBinary casts keys back to Double and truncates
   * them, so a key of 2.7 would be written as 2.
   */
  public Map enumerations = null;         // a map from enum values to user labels

  // miscellaneous data
  public byte[] miscData = null;

  /**
   * Stores each argument as given; no field is checked or copied.
   */
  public UserParameter(DefaultUserData owner, Parameter parameter, 
      UserGraphicPoint location, GraphicOrientation orientation, String name, String units, 
      double scaler, DecimalFormat format, Map enumerations, byte[] miscData) {
    dataSet = owner;
    this.parameter = parameter;
    this.location = location;
    this.orientation = orientation;
    this.name = name;
    this.units = units;
    this.scaler = scaler;
    this.format = format;
    this.enumerations = enumerations;
    this.miscData = miscData;
  }

  /**
   * Constructs a new instance from data read from a binary buffer.
   */
  public UserParameter(DefaultUserData owner, ExportBuffer in) {
    try {
      dataSet = owner;

      // read flags to determine what attributes are present
      int flags = in.readUByte();
      // The top three bits must be 010, the 0x40 marker writeBinary writes; the low bits flag
      // optional blocks. For example, 0x59 means location without page, name, and scaler block.
      assert (flags & 0xE0) == 0x40;

      // read parameter id
      int id = in.readUShort();
      // Missing parameters abort the read with an exception rather than producing an entry with no
      // parameter.
      parameter = owner.findParameter(id);
      if (parameter == null)
        throw new Exception("Warning: unable to find parameter " + id + " in " + owner.getLabel());

      // read cell location
      if ((flags & 0x01) != 0) {
        // Coordinates are signed 16-bit values; without the 0x02 bit no page byte follows and the
        // page is 0.
        double x = in.readShort();
        double y = in.readShort();
        int page = ((flags & 0x02) != 0) ? in.readUByte() : 0;
        location = new UserGraphicPoint(x, y, page);
      }

      // read other parameter attributes
      if ((flags & 0x08) != 0)
        name = in.readString();

      // The three values must be read in the order writeBinary writes them: float, units, then
      // format pattern.
      if ((flags & 0x10) != 0) {
        scaler = in.readFloat();
        units = in.readString();
        format = new DecimalFormat(in.readString());
      }

      // An extension flag byte follows, whose bits gate orientation, enumerations and misc data in
      // that order.
      if ((flags & 0x04) != 0) {
        int extFlags = in.readUByte();

        // read orientation code
        if ((extFlags & 0x01) != 0)
          orientation = com.briririx.savvy.model.GraphicOrientation.fromCode(in.readUByte());
        
        // read user defined enums
        if ((extFlags & 0x02) != 0) {
          enumerations = new HashMap();
          int count = in.readUByte();
          for (int i = 0; i < count; i++) {
            int value = in.readInt();
            String label = in.readString();
            // Boxing as double makes binary-read keys compare equal to XML-read keys; a stored 3
            // becomes key 3.0.
            enumerations.put((double) value, label);
          }
        }

        if ((extFlags & 0x04) != 0) {
          miscData = in.readByteArray();
        }
      }
    } catch (Throwable t) {
      // rethrow passes checked exceptions out of the constructor without a throws clause.
      throw rethrow(t);
    }
  }

  /**
   * Constructs a new instance from an element read from an XML document.
   */
  public UserParameter(DefaultUserData owner, Element element, Device device, int x) {
    // The stored id may belong to another software version, so it is mapped through the device
    // first.
    try {
      dataSet = owner;

      // read id, location and other attributes
      int id = Integer.parseInt(element.getAttribute("id"));
      
      // a mapped id of 0 means the stored id is used as is
      int mappedId = device.mapAddress(x, device.getSoftwareVersion().getCode(), id);
      if (mappedId == 0)
          mappedId = id;
      parameter = owner.findParameter(mappedId);

      if (parameter == null)
          throw new Exception("Warning: Unable to find parameter " + mappedId + " in " + owner.getLabel() + " : " + id);
      
      // Only the first user-graphic-point element is used; any others are ignored.
      NodeList pointList = element.getElementsByTagName("user-graphic-point");
      if (pointList.getLength() != 0)
        location = new UserGraphicPoint((Element) pointList.item(0));
      orientation = com.briririx.savvy.model.GraphicOrientation.fromName(element.getAttribute("orientation"));
      if (element.hasAttribute("name"))
        name = element.getAttribute("name");
      if (element.hasAttribute("units"))
        units = element.getAttribute("units");
      if (element.hasAttribute("scaler"))
        scaler = Double.parseDouble(element.getAttribute("scaler"));
      if (element.hasAttribute("format"))
        format = new DecimalFormat(element.getAttribute("format"));
      if (element.hasAttribute("misc-data"))
        miscData = Device.parseHexBytes(element.getAttribute("misc-data"));
        
      // read element child nodes
      NodeList rules = element.getElementsByTagName("user-enumeration");
      int numRules = rules.getLength();
      if (numRules > 0) {
        enumerations = new HashMap();
        for (int i = 0; i < numRules; i++) {
          Element rule = (Element) rules.item(i);
          // Values are parsed as doubles so they match the Double keys that writeXml prints, such
          // as 3.0.
          double value = Double.parseDouble(rule.getAttribute("value"));
          String label = rule.getAttribute("string");
          enumerations.put(value, label);
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public Parameter getParameter() {
    return parameter;
  }

  @Override
  public String getName2() {
    return name;
  }

  public String getUnits() {
    return units;
  }

  public double getScaler() {
    return scaler;
  }

  public DecimalFormat getFormat() {
    return format;
  }

  public Map getEnumerations() {
    return enumerations;
  }
  
  public byte[] getMiscData() {
    return miscData;
  }

  @Override
  public UserGraphicPoint getPoint() {
    return location;
  }

  @Override
  public GraphicOrientation getOrientation() {
    return orientation;
  }

  /**
   * Placement goes through the owner rather than setting location here, so the owner controls the
   * change.
   */
  @Override
  public void setPlacement(UserGraphicPoint point, GraphicOrientation orientation) {
    dataSet.setPlacement(parameter, point, orientation);
  }

  final void clearPlacement() {
    location = null;
    orientation = UserData.DEFAULT_ORIENTATION;
  }

  @Override
  public void writeXml(PrintWriter out) {
    // Each optional attribute starts by closing the previous attribute's quote. With name A on
    // parameter 5 the output is id="5" name="A">.
    out.print("\t\t\t<user-parameter id=\"");
    out.print(parameter.id);
    
    if (name != null) {
        out.print("\" name=\"");
        XmlUtil.printEscaped(out, name);
    }
    // The default orientation is left out; readers then keep the field's default.
    if (orientation != null && orientation != UserData.DEFAULT_ORIENTATION) {
        out.print("\" orientation=\"");
        out.print(orientation);
    }
    if (miscData != null) {
        out.print("\" misc-data=\"");
        out.print(Device.hexDump(miscData));
    }
    if (!Double.isNaN(scaler)) {
        out.print("\" scaler=\"");
        out.print(scaler);
    }
    if (units != null) {
        out.print("\" units=\"");
        XmlUtil.printEscaped(out, units);
    }
    if (format != null) {
        out.print("\" format=\"");
        out.print(format.toPattern());
    }

    // Closes the quote of whichever attribute was written last.
    out.print("\">\r\n");

    // write graphic point
    if (location != null) {
        location.writeXml(out);
        out.print("\r\n");
    }

    // write user enumerations
    if (enumerations != null && !enumerations.isEmpty()) {
        Iterator i = enumerations.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            out.print("\t\t\t\t<user-enumeration value=\"");
            // Keys print through Double's toString, for example 3.0, which the XML reader parses
            // back.
            out.print(entry.getKey());
            out.print("\" string=\"");
            XmlUtil.printEscaped(out, (String) entry.getValue());
            out.print("\"/>\r\n");
        }
    }
    
    out.print("\t\t\t</user-parameter>");
  }

  public void writeBinary(ExportBuffer out) {
    // The flag byte's position is saved so bits can be ORed into it after each block is written.
    int lastFlagInx = out.pos;
    // 0x40 is the marker the binary reader asserts on; all block bits start clear.
    out.writeUByte(0x40);
    out.writeUShort(parameter.id);
    if (location != null) {
        out.writeDoubleAsShort(location.x);
        out.writeDoubleAsShort(location.y);
        out.orByteAt(lastFlagInx, 0x01);
        // The page byte is written only for non-zero pages, since the reader treats its absence as
        // page 0.
        if (location.page != 0) {
            out.writeUByte(location.page);
            out.orByteAt(lastFlagInx, 0x02);
        }
    }

    if (name != null) {
        out.writeString(name);
        out.orByteAt(lastFlagInx, 0x08);
    }
    
    // units and format are written whenever a scaler is set; units must be non-null then, and a
    // missing format is written as null.
    if (!Double.isNaN(scaler)) {
        out.writeFloat((float) scaler);
        out.writeString(units);
        out.writeString(format == null ? null : format.toPattern());
        out.orByteAt(lastFlagInx, 0x10);
    }

    // special user panel attributes
    boolean extOrientation = orientation != null && orientation != UserData.DEFAULT_ORIENTATION;
    boolean extEnums = enumerations != null && !enumerations.isEmpty();
    boolean extMiscData = miscData != null && miscData.length != 0;
    if (extOrientation || extEnums || extMiscData) {
        out.orByteAt(lastFlagInx, 0x04);
        int extFlagsInx = out.pos;
        out.writeUByte(0);
        if (extOrientation) {
            out.writeUByte(orientation.code);
            out.orByteAt(extFlagsInx, 0x01);
        }
        if (extEnums) {
            int numEnums = enumerations.size();
            // The count must fit one unsigned byte, so more than 255 entries throws instead of
            // writing a wrong count.
            if (numEnums > 255)
                throw new RuntimeException("too many user enumerations for " + parameter);
            out.writeUByte(numEnums);
            Iterator i = enumerations.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                // The reader reads keys as ints, so fractional keys lose their fraction here.
                out.writeInt(((Double) entry.getKey()).intValue());
                out.writeString((String) entry.getValue());
            }
            out.orByteAt(extFlagsInx, 0x02);
        }
        if (extMiscData) {
            out.writeByteArray(miscData);
            out.orByteAt(extFlagsInx, 0x04);
        }
    }
  }


  /**
   * Copies the data from another object into this one.
   */
  public void copyFrom(UserParameter that) {
    // Each group of fields is copied only when it differs, and only then is that group's event
    // fired. Orientation is copied together with location and only when location differs.
    assert this.parameter.equals(that.parameter);
    if (this.location == null ? that.location != null : !this.location.equals(that.location)) {
      this.location = that.location;
      this.orientation = that.orientation;
    }
    if (this.name == null ? that.name != null : !this.name.equals(that.name)) {
      this.name = that.name;
      // The name event has this object as its source and is also dispatched through PanelData; the
      // other events use the parameter as source and go only to it.
      DeviceEvent event = new DeviceEvent(this, 22);
      parameter.fireEvent(event);
      PanelData.dispatchEvent(event);
    }
    // NaN never equals itself, so "no override" on both sides is checked explicitly. Units and
    // format follow the scaler.
    if (Double.isNaN(this.scaler) ? !Double.isNaN(that.scaler) : this.scaler != that.scaler) {
      this.scaler = that.scaler;
      this.units = that.units;
      this.format = that.format;
      parameter.fireEvent(new DeviceEvent(parameter, 30));
    }
    if (this.enumerations == null ? that.enumerations != null : !this.enumerations.equals(that.enumerations)) {
      this.enumerations = that.enumerations;
      parameter.fireEvent(new DeviceEvent(parameter, 37));
    }
    if (this.miscData == null ? that.miscData != null : !Arrays.equals(this.miscData, that.miscData)) {
        this.miscData = that.miscData;
        parameter.fireEvent(new DeviceEvent(parameter, 43));
      }
  }

  /**
   * Fires events that signal that this attribute has been updated.
   */
  public void fireChangedEvents() {
    // Only name, scaler and enumerations fire events; location and misc data fire nothing. The
    // name also goes through PanelData via fireChange.
    if (name != null) fireChange(22);
    if (!Double.isNaN(scaler)) parameter.fireEvent(new DeviceEvent(parameter, 30));
    if (enumerations != null) parameter.fireEvent(new DeviceEvent(parameter, 37));
  }

  /**
   * Fires a change event for a particular aspect of this parameter.
   */
  public void fireChange(int type) {
    DeviceEvent event = new DeviceEvent(this, type);
    parameter.fireEvent(event);
    PanelData.dispatchEvent(event);
  }

  public boolean hasLocation() {
    return location != null;
  }

  /**
   * Appends a one-line summary of every set override after the parameter's full name; orientation
   * appears only for a placed parameter.
   */
  public void appendDescription(StringBuffer buf) {
    buf.append(parameter.getFullName());
    buf.append(" : ");

    if (location != null) {
      buf.append(" location = (");
      buf.append(location.x);
      buf.append(", ");
      buf.append(location.y);
      buf.append(")");
        if (location.page != 0) {
            buf.append(" on page ");
            buf.append(location.page);
        }
      if (orientation != null && orientation != UserData.DEFAULT_ORIENTATION) {
        buf.append(" ");
        buf.append(orientation);
      }
    }

    if (name != null) {
      buf.append(" name = ");
      buf.append(name);
    }

    if (!Double.isNaN(scaler)) {
      buf.append(" scaler = ");
      buf.append(scaler);
      buf.append(" units = ");
      buf.append(units);
      buf.append(" format = ");
      buf.append(format.toPattern());
    }

    if (enumerations != null && !enumerations.isEmpty()) {
      Iterator i = enumerations.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        buf.append(" user enumeration: ");
        buf.append(entry.getKey());
        buf.append(" = ");
        buf.append(entry.getValue());
      }
    }
    
    if (miscData != null) {
        buf.append(", misc-data = { " + Device.hexDump(miscData) + " }");
    }
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    appendDescription(buf);
    return buf.toString();
  }

  /**
   * Orientation, units and format are not checked; in binary, units and format are written only
   * with a scaler.
   */
  public boolean isEmpty() {
    return    location == null 
           && name == null 
           && Double.isNaN(scaler) 
           && (enumerations == null || enumerations.isEmpty())
           && (miscData == null || miscData.length == 0);
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof test also makes null unequal.
    if (!(o instanceof UserParameter))
      return false;
    UserParameter that = (UserParameter) o;

    // Scalers that are both NaN count as equal, which matches the test hashCode uses to skip the
    // scaler.
    return  this.parameter.equals(that.parameter)
         && (this.location == null ? that.location == null : this.location.equals(that.location))
         && (this.orientation == null ? that.orientation == null : this.orientation.equals(that.orientation))
         && (this.name == null ? that.name == null : this.name.equals(that.name))
         && (Double.isNaN(this.scaler) ? Double.isNaN(that.scaler) : this.scaler == that.scaler)
         && (this.units == null ? that.units == null : this.units.equals(that.units))
         && (this.format == null ? that.format == null : this.format.equals(that.format))
         && (this.enumerations == null ? that.enumerations == null : this.enumerations.equals(that.enumerations))
         && (this.miscData == null ? that.miscData == null : Arrays.equals(this.miscData, that.miscData));
  }

  @Override
  public int hashCode() {
    // Each non-null field folds in as 37 * (629 + hash) + fieldHash. For example, a parameter hash
    // of 10 and a location hash of 5 give 37 * 639 + 5 = 23648. Equal objects have the same null
    // fields, so they get equal hashes.
    int hashCode = parameter.hashCode();
    if (location != null)
      hashCode = 37 * (17 * 37 + hashCode) + location.hashCode();
    if (orientation != null)
      hashCode = 37 * (17 * 37 + hashCode) + orientation.hashCode();
    if (name != null)
      hashCode = 37 * (17 * 37 + hashCode) + name.hashCode();
    if (!Double.isNaN(scaler))
      hashCode = 37 * (17 * 37 + hashCode) + (new Double(scaler)).hashCode();
    if (units != null)
      hashCode = 37 * (17 * 37 + hashCode) + units.hashCode();
    if (format != null)
      hashCode = 37 * (17 * 37 + hashCode) + format.hashCode();
    if (enumerations != null)
      hashCode = 37 * (17 * 37 + hashCode) + enumerations.hashCode();
    if (miscData != null)
        hashCode = 37 * (17 * 37 + hashCode) + Arrays.hashCode(miscData);
    return hashCode;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates unchanged. The
    // RuntimeException return type lets callers write throw rethrow(t).
    throw (T) thrown;
  }

  /**
   * The owning data set, which receives placement changes from setPlacement.
   */
  final DefaultUserData dataSet;
}
