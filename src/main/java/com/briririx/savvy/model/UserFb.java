/*
 * Records a user's placement and labelling of one function block: a graphic point, an orientation,
 * a suppress-label flag, an optional display name and an optional macro map. The XML and binary
 * constructors resolve the block from a numeric address through findFb and throw when no block
 * matches. writeXml and writeBinary write the same fields back, keyed by the block's base id and
 * omitting absent parts. setPlacement hands placement to the owning DefaultUserData, while
 * copyFrom and refreshLabel signal name changes by firing a DeviceEvent with code 19 on the block.
 */
package com.briririx.savvy.model;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class UserFb
	implements GraphicItem
{

	public UserFb
	(DefaultUserData u, FunctionBlock fb,
	 UserGraphicPoint p, boolean suppressLabel, GraphicOrientation o,
	 String name)
	{
		// Delegates with no macro map.
		this(u, fb, p, suppressLabel, o, name, null);
	}

	
	public UserFb(DefaultUserData u, FunctionBlock fb,
		UserGraphicPoint p, boolean suppressLabel, GraphicOrientation o,
		String name, Map macroMap)
	{
		this.document = u;
		this.fb = fb;
		location = p;
		this.suppressLabel = suppressLabel;
		orientation = o;
		this.name = name;
		this.macroMap = macroMap;
	}

	
// XML constructor
		

	public UserFb(DefaultUserData u, Element e)
	{
		document = u;
		location = null;
		suppressLabel = false;
		orientation = UserData.DEFAULT_ORIENTATION;
		name = null;
		macroMap = null;

		// The block is found from its address first so that a missing block aborts the load before
		// any other attribute is read.
		int address = Integer.parseInt(e.getAttribute("address"));
		fb = findFb(address);
		if (fb == null)
			throw sneakyThrow(new Exception("Warning: Unable to find fb at " + address));
		NodeList locationStuff = e.getElementsByTagName("user-graphic-point");
		// Only the first user-graphic-point element is used.
		if (locationStuff.getLength() != 0)
			location = new UserGraphicPoint((Element)locationStuff.item(0));
		orientation = GraphicOrientation.fromName
			(e.getAttribute("orientation"));
		// An absent attribute reads as the empty string, so the flag is true only for the exact
		// text "true".
		suppressLabel = e.getAttribute("suppress-label").equals("true");
		if (e.hasAttribute("name")) name = e.getAttribute("name");

		if (e.hasAttribute("macro"))
			macroMap = BlockContainer.parseMap(e.getAttribute("macro"));
	}


	// Addresses below 4096 belong to the device, higher ones to the macro
	// The block whose parameter range holds the base id
	private static FunctionBlock groupOf(Parameter p)
	{
		// A missing parameter yields null, which both constructors turn into an exception.
		return p == null ? null : p.group;
	}

	private FunctionBlock findFb(int address)
	{
		// For example, address 4095 is looked up on the device and 4096 in the owner's program.
		// When there is no program, the result is null.
		if (address < 4096)
			return groupOf(document.getDevice().getParameter(address));
		BlockContainer macro = document.owner.getProgram();
		if (macro == null) return null;
		return groupOf(macro.getParameter(address));
	}
	



// GraphicItem



	@Override
	public FunctionBlock getItem()
	{
		return fb;
	}

	@Override
	public String getName2()
	{
		return name;
	}

	@Override
	public UserGraphicPoint getPoint()
	{
		return location;
	}

	@Override
	public GraphicOrientation getOrientation()
	{
		return orientation;
	}

	@Override
	public void setPlacement(UserGraphicPoint p, GraphicOrientation o)
	{
		// Fields are not changed here; placement goes through the owning document together with
		// the current suppress-label flag.
		document.placeFb(fb, p, suppressLabel, o);
	}

// Public access to internals



	public Map getMacroMap()
	{
		return macroMap;
	}

	
// Misc internal stuff


	final void reset()
	{
		// Clears only the placement. The name and macro map stay, so isEmpty can still be false
		// afterwards.
		location = null;
		suppressLabel = false;
		orientation = UserData.DEFAULT_ORIENTATION;
	}


	/**
	 * Each optional attribute begins by closing the previous value's quote, so the tag ends with
	 * "/>" when there is no location, or else with a nested user-graphic-point element.
	 */
	@Override
	public void writeXml(PrintWriter writer)
	{
		writer.print("\t\t\t<user-fb address=\"");
		writer.print(fb.getBaseId());
		if (name != null)
		{
			writer.print("\" name=\"");
			com.briririx.savvy.XmlUtil.printEscaped(writer, name);
		}
		if (suppressLabel)
			writer.print("\" suppress-label=\"true");
		if (orientation != null && orientation != UserData.DEFAULT_ORIENTATION)
		{
			writer.print("\" orientation=\"");
			writer.print(orientation);
		}
		if (macroMap != null)
		{
			writer.print("\" macro=\"");
			writer.print(BlockContainer.serializeMap(macroMap));
		}
		if (location == null)
			writer.print("\"/>");
		else
		{
			writer.print("\">\r\n");
			location.writeXml(writer);
			writer.print("\r\n");
			writer.print("\t\t\t</user-fb>");
		}
	}


	public UserFb(DefaultUserData u, ExportBuffer b)
	{
		document = u;
		location = null;
		suppressLabel = false;
		orientation = UserData.DEFAULT_ORIENTATION;
		name = null;
		macroMap = null;


		// The top three bits must equal 32. Flags: 1 means x,y follow, 2 a page byte, 4 an
		// orientation byte, 8 a name, 16 a macro map. Bits 2 and 4 are only honoured inside the
		// location section, so the suppress-label flag survives the binary form only for a block
		// that has a location.
		int b2 = b.readUByte();
		assert (b2 & 0xe0) == 32;

		int address = b.readUShort();
		fb = findFb(address);
		if (fb == null)
			throw sneakyThrow(new Exception("Warning: unable to find fb at " + address
				+ " in " + u.getDevice()));
		
		if ((b2 & 1) != 0)
		{
			double x = b.readShort();
			double y = b.readShort();
			int page = 0;
			if ((b2 & 2) != 0) page = b.readUByte();
			location = new UserGraphicPoint(x, y, page);
			if ((b2 & 4) != 0)
			{
				// In the orientation byte, the low three bits are the orientation code and bit 8
				// is the suppress flag: 0x0B gives suppress true with code 3.
				int b3 = b.readUByte();
				suppressLabel = (b3 & 8) == 8;
				orientation = GraphicOrientation.fromCode(b3 & 7);
			}
		}
		if ((b2 & 8) != 0)
			name = b.readString();
		if ((b2 & 16) != 0)
		{
			macroMap = new HashMap();
			// A one-byte count is followed by 24-bit packed entries, each stored under its own
			// index.
			int count = b.readUByte();
			for (int i = 0; i < count; i++)
			{
				MacroEntry e = new MacroEntry(b.readUInt24());
				macroMap.put(e.index, e);
			}
		}
	}


	public void writeBinary(ExportBuffer b)
	{
		// Mirrors the binary constructor's order, ORing each flag into the header after its
		// section has been written.
		int b1 = b.pos;
		b.writeUByte(32);
		b.writeUShort(fb.getBaseId());

		if (location != null)
		{
			b.writeDoubleAsShort(location.x);
			b.writeDoubleAsShort(location.y);
			b.orByteAt(b1, 1);
			if (location.page != 0)
			{
				b.writeUByte(location.page);
				b.orByteAt(b1, 2);
			}
			// Both the orientation and the suppress flag share one byte, so it is written when
			// either one is non-default.
			if (suppressLabel || orientation != null &&
				orientation != UserData.DEFAULT_ORIENTATION)
			{
				b.writeUByte(orientation.code | (suppressLabel ? 8 : 0));
				b.orByteAt(b1, 4);
			}
		}
		if (name != null)
		{
			b.writeString(name);
			b.orByteAt(b1, 8);
		}
		if (macroMap != null)
		{
			b.writeUByte(macroMap.size());
			for (MacroEntry entry : (Collection<MacroEntry>)macroMap.values())
				b.writeInt24(entry.toPacked());
			b.orByteAt(b1, 16);
		}
		
	}

	public void copyFrom(UserFb u)
	{
		// Requires both objects to describe the same block. The suppress flag is always taken, the
		// orientation only together with a changed location, and a name change fires the label
		// event.
		assert fb.equals(u.fb);
		suppressLabel = u.suppressLabel;
		if (!(location == null ? u.location == null : location.equals(u.location)))
		{
			location = u.location;
			orientation = u.orientation;
		}
		if (!(name == null ? u.name == null : name.equals(u.name)))
		{
			name = u.name;
			fb.fireEvent(new DeviceEvent(this, 19));
		}
	}


	public void refreshName()
	{
		// The event is fired only when there is a custom name to show.
		if (name != null) refreshLabel();
	}


	public void refreshLabel()
	{
		fb.fireEvent(new DeviceEvent(this, 19));
	}

	public boolean hasLocation()
	{
		return location != null;
	}


// Debug

	public void appendDescription(StringBuffer sb)
	{
		sb.append(fb.getQualifiedName());
		sb.append(" : ");
		if (suppressLabel) sb.append(" [suppress label]");
		if (location != null)
		{
			sb.append(" location = (");
			sb.append(location.x);
			sb.append(", ");
			sb.append(location.y);
			sb.append(")");
			if (location.page != 0)
			{
				sb.append(" on page ");
				sb.append(location.page);
			}
			if (orientation != null && orientation != UserData.DEFAULT_ORIENTATION)
			{
				sb.append(" ");
				sb.append(orientation);
			}
		}
		if (name != null)
		{
			sb.append(" name = ");
			sb.append(name);
		}
		if (macroMap != null)
		{
			sb.append(" macroMap = ");
			sb.append(BlockContainer.serializeMap(macroMap));
		}
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		appendDescription(sb);
		return sb.toString();
	}

	public boolean isEmpty()
	{
		// Orientation is ignored, because it only matters once a location exists.
		return location == null && name == null && !suppressLabel &&
			macroMap == null;
	}

// equals()/hashCode()

		public boolean equals(Object o)
		{
			// Compares every field except the owning document.
			if (!(o instanceof UserFb)) return false;
			UserFb u = (UserFb)o;
			if (!fb.equals(u.fb)) return false;
			if (suppressLabel != u.suppressLabel) return false;
			if (location == null ?
				u.location != null : !location.equals(u.location))
				return false;
			if (orientation == null ?
				u.orientation != null : !orientation.equals(u.orientation))
				return false;
			if (name == null ? u.name != null : !name.equals(u.name)) 
				return false;
			if (macroMap == null ?
				u.macroMap != null : !macroMap.equals(u.macroMap))
				return false;
			return true;
		}

		public int hashCode()
		{
			int h = fb.hashCode();
			// A set suppress flag adds a mixing step with no addend; each other field is skipped
			// when it is null.
			if (suppressLabel) h = 37 * (629 + h);
			if (location != null) h = 37 * (629 + h) + location.hashCode();
			if (orientation != null) h = 37 * (629 + h) + orientation.hashCode();
			if (name != null) h = 37 * (629 + h) + name.hashCode();
			if (macroMap != null) h = 37 * (629 + h) + macroMap.hashCode();
			return h;
		}


	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased at run time, so the original exception propagates
		// unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(...)",
		// and the method never actually returns.
		throw (T)thrown;
	}


	// Instance data

	final DefaultUserData document;
	final FunctionBlock fb;
	/**
	 * Null means the block has not been placed.
	 */
	UserGraphicPoint location;
	boolean suppressLabel;
	/**
	 * May be null; every use checks for null or for the default before relying on it.
	 */
	GraphicOrientation orientation;
	String name;
	Map macroMap;
}
