/*
 * Represents a text note placed on a page, with a font, a colour index and an optional link to a
 * panel page in 0..255, where -1 means none. Notes are read from and written to two forms: a
 * binary record whose style byte packs font family, bold, italic and colour, and an XML element
 * that leaves out attributes at their defaults. fontFromFlags and encodeStyle, and each
 * constructor with its matching writer, must stay in step, since each reader expects exactly the
 * layout its writer produces. In the binary form, bit 1 of the leading flags byte signals the
 * optional panel-link byte.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.model.ColorIndex;

import java.awt.Font;
import java.io.PrintWriter;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class UserNote implements Note
{
	public UserNote(Link link, Placement loc, String txt, Font font,
		ColorIndex c, int lnk)
	{
		Objects.requireNonNull(link);
		location = loc;
		text = txt;
		this.font = font;
		color = c;
		panelLink = lnk;
	}
	
	public Placement location = null;
	public String text = null;
	public Font	font = new Font("sansserif", Font.PLAIN, 12);
	public ColorIndex color = ColorIndex.DEFAULT;
	public int panelLink = -1;	// 0..255, -1 => none
	
	public UserNote(Link link, ByteStream raw)
	{
		Objects.requireNonNull(link);
		int flags = raw.readByte();
		assert	(flags & 224) == 160;
		// Size is stored one less than the point size, so a stored 11 gives a 12-point font;
		// writeTo subtracts one to match.
		int fontSize = raw.readByte();
		fontSize++;
		int fontFlags = raw.readByte();
		font = fontFromFlags(fontFlags, fontSize);
		// low nibble of the font flags holds the colour code
		color = ColorIndex.fromCode(fontFlags & 15);
		// Two shorts, x then y, followed by the page as one byte, in the same order writeTo uses.
		location = new Placement(raw.readShort(), raw.readShort(), raw
			.readByte());
		text = raw.readString();
		// The link byte exists only when bit 1 of the flags is set; otherwise panelLink keeps its
		// default of -1.
		if((flags & 1) != 0)
			panelLink = raw.readByte();
	}

	public UserNote(Link link, Element e)
	{
		Objects.requireNonNull(link);
		String face = e.getAttribute("face");
		// write omits font when it is sansserif and size when it is 12, so those are the defaults here.
		String family = e.hasAttribute("font") ? e.getAttribute("font") : "sansserif";
		int size = e.hasAttribute("size") ? Integer.parseInt(e.getAttribute("size")) : 12;
		font = new Font(family, parseFaceStyle(face), size);
		color = ColorIndex.fromName(e.getAttribute("color"));
		NodeList gpList = e.getElementsByTagName("user-graphic-point");
		// The location comes from the first user-graphic-point child element.
		location = new Placement((Element) gpList.item(0));
		text = e.getAttribute("text");
		if(e.hasAttribute("panel-link"))
		{
			panelLink = Integer.valueOf(e.getAttribute("panel-link")).intValue();
			// Values outside 0..255 are treated as no link rather than rejected.
			if(panelLink > 255 || panelLink < 0)
				panelLink = -1;
		}
	}

	@Override
	public void write(PrintWriter out)
	{
		out.print("\t\t\t<user-note text=\"");
		XmlUtil.printEscaped(out, text);
		String fontName = font.getName();
		if(!fontName.equals("sansserif"))
		{
			out.print("\" font=\"");
			out.print(fontName);
		}
		int fontSize = font.getSize();
		if(fontSize != 12)
		{
			out.print("\" size=\"");
			out.print(fontSize);
		}
		// A plain font omits face; a non-plain font that is not bold must be italic, so the else
		// branch prints italic.
		if(!font.isPlain())
		{
			out.print("\" face=\"");
			if(font.isBold())
			{
				if(font.isItalic())
					out.print("bold-italic");
				else
					out.print("bold");
			} else
			{
				out.print("italic");
			}
		}
		if(color != ColorIndex.DEFAULT)
		{
			out.print("\" color=\"");
			out.print(color.xmlName);
		}
		if(panelLink != -1)
		{
			out.print("\" panel-link=\"");
			out.print(panelLink);
		}
		// Each optional attribute begins by closing the previous value's quote, so this line
		// closes whichever attribute was written last.
		out.print("\">\r\n");
		location.write(out);
		out.print("\r\n");
		out.print("\t\t\t</user-note>");
	}

	public void writeTo(ByteStream raw)
	{
		// The flags byte position is kept so its panel-link bit can be set once the optional byte
		// has been written.
		int lenByteIndex = raw.position;
		raw.writeByte(160);
		raw.writeByte(font.getSize() - 1);
		raw.writeByte(encodeStyle(font, color));
		raw.writeShort(location.x);
		raw.writeShort(location.y);
		raw.writeByte(location.page);
		raw.writeString(text);
		if(panelLink != -1)
		{
			raw.writeByte(panelLink);
			// mark the panel link as present in the leading flags byte
			raw.setBits(lenByteIndex, 1);
		}
	}

	/**
	 * Bits 16 and 32 (mask 48) select serif or monospaced, anything else sansserif; bit 64 adds
	 * Font.BOLD (1) and bit 128 adds Font.ITALIC (2). For example flags 213 = 128+64+16+5 give a
	 * bold-italic serif font, and the caller reads colour code 5 separately.
	 */
	private Font fontFromFlags(int flags, int size)
	{
		String family;
		if((flags & 48) == 16)
			family = "serif";
		else
		if((flags & 48) == 32)
			family = "monospaced";
		else
			family = "sansserif";
		int style = 0;
		if((flags & 64) != 0)
			style++;
		if((flags & 128) != 0)
			style += 2;
		return new Font(family, style, size);
	}

	/**
	 * Maps the XML face names to Font style values; any other string gives plain.
	 */
	private int parseFaceStyle(String face)
	{
		if(face.equals("plain"))
			return 0;
		if(face.equals("bold"))
			return 1;
		if(face.equals("italic"))
			return 2;
		if(face.equals("bold-italic"))
			return 3;
		else
			return 0;
	}

	/**
	 * Reverses fontFromFlags and adds the colour code in the low bits: a bold monospaced font with
	 * colour code 3 encodes as 3+32+64 = 99.
	 */
	private int encodeStyle(Font font, ColorIndex color)
	{
		int style = 0 + color.code;
		String family = font.getName();
		if(family.equals("serif"))
			style += 16;
		else
		if(family.equals("monospaced"))
			style += 32;
		if(font.isBold())
			style += 64;
		if(font.isItalic())
			style += 128;
		return style;
	}

	@Override
	public String getText() { return text; }
	@Override
	public Placement getLocation() { return location; }
	@Override
	public AnnotationType getType() { return UserData.STATE_0; }
	@Override
	public void setLocation(Placement placement, AnnotationType type)
	{
		location = placement;
	}
	@Override
	public Font getFont() { return font; }
	@Override
	public ColorIndex getColor() { return color; }

	@Override
	public int getPanelLink() { return panelLink; }
	@Override
	public boolean hasPanelLink() { return panelLink != -1; }

	public void describe(StringBuffer result)
	{
		result.append("\"");
		result.append(text);
		result.append("\" : ");
		result.append(" location = (");
		result.append(location.x);
		result.append(", ");
		result.append(location.y);
		result.append(")");
		result.append(" on page ");
		result.append(location.page);
		result.append("; ");
		result.append(font);
		result.append("; ");
		result.append(color);
		if(hasPanelLink())
		{
			result.append("; panel link -> ");
			result.append(panelLink);
		}
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		describe(result);
		return result.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof UserNote))
			return false;
		UserNote note = (UserNote) obj;
		if(!text.equals(note.text))
			return false;
		if(!location.equals(note.location))
			return false;
		if(!font.equals(note.font))
			return false;
		if(!color.equals(note.color))
			return false;
		if(panelLink != note.panelLink)
		{
			return false;
		} else
		{
			return true;
		}
	}

	@Override
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + text.hashCode();
		result = 37 * result + location.hashCode();
		result = 37 * result + font.hashCode();
		result = 37 * result + color.hashCode();
		result = 37 * result + panelLink;
		return result;
	}

}
