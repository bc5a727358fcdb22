/*
 * Static helpers for loading validated DOM documents, keeping a recent-files list, and escaping
 * text for XML output. Each document is parsed by a fresh validating, non-namespace-aware builder
 * that gets DTDs through DtdEntityResolver and turns diagnostics into exceptions through
 * XmlErrorHandler. Parses requested with reload false are cached by URL until evictDocument. The
 * recent-files list is shared static state, newest first and capped at eight; loadRecentFiles
 * fills it from preferences and saveRecentFiles writes it back under the same eight keys.
 */
package com.briririx.savvy;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

public abstract class XmlUtil {
    // Maps DTD system ids to bundled resources.
    final static String[][] dtdMappings = {
        {
            "http://briririx.com/tech/dtd/dvg-1.dtd",
            "com/briririx/savvy/dtd/dvg-1.dtd"
        },
        {
            "http://briririx.com/tech/dtd/discover-1.dtd",
            "com/briririx/savvy/dtd/discover-1.dtd"
        },
        {
            "http://briririx.com/tech/dtd/system-1.dtd",
            "com/briririx/savvy/dtd/system-1.dtd"
        },
        {
            "http://briririx.com/tech/dtd/script-1.dtd",
            "com/briririx/savvy/dtd/script-1.dtd"
        },
        {
            "http://briririx.com/tech/dtd/macro-1.dtd",
            "com/briririx/savvy/dtd/macro-1.dtd"
        },
        {
            "http://briririx.com/tech/dtd/macro-version-1.dtd",
            "com/briririx/savvy/dtd/macro-version-1.dtd"
        }
    };

    /**
     * Keyed by URL; written only when loadDocument runs with reload false, so repeated such calls
     * share one Document instance.
     */
    private static Map documentCache = new HashMap();
    /**
     * Newest first, at most eight entries; getRecentFiles returns this list itself, not a copy.
     */
    private static ArrayList recentFiles = new ArrayList(8);

    public static Document loadDocument(URL url)
        throws IOException, ParserConfigurationException, SAXException
    {
        return loadDocument(url, true);
    }

    public static Document loadDocument(URL url, boolean reload)
        throws IOException, ParserConfigurationException, SAXException
    {
        // With reload true the cache is neither read nor written, so an earlier cached copy for
        // the URL stays as it was.
        if (!reload && documentCache.containsKey(url)) {
            return (Document)documentCache.get(url);
        } else {
            DocumentBuilder builder = newDocumentBuilder();
            Document document = builder.parse(url.toExternalForm());
            if (!reload) {
                documentCache.put(url, document);
            }
            return document;
        }
    }

    /**
     * Never cached, since a stream has no key.
     */
    public static Document loadDocument(InputStream stream)
        throws IOException, ParserConfigurationException, SAXException
    {
        return newDocumentBuilder().parse(stream);
    }

    private static DocumentBuilder newDocumentBuilder()
        throws ParserConfigurationException
    {
        DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();

        // Comments are dropped and adjacent text and CDATA merged into one node; ignorable
        // whitespace can only be recognized because validation gives the parser the content model.
        factory.setIgnoringComments(true);
        factory.setIgnoringElementContentWhitespace(true);
        factory.setCoalescing(true);
        factory.setNamespaceAware(false);
        factory.setValidating(true);

        DocumentBuilder builder = factory.newDocumentBuilder();

        builder.setEntityResolver(
            new DtdEntityResolver()
        );
        builder.setErrorHandler(
            new XmlErrorHandler()
        );

        return builder;
    }

    public static void evictDocument(URL url) {
        documentCache.remove(url);
    }

    public static boolean isAvailable(URL url) {
        try {
            // Opening and closing a stream probes reachability; any IOException, such as a missing
            // file, means unavailable.
            url.openStream().close();
            return true;
        } catch (IOException fne) {
        }
        return false;
    }

    public static ArrayList getRecentFiles() {
        // First, weed out any recent files that no longer exist.
        Iterator it = recentFiles.iterator();
        while (it.hasNext()) {
            RecentFile file = (RecentFile)it.next();
            if (!file.exists()) {
                it.remove();
            }
        }
        return recentFiles;
    }

    public static void loadRecentFiles() {
        // Reads keys recent-file-0 to recent-file-7, where an empty value marks an unused slot;
        // entries are appended to what the list already holds, with no duplicate check.
        for (int i = 0; i < 8; i++) {
            String recent = Toolbox.prefs.get(
                "recent-file-" + i,
                ""
            );
            if (!recent.equals("")) {
                // A malformed entry is logged and skipped, so the other slots still load.
                try {
                    RecentFile file = new RecentFile(recent);
                    if (file.exists()) {
                        recentFiles.add(file);
                    }
                } catch (Exception e) {
                    Toolbox.logException(e);
                }
            }
        }
    }

    public static void addRecentFile(
        File location,
        Rectangle bounds)
    {
        addRecentFile(
            new RecentFile(location, bounds)
        );
    }

    public static void addRecentFile(RecentFile location) {
        // Removing by file first moves an existing entry to the front with the new bounds instead
        // of duplicating it.
        recentFiles.remove(location);
        // At eight entries the oldest, index 7, is dropped before inserting, so a ninth distinct
        // file pushes out the eighth.
        if (recentFiles.size() == 8) {
            recentFiles.remove(7);
        }
        recentFiles.add(0, location);
    }

    public static void removeRecentFile(URL url) {
        Iterator it = recentFiles.iterator();
        while (it.hasNext()) {
            // getUrl can return null, and url.equals(null) is false, so such entries stay.
            if (url.equals(((RecentFile)it.next()).getUrl())) {
                it.remove();
            }
        }
    }

    public static void saveRecentFiles() {
        // All eight keys are written, blanking unused ones so entries dropped since loading do not
        // return on the next load.
        for (int i = 0; i < 8; i++) {
            if (i < recentFiles.size()) {
                RecentFile file = (RecentFile)recentFiles.get(i);
                Toolbox.prefs.put(
                    "recent-file-" + i,
                    file.toString()
                );
            } else {
                Toolbox.prefs.put(
                    "recent-file-" + i,
                    ""
                );
            }
        }
    }

    public static boolean isBoundsChanged(File file, Rectangle newBounds) {
        Iterator it = recentFiles.iterator();
        while (it.hasNext()) {
            RecentFile recent = (RecentFile)it.next();
            // Only the first entry for the file counts; a file not in the list reports no change.
            if (recent.matchesFile(file)) {
                return recent.isBoundsDifferent(newBounds);
            }
        }
        return false;
    }

    public static String escapeXml(String value) {
        StringBuffer buff = new StringBuffer(value);
        // Scans the growing buffer in place. Each special char becomes '&' plus its entity tail,
        // and i skips past the inserted text. For example, "a<b" becomes "a&lt;b": '<' at index 1
        // turns into '&', "lt;" is inserted after it, and i jumps 3 to the 'b'.
        for (int i = 0; i < buff.length(); i++) {
            char ch = buff.charAt(i);
            String replacement = null;
            if (ch == '&') {
                replacement = "amp;";
            } else if (ch == '<') {
                replacement = "lt;";
            } else if (ch == '>') {
                replacement = "gt;";
            } else if (ch == '"') {
                replacement = "quot;";
            } else if (ch == '\'') {
                replacement = "apos;";
            } else if (ch == '\n') {
                // A character reference keeps the newline inside attribute values, where a literal
                // one would be normalized to a space.
                replacement = "#010;";
            }
            if (replacement != null) {
                buff.replace(i, i + 1, "&");
                buff.insert(i + 1, replacement);
                i += replacement.length();
            }
        }
        return buff.toString();
    }

    public static void printEscaped(
        PrintWriter out,
        String value)
    {
        // Escapes before printing; the writer is not flushed.
        out.print(escapeXml(value));
    }
}
