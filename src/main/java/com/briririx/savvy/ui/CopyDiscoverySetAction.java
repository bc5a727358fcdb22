/*
 * Menu item that copies a discovery set to the system clipboard as text. It shows a name field
 * above a scrollable checkbox list of all known devices, sorted. On OK, it builds a string from
 * the name and the numeric addresses of the checked devices. The selector array and the sorted
 * list share indexes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class CopyDiscoverySetAction extends DMenuItem
{
/**
 * Owner of the confirm dialog.
 */
private AbstractFrame parentComponent;
    public CopyDiscoverySetAction(AbstractFrame parentComponent, boolean enableState)
{
        super(Toolbox.getString("MENU_COPY_DISCOVERY_SET"));
        this.parentComponent = parentComponent;
        setEnabled(enableState);
    }

    @Override
    void performAction()
    {
        List all=Directory.getDeviceList();
        // The sort comes before the checkboxes are built so that selector[i] matches all.get(i)
        // when the string is assembled.
        Collections.sort(all,Directory.getSortComparator());
        
        JTextField name=new JTextField();
        DeviceListPanel grid=new DeviceListPanel();
        grid.setLayout(new GridLayout(all.size(),1));
        JCheckBox[] selector=new JCheckBox[all.size()];
        for (int i=0; i<all.size(); i++)
            {
                Device thisDev=(Device)all.get(i);
                // Devices that are not available start unchecked and cannot be ticked.
                boolean ok=thisDev.isAvailable();
                selector[i]=new JCheckBox(thisDev.getDisplayName());
                selector[i].setSelected(ok);
                selector[i].setEnabled(ok);
                selector[i].setBackground(ViewUtils.WHITE);
                grid.add(selector[i]);
            }
        // The grid is placed in the dialog message inside this scroll pane.
        JScrollPane deviceScroll=new JScrollPane(grid,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        deviceScroll.setBorder(BorderFactory.createEtchedBorder());
        deviceScroll.setViewportBorder(BorderFactory.createEtchedBorder());

        // JOptionPane stacks the array elements vertically: label, name field, then the device
        // list.
        Object[] message=new Object[3];
        message[0]=new JLabel("Name");
        message[1]=name;
        message[2]=deviceScroll;
        
        int result=JOptionPane.showConfirmDialog
            (
                        parentComponent,
                        message,
                        Toolbox.getString("COPY_DISCOVERY_TITLE"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        Toolbox.getIcon("wrenchQuery.jpg")
            );

        // Any answer other than OK leaves the clipboard untouched.
        if (result==JOptionPane.OK_OPTION)
        {
            // name, then "/", then the space-separated addresses of the selected devices
            String s=name.getText().replace('/','_')+"/";
            for (int i=0; i<all.size(); i++)
            {
                Device thisDev=(Device)all.get(i);
                if (selector[i].isSelected())
                {
                    // getHostAddress yields the numeric address text rather than a host name.
                    s+=" "+thisDev.getAddress().getInetAddress().getHostAddress();
                }
            }
            Clipboard c=Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no owner is notified when other contents later replace this.
            c.setContents(new StringSelection(s),null);
        }
    }

}
