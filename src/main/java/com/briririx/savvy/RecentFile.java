/*
 * Holds a recently opened file with its window bounds and round-trips the pair through a
 * tab-separated string of path, x, y, width and height. Equality and hashing use only the file, so
 * one file with different bounds counts as a single entry.
 */
package com.briririx.savvy;

import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;

public class RecentFile {
    private File file;
    private Rectangle bounds;

    public RecentFile(File file, Rectangle bounds) {
        this.file = file;
        this.bounds = bounds;
    }

    /**
     * Parses the toString form, e.g. "/tmp/a.xml\t10\t20\t300\t400" gives bounds (10, 20, 300,
     * 400); a missing field throws NoSuchElementException and a non-numeric one
     * NumberFormatException, both left to the caller.
     */
    public RecentFile(String serialization) {
        StringTokenizer st = new StringTokenizer(
            serialization,
            "\t"
        );
        file = new File(st.nextToken());
        bounds = new Rectangle();
        bounds.x = Integer.parseInt(st.nextToken());
        bounds.y = Integer.parseInt(st.nextToken());
        bounds.width = Integer.parseInt(st.nextToken());
        bounds.height = Integer.parseInt(st.nextToken());
    }

    public String getFileName() {
        return file.getName();
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Rectangle.equals compares all four fields, so any move or resize yields true.
     */
    public boolean isBoundsDifferent(Rectangle bounds) {
        return !this.bounds.equals(bounds);
    }

    @Override
    public String toString() {
        // Canonical path resolution can throw IOException; the result is then null.
        try {
            StringBuffer result = new StringBuffer();
            result.append(file.getCanonicalPath());
            result.append("\t");
            result.append(bounds.x);
            result.append("\t");
            result.append(bounds.y);
            result.append("\t");
            result.append(bounds.width);
            result.append("\t");
            result.append(bounds.height);
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when no URL can be formed from the path.
     */
    public URL getUrl() {
        try {
            return file.toURI().toURL();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean matchesFile(File file) {
        return this.file.equals(file);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RecentFile)) {
            return false;
        }
        RecentFile other = (RecentFile)object;
        // Bounds are not compared, so List.remove in XmlUtil.addRecentFile finds an existing entry
        // for the file whatever its bounds.
        if (!other.file.equals(file)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
