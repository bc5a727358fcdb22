/*
 * Holds an unchangeable x, y and zero-based page index, read from and written to a
 * user-graphic-point XML element.
 */
package com.briririx.savvy.model;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A wrapper around a point and a page index.
 */

public class UserGraphicPoint
{
	public final double x;
	public final double y;
	public final int page;	// 0 to 255
	
	public UserGraphicPoint (double x, double y, int page)
	{
		this.x = x;
		this.y = y;
		this.page = page;
	}
	
	public UserGraphicPoint (Element element) {
		x = Double.parseDouble(element.getAttribute("x"));
		y = Double.parseDouble(element.getAttribute("y"));
		// A missing page attribute gives an empty string, which is read as 0; writeXml
		// omits page when it is 0.
		String pageAttr = element.getAttribute("page");
		page = pageAttr.length() == 0 ? 0 : Integer.parseInt(pageAttr);
	}
	
	public void writeXml (PrintWriter w) {
		w.print("\t\t\t\t<user-graphic-point x=\"");
		w.print(x);
		w.print("\" y=\"");
		w.print(y);
		if (page != 0) {
			w.print("\" page=\"");
			w.print(page);
		}
		w.print("\"/>");
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof UserGraphicPoint))
			return false;
		UserGraphicPoint rhs = (UserGraphicPoint) o;
		// Coordinates count as equal within 0.01, so (1.004, 2.0) equals (1.0, 2.0) on the same
		// page. The page must match exactly.
		if (Math.abs(this.x - rhs.x) > 0.01)
			return false;
		if (Math.abs(this.y - rhs.y) > 0.01)
			return false;
		if (this.page != rhs.page)
			return false;
		return true;
	}
	
	public int hashCode() {
		int result = 17;
		result = 37 * result + page;
		long lx = Double.doubleToLongBits(x);
		result = 37 * result + (int)(lx ^ (lx >>> 32));
		long ly = Double.doubleToLongBits(y);
		result = 37 * (37 * 17 + result) + (int)(ly ^ (ly >>> 32));
		return result;
	}
	
	public String toString() {
		// Page 0 is left out of the text, while another page shows in brackets, as in ([2] 1.0,
		// 3.5).
		if (page == 0)
			return "(" + x + ", " + y + ")";
		return "([" + page + "] " + x + ", " + y + ")";
		
	}
}
