/*
 * File-chooser filter showing directories and files whose names end in ".dw-debug", ignoring case,
 * so folders stay browsable; any exception while checking rejects the file.
 */
package com.briririx.savvy.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DebugFileFilter extends FileFilter {

    public boolean accept(File f) {
        try {
            if (f.isDirectory()) 
                return true;
            String fn = f.getName().toLowerCase();
            if (!fn.endsWith(".dw-debug")) 
                return false;
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    
    public String getDescription() {
        return "drive.web debug file";
    }
}
