/*
 * Base for file-chooser filters that also report one file extension.
 */
package com.briririx.savvy;

import javax.swing.filechooser.FileFilter;

public abstract class ExtensionFileFilter extends FileFilter {
    
    public abstract String extension();
}
