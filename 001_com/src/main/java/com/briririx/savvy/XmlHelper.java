/*
 * Static helpers for loading validated XML documents, keeping a recent-files list and escaping
 * text for XML. Parsed documents are kept in a cache keyed by URL. The recent-files list holds at
 * most eight RecentFile entries, newest first, and is shared static state: loadRecentFiles fills
 * it from preferences, pushRecentFile updates it and saveRecentFiles writes it back to the same
 * eight keys.
 */
package com.briririx.savvy;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public abstract class XmlHelper
{
	// Map from a DTD's URL to a local resource path, used by DtdEntityResolver
	static final String[][] dtdMappings =
	{
		{"http://briririx.com/tech/dtd/dvg-1.dtd", "com/briririx/savvy/dtd/dvg-1.dtd"},
		{"http://briririx.com/tech/dtd/discover-1.dtd", "com/briririx/savvy/dtd/discover-1.dtd"},
		{"http://briririx.com/tech/dtd/system-1.dtd", "com/briririx/savvy/dtd/system-1.dtd"},
		{"http://briririx.com/tech/dtd/script-1.dtd", "com/briririx/savvy/dtd/script-1.dtd"}
	};

	// Parsed documents by URL
	private static Map documentCache = new HashMap();

	/**
	 * With noCache set the cache is neither read nor updated, so a forced reload leaves any older
	 * cached copy in place until removeCachedDocument drops it.
	 */
	public static Document loadDocument(URL url, boolean noCache) throws IOException, ParserConfigurationException, SAXException
	{
		if (!noCache && documentCache.containsKey(url))
			return (Document)documentCache.get(url);

		// Load the document

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		factory.setCoalescing(true);			// Convert CDATA to Text nodes
		factory.setNamespaceAware(false);	// Default

		// Validation needs the DTD, which DtdEntityResolver supplies from bundled resources for
		// the known URLs and as empty input otherwise; XmlErrorHandler makes any validation report
		// fail the parse.
		factory.setValidating(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);

		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new DtdEntityResolver());
		builder.setErrorHandler(new XmlErrorHandler());
		Document document = builder.parse(url.toExternalForm());

		if (!noCache)
			documentCache.put(url, document);
		return document;
	}

	public static void removeCachedDocument(URL src)
	{
		documentCache.remove(src);
	}

	public static boolean isUrlReachable(URL url)
	{
		try
		{
			url.openStream().close();
			return true;
		}
		catch (IOException ex) { return false; }
	}

	//---- Recent files

	private static ArrayList recentFiles = new ArrayList(8);

	/**
	 * Prunes entries whose files no longer exist and returns the shared list itself, so callers
	 * see and can change the live state.
	 */
	public static ArrayList getRecentFiles()
	{
		for (Iterator i = recentFiles.iterator(); i.hasNext(); )
		{
			RecentFile file = (RecentFile)i.next();
			if (!file.exists())
				i.remove();
		}
		return recentFiles;
	}

	public static void loadRecentFiles()
	{
		for (int i = 0; i < 8; i++)
		{
			// Slots left empty by saveRecentFiles are skipped; a malformed entry is reported and
			// dropped without stopping the rest.
			String path = Toolbox.preferences.get("recent-file-" + i, "");
			if (!path.equals(""))
			{
				try
				{
					RecentFile file = new RecentFile(path);
					if (file.exists())
						recentFiles.add(file);
				}
				catch (Exception ex) { Toolbox.reportException(ex); }
			}
		}
	}

	// Add a file to the top of the recent-files list,
	// tossing the oldest one when the list is full
	public static void addRecentFile(File file, Rectangle rect)
	{
		pushRecentFile(new RecentFile(file, rect));
	}

	public static void pushRecentFile(RecentFile file)
	{
		// Removal matches by file only, so reopening a listed file moves it to the top with its
		// new bounds; with eight entries, the entry at index 7 is dropped before the insert.
		recentFiles.remove(file);	// remove duplicate filepath

		if (recentFiles.size() == 8)
			recentFiles.remove(7);
		recentFiles.add(0, file);
	}

	public static void saveRecentFiles()
	{
		// All eight keys are written on every save, so a shorter list clears the slots left over
		// from a longer one.
		for (int i = 0; i < 8; i++)
		{
			if (i < recentFiles.size())
			{
				RecentFile file = (RecentFile)recentFiles.get(i);
				Toolbox.preferences.put("recent-file-" + i, file.toString());
			}
			else
				Toolbox.preferences.put("recent-file-" + i, "");	// Fill unused slots with empty strings.
		}
	}

	/**
	 * Returns false both when the bounds match and when the file is not in the list.
	 */
	public static boolean isRecentRectangleChanged(File fs, Rectangle newValue)
	{
		for (Iterator i = recentFiles.iterator(); i.hasNext(); )
		{
			RecentFile file = (RecentFile)i.next();
			if (file.isSameFile(fs))
				return file.isDifferentBounds(newValue);
		}
		return false;
	}

	//---- Escaping

	public static String escapeXml(String str)
	{
		// Escapes in place while scanning, so "a<b" becomes "a&lt;b" and a newline becomes the
		// numeric reference &#010;.
		StringBuffer buf = new StringBuffer(str);
		for (int i = 0; i < buf.length(); i++)
		{
			char c = buf.charAt(i);
			String esc = null;
			if (c == '&')
				esc = "amp;";
			else if (c == '<')
				esc = "lt;";
			else if (c == '>')
				esc = "gt;";
			else if (c == '"')
				esc = "quot;";
			else if (c == '\'')
				esc = "apos;";
			else if (c == '\n')
				esc = "#010;";

			if (esc != null)
			{
				// The character is replaced by '&' and the entity name inserted after it, e.g. '<'
				// becomes "&lt;"; skipping esc.length() keeps the new '&' from being escaped
				// again.
				buf.replace(i, i+1, "&");
				buf.insert(i+1, esc);
				i += esc.length();
			}
		}
		return buf.toString();
	}

	public static void writeEscaped(PrintWriter out, String str)
	{
		out.print(escapeXml(str));
	}
}
