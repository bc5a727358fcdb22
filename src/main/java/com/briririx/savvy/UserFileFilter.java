package com.briririx.savvy;

import java.io.File;

/** The filter for savvy User files.
 *
 **/
public class UserFileFilter extends ExtensionFileFilter
{
    @Override
    public boolean accept( File f )
    {
        try
        {
            // Directories always pass so the chooser can still navigate into them.
            if ( f.isDirectory() )
                return true;

            String name = f.getName().toLowerCase();
            // Checked first, so ".dw-dvg" names are accepted whatever the capability state.
            if ( name.endsWith( ".dw-dvg" ) )
                return true;

            // plain .dvg files are accepted only with the serialize capability
            if ( Capabilities.canUseFactory() && name.endsWith( ".dvg" ) )
                return true;

            return false;
        }
        catch ( Exception e )
        {
            return false;
        }
    }

    /**
     * Only the ".dw-dvg" form is reported as the extension, even when ".dvg" is also accepted.
     */
    @Override
    public String extension() { return ".dw-dvg"; }

    // The description of this filter.
    @Override
    public String getDescription()
    {
        return Toolbox.getString( "FILE_FILTER_USER" );
    }
}
