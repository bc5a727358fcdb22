package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The SFD editor's function-block category submenus: items past a screenful go to a trailing
 * "more" submenu, in order, so that none is out of reach.
 */
class ScrollableMenuTest {

    @Test
    void overflowGoesToMoreSubmenu() {
        ScrollableMenu menu = new ScrollableMenu("Logic");
        JMenuItem[] items = new JMenuItem[300];
        for (int i = 0; i < items.length; i++) {
            items[i] = new JMenuItem("block " + i);
            menu.add(items[i]);
        }
        assertTrue(menu.getItemCount() < items.length, "a screenful at most");
        assertTrue(menu.getItem(menu.getItemCount() - 1) instanceof ScrollableMenu, "trailing more submenu");
        List<JMenuItem> flat = new ArrayList<>();
        for (ScrollableMenu m = menu; m != null; ) {
            ScrollableMenu next = null;
            for (int i = 0; i < m.getItemCount(); i++) {
                if (m.getItem(i) instanceof ScrollableMenu) next = (ScrollableMenu) m.getItem(i);
                else flat.add(m.getItem(i));
            }
            m = next;
        }
        assertEquals(items.length, flat.size());
        for (int i = 0; i < items.length; i++) assertSame(items[i], flat.get(i));
    }
}
