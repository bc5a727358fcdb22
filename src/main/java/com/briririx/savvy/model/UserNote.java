/*
 * Holds a text label placed at a point on a page, together with its font, palette color and an
 * optional panel link, and converts it among memory, a packed binary record and a user-note XML
 * element. In the binary record, font size, family, bold, italic and color fill two bytes, and a
 * flag in the leading byte says whether a panel link follows the text; createFont and encodeStyle
 * are the two halves of that packing. The XML form omits values equal to the defaults, and the XML
 * constructor puts those defaults back. A panel link of -1 means none, and a note is underlined
 * exactly when a link is set.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.PaletteColor;

import java.awt.Font;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.briririx.savvy.XmlUtil;

/** User-entered note displayed as a label at a specified location on a page. */
class UserNote implements TextGraphic {

    public UserGraphicPoint location = null;
    public String text = null;
    public Font font = new Font("sansserif", Font.PLAIN, 12);
    public PaletteColor color = PaletteColor.BLACK;
    /**
     * Any value other than -1 is written as one unsigned byte, so the XML constructor keeps it
     * within 0 to 255.
     */
    public int panelLink = -1;

    public UserNote(DefaultUserData owner, UserGraphicPoint location,
                String text, Font font, PaletteColor style,
                int panelLink) {
        this.owner = owner;
        this.location = location;
        this.text = text;
        this.font = font;
        this.color = style;
        this.panelLink = panelLink;
    }

    /** Reads a note from its binary form. */
    public UserNote(DefaultUserData owner, ExportBuffer buf) {
        this.owner = owner;
        // The top three bits of the leading byte must read 101 (0xA0), and bit 0 says whether a
        // panel-link byte follows the text.
        int flags = buf.readUByte();
        assert (flags & 0xE0) == 0xA0;
        // The byte holds the point size minus one, so a 12-point font is stored as 11 and sizes 1
        // to 256 fit.
        int size = buf.readUByte() + 1;
        // The low four bits hold the palette color index, bits 4 and 5 the font family, bit 6 bold
        // and bit 7 italic.
        int style = buf.readUByte();
        this.font = createFont(style, size);
        this.color = PaletteColor.fromIndex(style & 0xF);
        // The read order must match exportTo: x, y, page, text, then the optional link byte.
        this.location = new UserGraphicPoint(buf.readShort(), buf.readShort(), buf.readUByte());
        this.text = buf.readString();
        if ((flags & 1) != 0) {
            this.panelLink = buf.readUByte();
        }
    }

    /** Parses a user-note XML element. */
    public UserNote(DefaultUserData owner, Element el) {
        this.owner = owner;
        // A missing attribute gives an empty string; writeXml leaves the font out when it is
        // sansserif and the size when it is 12, so those are the defaults here.
        this.font = new Font(el.hasAttribute("font") ? el.getAttribute("font") : "sansserif",
                             parseFace(el.getAttribute("face")),
                             el.hasAttribute("size") ? Integer.parseInt(el.getAttribute("size")) : 12);
        this.color = PaletteColor.fromKey(el.getAttribute("color"));
        NodeList children = el.getElementsByTagName("user-graphic-point");
        // Only the first user-graphic-point descendant is used; it supplies x, y and page.
        this.location = new UserGraphicPoint((Element)children.item(0));
        this.text = el.getAttribute("text");
        if (el.hasAttribute("panel-link")) {
            this.panelLink = Integer.valueOf(el.getAttribute("panel-link"));
            // A value that does not fit in one unsigned byte falls back to -1, meaning no link.
            if (this.panelLink > 0xFF || this.panelLink < 0) this.panelLink = -1;
        }
    }

    @Override
    public void writeXml(PrintWriter pw) {
        // Each optional attribute starts by closing the previous attribute's quote, and the "\">
        // written after them closes the last one.
        pw.print("\t\t\t<user-note text=\"");
        XmlUtil.printEscaped(pw, this.text);
        String fontName = this.font.getName();
        if (!fontName.equals("sansserif")) {
            pw.print("\" font=\"");
            pw.print(fontName);
        }
        int size = this.font.getSize();
        if (size != 12) {
            pw.print("\" size=\"");
            pw.print(size);
        }
        // A plain font writes no face attribute, so a font that is not plain and not bold must be
        // italic.
        if (!this.font.isPlain()) {
            pw.print("\" face=\"");
            if (this.font.isBold()) {
                if (this.font.isItalic())
                    pw.print("bold-italic");
                else
                    pw.print("bold");
            } else {
                pw.print("italic");
            }
        }
        if (this.color != PaletteColor.BLACK) {
            pw.print("\" color=\"");
            pw.print(this.color.key);
        }
        if (this.panelLink != -1) {
            pw.print("\" panel-link=\"");
            pw.print(this.panelLink);
        }
        pw.print("\">\r\n");
        this.location.writeXml(pw);
        pw.print("\r\n");
        pw.print("\t\t\t</user-note>");
    }

    public void exportTo(ExportBuffer buf) {
        // Saves the position of the leading byte so that bit 0 can be set after the text once the
        // link byte is written.
        int pos = buf.pos;
        buf.writeUByte(0xA0);
        buf.writeUByte(this.font.getSize() - 1);
        buf.writeUByte(encodeStyle(this.font, this.color));
        buf.writeDoubleAsUShort(this.location.x);
        buf.writeDoubleAsUShort(this.location.y);
        buf.writeUByte(this.location.page);
        buf.writeString(this.text);
        // "Panel link" feature: flagged by bit 0 of the leading byte
        if (this.panelLink != -1) {
            buf.writeUByte(this.panelLink);
            // Turns 0xA0 into 0xA1, which the binary constructor tests before it reads the
            // trailing link byte.
            buf.orByteAt(pos, 0x01);
        }
    }

    private Font createFont(int style, int size) {
        String fontName;

        // Bits 4 and 5 select the family: 01 is serif, 10 is monospaced, and 00 or 11 is
        // sansserif. For style 0x53, 0x53 & 0x30 is 0x10, so the font is serif; bit 6 makes it
        // bold, and the color index is 3.
        if ((style & 0x30) == 0x10)
            fontName = "serif";
        else if ((style & 0x30) == 0x20)
            fontName = "monospaced";
        else
            fontName = "sansserif";

        int fontStyle = Font.PLAIN;
        // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so the additions give BOLD, ITALIC or
        // BOLD|ITALIC.
        if ((style & 0x40) != 0) fontStyle++;
        if ((style & 0x80) != 0) fontStyle+=2;

        return new Font(fontName, fontStyle, size);
    }

    private int parseFace(String face) {
        if (face.equals("plain")) {
            return Font.PLAIN;
        } else if (face.equals("bold")) {
            return Font.BOLD;
        } else if (face.equals("italic")) {
            return Font.ITALIC;
        } else if (face.equals("bold-italic")) {
            return Font.BOLD | Font.ITALIC;
        } else {
            // An unknown face, or the empty string from a missing attribute, reads as plain.
            return Font.PLAIN;
        }
    }

    /** Encodes text style options as a bitfield. */
    private int encodeStyle(Font font, PaletteColor color) {
        // This mirrors createFont. A serif bold font in color 3 encodes as 3 + 0x10 + 0x40 = 0x53,
        // so the color index must stay below 16 to keep out of the family bits.
        int code = color.index;

        String name = font.getName();
        // Font names other than serif and monospaced add no family bits and read back as
        // sansserif.
        if (name.equals("serif"))
            code += 0x10;
        else if (name.equals("monospaced"))
            code += 0x20;

        if (font.isBold())
            code += 0x40;
        if (font.isItalic())
            code += 0x80;

        return code;
    }

    // Implement TextGraphic interface:

    @Override
    public String getName2() {
        return this.text;
    }

    @Override
    public UserGraphicPoint getPoint() {
        return this.location;
    }

    @Override
    public GraphicOrientation getOrientation() {
        // A note always reports the default orientation, and setPlacement keeps only the point it
        // is given.
        return UserData.DEFAULT_ORIENTATION;
    }

    @Override
    public void setPlacement(UserGraphicPoint point, GraphicOrientation orientation) {
        this.location = point;
    }

    @Override
    public Font getFont() {
        return this.font;
    }

    @Override
    public PaletteColor getStyle() {
        return this.color;
    }

    @Override
    public int getSize() {
        // Returns the panel link, or -1 when there is none.
        return this.panelLink;
    }

    @Override
    public boolean isUnderlined() {
        return this.panelLink != -1;
    }

    public void appendDescription(StringBuffer sb) {
        sb.append("\"");
        sb.append(this.text);
        sb.append("\" : ");
        sb.append(" location = (");
        sb.append(this.location.x);
        sb.append(", ");
        sb.append(this.location.y);
        sb.append(")");
        sb.append(" on page ");
        sb.append(this.location.page);
        sb.append("; ");
        sb.append(this.font);
        sb.append("; ");
        sb.append(this.color);
        if (isUnderlined()) {
            sb.append("; panel link -> ");
            sb.append(this.panelLink);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        appendDescription(sb);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // The owner is neither compared nor hashed, so notes belonging to different owners can be
        // equal.
        if (!(o instanceof UserNote)) return false;
        UserNote n = (UserNote)o;
        if (!this.text.equals(n.text)) return false;
        if (!this.location.equals(n.location)) return false;
        if (!this.font.equals(n.font)) return false;
        if (!this.color.equals(n.color)) return false;
        if (this.panelLink != n.panelLink) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37*result + this.text.hashCode();
        result = 37*result + this.location.hashCode();
        result = 37*result + this.font.hashCode();
        result = 37*result + this.color.hashCode();
        result = 37*result + this.panelLink;
        return result;
    }


    final DefaultUserData owner;

}
