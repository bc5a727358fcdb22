package com.briririx.savvy.model;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a device in a tree by its icon and display name; other nodes get the given icon, or the
 * tree's usual one when it is null.
 */
public class DeviceTreeRenderer extends DefaultTreeCellRenderer {

    private final Icon otherIcon;

    public DeviceTreeRenderer(Icon otherIcon) {
        this.otherIcon = otherIcon;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object item = (value instanceof DefaultMutableTreeNode)
            ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (item instanceof Device) {
            Device device = (Device) item;
            setText(device.getDisplayName());
            setIcon(device.getExecuteIcon());
        } else if (otherIcon != null) {
            setIcon(otherIcon);
        }
        return this;
    }
}
