/*
 * Holds a named set of renderer type numbers, used to filter renderer options and to build a
 * submenu of tile-creation items for one tile position.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.ui.CreatePanelMenuItem;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;

/**
 * A collection of menu items (corresponding to different PanelTile types)
 * useful in the context of a particular device.
 */
public class MenuGroup {
    private String label;
    private int[] types;

    MenuGroup(String label, int[] types) {
        this.label = label;
        this.types = types;
    }

    public String toString() {
        return label;
    }

    public boolean accepts(RendererOption option) {
        // A null type array accepts every option; otherwise the option's type must appear in the
        // array.
        if (types == null) {
            return true;
        } else {
            int t = option.getType();
            for (int i = 0; i < types.length; i++) {
                if (t == types[i]) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Both a null array and an empty array count as empty, even though accepts treats null as
     * accepting everything.
     */
    public boolean isEmpty() {
        return types == null || types.length == 0;
    }

    public JMenu buildMenu(MouseEvent e, String deviceName, int page, int row, int col) {
        JMenu menu = new JMenu(label);
        // Adds one CreatePanelMenuItem per type, in array order.
        for (int i = 0; i < types.length; i++) {
            menu.add(new CreatePanelMenuItem(deviceName, page, row, col, types[i]));
        }
        return menu;
    }


}
