package com.briririx.savvy.canvas;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;

/**
* A ListEntry that displays a label for a link to a file.
*/

class FileLinkEntryPanel extends ListEntry
{
    /**
     * Only the popup uses the file name. The label is both displayed and used as the status text
     * while the entry is pressed.
     */
    private String fileName;
    private String label;
    private Link linkTarget;
    
    FileLinkEntryPanel( String fileName, String label, Link link, 
                         DeviceListBase list )
    {
        super(list);
        this.fileName = fileName;
        this.label = label;
        this.linkTarget = link;

        add( new JLabel( label, Toolbox.getIcon("filelink.gif"), JLabel.LEFT ) );
        add( Box.createHorizontalGlue() );
    }
    
    @Override
    public String toString()
    {
        return "DSFD.FileLinkEntry: " + label;
    }
    
    /**
    * Returns this entry's label; the string displayed in the list.
    */
    
    @Override
    public String dragText( MouseEvent event )
    {
        return label;
    }
    
    @Override
    public void showPopup( MouseEvent event )
    {
        ViewUtils.showLinkPopup( event, fileName, linkTarget );
    }   
}
