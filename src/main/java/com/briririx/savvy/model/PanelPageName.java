/*
 * Holds one panel page's number and its user-given name for the DefaultUserData that owns it, and
 * moves that pair between memory, a binary export record and a user-panel-page-name XML element.
 * The binary form is a 0xDF tag byte, the page as one unsigned byte, then the name string, and the
 * binary constructor reads these back in the same order. Equality and hashing take in the owner's
 * device, the page and the name.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.briririx.savvy.XmlUtil;

/** Entry that gives the user-specified name for a single panel page. */
class PanelPageName implements DeviceEntry {

    public PanelPageName(DefaultUserData owner, int page, String name) {
        this.owner = owner;
        this.page = page;
        this.name = name;
    }

    /**
     * Expects the buffer to be positioned at the 0xDF tag byte; the tag is checked only by an
     * assert.
     */
    public PanelPageName(DefaultUserData owner, ExportBuffer buf) {
        this.owner = owner;
        int id = buf.readUByte();
        assert id == 0xDF;
        this.page = buf.readUByte();
        this.name = buf.readString();
    }

    public PanelPageName(DefaultUserData owner, Element el) {
        this.owner = owner;
        // A missing or non-numeric page attribute makes parseInt throw NumberFormatException.
        this.page = Integer.parseInt(el.getAttribute("page"));
        this.name = el.getAttribute("name");
    }

    @Override
    public void writeXml(PrintWriter pw) {
        pw.print("\t\t\t<user-panel-page-name page=\"");
        pw.print(this.page);
        pw.print("\" name=\"");
        XmlUtil.printEscaped(pw, this.name);
        pw.print("\" />");
    }

    public void exportTo(ExportBuffer buf) {
        buf.writeUByte(0xDF);
        // The page takes one unsigned byte, and the binary constructor reads it back as a value
        // from 0 to 255.
        buf.writeUByte(this.page);
        buf.writeString(this.name);
    }

    public void copyNameFrom(PanelPageName o) {
        // Only the name is copied; the assert requires both entries to describe the same page.
        assert this.page == o.page;
        this.name = o.name; // duplicates ok b/c strings are immutable
    }


    // Implement DeviceEntry interface:

    @Override
    public Device getDevice() { return this.owner.getDevice(); }

    @Override
    public int getIndex() { return this.page; }

    @Override
    public Integer getNumber() { return this.page; }

    @Override
    public String getName2() { return this.name; }

    @Override
    public String getName() {
        // Builds an underlined heading: the first line is the "PAGE" string, the page number and
        // the quoted name, and the second line is one dash per character of the first. If that
        // string is Page, page 3 named Intro gives the 14-character line Page 3 "Intro" followed
        // by 14 dashes.
        StringBuffer sb = new StringBuffer();
        sb.append(Toolbox.getString("PAGE"));
        sb.append(" ");
        sb.append(this.page);
        sb.append(" \"");
        sb.append(this.name);
        sb.append("\"");
        // The length is taken before the newline so the dashes match the heading line only.
        int length = sb.length();
        sb.append("\n");
        for (int i = 0; i < length; i++) sb.append('-');
        return sb.toString();
     }


    public void appendDescription(StringBuffer sb) {
        sb.append("Panel Page Name: page = ");
        sb.append(this.page);
        sb.append(", name = ");
        sb.append(this.name);
        sb.append("; device = ");
        sb.append(getDevice());
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        appendDescription(sb);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PanelPageName)) return false;
        PanelPageName dpfa = (PanelPageName)o;
        // Entries from different devices never compare equal, even when page and name match.
        if (!this.getDevice().equals(dpfa.getDevice())) return false;
        if (this.page != dpfa.page) return false;
        if (!this.name.equals(dpfa.name)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Hashes the same three values that equals compares, so equal entries get equal hash
        // codes.
        result = 37*result + this.getDevice().hashCode();
        result = 37*result + this.page;
        result = 37*result + this.name.hashCode();

        return result;
    }


    final DefaultUserData owner;
    /** Number of the page. */
    private int page;
    /** User-assigned name for the page. */
    private String name;

}
