/*
 * File-chooser filter that shows directories and files ending in .png in any letter case, and
 * reports .png as its extension.
 */
package com.briririx.savvy;

import java.io.File;

public class PngFileFilter extends ExtensionFileFilter {
    
    /** Accepts directories and files with this extension, ignoring case. */  
    @Override
    public boolean accept(File f) {
        try {
            if (f.isDirectory()) return true;
            if (!f.getName().toLowerCase().endsWith(".png")) return false;
            return true;

        } catch (Exception ignore) {
            return false;
        }
    }
    public String getDescription() {
        // The description comes from the localized string table under this key.
        return Toolbox.getString("FILE_FILTER_PNG");
    }
    
    @Override
    public String extension() {
        return ".png" ;
    }
}
