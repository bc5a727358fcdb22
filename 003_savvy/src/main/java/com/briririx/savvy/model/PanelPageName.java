/*
 * Holds a user-assigned name for one panel page of a device, reached through its owning Link. It
 * can be built directly, from the binary stream or from an XML element, and written back in both
 * forms. The binary form is a fixed marker byte, the page as one byte, then the name string, read
 * and written in that same order. Equality and hashing combine the owner's device with page and
 * name, so the same page name on two devices stays distinct.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.util.Objects;

import org.w3c.dom.Element;

class PanelPageName
	implements PanelPage
{
	public PanelPageName(Link link, int pg, String nm)
	{
		Objects.requireNonNull(link);
		owner = link;
		page = pg;
		name = nm;
	}

	private int page;
	private String name;
	/**
	 * Every constructor requires it non-null; getDevice reads the device through it, so equals,
	 * hashCode and describe all depend on it.
	 */
	final Link owner;

	public PanelPageName(Link link, ByteStream raw)
	{
		Objects.requireNonNull(link);
		owner = link;
		int flags = raw.readByte();
		// The marker is checked only when assertions are enabled; the page follows as a single
		// byte.
		assert	flags == 223;
		page = raw.readByte();
		name = raw.readString();
	}

	public PanelPageName(Link link, Element e)
	{
		Objects.requireNonNull(link);
		owner = link;
		page = Integer.parseInt(e.getAttribute("page"));
		name = e.getAttribute("name");
	}

	@Override
	public void write(PrintWriter out)
	{
		out.print("\t\t\t<user-panel-page-name page=\"");
		out.print(page);
		out.print("\" name=\"");
		XmlUtil.printEscaped(out, name);
		out.print("\" />");
	}

	public void writeTo(ByteStream raw)
	{
		raw.writeByte(223);
		raw.writeByte(page);
		raw.writeString(name);
	}

	/**
	 * Takes the name from another entry for the same page; the page itself never changes, and a
	 * different page is caught only by the assertion.
	 */
	public void update(PanelPageName link)
	{
		assert	page == link.page;
		name = link.name;
	}

	@Override
	public Device getDevice()	{ return owner.data.device; }
	@Override
	public int getPage()	{ return page; }
	@Override
	public Integer getPageNumber()	{ return page; }
	@Override
	public String getName() 	{ return name; }

	@Override
	public String getTitle()
	{
		StringBuffer result = new StringBuffer();
		result.append(Toolbox.getString("PAGE"));
		result.append(" ");
		result.append(page);
		result.append(" \"");
		result.append(name);
		result.append("\"");
		// pos marks the end of the first line so the dash row matches its length: with a label
		// Page, page 3 and name Main the line Page 3 "Main" is 13 characters, so 13 dashes follow.
		int pos = result.length();
		result.append("\n");
		// underline the title line
		for(int i = 0; i < pos; i++)
			result.append('-');

		return result.toString();
	}

	public  void
	describe(StringBuffer result)
	{
		result.append("Panel Page Name: page = ");
		result.append(page);
		result.append(", name = ");
		result.append(name);
		result.append("; device = ");
		result.append(getDevice());
	}

	@Override public String toString()
	{
		StringBuffer result = new StringBuffer();
		describe(result);
		return result.toString();
	}

	@Override public boolean equals(Object obj)
	{
		if(!(obj instanceof PanelPageName))
			return false;
		PanelPageName pn = (PanelPageName) obj;
		if(!getDevice().equals(pn.getDevice()))
			return false;
		if(page != pn.page)
			return false;
		if(!name.equals(pn.name))
			return false;
		return true;
	}

	@Override public int hashCode()
	{
		int result = 17;
		result = 37 * result + getDevice().hashCode();
		result = 37 * result + page;
		result = 37 * result + name.hashCode();
		return result;
	}

}
