package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The SFD editor's function-block category submenus: items past a screenful go to a trailing
 * "more" submenu, in order, so that none is out of reach.
 */
class ScrollableMenuTest {

    @Test
    void overflowGoesToMoreSubmenu() {
        System.setProperty("java.awt.headless", "true");
        ScrollableMenu menu = new ScrollableMenu("Logic");
        JMenuItem[] items = new JMenuItem[35];
        for (int i = 0; i < items.length; i++) {
            items[i] = new JMenuItem("block " + i);
            menu.add(items[i]);
        }
        // 30 items fit (headless), then the "more" submenu holds the rest
        assertEquals(31, menu.getItemCount());
        assertSame(items[29], menu.getItem(29));
        assertTrue(menu.getItem(30) instanceof ScrollableMenu);
        ScrollableMenu more = (ScrollableMenu) menu.getItem(30);
        assertEquals(5, more.getItemCount());
        assertSame(items[30], more.getItem(0));
    }
}
