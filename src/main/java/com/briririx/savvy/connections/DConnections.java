package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.DestinationConnection;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.IpSourceConnection;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/**
 * List of all known connections for the current device, or of all connections in the directory
 * when there is no device.
 * The list is formatted with one connection per row; rows wrap into further columns.
 */
public class DConnections extends RenderContext implements Listener, ActionListener, MenuListener {

   /** The Connections menu -- filled with the Sort sub-menu whenever it is selected */
   private JMenu connectionsMenu;

   /** The Sort sub-menu */
   private JMenu sortMenu;

   private JRadioButtonMenuItem sortNoneItem, sortSrcNameItem, sortDstNameItem;

   /***********************************************************
    * CONSTRUCTOR
    * <p/>
    * Builds the menus and the connection table.
    */

   DConnections(Document doc, DeviceContext item, URL base, ZoomPanel zp) {
      // Menus must exist before rebuildConnections runs, because the sort step reads the radio
      // items' selection.
      super(doc, item, base, zp);
      createMenus();
      // The listener is registered before the first build so no change is missed; dispose removes
      // it again.
      Connection.addListener(this);
      rebuildConnections();
   }

   @Override
   public void dispose() {
      // Undoes the registrations from the constructor so the static Connection listener list no
      // longer references this view.
      Connection.removeListener(this);
      connectionsMenu.removeMenuListener(this);
      connectionsMenu = null;
      super.dispose();
   }

   /*
   * Rebuild the connection table, including alignment of endpoints.
   */
   private void rebuildConnections() {

      // Clean up old stuff
      clearTargets();
      // The previous symbol is released before a new one is assigned at the end of the rebuild.
      if (rootSymbol != null) rootSymbol.release();

      // Locate one or more Connection entities to add as table rows
      Device device = getContext() == null ? null : getContext().getDevice();
      // With no device, every connection in the directory is listed; otherwise only the device's
      // own.
      List<Connection> connections = (device == null) ?
            Directory.collectAllItems() :
            device.getAllItems();

      // Create a ParameterPair for each connection
      ArrayList<ParameterPair> list = new ArrayList<ParameterPair>();
      for (Connection c : connections) c.setMarked(false);
      // First pass: IP sources and outgoing connections become rows and are marked; destinations
      // stay unmarked and are left for the second pass.
      for (Connection con1 : connections) {

         // Merge incoming and outgoing
         if (con1 instanceof IpSourceConnection) {
            // One IP source may merge with several connections, giving one row per match, each
            // from this source to that match's target.
            for (Connection con2 : connections) {
               if (con1.canMerge(con2)) {
                  list.add(new ParameterPair(con1.getSource(), con2.getTarget()));
                  con1.setMarked(true);
                  // The merged partner is marked so the sweep below does not list it again as a
                  // row of its own.
                  con2.setMarked(true);
               }
            }
            // An IP source with no merge partner still gets a row of its own.
            if (!con1.isMarked()) {
               list.add(new ParameterPair(con1.getSource(), con1.getTarget()));
               con1.setMarked(true);
            }
         }

         // Destination -- mark for later
         else if (con1 instanceof DestinationConnection) {
            // defer; marked false for now
         }

         // Outgoing -- always add
         else {
            list.add(new ParameterPair(con1.getSource(), con1.getTarget()));
            con1.setMarked(true);
         }
      }

      // Sweep up any remaining unmarked connections -- all instances are Incoming
      for (Connection con1 : connections) {
         if (!con1.isMarked()) {
            assert con1 instanceof DestinationConnection : "Expected Connection.Incoming, but saw: " + con1.getClass() + " (" + con1 + ")";
            list.add(new ParameterPair(con1.getSource(), con1.getTarget()));
         }
      }

      // sort the connection list if a sort criterion has been chosen
      int sortCode = 0;
      // The radio selection comes from the saved preference or the last menu action; "none" leaves
      // the collection order unchanged.
      if (sortSrcNameItem.isSelected()) {
         sortCode = 1;
         Collections.sort(list, ParameterPair.byFirst);
      } else if (sortDstNameItem.isSelected()) {
         sortCode = 2;
         Collections.sort(list, ParameterPair.bySecond);
      }

      final double rowHeight = 80;

      /*
      * GENERATE THE CONNECTION TABLE
      * Each row is composed of the background symbols, an arrow shape,
      * and the label and icon shapes of the source and destination parameters.
      */

      // figure out a good number of rows and columns to minimize the aspect ratio of the chart.
      final int targetNumberOfColumns = (int) Math.ceil(Math.sqrt(list.size() / 0.3));
      int numColumns = 0;
      int numRows = 0;

      // accumulate all the graphics objects to be displayed
      ArrayList<DObject> shapeList = new ArrayList<DObject>();

      Connection con = null;
      double upperLeftX, upperLeftY = 0;
      for (ParameterPair ce : list) {
         // Each column is 360 wide: a source cell at +0 and a destination cell at +180.
         upperLeftX = numColumns * 360;
         upperLeftY = numRows * rowHeight;
         shapeList.add(
               new DObject(upperLeftX, upperLeftY, Symbol.PANEL_SMALL_TAB_SYMBOL, RenderRule.identityAliasH));
         shapeList.add(
               new DObject(upperLeftX + 180, upperLeftY, Symbol.PANEL_SMALL_TAB_SYMBOL, RenderRule.identityAliasH));
         addConnectionShapes(upperLeftX, upperLeftY, ce, shapeList);
         con = null;
         // When a column reaches the row limit, placement wraps to the top of the next column.
         if (++numRows >= targetNumberOfColumns) {
            numRows = 0;
            numColumns++;
         }
      }
      // All shapes are collected first and applied as one symbol, replacing the previous table.
      rootSymbol = new Symbol(shapeList);
      rootSymbol.applyTo(this, true);
   }


   /**
    * Add all screen elements needed for the given connection entry and its enclosed Parameters at the indicated position.
    * Add the graphic objects to the given list
    *
    * @param upperLeftX X coordinate of upper-left corner
    * @param upperLeftY Y coordinate of upper-left corner
    * @param ce         connection entry to show
    * @param list       list of graphic objects
    */
   private void addConnectionShapes(double upperLeftX, double upperLeftY, ParameterPair ce, final List list) {

      // Background analog input (A.I.) block symbol
      list.add(new DObject(upperLeftX, upperLeftY, Symbol.PANEL_SMALL_TAB_SYMBOL, RenderRule.identityAliasH));
      list.add(new DObject(upperLeftX + 180, upperLeftY, Symbol.PANEL_SMALL_TAB_SYMBOL, RenderRule.identityAliasH));

      // Source-to-target arrow
      list.add(new DShape(new Line2D.Double(upperLeftX + 160, upperLeftY + 30, upperLeftX + 220, upperLeftY + 30), PaintStyle.NORMAL_ARROW));

      // Source (output) info and icon
      addParameterShapes(upperLeftX, upperLeftY, ce.first, list);

      // Destination (input) info and icon
      addParameterShapes(upperLeftX + 180, upperLeftY, ce.second, list);
   }


   /**
    * Add graphic elements required to show the label and position icon of one
    * Parameter anchored at the given coordinates.
    *
    * @param columnX X of left edge of left entity
    * @param columnY Y of top of row
    * @param p       parameter to show; nothing is added when null
    * @param list    list of graphic objects
    */
   private void addParameterShapes(final double columnX, final double columnY,
                                   final com.briririx.savvy.model.Parameter p, final List list) {
      if (p != null) {
         // Formatted text label in bold. If the Parameter is an Argument, add sub-label with function block name.
         final FunctionBlock fb = p.group;    // my function block
         if (fb != null) {                                  // Argument
            // Argument labels sit 5 above centre, with the function block name 5 below; variables
            // use a single centred label.
            list.add(new DString(this, (float) (columnX + 40), (float) (columnY + -5), 100, FontStyle.boldBlack10, 0, p.getName()));
            list.add(new DString(this, (float) (columnX + 40), (float) (columnY + 5), 100, FontStyle.boldBlack9, 0, fb, fb.getDisplayName()));
         } else {                                           // Variable
            list.add(new DString(this, (float) (columnX + 40), (float) (columnY + 0), 100, FontStyle.boldBlack10, 0, p.getName()));
         }

         // Shortcut to source parameter: its function block, or its device for a device's own parameter
         final DObject parameterLink = new DObject(this, columnX + 6, columnY + -12, fb != null ? fb : p.device, RenderRule.scaleTenthA);
         list.add(parameterLink);
         // Only the link and the icon are registered with this context; the labels and background
         // symbols are only drawn.
         addTarget(parameterLink);

         // Parameter icon
         final DObject parameterIcon = new DObject(this, columnX + 40, columnY + 10, p, RenderRule.identityAliasD);
         list.add(parameterIcon);
         addTarget(parameterIcon);
      }
   }

   /*
   * LISTENER IMPLEMENTATION
   * This object listens for DeviceEvent changes
   */

   @Override
   public boolean handleEvent(DeviceEvent de) {
      // These three event types change the set of connections, so the table is rebuilt and
      // redrawn; other types go to the superclass.
      switch (de.getType()) {
          case 1:
          case 2:
          case 3:
              rebuildConnections();
              refreshView();
              return true;
         default:
             return super.handleEvent(de);
      }
   }
   @Override
   public EventType2 getEventType() {
      return DeviceEvent.dispatcher;
   }


    //****** MENU methods ******//

   private void createMenus() {

      connectionsMenu = new JMenu(Toolbox.getString("CONN_MENU_TITLE"));
      connectionsMenu.addMenuListener(this);

      // SORT
      String sort = Toolbox.prefs.get("Connections-sort", "sort-none");
      sortMenu = new JMenu(Toolbox.getString("MENU_SORT"));

      ButtonGroup radioGroup = new ButtonGroup();
      sortNoneItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_NONE"));
      radioGroup.add(sortNoneItem);
      if (sort.equals("sort-none")) sortNoneItem.setSelected(true);
      // Action commands double as preference values and must match the strings checked above and
      // the "sort" prefix in actionPerformed.
      sortNoneItem.setActionCommand("sort-none");
      sortNoneItem.addActionListener(this);
      sortMenu.add(sortNoneItem);

      sortSrcNameItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_SRC_NAME"));
      radioGroup.add(sortSrcNameItem);
      if (sort.equals("sort-src-name")) sortSrcNameItem.setSelected(true);
      sortSrcNameItem.setActionCommand("sort-src-name");
      sortSrcNameItem.addActionListener(this);
      sortMenu.add(sortSrcNameItem);

      sortDstNameItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_DST_NAME"));
      radioGroup.add(sortDstNameItem);
      if (sort.equals("sort-dst-name")) sortDstNameItem.setSelected(true);
      sortDstNameItem.setActionCommand("sort-dst-name");
      sortDstNameItem.addActionListener(this);
      sortMenu.add(sortDstNameItem);
   }


   @Override
   public JMenu getMenu() {
      return connectionsMenu;
   }

   public void menuCanceled(MenuEvent e) {
   }

   public void menuDeselected(MenuEvent e) {
   }

   /**
    * The menu is refilled on every selection, so it only ever holds the Sort sub-menu.
    */
   public void menuSelected(MenuEvent e) {
         connectionsMenu.removeAll();
         connectionsMenu.add(sortMenu);
   }
   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      // The choice is saved before rebuilding so it persists; any command without the "sort"
      // prefix is treated as an error.
      if (cmd.startsWith("sort")) {
         Toolbox.prefs.put("Connections-sort", cmd);
         rebuildConnections();
         refreshView();
      } else {
         throw new RuntimeException("unhandled Action command in DConnections: " + cmd);
      }
   }
}
