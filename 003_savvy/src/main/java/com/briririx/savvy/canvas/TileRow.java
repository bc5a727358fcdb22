/*
 * One horizontal row for a panel page: a number label, a button titled by
 * DeviceFilter.getPageLabel, a tile-count label and, when linkedTileCount is 0, a warning icon.
 * The button is disabled for the host's current page. Pressing it sends the page number through
 * the action command to host.showPage. A popup trigger on the row, label or button opens a menu to
 * edit or delete the page.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceFilter;
import com.briririx.savvy.ui.PanelPageMenuItem;
import com.briririx.savvy.ui.DeletePanelPageMenuItem;
import com.briririx.savvy.ui.Colors;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 List row showing a panel page number, a button that opens the page,
 its tile count and a warning when it has no incoming links.
 */

class TileRow extends JPanel implements ActionListener, MouseListener {
   /**
    * Holds the page number, not a tile count.
    */
   private int count;

   final BackgroundTarget host;


   TileRow (final BackgroundTarget host,
            int pageNum,
            int visibleTileCount,
            int linkedTileCount) {
      super();
      Objects.requireNonNull(host);
      this.host = host;
      count = pageNum;
      addMouseListener(this);
      setOpaque(true);
      setBorder(BackgroundTarget.ROW_BORDER);
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      JLabel numberTxt = new JLabel(Integer.toString(pageNum));
      numberTxt.addMouseListener(this);
      add(numberTxt);
      add(Box.createHorizontalStrut(2));
      JButton selectPageButton =
            new JButton(DeviceFilter.getPageLabel(pageNum, host.pages));
      // The page number travels as text in the action command, and actionPerformed parses it back.
      selectPageButton.setActionCommand(Integer.toString(pageNum));
      selectPageButton.addActionListener(this);
      selectPageButton.addMouseListener(this);
      selectPageButton.setEnabled(pageNum != host.currentPage);
      add(selectPageButton);
      add(Box.createHorizontalStrut(5));
      // Only a count of exactly 1 uses PANEL_TILE; 0 and counts above 1 use PANEL_TILES. No space
      // is inserted before the looked-up text.
      add(new JLabel(visibleTileCount
                     + Toolbox.getString((visibleTileCount == 1 ? "PANEL_TILE" : "PANEL_TILES"))));
      add(Box.createHorizontalStrut(5));
      if (linkedTileCount == 0) {
         JLabel warn =
               new JLabel(Toolbox.getIcon("warn-yellow.gif"));
         warn.setToolTipText(Toolbox.getString("WARN_NO_INCOMING_LINKS"));

         add(warn);
      }
      add(Box.createHorizontalGlue());
   }

   /**
    * Returns ROW_INSETS regardless of what the border would report.
    */
   public Insets getInsets () {
      return BackgroundTarget.ROW_INSETS;
   }

   // Interface ActionListener
   public void actionPerformed (ActionEvent evt) {
      int pageAddress = Integer.parseInt(evt.getActionCommand());
      host.showPage(pageAddress);
   }


   // Interface MouseListener
   public void mouseEntered (MouseEvent evt) {
   }

   public void mouseExited (MouseEvent evt) {
   }

   public void mousePressed (MouseEvent evt) {
   }

   public void mouseReleased (MouseEvent evt) {
   }

   /**
    * Only clicks are checked for the popup trigger; the press and release handlers do nothing.
    */
   public void mouseClicked (MouseEvent evt) {
      if (ViewUtils.isPopupTrigger(evt)) {
         showMenu(evt);
      }
   }


   public void showMenu (MouseEvent evt) {
      JPopupMenu menu = new JPopupMenu();
      menu.add(new PanelPageMenuItem(host.getContext(), count, host));

      menu.add(
            new DeletePanelPageMenuItem(
                  count,
                  host,
                  DeviceFilter.getPageTiles(count, host.pages))
      );
      ViewUtils.showPopup(menu, evt);
   }
}
