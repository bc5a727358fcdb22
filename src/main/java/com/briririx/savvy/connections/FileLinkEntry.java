/*
 * A list row showing a label beside the file-link icon, with trailing glue keeping both at the
 * left. The label is both the tooltip and the status text shown while the row is pressed. A
 * double-click passes the stored file name and device context to ViewUtils.resolveTargetWithFile.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The inherited getItem stays null, so this row is never drawn with the dragged border.
 */
class FileLinkEntry extends DeviceEntry
{

    FileLinkEntry(String fileName, String label, DeviceContext target, DeviceEntryList owner)
    {
        super(owner);
        this.fileName = fileName;
        this.label = label;
        this.target = target;
        JLabel header = new JLabel(label, Toolbox.getIcon("filelink.gif"), SwingConstants.LEFT);
        add(header);
        add(Box.createHorizontalGlue());
    }


    public String toString()
    {
        return "DSFD.FileLinkEntry: " + label;
    }

    public String getTooltipText(MouseEvent ev)
    {
        return label;
    }

    public void onDoubleClick(MouseEvent ev)
    {
        ViewUtils.resolveTargetWithFile(ev, fileName, target);
    }
    
    //* Fields

    private DeviceContext target;
    private String fileName;
    private String label;
}
