/*
 * Holds a user-assigned name for one panel page and converts it between three forms: direct
 * values, a binary record in a PanelDataStream, and an XML element. The binary record is a tag
 * byte 0xdf, then the page as one byte, then the name string; the stream constructor and write
 * keep that order. The XML form uses the page and name attributes that writeXml emits. The device
 * is looked up through owner each time rather than stored, and equality and hashing cover device,
 * page and name.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.RecentFilesStore;
import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
* Storage for a custom page name.
*/
class PanelPageName
implements FontColor
{
    /**
     * Source of the device for getDevice, and so of the device part of equals, hashCode and
     * appendTo.
     */
    final DefaultUserData owner;

    private int page;
    private String name;

    public PanelPageName (DefaultUserData owner, int page, String name)
    {
        this.owner = owner;
        this.page = page;
        this.name = name;
    }

    public PanelPageName (DefaultUserData owner, PanelDataStream in)
    {
        this.owner = owner;
        // The tag byte is checked only when assertions are enabled; otherwise it is consumed and
        // the next bytes are read as page and name regardless.
        int t = in.readByte();
        assert t == 0xdf;
        this.page = in.readByte();
        this.name = in.readString();
    }

    public PanelPageName (DefaultUserData owner, Element e)
    {
        this.owner = owner;
        // parseInt throws NumberFormatException when the page attribute is not a decimal integer;
        // no range check is made here.
        this.page = Integer.parseInt (e.getAttribute ("page"));
        this.name = e.getAttribute ("name");
    }

    @Override
    public void writeXml (PrintWriter out)
    {
        out.print ("\t\t\t<user-panel-page-name page=\"");
        out.print (page);
        out.print ("\" name=\"");
        // Only the name goes through RecentFilesStore.writeEscaped; the page is a number and is
        // printed directly.
        RecentFilesStore.writeEscaped (out, name);
        out.print ("\" />");
    }

    public void write (PanelDataStream out)
    {
        out.writeByte (0xdf);
        // One byte for the page, matching the single readByte in the stream constructor.
        out.writeByte (page);
        out.writeString (name);
    }

    public void copyNameFrom (PanelPageName source)
    {
        // Only the name is copied, and the matching page is checked only under assertions.
        assert this.page == source.page;
        this.name = source.name;
    }


    // interface FontColor

    @Override
    public Device getDevice()
    {
        return owner.context.device;
    }

    @Override
    public int getPage()
    {
        return page;
    }

    @Override
    public Integer getPageKey()
    {
        return new Integer (page);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String describe()
    {
        StringBuffer sb = new StringBuffer();
        sb.append (Toolbox.getString ("PAGE"));
        sb.append (" ");
        sb.append (page);
        sb.append (" \"");
        sb.append (name);
        sb.append ("\"");
        // The heading length is taken before the newline, so the dash line below is exactly as
        // long as the heading: a 14-character heading gets 14 dashes.
        int banner = sb.length();
        sb.append ("\n");
        for (int i = 0; i < banner; i++)
            sb.append ('-');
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
        sb.append ("Panel Page Name: page = ");
        sb.append (page);
        sb.append (", name = ");
        sb.append (name);
        sb.append ("; device = ");
        sb.append (getDevice());
    }

    @Override
    public boolean equals (Object o)
    {
        if (!(o instanceof PanelPageName))
            return false;
        PanelPageName other = (PanelPageName)o;
        if (!this.getDevice().equals (other.getDevice()))
            return false;
        if (this.page != other.page)
            return false;
        if (!this.name.equals (other.name))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37*result + getDevice().hashCode();
        result = 37*result + page;
        // Each step multiplies the running value by 37 before adding a field; this last step adds
        // 629 to the running value before multiplying.
        result = 37*(629 + result) + name.hashCode();
        return result;
    }

}
