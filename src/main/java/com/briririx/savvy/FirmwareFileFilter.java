/*
 * File-chooser filter that shows directories and files ending in .dw-firmware in any letter case,
 * and reports that suffix as its extension.
 */
package com.briririx.savvy;

import java.io.File;

public class FirmwareFileFilter extends ExtensionFileFilter {
    
    /** Accepts directories and files with this extension, ignoring case. */  
    @Override
    public boolean accept(File f) {
        try {
            if (f.isDirectory()) return true;
            // The whole suffix, hyphen included, must match the lowercased name.
            if (!f.getName().toLowerCase().endsWith(".dw-firmware")) return false;
            return true;

        } catch (Exception ignore) {
            return false;
        }
    }
    public String getDescription() {
        return Toolbox.getString("FILE_FILTER_FIRMWARE");
    }
    
    @Override
    public String extension() {
        return ".dw-firmware" ;
    }
}
