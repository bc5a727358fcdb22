/*
 * Vertical list of TileRows, one per panel id from 0 to 255 whose visible or linked tile count
 * from host.getTileCounts is nonzero, followed by glue. The list registers with DeviceFilter on
 * construction and rebuilds itself whenever handleEvent receives code 33. As a Scrollable it
 * tracks the viewport width but not its height, so only vertical scrolling happens.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.model.ConnectionListener;
import com.briririx.savvy.model.DeviceFilter;
import com.briririx.savvy.model.EventType;
import com.briririx.savvy.model.ModelEvent;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 List of panel pages: one TileRow for each page that has tiles.
 */
class TileList
      extends Box
      implements ConnectionListener,
                 Scrollable {
   protected TileScrollPanel container;
   final BackgroundTarget host;


   /**
    * container must not be null, because the rebuild call at the end validates it. Registration
    * happens before that first build.
    */
   TileList (BackgroundTarget host,
             TileScrollPanel container) {
      super(BoxLayout.Y_AXIS);
      Objects.requireNonNull(host);
      this.host = host;
      this.container = container;
      DeviceFilter.addListener(this);
      rebuild();
   }


   /**
    * This only unregisters from DeviceFilter; it neither rebuilds nor clears the rows.
    */
   public void reload () {
      DeviceFilter.removeListener(this);
   }


   /**
    * When currentPage is -1, only the glue is added. Otherwise tiles must have 256 entries: column
    * 0 is the visible count and column 1 the linked count. For example, {0, 2} still produces a
    * row showing 0 tiles.
    */
   final void rebuild () {
      removeAll();
      if (host.currentPage != -1) {
         int[][] tiles = host.getTileCounts();
         for (int panelId = 0; panelId <= 255; panelId++) {
            if ((tiles[panelId][0] != 0) || (tiles[panelId][1] != 0)) {
               TileRow row =
                     new TileRow(host,
                                 panelId,
                                 tiles[panelId][0],
                                 tiles[panelId][1]);
               this.add(row);
            }
         }
      }
      // The glue keeps the rows packed at the top when they are shorter than the viewport.
      this.add(Box.createVerticalGlue());
      invalidate();
      container.validate();
   }


   /**
    * Implement Scrollable
    */
   public Dimension getPreferredScrollableViewportSize () {
      return BackgroundTarget.PREFERRED_SIZE;
   }


   public boolean getScrollableTracksViewportHeight () {
      return false;
   }

   public boolean getScrollableTracksViewportWidth () {
      return true;
   }

   /**
    * Vertical paging snaps to whole 25-pixel steps. A 130-pixel view gives 5 blocks, so 125
    * pixels; a view under 25 pixels still moves 25.
    */
   public int getScrollableBlockIncrement (Rectangle visibleRect,
                                           int orientation,
                                           int direction) {
      if (orientation == SwingConstants.VERTICAL) {
         int blocks = visibleRect.height / 25;
         if (blocks == 0)
            blocks = 1;
         return 25 * blocks;
      }
      else
         return 50;
   }


   public int getScrollableUnitIncrement (Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
      if (orientation == SwingConstants.VERTICAL)
         return 25;
      else
         return 10;
   }

   /**
    * Returns true only for code 33, after rebuilding; every other code is ignored.
    */
   public boolean handleEvent (ModelEvent evt) {
      boolean result = false;

      switch (evt.getCode()) {
         case 33:
            rebuild();
            result = true;
            break;
      }


      return result;
   }

   public EventType getEventType () {
      return ModelEvent.TYPE;
   }


}
