/*
 * File-chooser filter that shows directories and JPEG files in any letter case, and reports .jpg
 * as its extension.
 */
package com.briririx.savvy;

import java.io.File;

public class JpgFileFilter extends ExtensionFileFilter {
    
    /** Accepts directories and JPEG files, ignoring case. */  
    @Override
    public boolean accept(File f) {
        try {
            if (f.isDirectory()) return true;
            // Three suffixes pass, so photo.JPEG and photo.Jpe are accepted, while extension()
            // reports only .jpg.
            String name = f.getName().toLowerCase();
            if (name.endsWith(".jpg")) return true;
            if (name.endsWith(".jpeg")) return true;
            if (name.endsWith(".jpe")) return true;
            return false;

        } catch (Exception ignore) {
            return false;
        }
    }
    public String getDescription() {
        return Toolbox.getString("FILE_FILTER_JPG");
    }
    
    @Override
    public String extension() {
        return ".jpg" ;
    }
}
