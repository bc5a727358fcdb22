/*
 * Accepts every directory and any file whose lowercased name ends in .txt, so the match ignores
 * case; an exception during the check rejects the file, and extension() and getDescription()
 * report the suffix and a localized label.
 */
package com.briririx.savvy;

import java.io.File;

/** The filter for text files.
 *
 **/
public class TextFileFilter extends ExtensionFileFilter
{
    @Override
    public boolean accept( File f )
    {
        try
        {
            if ( f.isDirectory() )
                return true;

            String name = f.getName().toLowerCase();
            if (! name.endsWith( ".txt" ) )
                return false;

            return true;
        }
        catch ( Exception e )
        {
            return false;
        }
    }

    @Override
    public String extension() { return ".txt"; }

    // The description of this filter.
    @Override
    public String getDescription()
    {
        return Toolbox.getString( "FILE_FILTER_TEXT" );
    }
}
