/*
 * Menu item that writes a discovery file listing the addresses of chosen devices. It lists every
 * known device, sorted, as a checkbox next to a save chooser. It then confirms any overwrite and
 * writes a small UTF-8 XML document with one address element per checked device. The selector
 * array and the sorted list share indexes, which is how the writing loop matches checkboxes to
 * devices.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.DiscoverFileFilter;
import com.briririx.savvy.connections.DirectoryMenu;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ExportDiscoverySetAction extends DMenuItem
{
/**
 * Owner of the save and overwrite dialogs.
 */
private AbstractFrame parentComponent;
    public ExportDiscoverySetAction(AbstractFrame parentComponent, boolean enableState)
    {
        super(Toolbox.getString("MENU_CREATE_DISCOVERY"));
        this.parentComponent = parentComponent;
        setEnabled(enableState);
    }

    @Override
    void performAction() throws FileNotFoundException, UnsupportedEncodingException
    {
        List all=Directory.getDeviceList();
        // The sort comes before the checkboxes are built, so selector[i] and all.get(i) refer to
        // the same device in both loops.
        Collections.sort(all,Directory.getSortComparator());
        
        DeviceListPanel grid=new DeviceListPanel();
        grid.setLayout(new GridLayout(all.size(),1));
        JCheckBox[] selector=new JCheckBox[all.size()];
        for (int i=0; i<all.size(); i++)
            {
                Device thisDev=(Device)all.get(i);
                // Devices that are not available are shown unchecked and disabled, so the user
                // cannot include them.
                boolean ok=thisDev.isAvailable();
                selector[i]=new JCheckBox(thisDev.getDisplayName());
                selector[i].setSelected(ok);
                selector[i].setEnabled(ok);
                selector[i].setBackground(ViewUtils.WHITE);
                grid.add(selector[i]);
            }
        JScrollPane deviceScroll=new JScrollPane(grid,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        deviceScroll.setBorder(BorderFactory.createEtchedBorder());
        deviceScroll.setViewportBorder(BorderFactory.createEtchedBorder());
        
        File output=null;
        // The chooser opens in the directory stored under "Discovery-dir", or in the default
        // directory when nothing is stored.
        JFileChooser chooser=new JFileChooser(Toolbox.prefs.get("Discovery-dir",""));
        chooser.setAccessory(deviceScroll);
        chooser.setFileFilter(new DiscoverFileFilter());
        if (chooser.showSaveDialog(parentComponent)==JFileChooser.APPROVE_OPTION)
        {
            // The directory is remembered as soon as the user approves, even if they later decline
            // to overwrite.
            Toolbox.prefs.put("Discovery-dir",chooser.getCurrentDirectory().getAbsolutePath());
            output=Toolbox.getChosenFile(chooser);
            // Declining the overwrite prompt sets output back to null, so nothing is written.
            if (output.exists())
                if (JOptionPane.showConfirmDialog
                        (
                                null,
                                Toolbox.getString("DIALOG_OVERWRITE"),
                                Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                Toolbox.getIcon("wrenchWarn.jpg")
                        )!=JOptionPane.OK_OPTION)
                    {
                        output=null;
                    }
        }
        if (output!=null)
        {
            PrintWriter out=null;
            try {
                    // The writer encodes UTF-8 to match the XML declaration, and every line ends
                    // with CRLF.
                    out=new PrintWriter(new OutputStreamWriter(new FileOutputStream(output),"UTF-8"));
                    out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");out.print("\r\n");
                    out.print("<!DOCTYPE com.bardac.discover SYSTEM \"http://vendor.example/tech/dtd/discover-1.dtd\">");out.print("\r\n");
                    out.print("<com.bardac.discover>");out.print("\r\n");
                    for (int i=0; i<all.size(); i++)
                    {
                        if (selector[i].isSelected())
                        {
                            Device thisDev=(Device)all.get(i);
                            // Only checked rows produce an address element. Its ip attribute is
                            // the text from the device address's describe method.
                            out.print("\t<address ip=\"");out.print(thisDev.getAddress().describe());out.print("\"/>");out.print("\r\n");
                        }
                    }
                    out.print("</com.bardac.discover>");out.print("\r\n");
                    // The file joins the recent-files list only after every line has been printed.
                    // An exception before this point skips it.
                    DirectoryMenu.addRecentFile(output);
            }
            finally
            {
                // Closing in finally flushes and releases the file even when writing throws. If
                // the stream could not be opened, out is still null and there is nothing to close.
                if (out!=null) {out.close();}
            }
        }
    }

}
