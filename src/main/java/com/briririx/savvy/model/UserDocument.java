/*
 * Holds one document's view settings (zoom, origin, grid spacing, border image URL, title-box
 * code, label and split scales, and up to 256 indexed string attributes) and converts them to and
 * from XML and a packed binary record. All three constructors first set the same defaults, and the
 * XML and binary readers then override only the values that are present. The writers mostly omit
 * values equal to those defaults, so the defaults and the writers' "is it default" checks must
 * change together. isDefault, equals, hashCode and clone all walk the same set of fields.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class UserDocument
	implements Cloneable
{

	public float zoom;
	public Point2D origin;

	public double grid;
	public int titleBox;
	public float labelScale, splitScale;
	public URL border;

	public String[] attributes; // Indexed by user attribute id

	public UserDocument(DefaultUserData u)
	{
		this.document = u;
		zoom = 1f;
		origin = DefaultUserData.defaultOrigin;
		grid = 10;
		border = null;
		// Slot i holds the attribute with id i. A binary id is one unsigned byte, so it always
		// fits; an XML id outside 0–255 throws ArrayIndexOutOfBoundsException.
		attributes = new String[256];
		labelScale = 1f;
		splitScale = 1f;
		titleBox = 0;
	}



// XML constructor

	public UserDocument(DefaultUserData u, Element e)
		throws MalformedURLException, URISyntaxException
	{
		// The defaults are repeated here so that the attributes which are absent from the element
		// keep the same values as in the plain constructor.
		this.document = u;
		zoom = 1f;
		origin = DefaultUserData.defaultOrigin;
		grid = 10;
		border = null;
		attributes = new String[256];
		labelScale = 1f;
		splitScale = 1f;
		titleBox = 0;

		// zoom, grid, label-scale and split-scale are optional; a missing attribute keeps the
		// constructor default.
		if (e.hasAttribute("zoom")) zoom = Float.parseFloat(e.getAttribute("zoom"));

		if (e.hasAttribute("grid")) grid = Double.parseDouble(e.getAttribute("grid"));

		if (e.hasAttribute("border"))
			border = Toolbox.borderUrl(e.getAttribute("border"));

		// getElementsByTagName searches all descendants, not only direct children; a later element
		// with the same id overwrites an earlier one.
		NodeList nl = e.getElementsByTagName("user-attribute");
		int nul = nl.getLength();
		for (int i = 0; i < nul; i++)
		{
			Element ue = (Element)nl.item(i);
			int n = Integer.parseInt(ue.getAttribute("id"));
			attributes[n] = ue.getAttribute("value");
		}

		// Attributes "origin-x" and "origin-y" are optional
		if (e.hasAttribute("origin-x") && e.hasAttribute("origin-y"))
			origin = new Point2D.Double(
				Double.parseDouble(e.getAttribute("origin-x")),
				Double.parseDouble(e.getAttribute("origin-y")));

		if (e.hasAttribute("label-scale")) labelScale = Float.parseFloat(e.getAttribute("label-scale"));
		// Scales are clamped to the range 0.5–3, so a stored value of 4 loads as 3. This also
		// keeps writeBinary's one-byte encoding in range: 0.5 encodes to 0 and 3 encodes to 250.
		if (labelScale < .5f) labelScale = .5f;
		else if (labelScale > 3f) labelScale = 3f;
		if (e.hasAttribute("split-scale")) splitScale = Float.parseFloat(e.getAttribute("split-scale"));
		if (splitScale < .5f) splitScale = .5f;
		else if (splitScale > 3f) splitScale = 3f;

		// If the "title-box" attribute is specified, we use it as the
		// title-box code; if not, we use the current personalization code
		Attr titleBoxAttr = e.getAttributeNode("title-box");
		// getSpecified tells a value written on the element apart from one supplied by a
		// document-type default; only a written value is used.
		if (titleBoxAttr.getSpecified()) 
			titleBox = Integer.parseInt(titleBoxAttr.getValue());
		else
			titleBox = com.briririx.savvy.Capabilities.getPersonalizationCode();
	}



	/**
	 * Writes one indented element whose attributes appear only when they differ from the
	 * constructor defaults, except title-box, which is always written. One child element follows
	 * for each non-null attribute slot. The border is written relative to Toolbox.bordersUrl.
	 */
	public void writeXml(PrintWriter writer)
	{
		writer.print("\t\t\t<user-document");
		if (zoom != 1f)
		{
			writer.print(" zoom=\"");
			writer.print(zoom);
			writer.print("\"");
		}
		if (grid != 10)
		{
			writer.print(" grid=\"");
			writer.print(grid);
			writer.print("\"");
		}
		if (border != null)
		{
			URL base = Toolbox.bordersUrl;
			writer.print(" border=\"");
			com.briririx.savvy.XmlUtil.printEscaped
				(writer, Toolbox.relativeUrl(border, base));
			writer.print("\"");
		}
		if (origin.getX() != 0 || origin.getY() != 0)
		{
			writer.print(" origin-x=\"");
			writer.print(origin.getX());
			writer.print("\" origin-y=\"");
			writer.print(origin.getY());
			writer.print("\"");
		}
		if (labelScale != 1f)
		{
			writer.print(" label-scale=\"");
			writer.print(labelScale);
			writer.print("\"");
		}
		if (splitScale != 1f)
		{
			writer.print(" split-scale=\"");
			writer.print(splitScale);
			writer.print("\"");
		}
		writer.print(" title-box=\"");
		writer.print(titleBox);
		writer.print("\"");
		writer.print(">\r\n");
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i] != null)
			{
				writer.print("\t\t\t\t<user-attribute id=\"");
				writer.print(i);
				writer.print("\" value=\"");
				com.briririx.savvy.XmlUtil.printEscaped(writer, attributes[i]);
				writer.print("\"/>\r\n");
			}
		writer.print("\t\t\t</user-document>");
	}



// Binary constructor
		
	public UserDocument(DefaultUserData u, ExportBuffer b)
		throws MalformedURLException, URISyntaxException
	{
		// Reads the record written by writeBinary, and the sections must be read in the same order
		// they are written. The header's top three bits (mask 0xe0) must equal 128. Its low bits
		// say which optional sections follow: 1 border, 2 attributes, 4 origin, 8 scales, 16
		// title-box. Zoom and grid are always present. For example, header 145 (128|16|1) means a
		// border string and a title-box code follow the grid.
		this.document = u;
		zoom = 1f;
		origin = DefaultUserData.defaultOrigin;
		grid = 10;
		border = null;
		attributes = new String[256];
		labelScale = 1f;
		splitScale = 1f;
		titleBox = 0;

		int b2 = b.readUByte();
		assert (b2 & 0xe0) == 128;
		zoom = b.readFloat();
		grid = b.readShortAsDouble();
		if ((b2 & 1) != 0)
			border = Toolbox.resolveUrl(b.readString(), "borders/");
		if ((b2 & 2) != 0)
		{
			// The attribute count is one byte, followed by that many (id byte, string) pairs.
			int na = b.readUByte();
			for (int i = 0; i < na; i++)
			{
				int n = b.readUByte();
				attributes[n] = b.readString();
			}
		}
		if ((b2 & 4) != 0)
			origin = new Point2D.Double(b.readShort(), b.readShort());
		if ((b2 & 8) != 0)
		{
			// Each scale is stored as hundredths minus 50: byte 100 gives (100+50)/100 = 1.5.
			labelScale = (float)((b.readUByte() + 50) / 100.);
			splitScale = (float)((b.readUByte() + 50) / 100.);
		}
		if ((b2 & 16) != 0)
			titleBox = b.readUShort();
	}


	public void writeBinary(ExportBuffer b)
	{
		// Writes the header as bare 128, then ORs in each flag bit only after its section has been
		// written. b1 remembers the header position for that patching.
		int b1 = b.pos;
		b.writeUByte(128);
		b.writeFloat(zoom);
		b.writeDoubleAsUShort(grid);
		if (border != null)
		{
			b.writeString(Toolbox.relativeUrl(border, Toolbox.bordersUrl));
			b.orByteAt(b1, 1);
		}

		// Reserve a byte for the attribute count; drop it if there are none
		int n = 0;
		// Skipping a byte here leaves room for the count, which is only known after the loop;
		// setByteAt fills it in afterwards.
		int c = b.pos++;
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i] != null)
			{
				b.writeUByte(i);
				b.writeString(attributes[i]);
				n++;
			}
		if (n == 0) b.pos--;
		else
		{
			b.setByteAt(c, n);
			b.orByteAt(b1, 2);
		}

		if (origin.getX() != 0 || origin.getY() != 0)
		{
			b.writeDoubleAsShort(origin.getX());
			b.writeDoubleAsShort(origin.getY());
			b.orByteAt(b1, 4);
		}

		// Both scales are written together whenever either one differs, because a single flag bit
		// covers them. The cast truncates: 1.5 gives 1.5*100-50 = 100.
		if (labelScale != 1f || splitScale != 1f)
		{
			b.writeUByte((int)(labelScale * 100 - 50));
			b.writeUByte((int)(splitScale * 100 - 50));
			b.orByteAt(b1, 8);
		}
	
		// A zero title-box code is omitted, which matches the binary reader's default of 0.
		if (titleBox != 0)
		{
			b.writeUShort(titleBox);
			b.orByteAt(b1, 16);
		}
	}


// Debug

	public void appendDescription(StringBuffer sb)
	{
		// Builds a one-line debug text of every setting; the attributes are listed as "attribute i
		// = value," pairs.
		sb.append(" zoom = ");
		sb.append(zoom);
		sb.append(" grid = ");
		sb.append(grid);
		sb.append(" ");
		sb.append(" origin = (");
		sb.append(origin.getX());
		sb.append(", ");
		sb.append(origin.getY());
		sb.append(") ");
		sb.append(" title boc code = ");
		sb.append(titleBox);
		sb.append(" FB label scale = ");
		sb.append(labelScale);
		sb.append(" connection split scale = ");
		sb.append(splitScale);
		if (border != null)
		{
			sb.append("border = ");
			sb.append(Toolbox.relativeUrl(border, Toolbox.bordersUrl));
			sb.append(" ");
		}
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i] != null)
			{
				sb.append("attribute ");
				sb.append(i);
				sb.append(" = ");
				sb.append(attributes[i]);
				sb.append(", ");
			}
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		appendDescription(sb);
		return sb.toString();
	}

	public boolean isDefault()
	{
		// Returns true only when every field equals the plain constructor's value. A title-box
		// code of 0 counts as default, although the XML reader may set it from the personalization
		// code instead.
		if (zoom != 1f) return false;
		if (grid != 10) return false;
		if (border != null) return false;
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i] != null) return false;
		if (origin.getX() != 0) return false;
		if (origin.getY() != 0) return false;
		if (titleBox != 0) return false;
		if (labelScale != 1f) return false;
		if (splitScale != 1f) return false;
		return true;
	}

// equals()/hashCode()


	public boolean equals(Object o)
	{
		// Compares every field except the owning document. Attribute arrays are compared slot by
		// slot with Arrays.equals.
		if (!(o instanceof UserDocument)) return false;
		UserDocument u = (UserDocument)o;
		if (zoom != u.zoom) return false;
		if (!origin.equals(u.origin)) return false;
		if (grid != u.grid) return false;
		if (titleBox != u.titleBox) return false;
		if (labelScale != u.labelScale) return false;
		if (splitScale != u.splitScale) return false;
		if (border == null ? u.border != null : !border.equals(u.border))
			return false;
		if (!Arrays.equals(attributes, u.attributes)) return false;
		return true;
	}

	public int hashCode()
	{
		// Mixes the same fields that equals compares, in a fixed order, each step computing h =
		// 37*(629+h)+fieldHash. A null border and null attribute slots add no step, so objects
		// that are equal always hash alike.
		int h = Float.floatToIntBits(zoom);
		long bits = Double.doubleToLongBits(grid);
		h = 37 * (629 + h) + (int)(bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(origin.getX());
		h = 37 * (629 + h) + (int)(bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(origin.getY());
		h = 37 * (629 + h) + (int)(bits ^ (bits >>> 32));
		h = 37 * (629 + h) + titleBox;
		h = 37 * (629 + h) + Float.floatToIntBits(labelScale);
		h = 37 * (629 + h) + Float.floatToIntBits(splitScale);
		if (border != null)
			h = 37 * (629 + h) + border.hashCode();
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i] != null)
				h = 37 * (629 + h) + attributes[i].hashCode();
		return h;
	}

// Clonable

	protected Object clone()
	{
		// Starts from the defaults constructor, which gives a fresh attribute array, and then
		// copies the fields. The origin point is cloned so the copy gets its own Point2D, while
		// the strings and the border URL are shared.
		UserDocument u = new UserDocument(document);
		u.zoom = zoom;
		u.origin = (Point2D)origin.clone();
		u.grid = grid;
		u.titleBox = titleBox;
		u.labelScale = labelScale;
		u.splitScale = splitScale;
		u.border = border;
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i] != null)
				u.attributes[i] = attributes[i];
		return u;
	}

	/**
	 * The back-reference to the owning data, set by each constructor and carried over by clone.
	 */
	final DefaultUserData document;
}
