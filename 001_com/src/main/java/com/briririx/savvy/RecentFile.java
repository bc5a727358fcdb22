/*
 * Holds one recent-files entry: a file plus its window bounds, convertible to and from a
 * tab-separated line of path, x, y, width and height for storage in preferences. Equality and
 * hashing use the file alone, so two entries for the same file with different bounds count as
 * equal.
 */
package com.briririx.savvy;

import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;

// Memo of a file opened in the Application, with
// window bounds x, y, width, height
public class RecentFile
{
	private File file;
	private Rectangle bounds;

	public RecentFile(File file, Rectangle bounds)
	{
		this.file = file;
		this.bounds = bounds;
	}

	/**
	 * Parses the toString form; fewer than five fields throws NoSuchElementException and a
	 * non-numeric field throws NumberFormatException.
	 */
	public RecentFile(String str)
	{
		StringTokenizer parser = new StringTokenizer(str, "\t");
		file = new File(parser.nextToken());
		bounds = new Rectangle();
		bounds.x = Integer.parseInt(parser.nextToken());
		bounds.y = Integer.parseInt(parser.nextToken());
		bounds.width = Integer.parseInt(parser.nextToken());
		bounds.height = Integer.parseInt(parser.nextToken());
	}

	public String getFileName()
	{
		return file.getName();
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public boolean isDifferentBounds(Rectangle newValue)
	{
		return !this.bounds.equals(newValue);
	}

	@Override
	public String toString()
	{
		try
		{
			StringBuffer buf = new StringBuffer();
			// The canonical path can throw, and any failure makes this method return null instead
			// of a line.
			buf.append(file.getCanonicalPath());
			buf.append("\t");
			buf.append(bounds.x);
			buf.append("\t");
			buf.append(bounds.y);
			buf.append("\t");
			buf.append(bounds.width);
			buf.append("\t");
			buf.append(bounds.height);
			return buf.toString();
		}
		catch (Exception ex) { return null; }
	}

	public URL toUrl()
	{
		try
		{
			return file.toURI().toURL();
		}
		catch (Exception ex) { return null; }
	}

	public boolean exists()
	{
		return file.exists();
	}

	public boolean isSameFile(File fs)
	{
		return this.file.equals(fs);
	}

	//---- equals and hashCode

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof RecentFile)) return false;
		if (!((RecentFile)obj).file.equals(this.file)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return file.hashCode();
	}
}
