package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.ContentStyle;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.DeviceUrlContext;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.PopupTrigger;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.ShapeGroup;
import com.briririx.savvy.connections.TextItem;
import com.briririx.savvy.connections.TextStyle;
import com.briririx.savvy.ui.AbstractActionMenuItem;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.BendConnectionItem;
import com.briririx.savvy.ui.Colors;
import com.briririx.savvy.ui.Highlighter;
import com.briririx.savvy.ui.JumpMenuItem;
import com.briririx.savvy.ui.StraightenConnectionItem;
import com.briririx.savvy.ui.WindowManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Canvas element that draws a connection between two parameters,
 * including the labels shown where a connection leaves the page.
 */
public class ConnectionGraphic extends CanvasElement {

  /**
   * The parameter the connection starts from, taken from the connector.
   * May be null.
   */
  private Parameter fromParameter = null;

  /**
   * The parameter the connection ends at. May be null.
   */
  private Parameter toParameter = null;

  /**
   * The connection, taken from the to parameter's connections or looked
   * up on the device. May be null.
   */
  private Connection connector = null;

  /**
   * Page location of the from parameter. May be null.
   */
  private PagePoint fromPoint = null;

  /**
   * Page location of the to parameter. May be null.
   */
  private PagePoint toPoint = null;

  /**
   * The connection state field. One of {0, 1, 2, 3, 4}. <p>
   *
   * 0 = no endpoint on the current page
   * 1 = both endpoints on the page, straight
   * 2 = both endpoints on the page, bent (drawn as two routes with labels)
   * 3 = only the from endpoint on the page
   * 4 = only the to endpoint on the page
   */
  private int state = 0;

  /**
   * The route starting at the from parameter, when state is 1, 2 or 3.
   */
  private ConnectionRoute firstRoute = null;

  /**
   * The route ending at the to parameter, when state is 2 or 4.
   */
  private ConnectionRoute secondRoute = null;

  /**
   * The label at the end of the first route.
   */
  private Attributes firstHandle = null;

  /**
   * The label at the start of the second route.
   */
  private Attributes secondHandle = null;

  /**
   * The column labels of the page grid.
   */
  private static final String[] gridColumnLabels = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                                                   "N", "O", "P", "Q", "R", "S", "T", "U", "V" };

  /**
   * The row labels of the page grid.
   */
  private static final String[] gridRowLabels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
                                                "14", "15", "16", "17", "18", "19", "20" };

  /**
   * The canvas this graphic is drawn on.
   */
  private RenderContext owner;

  /**
   * The user data of the device this graphic belongs to.
   */
  private UserData userData;

  /**
   * The layout of the connection: bend segments and label offsets.
   */
  private ConnectionLayout connection;

  /**
   * The menu button of the first label while hovering.
   */
  private PathShape firstHoverShape = null;

  /**
   * The menu button of the second label while hovering.
   */
  private PathShape secondHoverShape = null;

  /**
   * The dragged segment: below 128 on the first route, 128 to 255 on the
   * second route, 256 the first label, 257 the second label, 0 none.
   */
  private int draggedSegment = 0;

  /**
   * The difference between the grabbed segment's position and its
   * stored value.
   */
  private double dragOffset = 0;

  /**
   * The horizontal distance from the dragged label's offset to the mouse.
   */
  private double dragOriginX = 0;

  /**
   * The vertical distance from the dragged label's offset to the mouse.
   */
  private double dragOriginY = 0;

  private static final Stroke strokeNarrow = new BasicStroke(10.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  private static final Stroke strokeWide = new BasicStroke(20.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

  /**
   * Builds the graphic for one connection layout. When the to parameter is known, the connector is
   * the first entry of its connection list. Otherwise the connector is looked up on the device by
   * the layout's keys. The from parameter always comes from the connector, so it stays null
   * whenever no connector is found.
   */
  public ConnectionGraphic(RenderContext owner,
                           UserData userData,
                           ConnectionLayout connection)
  {
    // save params
    this.owner = owner;
    this.userData = userData;
    this.connection = connection;

    // take the connector from the to parameter, if it is known
    toParameter = connection.getToParameter();

    if (toParameter != null) {
      List connections = toParameter.getConnections();
      if (connections != null && connections.size() >= 1) {
        connector = (Connection)connections.get(0);
      }

    // otherwise look the connector up on the device
    } else {
      // A failed lookup is reported and not rethrown, so construction still completes with a null
      // connector and a null from parameter.
      try {
        connector = userData.getDevice().findConnection(connection.getFromKey(), connection.getToKey());
      } catch (Exception ex) {
        Toolbox.reportException(ex);
      }
    }

    if (connector != null) {
      fromParameter = connector.getFromParameter();
    }

    // Both locations are read once, here. Moving a parameter later does not update this graphic's
    // endpoints.
    fromPoint = userData.getLocation(fromParameter);
    toPoint = userData.getLocation(toParameter);
  }

  // ==========================================================
  // OBJECT METHODS
  // ==========================================================

  /**
   * Equal if owner, user data and connection layout are the same objects.
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof ConnectionGraphic)) {
      return false;
    }
    ConnectionGraphic otherGraphic = (ConnectionGraphic) other;
    return ((owner == otherGraphic.owner) &&
            (otherGraphic.userData == userData) &&
            (connection == otherGraphic.connection));
  }

  /**
   * Generate a hash code for this object.
   */
  @Override
  public int hashCode() {
    // This combines the same three fields that equals compares by identity, so equal graphics hash
    // alike. Each of the last two terms adds 37 times 629, which is 23273.
    return (owner.hashCode() + (37 * (629 + userData.hashCode())) + (37 * (629 + connection.hashCode())));
  }

  // ==========================================================
  // L METHODS
  // ==========================================================

  @Override
  public Device getDevice() {
    return userData.getDevice();
  }

  public Connection getConnector() {
    return connector;
  }

  /**
   * Returns the connector's display name, or "from -> to" built from
   * the parameters if there is no connector.
   */
  @Override
  public String toString() {
    Device device = userData.getDevice();
    if (connector != null) {
      return connector.getDisplayName(device);
    }
    return ((fromParameter == null ? "?" : fromParameter.getDisplayName(device))
    + " -> " +
    (toParameter == null ? "?" : toParameter.getDisplayName(device)));
  }

  /**
   * Returns whether an endpoint of this connection is on the given page.
   */
  public boolean isOnPage(int page) {
    if (fromPoint != null && fromPoint.page == page) {
      return true;
    }
    if (toPoint != null && toPoint.page == page) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether this object belongs to the given
   * device.
   */
  public boolean isOnDevice(Device device) {
    return userData.getDevice().equals(device);
  }

  /**
   * Adds this connection to the given list if both parameters are known,
   * on the same device and placed.
   */
  public void collectShapes(ArrayList list) {
    if (fromParameter == null
      || toParameter == null) {
      return;
    }
    // Selections cannot span devices, so cross-device connections are left out.
    if (fromParameter.device != toParameter.device) {
      // don't select connections that span devices
      return;
    }
    if (!(fromParameter.isPlaced()
      && toParameter.isPlaced())) {
      return;
    }
    // The selection item refers to both parameters by their index on the shared device.
    list.add(DeviceModel.createSelectionItem(fromParameter.index, toParameter.index));
  }

  /**
   * Returns the connection layout of this object.
   */
  public ConnectionLayout getConnection() {
    return connection;
  }

  /**
   * Returns the parameter's local name if it is on this device,
   * else the name of its device.
   */
  private String getParameterName(Parameter parameter) {
    if (parameter == null) {
      return "?";
    }
    if (parameter.device.equals(userData.getDevice())) {
      return parameter.getLocalName();
    } else {
      return parameter.device.getName();
    }
  }

  /**
   * Returns the grid position of the given parameter, like "C6", prefixed
   * with the page if it is not on the current page. For a parameter on
   * another device, returns its local name.
   */
  private String getParameterLabel(Parameter parameter, PagePoint location) {
    if (parameter == null) {
      return "?";
    }
    // If this is a parameter on our device, return its coords.
    if (parameter.device.equals(userData.getDevice())) {
      // A parameter on this device without a location shows "-". A null parameter shows "?".
      if ((location) == null) {
        return "-";
      } else {
        StringBuffer buffer = new StringBuffer();
        // if on another page, add the page number
        if (location.page != getPageIndex()) {
          buffer.append(Toolbox.getString("PAGE"));
          buffer.append(" ");
          buffer.append(location.page + 1);
          buffer.append(", ");
        }
        // return the X and Y
        double scale = 500 * userData.getGridScale();
        int index = (int)((location.x) / scale);
        // Negative coordinates, or coordinates past 22 columns or 20 rows, show "?" instead of
        // failing.
        if (index >= 0 && index < gridColumnLabels.length) {
          buffer.append(gridColumnLabels[index]);
        }
        else {
          buffer.append("?");
        }
        index = (int)((location.y) / scale);
        if (index >= 0 && index < gridRowLabels.length) {
          buffer.append(gridRowLabels[index]);
        }
        else {
          buffer.append("?");
        }
        return buffer.toString();
      }
    }
    // This is a parameter on another device.
    else {
      // A parameter on another device has no grid position here, so its local name is shown.
      // getParameterName shows the device name in that case, which makes the two label lines name
      // the device and the parameter.
      return parameter.getLocalName();
    }
  }

  /**
   * Returns the page shown by the owner, or 0 if the owner has no pages.
   */
  private int getPageIndex() {
    int page = 0;
    if (owner instanceof PopupTrigger) {
      page = ((PopupTrigger)owner).getPageIndex();
    }
    return page;
  }

  // ==========================================================
  // INTERACTION
  // ==========================================================

  /**
   * Sets hover text, hover shape and cursor for the region under
   * the mouse.
   */
  @Override
  public void updateHover(Point2D logicP,
    MouseEvent inputEvent,
    Attributes content)
  {
    // Find the hover region
    int region = getRegion(logicP, content);

    // Get the relevant information
    content.setText(getHoverText(region));
    content.setHoverDrawable(buildHoverShape(region, content));
    content.setCursor(getHoverCursor(region));
  }

  /**
   * Clears any of the drawable's hover information.
   */
  @Override
  public void clearHover(Attributes content) {
    content.setText("");
    content.setCursor((Cursor)null);
    content.setHoverDrawable((Drawable)null);
  }

  @Override
  public void mouseClicked(Point2D logicP,
    MouseEvent inputEvent,
    Attributes content)
  {
    // Get hover region
    int region = getRegion(logicP, content);

    Parameter clickedParameter = null;
    PagePoint clickedPoint = null;

    switch (region) {

      // click on the connection or a label
      case 1: {
        if (PopupTrigger.isLeftClick(inputEvent)
          && inputEvent.isShiftDown()) {
          Highlighter.toggle(content);
        }

        // Else go to the parameter at the other end of a clicked label
        else {
          switch (state) {
            // First and second label: go to the other end
            case 2: {
              // The first label leads to the second anchor and the second label to the first. A
              // click jumps to the far end of the connection.
              if (firstHandle.contains(logicP)) {
                clickedParameter = toParameter;
                clickedPoint = getSecondAnchor();
              }
              else if (secondHandle.contains(logicP)) {
                clickedParameter = fromParameter;
                clickedPoint = getFirstAnchor();
              }
            } break;
  
            // Jump to the second parameter.
            case 3: {
              if (firstHandle.contains(logicP)) {
                clickedParameter = toParameter;
                clickedPoint = getSecondAnchor();
              }
            } break;
  
            // Jump to the first parameter.
            case 4: {
              if (secondHandle.contains(logicP)) {
                clickedParameter = fromParameter;
                clickedPoint = getFirstAnchor();
              }
            } break;
          }
  
          // A known anchor means the other end is on this device's diagram, so the view only
          // scrolls there. Otherwise the anchor is null and the parameter is followed across
          // devices.
          if (clickedPoint != null) {
            ((PopupTrigger)owner).showPoint(clickedPoint);
          }
  
          else if (clickedParameter != null) {
            // If the parameter's device has user data holding this connector,
            // open its diagram and show the connector there
            if (clickedParameter.device.hasUserData()
              && clickedParameter.device.getUserData().containsConnection(connector)) {
              AbstractFrame frame = WindowManager.getInstance().getCurrentFrame();
              frame.open("sfd.dvg", new DeviceContext(clickedParameter.device));
              PopupTrigger document = (PopupTrigger)frame.getDocument();
              if (document != null) {
                document.showConnection(connector);
              }
              else {
                System.out.println("NULL document");
                Thread.dumpStack();
              }
            }
  
            // Otherwise, open a destination for the parameter
            else {
              DeviceUrlContext[] destinations = Toolbox.getDvgFiles(clickedParameter);
              if (destinations != null && destinations.length > 0) {
                // one destination = follow it directly
                if (destinations.length == 1) {
                  AbstractFrame frame = WindowManager.getInstance().getCurrentFrame();
                  frame.open(destinations[0].getViewName(),
                    destinations[0]);
                  frame.setSource(clickedParameter);
                }
                // show several destinations in a menu
                else {
                  JPopupMenu menu = new JPopupMenu();
                  for (int i = 0; i < destinations.length; i++) {
                    menu.add(new JumpMenuItem(clickedParameter, destinations[i]));
                  }
                  Colors.showPopup(menu, inputEvent);
                }
              }
            }
          }
        }
      } break;

      // label menu button: show popup menu
      case 2:
      case 3: {
        showPopup(logicP, inputEvent);
      } break;

      // bad region
      default: {
        // getRegion only returns 1, 2 or 3, so any other value means the region encoding changed.
        throw new RuntimeException("invalid region in ConnectionGraphic.mouseClicked()");
      }

    }
  }

  /**
   * Shows the connector's popup menu.
   */
  @Override
  public void showPopup(Point2D logicP, MouseEvent inputEvent) {
    if (connector != null) {
      AbstractActionMenuItem bendItem = null;
      // The bend and straighten items are offered only in expert mode and only while both ends are
      // on the page.
      if (AppSettings.isExpertMode()) {
        if (state == 1) {
          bendItem = new BendConnectionItem(this);
        }
        else if (state == 2) {
          bendItem = new StraightenConnectionItem(this);
        }
      }
      Colors.showPopup(connector.createPopupMenu(inputEvent, bendItem), inputEvent);
    }
  }

  /**
   * Bends a straight connection (true) or straightens a bent one (false)
   * and stores the layout.
   */
  public void setReversed(boolean parentFrom) {
    // true bends a straight connection and false straightens a bent one. A call in any other
    // state, including a connection that is off the page, is ignored and nothing is stored.
    if (parentFrom) {
      if (state == 1) {
        connection.setBent(true);
        userData.storeLayout(connection);
      }
    }
    else {
      if (state == 2) {
        connection.setBent(false);
        userData.storeLayout(connection);
      }
    }
  }

  // ==========================================================
  // DRAWING METHODS
  // ==========================================================

  @Override
  public ShapeGroup getShape(RenderContext renderContext) {
    return buildShape(renderContext, false);
  }

  public ShapeGroup getSelectionShape(RenderContext renderContext) {
    return buildShape(renderContext, true);
  }

  /**
   * Generate a drawable containing the shape of this connection, and
   * update the state from the endpoints on the current page.
   */
  private ShapeGroup buildShape(RenderContext renderContext,
    boolean isSelecting)
  {
    // Find out which endpoints are on the page.
    int pageIndex = getPageIndex();
    boolean isFirstOnPage = (fromPoint != null
      && fromPoint.page == pageIndex);
    boolean isSecondOnPage = (toPoint != null
      && toPoint.page == pageIndex);

    // Get the drawable shapes based on endpoint visibility
    ArrayList shapes = new ArrayList();

    // Both ends onscreen
    if (isFirstOnPage && isSecondOnPage) {
      // straight line
      if (!(connection.isBent())) {
        // A straight connection is drawn only when both ends are on this page. A bent layout
        // always splits into two routes joined by labels.
        this.state = 1;
        buildStraightRoute(shapes, isSelecting);
      }

      // bent: two routes with labels
      else {
        this.state = 2;
        // Both routes are built in one pass, so each label can name the other end's grid position.
        buildFirstRoute(shapes, isSelecting);
        buildSecondRoute(shapes, isSelecting);
      }
    }

    // First end onscreen
    else if (isFirstOnPage) {
      this.state = 3;
      buildFirstRoute(shapes, isSelecting);
    }

    // Second end onscreen
    else if (isSecondOnPage) {
      this.state = 4;
      buildSecondRoute(shapes, isSelecting);
    }

    // No ends onscreen
    else {
      // With no endpoint on the page nothing is drawn. Only the first route is cleared.
      this.state = 0;
      firstRoute = null;
    }

    return (new ShapeGroup(shapes));
  }

  /**
   * Draws a straight route.
   */
  private void buildStraightRoute(ArrayList shapes, boolean isSelecting) {
    // Generate the route
    firstRoute = new ConnectionRoute(fromPoint.x, fromPoint.y,
      fromParameter.layout.orientation, fromParameter.layout.portType,
      toPoint.x, toPoint.y,
      toParameter.layout.orientation, toParameter.layout.portType,
      connection.getSegment(1),
      connection.getSegment(2),
      connection.getSegment(3)
    );
    // Draw the route
    if (isSelecting) {
      shapes.add(new PathShape(firstRoute.getPath(), PaintStyle.SELECTION_STROKE));
    } else {
      // Draw the highlight
      if (Highlighter.isHighlighted(this)) {
        // The highlight is a 20-wide stroke drawn before the 10-wide line, so it shows as a border
        // around the line.
        Area outline = new Area(strokeWide.createStrokedShape(firstRoute.getOutline(false, true, true)));
        shapes.add(new PathShape(outline,
          PaintStyle.HIGHLIGHT));
      }
      // Draw the route line
      shapes.add(new PathShape(strokeNarrow.createStrokedShape(firstRoute.getPath()), PaintStyle.CONNECTION_LINE));
      // The arrow is drawn as active when the to parameter is active. The first route of a bent
      // connection always uses the plain arrow, because its arrow points at a label and not at the
      // parameter.
      shapes.add(new PathShape(firstRoute.getArrowHead(), (toParameter.isActive() ? PaintStyle.ARROW_ACTIVE :
                                                                     PaintStyle.ARROW),
        true));
    }
  }

  /**
   * Draws the route from the from parameter to its label.
   */
  private void buildFirstRoute(ArrayList shapes, boolean isSelecting) {

    // Get the orientation to follow
    Orientation fromOrientation = fromParameter.layout.orientation.getLabelOrientation();

    // Generate the route
    PagePoint fromAnchor = getFirstAnchor();
    firstRoute = new ConnectionRoute(fromPoint.x, fromPoint.y,
      fromParameter.layout.orientation, fromParameter.layout.portType,
      fromAnchor.x, fromAnchor.y,
      fromOrientation, Parameter.LABEL_INPUT,
      connection.getSegment(1),
      connection.getSegment(2),
      connection.getSegment(3)
    );

    // The selection pass returns before the label handle is created. A selection build therefore
    // never replaces firstHandle, and hover and click keep using the handle from the last normal
    // draw.
    if (isSelecting) {
      shapes.add(new Attributes(fromAnchor.x, fromAnchor.y,
        buildLabelBox(fromOrientation), ContentStyle.DEFAULT));
      shapes.add(new PathShape(firstRoute.getPath(), PaintStyle.SELECTION_STROKE));
      return;
    }

    // The label names the other end of the connection
    firstHandle =
      new Attributes(fromAnchor.x, fromAnchor.y,
        buildLabel(
          getParameterName(toParameter),
          getParameterLabel(toParameter,
          getSecondAnchor()), fromOrientation
        ), createTransform());
    // Draw the highlight
    if (Highlighter.isHighlighted(this)) {
      Area outline = new Area(strokeWide.createStrokedShape(firstRoute.getOutline(false, true, false)));
      shapes.add(new PathShape(outline,
        PaintStyle.HIGHLIGHT));
      Rectangle outlineBounds = firstHandle.getArea().getBounds();
      // The label highlight extends 5 units past the label on every side.
      outlineBounds.grow(5, 5);
      shapes.add(new PathShape(new RoundRectangle2D.Float(outlineBounds.x, outlineBounds.y,
                                                          outlineBounds.width, outlineBounds.height, 5, 5),
                                  PaintStyle.HIGHLIGHT));
    }
    // Draw the label and route line
    shapes.add(firstHandle);
    shapes.add(new PathShape(strokeNarrow.createStrokedShape(firstRoute.getPath()), PaintStyle.CONNECTION_LINE));
    shapes.add(new PathShape(firstRoute.getArrowHead(), PaintStyle.ARROW, true));
  }

  /**
   * Draws the route from its label to the to parameter.
   */
  private void buildSecondRoute(ArrayList shapes, boolean isSelecting) {

    // Get the orientation to follow
    Orientation toOrientation = toParameter.layout.orientation.getLabelOrientation();

    // Generate the route
    PagePoint secondAnchor = getSecondAnchor();
    // The second route reads segments 129 to 131, which is the first route's ids 1 to 3 shifted by
    // 128. This keeps the two routes' bends separate in one layout.
    secondRoute = new ConnectionRoute(secondAnchor.x, secondAnchor.y,
      toOrientation, Parameter.LABEL_OUTPUT,
      toPoint.x, toPoint.y,
      toParameter.layout.orientation, toParameter.layout.portType,
      connection.getSegment(129),
      connection.getSegment(130),
      connection.getSegment(131)
    );

    // Draw the drawable on the route
    if (isSelecting) {
      // As in the first route, selection returns early without touching secondHandle.
      shapes.add(new Attributes(secondAnchor.x, secondAnchor.y,
                                   buildLabelBox(toOrientation),
                                   ContentStyle.DEFAULT));
      shapes.add(new PathShape(secondRoute.getPath(), PaintStyle.SELECTION_STROKE));
      return;
    }

    // The label names the other end of the connection
    secondHandle =
      new Attributes(secondAnchor.x, secondAnchor.y,
        buildLabel(
          getParameterName(fromParameter),
          getParameterLabel(fromParameter,
          getFirstAnchor()), toOrientation
        ), createTransform());
    // Draw the highlight
    if (Highlighter.isHighlighted(this)) {
      Area outline = new Area(strokeWide.createStrokedShape(secondRoute.getOutline(false, false, true)));
      shapes.add(new PathShape(outline,
        PaintStyle.HIGHLIGHT));
      Rectangle outlineBounds = secondHandle.getArea().getBounds();
      outlineBounds.grow(5, 5);
      shapes.add(new PathShape(new RoundRectangle2D.Float(outlineBounds.x, outlineBounds.y,
        outlineBounds.width, outlineBounds.height, 5, 5),
        PaintStyle.HIGHLIGHT));
    }
    // Draw the label and route line
    shapes.add(secondHandle);
    shapes.add(new PathShape(strokeNarrow.createStrokedShape(secondRoute.getPath()), PaintStyle.CONNECTION_LINE));
    shapes.add(new PathShape(secondRoute.getArrowHead(), (toParameter.isActive() ? PaintStyle.ARROW_ACTIVE :
                                                                PaintStyle.ARROW),
                                              true));
  }

  /**
   * Returns the anchor of the first label.
   */
  private PagePoint getFirstAnchor() {
    return (computeStartAnchor(fromParameter, fromPoint, connection));
  }

  /**
   * Returns the anchor of the label at the from parameter's end: the
   * parameter's location plus the label offset, or null if parameter or
   * location is null.
   *
   * @param location The from parameter's page
   * location.
   * @param con The connection layout holding the label offset.
   */
  public static PagePoint computeStartAnchor(Parameter connector,
    PagePoint location, ConnectionLayout con)
  {
    // A null result lets callers treat an end that is not placed as off-page. Otherwise the anchor
    // is the location, plus the stored label offset, plus twice PARAMETER_OFFSET outward in the
    // label's orientation.
    if (connector == null
      || location == null) {
      return null;
      }
    return new PagePoint(
      location.x + con.getFromLabelX() +
      getOffsetX(connector.layout.orientation.getLabelOrientation()),
      location.y + con.getFromLabelY() +
      getOffsetY(connector.layout.orientation.getLabelOrientation()),
      location.page);
  }

  /**
   * Returns the anchor of the second label.
   */
  private PagePoint getSecondAnchor() {
    return (computeEndAnchor(toParameter, toPoint, connection));
  }

  /**
   * Returns the anchor of the label at the to parameter's end: the
   * parameter's location plus the label offset, or null if parameter or
   * location is null.
   *
   * @param location The to parameter's page
   * location.
   * @param con The connection layout holding the label offset.
   */
  public static PagePoint computeEndAnchor(Parameter connector,
    PagePoint location, ConnectionLayout con)
  {
    if (connector == null
      || location == null) {
      return null;
      }
    return new PagePoint(
      location.x + con.getToLabelX() +
      getOffsetX(connector.layout.orientation.getLabelOrientation()),
      location.y + con.getToLabelY() +
      getOffsetY(connector.layout.orientation.getLabelOrientation()),
      location.page);
  }

  /**
   * Returns the position of the first label's menu button.
   */
  private Point2D getFirstLabelPoint() {
    // This repeats computeStartAnchor's sum, then moves to the button position. It expects both
    // from parameter and location to be present, which holds in states 2 and 3.
    Orientation fromOrientation = fromParameter.layout.orientation.getLabelOrientation();
    return (offsetLabel(
      fromPoint.x + connection.getFromLabelX() +
        getOffsetX(fromOrientation),
      fromPoint.y + connection.getFromLabelY() +
        getOffsetY(fromOrientation),
      fromOrientation));
  }

  /**
   * Returns the position of the second label's menu button.
   */
  private Point2D getSecondLabelPoint() {
    Orientation toOrientation = toParameter.layout.orientation.getLabelOrientation();
    return (offsetLabel(
      toPoint.x + connection.getToLabelX() +
        getOffsetX(toOrientation),
      toPoint.y + connection.getToLabelY() +
        getOffsetY(toOrientation),
      toOrientation));
  }

  /**
   * Returns the menu button position for a label anchored at the given
   * point with the given orientation.
   */
  private Point2D offsetLabel(double x, double y, Orientation orientation) {
    // The button offsets put it inside the label box for each orientation. For J the box spans
    // -140 to 0 in x, so x - 137 is near its left edge.
    if (orientation == Parameter.J) {
      return (new Point2D.Double(x - 137, y + 2));
    } else if (orientation == Parameter.L) {
      return (new Point2D.Double(x + 127, y + 2));
    } else if (orientation == Parameter.K) {
      return (new Point2D.Double(x + 57, y + 17));
    } else if (orientation == Parameter.M) {
      return (new Point2D.Double(x + 57, y - 13));
    } else {
      // Only the four orientations J, K, L and M have label geometry. Any other one fails in all
      // the label helpers.
      throw new RuntimeException("unexpected orientation: " + orientation);
    }
  }


  /**
   * Create a style that scales label text by the user data's text scale.
   */
  private ContentStyle createTransform() {
    // Only the scale is set, with no translation, so labels grow around their anchor.
    return (new ContentStyle(
             new AffineTransform(
               userData.getTextScale(), 0,
               0, userData.getTextScale(),
               0, 0),
             null,
             AlphaComposite.SrcOver));
  }

  /**
   * Constructs a two-line connection label placed according to the
   * given orientation.
   */
  private ShapeGroup buildLabel(String topLine, String bottomLine,
    Orientation orientation)
  {
    // build the shapes
    ArrayList shapes = new ArrayList();

    if (orientation == Parameter.J) {
      // Each box is 140 by 30 with rounded corners of 5. It is placed so the anchor sits at the
      // edge facing the route, and the text is 10 units wider than the box. buildLabelBox must
      // keep the same rectangles so selection matches the drawn label.
      shapes.add(new PathShape("S -140 -15 140 30 5 5",
        PaintStyle.LABEL_BOX));
      shapes.add(new TextItem(-5, -3, 13 * 10, TextStyle.LABEL, 2, topLine));
      shapes.add(new TextItem(-5, 10, 13 * 10, TextStyle.LABEL, 2, bottomLine));
    }
    else if (orientation == Parameter.L) {
      shapes.add(new PathShape("S 0 -15 140 30 5 5", PaintStyle.LABEL_BOX));
      shapes.add(new TextItem(5, -3, 13 * 10, TextStyle.LABEL, 0, topLine));
      shapes.add(new TextItem(5, 10, 13 * 10, TextStyle.LABEL, 0, bottomLine));
    }
    else if (orientation == Parameter.K) {
      shapes.add(new PathShape("S -70 0 140 30 5 5",
        PaintStyle.LABEL_BOX));
      shapes.add(new TextItem(0, 12, 13 * 10, TextStyle.LABEL, 1, topLine));
      shapes.add(new TextItem(0, 25, 13 * 10, TextStyle.LABEL, 1, bottomLine));
    }
    else if (orientation == Parameter.M) {
      shapes.add(new PathShape("S -70 -30 140 30 5 5",
        PaintStyle.LABEL_BOX));
      shapes.add(new TextItem(0, -18, 13 * 10, TextStyle.LABEL, 1, topLine));
      shapes.add(new TextItem(0, -5, 13 * 10, TextStyle.LABEL, 1, bottomLine));
    } else {
      throw new RuntimeException("unexpected orientation: " + orientation);
    }

    return (new ShapeGroup(shapes));
  }

  /**
   * Generate a drawable that covers the label's area for the given
   * orientation. The drawable is used in the selection shape.
   */
  private ShapeGroup buildLabelBox(Orientation orientation) {
    if (orientation == Parameter.J) {
      return (new ShapeGroup(new PathShape("S -140 -15 140 30 5 5",
        PaintStyle.SELECTION_FILL)));
    }
    else if (orientation == Parameter.L) {
      return (new ShapeGroup(new PathShape("S 0 -15 140 30 5 5",
        PaintStyle.SELECTION_FILL)));
    }
    else if (orientation == Parameter.K) {
      return (new ShapeGroup(new PathShape("S -70 0 140 30 5 5",
        PaintStyle.SELECTION_FILL)));
    }
    else if (orientation == Parameter.M) {
      return (new ShapeGroup(new PathShape("S -70 -30 140 30 5 5",
        PaintStyle.SELECTION_FILL)));
    }
    else {
      throw new RuntimeException("unexpected orientation: " + orientation);
    }
  }

  /**
   * Returns the horizontal label offset: twice PARAMETER_OFFSET to the
   * left or right, else 0.
   */
  private static double getOffsetX(Orientation fromOrientation) {
    // The label is pushed out twice PARAMETER_OFFSET along its own orientation. Only J and L move
    // it in x, and only K and M move it in y.
    if (fromOrientation == Parameter.J) {
      return -2 * ConnectionRoute.PARAMETER_OFFSET;
    } else if (fromOrientation == Parameter.L) {
      return 2 * ConnectionRoute.PARAMETER_OFFSET;
    } else {
      return 0;
    }
  }

  /**
   * Returns the vertical label offset: twice PARAMETER_OFFSET down or
   * up, else 0.
   */
  private static double getOffsetY(Orientation fromOrientation) {
    if (fromOrientation == Parameter.K) {
      return 2 * ConnectionRoute.PARAMETER_OFFSET;
    } else if (fromOrientation == Parameter.M) {
      return -2 * ConnectionRoute.PARAMETER_OFFSET;
    } else {
      return 0;
    }
  }

  // ==========================================================
  // HOVER / SELECTION SHAPES
  // ==========================================================

  /**
   * Returns the region under the given logical coordinates: 2 over the
   * first menu button, 3 over the second, else 1.
   */
  public int getRegion(Point2D logicP, Attributes drawable) {
    // Any point not on a menu button counts as the connection itself, region 1. The first button
    // is tested first, so an overlap goes to region 2.
    int region = 1;
    if (logicP != null) {
      // The buttons are the ones from the last hover build. A state with no button sets its field
      // to null, so that region cannot match.
      if (firstHoverShape != null &&
        firstHoverShape.getShape().contains(logicP)) {
        region = 2;
      }
      else if (secondHoverShape != null &&
        secondHoverShape.getShape().contains(logicP)) {
        region = 3;
      }
    }
    return (region);
  }

  /**
   * Returns the drawable shown while hovering over this connection,
   * including the label menu buttons.
   */
  private Drawable buildHoverShape(int region, Attributes content) {
    ArrayList shapes = new ArrayList();
    Area circularArea = null;
    Area textArea = null;

    // Every state except 2 clears the button field it does not draw, so getRegion cannot hit a
    // button left over from an earlier state.
    switch (state) {
      // Draw the whole line
      case 1: {
        secondHoverShape = null;
        // A straight connection has no labels, so its single menu button is placed at the route's
        // own menu point.
        Area textArea2 = new Area(strokeNarrow.createStrokedShape(firstRoute.getOutline(false, true, true)));
        shapes.add(new PathShape(textArea2,
                                    PaintStyle.HOVER_OUTLINE));
        Point2D labelPoint = firstRoute.getMenuPoint();
        firstHoverShape = new PathShape("O 0 0 10",
          (region == 2 ? PaintStyle.MENU_BUTTON_HOVER : PaintStyle.MENU_BUTTON),
          labelPoint);
        shapes.add(firstHoverShape);
        shapes.add(new PathShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
          PaintStyle.MENU_ARROW,
          labelPoint));
      } break;

      // Draw both label boxes and routes
      case 2: {
        // getArea is added to in place. If it returns the handle's own area, that area grows with
        // the other shapes.
        Area textArea2 = firstHandle.getArea();
        textArea2.add(secondHandle.getArea());
        textArea2.add(new Area(strokeNarrow.createStrokedShape(firstRoute.getOutline(false, true, false))));
        textArea2.add(new Area(strokeNarrow.createStrokedShape(secondRoute.getOutline(false, false, true))));
        shapes.add(new PathShape(textArea2,
                                    PaintStyle.HOVER_OUTLINE));
        Point2D labelPoint = getFirstLabelPoint();
        firstHoverShape = new PathShape("O 0 0 10",
          (region == 2 ? PaintStyle.MENU_BUTTON_HOVER : PaintStyle.MENU_BUTTON),
          labelPoint);
        shapes.add(firstHoverShape);
        shapes.add(new PathShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
          PaintStyle.MENU_ARROW,
          labelPoint));
        labelPoint = getSecondLabelPoint();
        secondHoverShape = new PathShape("O 0 0 10",
          (region == 3 ? PaintStyle.MENU_BUTTON_HOVER : PaintStyle.MENU_BUTTON),
          labelPoint);
        shapes.add(secondHoverShape);
        shapes.add(new PathShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
          PaintStyle.MENU_ARROW,
          labelPoint));
      } break;

      // Draw the first label box and route
      case 3: {
        Area textArea2 = firstHandle.getArea();
        textArea2.add(new Area(strokeNarrow.createStrokedShape(firstRoute.getOutline(false, true, false))));
        shapes.add(new PathShape(textArea2,
                                    PaintStyle.HOVER_OUTLINE));
        secondHoverShape = null;
        Point2D labelPoint = getFirstLabelPoint();
        firstHoverShape = new PathShape("O 0 0 10",
          (region == 2 ? PaintStyle.MENU_BUTTON_HOVER : PaintStyle.MENU_BUTTON),
          labelPoint);
        shapes.add(firstHoverShape);
        shapes.add(new PathShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
          PaintStyle.MENU_ARROW,
          labelPoint));
      } break;

      // Draw the second label box and route
      case 4: {
        Area textArea2 = secondHandle.getArea();
        textArea2.add(new Area(strokeNarrow.createStrokedShape(secondRoute.getOutline(false, false, true))));
        shapes.add(new PathShape(textArea2,
                                    PaintStyle.HOVER_OUTLINE));
        firstHoverShape = null;
        Point2D labelPoint = getSecondLabelPoint();
        secondHoverShape = new PathShape("O 0 0 10",
          (region == 3 ? PaintStyle.MENU_BUTTON_HOVER : PaintStyle.MENU_BUTTON),
          labelPoint);
        shapes.add(secondHoverShape);
        shapes.add(new PathShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
          PaintStyle.MENU_ARROW,
          labelPoint));
      } break;

      // invalid state
      default: {
        // State 0 has nothing to hover over, so reaching this state is treated as an error.
        throw new RuntimeException("invalid type in ConnectionGraphic.getHoverShape()");
      }

    }

    return (new Attributes(0, 0, new ShapeGroup(shapes),
      ContentStyle.DEFAULT));
  }

  /**
   * Returns the cursor for the given region under the mouse.
   */
  private Cursor getHoverCursor(int region) {
    switch (region) {
      // connection: normal cursor
      case 1: {
        return null;
      }

      // label menu button
      case 2:
      case 3: {
        return Colors.DEFAULT_CURSOR;
      }

      // bad region
      default: {
        throw new RuntimeException("invalid region in ConnectionGraphic.getHoverCursor()");
      }
    }
  }

  /**
   * Returns the hover text for the given region under the mouse.
   */
  private String getHoverText(int region) {
    switch (region) {
      // connection: toString
      case 1: {
        return (toString());
      }

      // label menu button
      case 2:
      case 3: {
        return (Toolbox.getString("LABEL_MENU"));
      }

      // bad region
      default: {
        throw new RuntimeException("invalid region in ConnectionGraphic.getHoverString()");
      }
    }
  }

  // ==========================================================
  // DRAGGING
  // ==========================================================

  /**
   * Returns this object if the given point is on a draggable segment or
   * label, remembering which one; else null.
   */
  @Override
  public CanvasElement hitTest(double mouseX, double mouseY) {
    // The state, routes and handles used here are the ones set by the last buildShape call. A
    // shape must have been built for the current page before hit testing.
    switch (state) {
      // straight route
      case 1: {
        // On a straight route the first route's segment ids are used directly as storage keys, the
        // same ones buildStraightRoute reads. dragOffset is the difference between where the
        // segment is drawn and its stored value, and dragTo subtracts it again.
        draggedSegment = firstRoute.findSegment(mouseX, mouseY);
        if (firstRoute.isDraggable(draggedSegment)) {
          dragOffset = firstRoute.getSegmentPosition(draggedSegment) -
                       connection.getSegment(draggedSegment);
        }
        else {
          draggedSegment = 0;
        }
      } break;

      // both routes
      case 2: {
        // The first route and its label are tested before the second, so where they overlap the
        // first one wins.
        draggedSegment = hitFirstSegment(mouseX, mouseY);
        if (draggedSegment == 0) {
          draggedSegment = hitSecondSegment(mouseX, mouseY);
        }
      } break;

      // only one route
      case 3: {
        draggedSegment = hitFirstSegment(mouseX, mouseY);
      } break;
      case 4: {
        draggedSegment = hitSecondSegment(mouseX, mouseY);
      } break;

      // No route is drawn
      default: {
        draggedSegment = 0;
      } break;
    }

    // A non-null result means draggedSegment now holds a valid id and the matching offsets are set
    // for dragTo.
    return (draggedSegment != 0 ? this : null);
  }

  /**
   * Returns 256 if the point is on the first label, else the id of a
   * draggable segment of the first route there, else 0. Sets up the
   * drag offsets.
   */
  private int hitFirstSegment(double mouseX, double mouseY) {
    // The label is tested before the route's segments, so a segment lying under the label cannot
    // be grabbed there.
    if (firstHandle.contains(mouseX, mouseY)) {
      dragOriginX = mouseX - connection.getFromLabelX();
      dragOriginY = mouseY - connection.getFromLabelY();
      return (256);
    }
    int segmentId = firstRoute.findSegment(mouseX, mouseY);
    if (firstRoute.isDraggable(segmentId)) {
      dragOffset = firstRoute.getSegmentPosition(segmentId) -
                   connection.getSegment(segmentId);
      return (segmentId);
    }
    return (0);
  }

  /**
   * Returns 257 if the point is on the second label, else 128 plus the id
   * of a draggable segment of the second route there, else 0. Sets up the
   * drag offsets.
   */
  private int hitSecondSegment(double mouseX, double mouseY) {
    // Second-route hits are returned as 128 plus the route's id, so they share one storage key
    // space with the first route without clashing. Example: the route's segment 3 becomes 131,
    // matching getSegment(131) in buildSecondRoute.
    if (secondHandle.contains(mouseX, mouseY)) {
      dragOriginX = mouseX - connection.getToLabelX();
      dragOriginY = mouseY - connection.getToLabelY();
      return (257);
    }
    int segmentId = secondRoute.findSegment(mouseX, mouseY);
    if (secondRoute.isDraggable(segmentId)) {
      dragOffset = secondRoute.getSegmentPosition(segmentId) -
                   connection.getSegment(128 + segmentId);
      return (128 + segmentId);
    }
    return (0);
  }

  /**
   * Returns 0 if the device is locked, else 2.
   */
  @Override
  public int getHandleMode() {
    // A locked device disables dragging by returning handle mode 0.
    return (getDevice().isLocked() ? 0 : 2);
  }

  @Override
  public Transferable createTransferable() {
    // The transfer text names the connection and the id of the segment being dragged, using the
    // same encoding as dragTo.
    return (new StringSelection(toString() + " segment " + draggedSegment));
  }

  /**
   * Moves the dragged segment or label and stores the layout.
   */
  public void dragTo(double logicX, double logicY, boolean snapToGrid) {
    // The dragged segment id decides what moves. Ids below 128 are segments of the first route.
    // Ids from 128 to 255 are segments of the second route, stored at 128 plus the route's own id.
    // 256 is the first label and 257 the second label.
    if (draggedSegment < 128) {
      // The stored value is the dragged position minus the offset captured at grab time, so the
      // segment does not jump on the first move. With snapping, Math.rint rounds to the nearest
      // whole number, and exact halves go to the even neighbour.
      double value = firstRoute.getDraggedPosition(draggedSegment, logicX, logicY) -
                     dragOffset;
      connection.setSegment(draggedSegment, snapToGrid ? Math.rint(value) : value);
    }
    else if (draggedSegment < 256) {
      // The second route only knows its own ids, so 128 is subtracted before asking it. The full
      // id, for example 130, is kept as the storage key.
      double value = secondRoute.getDraggedPosition(draggedSegment - 128, logicX, logicY) -
                     dragOffset;
      connection.setSegment(draggedSegment,
        snapToGrid ? Math.rint(value) : value);
    }
    else if (draggedSegment == 256) {
      // The new label offset is the mouse position minus the grab distance, so the label moves by
      // exactly the mouse delta. Example: the offset is 20 and the label is grabbed at x 300,
      // giving dragOriginX 280. Moving the mouse to 310 stores an offset of 30.
      if (snapToGrid) {
        connection.setFromLabelOffset(userData.snap(logicX - dragOriginX),
          userData.snap(logicY - dragOriginY));
      }
      else {
        connection.setFromLabelOffset(logicX - dragOriginX, logicY - dragOriginY);
      }
    }
    else if (draggedSegment == 257) {
      if (snapToGrid) {
        connection.setToLabelOffset(
          userData.snap(logicX - dragOriginX),
          userData.snap(logicY - dragOriginY));
      }
      else {
        connection.setToLabelOffset(logicX - dragOriginX, logicY - dragOriginY);
      }
    }
    else {
      // Reached for a drag id outside the encoding, for example 0 when nothing was hit. Only a
      // warning is printed, but the layout is still stored below.
      System.out.println("WARNING: did not move segment " + draggedSegment + " to (" + logicX + ", " + logicY
        + ")");
    }

    // save changes
    userData.storeLayout(connection);
  }

  @Override
  public int getZOrder() {
    return 100;
  }

}
