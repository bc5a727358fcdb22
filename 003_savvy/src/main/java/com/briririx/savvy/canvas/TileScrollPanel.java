/*
 * Panel that wraps a TileList in a scroll pane, with a vertical scrollbar shown as needed and no
 * horizontal one, matching the list's width tracking. Sizes come from BackgroundTarget constants.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.Colors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 Scrollable container for a TileList.
 */

class TileScrollPanel extends JPanel {
   final BackgroundTarget host;
   private BackgroundTarget owner;
   TileList list;
   private JScrollPane scroll = null;

   TileScrollPanel (BackgroundTarget host,
                    BackgroundTarget owner) {
      super(new BorderLayout());
      Objects.requireNonNull(host);
      this.host = host;
      this.owner = owner;
      setOpaque(true);
      // The TileList constructor already rebuilds and validates this panel, before the scroll pane
      // is added.
      list = new TileList(host, this);
      scroll = new JScrollPane(list,
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scroll.setBackground(ViewUtils.PANEL_BG);
      add(scroll, BorderLayout.CENTER);
   }


   /**
    * reload only unregisters the list from DeviceFilter.
    */
   public void refresh () {
      list.reload();
   }


   public Dimension getMinimumSize () {
      return BackgroundTarget.MIN_SIZE;
   }

   public Dimension getPreferredSize () {
      return BackgroundTarget.PREFERRED_SIZE;
   }

}
