/*
 * Draws one connection between two parameters on a page of the drawing editor, and handles
 * hovering, clicking, dragging and selection for it. The constructor resolves the connector, its
 * source parameter and the route ends of both parameters. buildShapes then picks a draw mode from
 * which ends lie on the current page and whether the connection is active. It stores the routes
 * and label boxes it builds in fields. Hover, click, drag and hitTest all read those fields, so
 * they act on whatever the last build produced. hitTest records a drag code and offsets, and
 * moveSegment uses them to write new values into the ConnectionInfo and push them back through
 * userData.updateConnection.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.DMenuItem;
import com.briririx.savvy.ui.WindowManager;
import com.briririx.savvy.ui.ScrollablePopupMenu;
import com.briririx.savvy.ui.SelectionManager;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.SplitConnectionMenuItem;
import com.briririx.savvy.ui.UnsplitConnectionMenuItem;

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

public class ConnectionGraphic extends Interactor {
  /**
   * The 10-unit outline is used both to paint the connection line and as the hover hot area. The
   * 20-unit wideStroke below draws the wider selection halo around the route.
   */
  private static final Stroke narrowStroke = new BasicStroke(10f, BasicStroke.CAP_BUTT, 
      BasicStroke.JOIN_MITER);
  private static final Stroke wideStroke = new BasicStroke(20f, BasicStroke.CAP_BUTT, 
      BasicStroke.JOIN_MITER);

  private SfdEditor document;
  private UserData userData;
  private ConnectionInfo connection;
  private Parameter fromParameter = null;
  private Parameter toParameter   = null;
  private Connection connector    = null;
  private RouteEnd fromHandle     = null;
  private RouteEnd toHandle       = null;
  /**
   * Set only by buildShapes: 0 nothing drawn, 1 one unsplit route, 2 split with both label boxes,
   * 3 from side only, 4 to side only. onDrag, onClick, setSplit, buildHoverShape and hitTest all
   * branch on it.
   */
  private int drawMode = 0;
  /**
   * In mode 1 fromSegments spans the whole connection. In the split modes it runs from the source
   * handle to the from label, and toSegments runs from the to label into the target handle.
   */
  private GraphicRoute fromSegments = null;
  private GraphicRoute toSegments = null;
  /**
   * Label boxes are assigned only by non-export builds. fromBox sits at the from end but names the
   * to parameter, and toBox does the reverse.
   */
  private DObject fromBox      = null;
  private DObject toBox        = null;
  /**
   * 22 column letters and 20 row numbers make up the grid reference used by describeParameterAt.
   * Any cell outside these ranges prints as "?".
   */
  private static final String[] columnLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
    "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V"};
  private static final String[] rowLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
      "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
  /**
   * Menu buttons built by buildHoverShape and tested by getHoverRegion. A null button can never
   * report its region.
   */
  private DShape fromHoverShape = null;
  private DShape toHoverShape   = null;
  /**
   * Drag code set by hitTest: below 128 is a segment index of fromSegments, 128 plus an index is a
   * segment of toSegments, 256 is the from label box and 257 the to label box. The offsets keep
   * the grab point fixed relative to the dragged item.
   */
  private int dragSegment;
  private double dragOffset;
  private double dragOffsetX, dragOffsetY;
  
  /**
   * When the connection names a target parameter, the first entry in its connection list is taken
   * as the connector. Otherwise the device firmware is searched by address and port, and any
   * exception is passed to Toolbox.handleException, leaving the connector null. Route ends are
   * looked up even when a parameter stayed null.
   */
  public ConnectionGraphic(SfdEditor document, UserData userData, ConnectionInfo connection) {
    this.document   = document;
    this.userData   = userData;
    this.connection = connection;
    
    toParameter = connection.getParameter();
    if (toParameter != null) {
      List connections = toParameter.getConnections();
      if (connections != null && connections.size() >= 1) {
        connector = (Connection)connections.get(0);
      }
    } else {
      try {
        connector = userData.getDevice().getFirmware2().findOutgoingConnection(
            connection.getAddress(), connection.getPort());
      } catch (Exception e) { Toolbox.handleException(e); }
    }
    if (connector != null) {
      fromParameter = connector.getSource();
    }
    fromHandle = userData.getRouteEnd(fromParameter, document);
    toHandle = userData.getRouteEnd(toParameter, document);
  }
  
  /**
   * Two graphics are equal only when they hold the very same editor, user data and connection
   * objects, which matches the fields that hashCode combines.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ConnectionGraphic)) { return false; }
    ConnectionGraphic ccg = (ConnectionGraphic)obj;
    return (document == ccg.document
      && ccg.userData   == userData
      && ccg.connection == connection);
  }
  
  @Override
  public int hashCode() {
    return document.hashCode() +
      37*(17*37 + userData.hashCode()) +
      37*(17*37 + connection.hashCode());
  }
  
  @Override
  public Device getDevice() { return userData.getDevice(); }

  public Connection getConnector() { return connector; }
  
  @Override
  public String toString() {
    // With no connector, each missing end shows as "?", for example "?" followed by " -> " and the
    // target's relative name.
    Device device = userData.getDevice();
    if (connector != null) {
      return connector.describeFor(device);
    } else {
      return ((fromParameter == null ? "?" : fromParameter.getNameRelativeTo(device)) + " -> "
          + (toParameter   == null ? "?" : toParameter.getNameRelativeTo(device)));
    }
  }
  
  /**
   * True when either route end lies on the given page index. A null handle never matches.
   */
  public boolean hasLayer(int layer) {
    if (fromHandle != null && fromHandle.position.page == layer) { return true; }
    if (toHandle   != null && toHandle.position.page == layer)   { return true; }
    return false;
  }
  
  public boolean isOnDevice(Device device) {
    return userData.getDevice().equals(device);
  }

  /**
   * Adds a connect step only when both ends exist, are function blocks and belong to the same
   * device object, compared by reference.
   */
  public void collectShapes(ArrayList designShapes) {
    if (fromParameter != null && toParameter != null
        && fromParameter.device == toParameter.device && fromParameter.isFunctionBlock()
        && toParameter.isFunctionBlock()) {
      designShapes.add(ProgramStep.connectStep(fromParameter.id,
          toParameter.id));
    }
  }
  
  public ConnectionInfo getConnection() {
    return connection;
  }
  
  /**
   * Parameters on this graphic's device are shown by their own name. Parameters elsewhere are
   * shown by the display name of their device.
   */
  private String describeParameter(Parameter p) {
    if (p == null) {
      return "?";
    } else if (p.device.equals(userData.getDevice())) {
      return p.getName();
    } else {
      return p.device.getDisplayName();
    }
  }
  
  /**
   * Builds a grid reference for a parameter on this device, prefixed with the page number when
   * that point is on another page. Example: with scale 1 a cell is 500 units, so the point (1200,
   * 700) gives column 2 "C" and row 1 "2", which is "C2". On page index 2 seen from page 0 it
   * reads as the PAGE string, " 3, " and "C2". Because of integer truncation, x of -300 still
   * falls in column A.
   */
  private String describeParameterAt(Parameter p, UserGraphicPoint location) {
    if (p == null) {
      return "?";
    } else if (p.device.equals(userData.getDevice())) {
      if (location == null) {
        return "-";
      }
      StringBuffer text = new StringBuffer();
      // Prefix the page if the location is on a different page.
      if (location.page != getPageIndex()) {
        text.append(Toolbox.getString("PAGE")).append(" ");
        text.append(location.page + 1).append(", ");
      }
      // Grid reference: column letter followed by row number.
      double d = 500f * userData.getScale();
      int col = (int)(location.x / d);
      if (col >= 0 && col < columnLabels.length) {
        text.append(columnLabels[col]);
      } else {
        text.append("?");
      }
      int row = (int)(location.y / d);
      if (row >= 0 && row < rowLabels.length) {
        text.append(rowLabels[row]);
      } else {
        text.append("?");
      }
      return text.toString();
    } else {
      return p.getName();
    }
  }

  /**
   * Falls back to page 0 when no editor is set, since instanceof fails on null.
   */
  private int getPageIndex() {
    int pageIndex = 0;
    if (document instanceof SfdEditor) {
      pageIndex = document.getPageIndex();
    }
    return pageIndex;
  }

  @Override
  public void onMouseOver(Point2D p, MouseEvent e, DObject dObject) {
    int region = getHoverRegion(p, dObject);
    dObject.setStatus(getHoverString(region));
    dObject.setOverlay(buildHoverShape(region, dObject));
    dObject.setCursor(getHoverCursor(region));
  }

  @Override
  public void onMouseExit(DObject dObject) {
    dObject.setStatus("");
    dObject.setCursor((Cursor)null);
    dObject.setOverlay((Shape2)null);
  }

  @Override
  public void onDrag(Point2D p, MouseEvent e, DObject dObject) {
    int region = getHoverRegion(p, dObject);
    switch (region) {
      case 1:
        if (SfdEditor.isEditorEvent(e) && e.isShiftDown()) {
          SelectionManager.toggleItem(dObject);
          break;
        }
        Parameter parameter = null;
        UserGraphicPoint targetLocation = null;
        switch (drawMode) {
        case 2:
          // fromBox names the to parameter, so pressing it targets the to end, and pressing toBox
          // targets the from end.
          if (fromBox.containsPoint(p)) {
            parameter = toParameter;
            targetLocation = getToPoint();
            break;
          } else if (toBox.containsPoint(p)) {
            parameter = fromParameter;
            targetLocation = getFromPoint();
            break;
          }
          break;
        case 3:
          if (fromBox.containsPoint(p)) {
            parameter = toParameter;
            targetLocation = getToPoint();
          }
          break;
        case 4:
          if (toBox.containsPoint(p)) {
            parameter = fromParameter;
            targetLocation = getFromPoint();
          }
          break;
        }
        // A location is only null here when the other end has no parameter or no route end in this
        // editor. So the lookup below runs only for a parameter that exists but is not placed in
        // this document.
        if (targetLocation != null) {
          // We must view another location in the design.
          document.scrollToLocation(targetLocation);
        } else if (parameter != null) {
          // When the parameter's device's user data holds this connection, its own SFD tab
          // is opened. Otherwise the drawing files that show the parameter are looked up: one file
          // opens directly, and several are offered in a popup menu.
          if (parameter.device.hasUserData()
              && parameter.device.getUserData().isConnectionVisible(connector)) {
            // We are in a library, and the parameter we want to view is
            // also in this library.  In this case, simply switch to its
            // SFD tab.
            AbstractFrame frame = WindowManager.get().getFrontFrame();
            // Opens the parameter device's sfd.dvg in the front frame and asks the resulting
            // editor to place the connector. A null current view is only reported to the console.
            frame.openNamedFile("sfd.dvg",
                new DeviceContext(parameter.device));
            SfdEditor editor = (SfdEditor)frame.getCurrentView();
            if (editor != null) {
              editor.placeConnection(connector);
            } else {
              System.out.println("NULL document");
              Thread.dumpStack();
            }
          } else {
            // One matching drawing file opens and shows the parameter. Several matches are offered
            // as one menu item each. With none, nothing happens.
            UrlDeviceContext[] sfds = Toolbox.getDvgFiles(parameter);
            if (sfds != null && sfds.length > 0) {
              if (sfds.length == 1) {
                AbstractFrame frame = WindowManager.get().getFrontFrame();
                frame.openUrl(sfds[0].getUrl(), sfds[0]);
                frame.showParameter(parameter);
              } else {
                JPopupMenu menu = new ScrollablePopupMenu();
                for (int m = 0; m < sfds.length; m++) {
                  menu.add(
                      DMenuItem.createParameterItem(parameter, sfds[m]));
                }
                Palette.showPopup(menu, e);
              }
            }
          }
        }
        break;
      // Both menu buttons open the same connector popup that a click opens.
      case 2:
      case 3:
        onClick(p, e);
        break;
      default:
        throw new RuntimeException("invalid region in ConnectionGraphic.mouseClicked()");
    }
  }
  
  /**
   * Without a connector there is no menu. Engineers and above also get a Split item in mode 1 or
   * an Unsplit item in mode 2. Other users and other modes pass a null item.
   */
  @Override
  public void onClick(Point2D p, MouseEvent e) {
    // Pop up a menu on connector action.
    if (connector != null) {
      DMenuItem connectorItem = null;
      if (Capabilities.isEngineerOrAbove()) {
        if (drawMode == 1) {
          connectorItem = new SplitConnectionMenuItem(this);
        } else if (drawMode == 2) {
          connectorItem = new UnsplitConnectionMenuItem(this);
        }
      }
      Palette.showPopup(connector.createPopupMenu(e, connectorItem), e);
    }
  }
  
  /**
   * The active flag is what makes buildShapes choose split mode 2 over mode 1. Each change applies
   * only from the matching current mode, then the connection is saved through updateConnection.
   */
  public void setSplit(final boolean split) {
    if (split) {
      if (drawMode == 1) {
        connection.setActive(true);
        userData.updateConnection(connection);
      }
    } else {
      // Unsplit the view.
      if (drawMode == 2) {
        connection.setActive(false);
        userData.updateConnection(connection);
      }
    }
  }

  @Override
  public Symbol buildSymbol(RenderContext rc) {
    // Interactive build, with label boxes, selection marks and styled arrows.
    return buildShapes(rc, false);
  }

  /**
   * Export build, with plain export lines and box outlines. It stores no label boxes for hit
   * testing.
   */
  public Symbol getExportShapes(RenderContext rc) {
    return buildShapes(rc, true);
  }

  /**
   * Picks the drawing mode and records it in drawMode: 1 is a single unsplit route, 2 is split
   * with both ends on this page, 3 is from end only, 4 is to end only, and 0 is neither. Hover and
   * hit-test code depends on the mode set here and on the boxes and routes built in the same call.
   */
  private Symbol buildShapes(RenderContext rc, boolean export) {
    // Example: with the from handle on page 0 and the to handle on page 2, viewing page 0 gives
    // mode 3 and viewing page 2 gives mode 4. Both on page 0 gives 2 or 1, depending on isActive.
    int pageIndex = getPageIndex();
    boolean fromOnPage = fromHandle != null && fromHandle.position.page == pageIndex;
    boolean toOnPage   = toHandle   != null && toHandle.position.page == pageIndex;
    ArrayList shapes = new ArrayList();
    if (!fromOnPage || !toOnPage) {
      if (fromOnPage) {
        drawMode = 3;
        buildFromSide(shapes, export);
      } else if (toOnPage) {
        drawMode = 4;
        buildToSide(shapes, export);
      } else {
        // No endpoint on this page: nothing to draw.
        drawMode = 0;
        // Only fromSegments is cleared here. hitTest and buildHoverShape do not read the routes in
        // mode 0.
        fromSegments = null;
      }
    } else if (connection.isActive()) {
      drawMode = 2;
      buildFromSide(shapes, export);
      buildToSide(shapes, export);
    } else {
      drawMode = 1;
      buildSingleSegment(shapes, export);
    }
    return new Symbol(shapes);
  }

  /**
   * A connection between two devices takes priority over mergeable. This requires a non-null
   * connector, as do the label builders.
   */
  private PaintStyle getStrokeStyle() {
    // Like the label builders, this needs a non-null connector.
    if (!connector.isSameDevice()) {
      return PaintStyle.MISMATCHED_ARROW;
    } else if (connector.isMergeable()) {
      return PaintStyle.MERGEABLE_ARROW;
    }
    return PaintStyle.NORMAL_ARROW;
  }

  /**
   * Connection values 1 to 3 shape this single route between the two handles. The split from side
   * reuses the same slots.
   */
  private void buildSingleSegment(ArrayList shapes, boolean export) {
    fromSegments = new GraphicRoute(fromHandle, toHandle,
        connection.getValueAt(1),
        connection.getValueAt(2),
        connection.getValueAt(3));
    if (export) {
      // Don't paint fromPath as a selection.
      shapes.add(new DShape(fromSegments.toPath(), PaintStyle.EXPORT_LINE));
    } else {
      // The halo is built from the full path with both ends included. buildFromSide and
      // buildToSide each keep only their own handle end.
      if (SelectionManager.isSelected(this)) {
        // Paint the selection marker.
        Area selectionArea =
            new Area(wideStroke.createStrokedShape(
                fromSegments.buildPath(false, true, true)));
        shapes.add(new DShape(selectionArea, PaintStyle.SELECTION));
      }
      // Paint fromPath as a highlightable connection.
      shapes.add(new DShape(narrowStroke.createStrokedShape(
          fromSegments.toPath()), PaintStyle.CONNECTION_LINE));
      // A read-only target overrides the connector style. This reads toParameter, so mode 1 needs
      // both parameters non-null.
      shapes.add(new DShape(fromSegments.toArrowPath(),
          toParameter.isReadOnly()
              ? PaintStyle.READ_ONLY_ARROW : getStrokeStyle(), true));
    }
  }

  private void buildFromSide(ArrayList shapes, boolean export) {
    // The label end faces opposite the handle's orientation. The route runs from the source handle
    // to a label-side end at the point from getFromPoint.
    Orientation orientation = fromHandle.orientation.flip();
    UserGraphicPoint location = getFromPoint();
    fromSegments = new GraphicRoute(fromHandle,
        new RouteEnd(location, orientation, Parameter.FROM_LABEL),
        connection.getValueAt(1),
        connection.getValueAt(2),
        connection.getValueAt(3));
    if (export) {
      // Don't paint the label as a selection.
      shapes.add(new DObject(location.x, location.y,
          buildBoxShape(orientation), RenderRule.identityRule));
      shapes.add(new DShape(fromSegments.toPath(), PaintStyle.EXPORT_LINE));
    } else {
      // Paint the label as a highlightable box.
      fromBox = new DObject(location.x, location.y,
          buildLabelShapes(describeParameter(toParameter),
              describeParameterAt(toParameter, getToPoint()), orientation),
          createTransform());
      if (SelectionManager.isSelected(this)) {
        // Paint the selection marker.
        Area selectionArea =
            new Area(wideStroke.createStrokedShape(
                fromSegments.buildPath(false, true, false)));
        shapes.add(new DShape(selectionArea, PaintStyle.SELECTION));
        // The selection outline around the label is its pixel bounds grown by 5 on every side,
        // drawn with rounded corners.
        Rectangle selectRegion =
            fromBox.getBounds2().getBounds();
        selectRegion.grow(5, 5);
        shapes.add(new DShape(new RoundRectangle2D.Float(selectRegion.x,
            selectRegion.y, selectRegion.width, selectRegion.height,
            5f, 5f), PaintStyle.SELECTION));
      }
      shapes.add(fromBox);
      // Paint the connection as a highlightable line.
      shapes.add(new DShape(narrowStroke.createStrokedShape(
          fromSegments.toPath()), PaintStyle.CONNECTION_LINE));
      shapes.add(new DShape(fromSegments.toArrowPath(),
          getStrokeStyle(), true));
    }
  }

  /**
   * The to side keeps its route values in slots 129 to 131, which is 128 above the from slots.
   * hitToSegment and moveSegment use the same shift.
   */
  private void buildToSide(ArrayList shapes, boolean export) {
    Orientation orientation = toHandle.orientation.flip();
    UserGraphicPoint location = getToPoint();
    toSegments = new GraphicRoute(
        new RouteEnd(location, orientation, Parameter.TO_LABEL),
        toHandle, connection.getValueAt(129),
        connection.getValueAt(130),
        connection.getValueAt(131));
    if (export) {
      // Don't paint the label as a selection.
      shapes.add(new DObject(location.x, location.y,
          buildBoxShape(orientation), RenderRule.identityRule));
      shapes.add(new DShape(toSegments.toPath(), PaintStyle.EXPORT_LINE));
    } else {
      // Paint the label as a highlightable box.
      toBox = new DObject(location.x, location.y,
          buildLabelShapes(describeParameter(fromParameter),
              describeParameterAt(fromParameter, getFromPoint()), orientation),
              createTransform());
      if (SelectionManager.isSelected(this)) {
        // Paint the selection marker.
        Area selectionArea =
            new Area(wideStroke.createStrokedShape(
                toSegments.buildPath(false, false, true)));
        shapes.add(new DShape(selectionArea, PaintStyle.SELECTION));
        Rectangle selectRegion =
            toBox.getBounds2().getBounds();
        selectRegion.grow(5, 5);
        shapes.add(new DShape(new RoundRectangle2D.Float(selectRegion.x,
            selectRegion.y, selectRegion.width, selectRegion.height,
            5f, 5f), PaintStyle.SELECTION));
      }
      shapes.add(toBox);
      // Paint the connection as a highlightable line.
      shapes.add(new DShape(narrowStroke.createStrokedShape(
          toSegments.toPath()), PaintStyle.CONNECTION_LINE));
      // The read-only check uses toParameter on this side as well, since the arrow ends at the
      // target.
      shapes.add(new DShape(toSegments.toArrowPath(),
          toParameter.isReadOnly() ? PaintStyle.READ_ONLY_ARROW : getStrokeStyle(), true));
    }
  }
  
  private UserGraphicPoint getFromPoint() {
    return computeFromPoint(fromParameter, fromHandle, connection);
  }

  /**
   * Returns null when either argument is null. Otherwise the point is the handle position plus the
   * connection offset, plus two stub lengths in the direction of the parameter's flipped rotation.
   * Example: a flipped rotation of LEFT with stub length 10 gives x = handle.x + offsetX - 20,
   * with y unchanged apart from offsetY. The page is the handle's page.
   */
  public static UserGraphicPoint computeFromPoint(Parameter fromParameter,
      RouteEnd fromHandle, ConnectionInfo connection) {
    if (fromParameter == null || fromHandle == null) {
      return null;
    }
    return new UserGraphicPoint(fromHandle.position.x + connection.getOffsetX()
        + xOffsetFor(fromParameter.info.rotation.flip()),
        fromHandle.position.y + connection.getOffsetY()
        + yOffsetFor(fromParameter.info.rotation.flip()),
        fromHandle.position.page);
  }

  private UserGraphicPoint getToPoint() {
    return computeToPoint(toParameter, toHandle, connection);
  }

  /**
   * Same rule as computeFromPoint, but the to end's offset is read through getScaleX and
   * getScaleY. moveSegment writes those values with setScale when code 257 is dragged.
   */
  public static UserGraphicPoint computeToPoint(Parameter toParameter,
      RouteEnd toHandle, ConnectionInfo connection) {
    if (toParameter == null || toHandle == null) {
      return null;
    }
    return new UserGraphicPoint(toHandle.position.x + connection.getScaleX()
        + xOffsetFor(toParameter.info.rotation.flip()),
        toHandle.position.y + connection.getScaleY()
        + yOffsetFor(toParameter.info.rotation.flip()), toHandle.position.page);
  }

  /**
   * Same point as getFromPoint, shifted by offsetLabel to where the menu button goes. Unlike
   * getFromPoint, it has no null guard.
   */
  private Point2D getFromLabelLocation() {
    Orientation orientation = fromParameter.info.rotation.flip();
    return offsetLabel(fromHandle.position.x + connection.getOffsetX()
        + xOffsetFor(orientation), fromHandle.position.y + connection.getOffsetY()
        + yOffsetFor(orientation), orientation);
  }
  
  private Point2D getToLabelLocation() {
    Orientation orientation = toParameter.info.rotation.flip();
    return offsetLabel(toHandle.position.x + connection.getScaleX()
        + xOffsetFor(orientation), toHandle.position.y + connection.getScaleY()
        + yOffsetFor(orientation), orientation);
  }

  /**
   * Moves the anchor beside the label box. Example: for LEFT the button sits at x - 137, y + 2,
   * which is inside the box that extends to the left. Any orientation other than the four
   * directions throws.
   */
  private Point2D offsetLabel(double x, double y, Orientation orientation) {
    // Anchor points based on orientation.
    if (orientation == Parameter.LEFT) {
      // West-facing.
      return new Point2D.Double(x - 137, y + 2);
    } else if (orientation == Parameter.RIGHT) {
      // East-facing.
      return new Point2D.Double(x + 127, y + 2);
    } else if (orientation == Parameter.DOWN) {
      // South facing.
      return new Point2D.Double(x + 57, y + 17);
    } else if (orientation == Parameter.UP) {
      // North-facing.
      return new Point2D.Double(x + 57, y - 13);
    } else {
      throw new RuntimeException("unexpected orientation: " + orientation);
    }
  }

  /**
   * Uniform scale by the label scale with no translation. Label content is therefore drawn in
   * unscaled local units around the box origin.
   */
  private RenderRule createTransform() {
    return new RenderRule(new AffineTransform(userData.getLabelScale(), 0, 0,
        userData.getLabelScale(), 0, 0), null, AlphaComposite.SrcOver);
  }

  private Symbol buildLabelShapes(String fromDesignator, String toDesignator,
                                 Orientation orientation) {
    FontStyle font;
    PaintStyle paintStyle;
    if (!connector.isSameDevice()) {
      paintStyle = PaintStyle.MISMATCHED_LABEL;
      font = FontStyle.italicS10;
    } else {
      paintStyle = PaintStyle.LABEL_BOX;
      font = FontStyle.italicQ10;
    }
    ArrayList shapes = new ArrayList();
    if (orientation == Parameter.LEFT) {
      // West-facing.
      shapes.add(new DShape("S -140 -15 140 30 5 5", paintStyle));
      shapes.add(new DString(-5, -3, 130, font, 2,
          fromDesignator));
      shapes.add(new DString(-5, 10, 130, font, 2,
          toDesignator));
    } else if (orientation == Parameter.RIGHT) {
      // East-facing.
      shapes.add(new DShape("S 0 -15 140 30 5 5", paintStyle));
      shapes.add(new DString(5, -3, 130, font, 0,
          fromDesignator));
      shapes.add(new DString(5, 10, 130, font, 0,
          toDesignator));
    } else if (orientation == Parameter.DOWN) {
      // South-facing.
      shapes.add(new DShape("S -70 0 140 30 5 5", paintStyle));
      shapes.add(new DString(0, 12, 130, font, 1,
          fromDesignator));
      shapes.add(new DString(0, 25, 130, font, 1,
          toDesignator));
    } else if (orientation == Parameter.UP) {
      // North-facing.
      shapes.add(new DShape("S -70 -30 140 30 5 5", paintStyle));
      shapes.add(new DString(0, -18, 130, font, 1,
          fromDesignator));
      shapes.add(new DString(0, -5, 130, font, 1,
          toDesignator));
    } else {
      throw new RuntimeException("unexpected orientation: " + orientation);
    }
    return new Symbol(shapes);
  }

  /**
   * The same four box outlines as buildLabelShapes, but in export style and with no text.
   */
  private Symbol buildBoxShape(Orientation orientation) {
    if (orientation == Parameter.LEFT) {
      // West-facing.
      return new Symbol(new DShape("S -140 -15 140 30 5 5",
          PaintStyle.EXPORT_BOX));
    } else if (orientation == Parameter.RIGHT) {
      // East-facing.
      return new Symbol(new DShape("S 0 -15 140 30 5 5",
          PaintStyle.EXPORT_BOX));
    } else if (orientation == Parameter.DOWN) {
      // South-facing.
      return new Symbol(new DShape("S -70 0 140 30 5 5",
          PaintStyle.EXPORT_BOX));
    } else if (orientation == Parameter.UP) {
      // North-facing.
      return new Symbol(new DShape("S -70 -30 140 30 5 5",
          PaintStyle.EXPORT_BOX));
    } else {
      throw new RuntimeException("unexpected orientation: " + orientation);
    }
  }
  
  /**
   * Example: with a stub length of 10, LEFT gives -20 and RIGHT gives 20. UP and DOWN give 0 here
   * and are handled by yOffsetFor.
   */
  private static double xOffsetFor(Orientation orientation) {
    if (orientation == Parameter.LEFT) {
      return -(2 * GraphicRoute.stubLength);
    } else if (orientation == Parameter.RIGHT) {
      return 2 * GraphicRoute.stubLength;
    } else {
      return 0;
    }
  }
  
  /**
   * Screen y grows downward, so DOWN adds two stub lengths and UP subtracts them.
   */
  private static double yOffsetFor(Orientation orientation) {
    if (orientation == Parameter.DOWN) {
      return 2 * GraphicRoute.stubLength;
    } else if (orientation == Parameter.UP) {
      return -(2 * GraphicRoute.stubLength);
    } else {
      return 0;
    }
  }
  
  /**
   * The from button is tested first, so when both buttons overlap the result is 2. A null location
   * or a miss gives 1.
   */
  public int getHoverRegion(Point2D location, DObject dObject) {
    int region = 1;
    if (location != null) {
      if (fromHoverShape != null && fromHoverShape.getShape().contains(
          location)) {
        region = 2;
      } else if (toHoverShape   != null && toHoverShape.getShape().contains(
          location)) {
        region = 3;
      }
    }
    return region;
  }

  private Shape2 buildHoverShape(int region, DObject dObject) {
    ArrayList shapes = new ArrayList();
    Area hotArea;
    Point2D labelAnchor;
    // This switches on the drawing mode, drawMode, not on the region argument; region only
    // chooses which menu button is drawn hot. In mode 0 it throws, because nothing was drawn.
    switch (drawMode) {
      case 1:
        // Mode 1 has a single button at the route's own label anchor. Clearing the to button keeps
        // getHoverRegion from returning 3.
        toHoverShape = null;
        hotArea = new Area(narrowStroke.createStrokedShape(
            fromSegments.buildPath(false, true, true)));
        shapes.add(new DShape(hotArea, PaintStyle.HOVER_HIGHLIGHT));
        labelAnchor = fromSegments.getLabelAnchor();
        fromHoverShape =
            new DShape("O 0 0 10", (region == 2)
                ? PaintStyle.MENU_BUTTON_HOT : PaintStyle.MENU_BUTTON, labelAnchor);
        shapes.add(fromHoverShape);
        shapes.add(new DShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
          PaintStyle.MENU_ARROW, labelAnchor));
        break;
      case 2:
        // Both ends are split, highlight all shapes.
        hotArea = fromBox.getBounds2();
        hotArea.add(toBox.getBounds2());
        hotArea.add(
            new Area(narrowStroke.createStrokedShape(
            fromSegments.buildPath(false, true, false))));
        hotArea.add(
            new Area(narrowStroke.createStrokedShape(
            toSegments.buildPath(false, false, true))));
        shapes.add(new DShape(hotArea, PaintStyle.HOVER_HIGHLIGHT));
        labelAnchor = getFromLabelLocation();
        fromHoverShape =
            new DShape("O 0 0 10", (region == 2)
            ? PaintStyle.MENU_BUTTON_HOT : PaintStyle.MENU_BUTTON, labelAnchor);
        shapes.add(fromHoverShape);
        shapes.add(new DShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
            PaintStyle.MENU_ARROW, labelAnchor));
        labelAnchor = getToLabelLocation();
        toHoverShape =
            new DShape("O 0 0 10", (region == 3)
            ? PaintStyle.MENU_BUTTON_HOT : PaintStyle.MENU_BUTTON, labelAnchor);
        shapes.add(toHoverShape);
        shapes.add(new DShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
          PaintStyle.MENU_ARROW, labelAnchor));
        break;
      case 3:
        hotArea = fromBox.getBounds2();
        hotArea.add(
            new Area(narrowStroke.createStrokedShape(
            fromSegments.buildPath(false, true, false))));
        shapes.add(new DShape(hotArea, PaintStyle.HOVER_HIGHLIGHT));
        labelAnchor = getFromLabelLocation();
        fromHoverShape =
            new DShape("O 0 0 10", (region == 2)
            ? PaintStyle.MENU_BUTTON_HOT : PaintStyle.MENU_BUTTON, labelAnchor);
        shapes.add(fromHoverShape);
        shapes.add(new DShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
            PaintStyle.MENU_ARROW, labelAnchor));
        // In mode 3 the to button is cleared and in mode 4 the from button, so only the drawn side
        // can report a region.
        toHoverShape = null;
        break;
      case 4:
        hotArea = toBox.getBounds2();
        hotArea.add(
            new Area(narrowStroke.createStrokedShape(
            toSegments.buildPath(false, false, true))));
        shapes.add(new DShape(hotArea, PaintStyle.HOVER_HIGHLIGHT));
        fromHoverShape = null;
        labelAnchor = getToLabelLocation();
        toHoverShape =
            new DShape("O 0 0 10", (region == 3)
            ? PaintStyle.MENU_BUTTON_HOT : PaintStyle.MENU_BUTTON, labelAnchor);
        shapes.add(toHoverShape);
        shapes.add(new DShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
            PaintStyle.MENU_ARROW, labelAnchor));
        break;
      default:
        throw new RuntimeException("invalid type in ConnectionGraphic.getHoverShape()");
    }
    return new DObject(0, 0, new Symbol(shapes),
        RenderRule.identityRule);
  }

  private Cursor getHoverCursor(int region) {
    // Only the menu buttons change the cursor. The body returns null, which leaves the cursor
    // unset.
    switch (region) {
    case 1:
      return null;
    case 2:
    case 3:
      return Palette.DEFAULT_CURSOR;
    default:
      throw new RuntimeException("invalid region in ConnectionGraphic.getHoverCursor()");
    }
  }
  
  private String getHoverString(int region) {
    // The body shows the connection description, and either button shows the localized LABEL_MENU
    // text.
    switch (region) {
    case 1:
      return toString();
    case 2:
    case 3:
      return Toolbox.getString("LABEL_MENU");
    default:
      throw new RuntimeException("invalid region in ConnectionGraphic.getHoverString()");
    }
  }

  @Override
  public Interactor hitTest(double x, double y) {
    // Dispatches on the drawMode recorded by the last buildShapes call, so hit testing assumes
    // shapes were built for the current page first. A result of 0 means nothing draggable was hit
    // and the method returns null.
    switch (drawMode) {
      case 1:
        dragSegment = fromSegments.hitSegment(x, y);
        // Only inner segments can be dragged, and any other hit resets the code to 0. The offset
        // is the gap between the segment's drawn coordinate and its stored value. Example: drawn
        // at 340 with a stored 20 gives an offset of 320.
        if (fromSegments.isInnerSegment(dragSegment)) {
          dragOffset = fromSegments.getPoint(dragSegment)
              - connection.getValueAt(dragSegment);
        } else {
          dragSegment = 0;
        }
        break;
      case 2:
        // In mode 2 the from side wins when both sides are hit.
        dragSegment = hitFromSegment(x, y);
        if (dragSegment == 0) {
          dragSegment = hitToSegment(x, y);
        }
        break;
      case 3:
        dragSegment = hitFromSegment(x, y);
        break;
      case 4:
        dragSegment = hitToSegment(x, y);
        break;
      default:
        dragSegment = 0;
        break;
    }
    return (dragSegment != 0) ? this : null;
  }
  
  private int hitFromSegment(double x, double y) {
    // The label box is tested before the route. Its code 256 stores the grab point minus the
    // current offset, so the box moves with the pointer without jumping.
    if (fromBox.containsPoint(x, y)) {
      dragOffsetX = x - connection.getOffsetX();
      dragOffsetY = y - connection.getOffsetY();
      return 256;
    } else {
      int ds = fromSegments.hitSegment(x, y);
      if (fromSegments.isInnerSegment(ds)) {
        dragOffset = fromSegments.getPoint(ds) - connection.getValueAt(ds);
        return ds;
      }
      return 0;
    }
  }
  
  /**
   * Segment indices are shifted by 128 so they address the to route's value slots. Example: inner
   * segment 2 becomes code and slot 130, and box hits return 257.
   */
  private int hitToSegment(double x, double y) {
    if (toBox.containsPoint(x, y)) {
      dragOffsetX = x - connection.getScaleX();
      dragOffsetY = y - connection.getScaleY();
      return 257;
    } else {
      int ds = toSegments.hitSegment(x, y);
      if (toSegments.isInnerSegment(ds)) {
        dragOffset = toSegments.getPoint(ds) - connection.getValueAt(128 + ds);
        return 128 + ds;
      }
      return 0;
    }
  }

  @Override
  public int getFlags() {
    // A locked device reports no flags. Otherwise it reports 2.
    return getDevice().isLocked() ? 0 : 2;
  }
  
  @Override
  public Transferable createTransferable() {
    // The transfer text is the description followed by the drag code, for example ending in "
    // segment 130".
    return new StringSelection(toString()
        + " segment " + dragSegment);
  }
  
  /**
   * Codes below 128 go to fromSegments, 128 to 255 go to toSegments with the index reduced by 128,
   * and 256 and 257 move the label offsets. Example: a drag coordinate of 360 with offset 320
   * stores 40, and a result of 40.6 is stored as 41 when snapping. Codes above 257 only print a
   * warning. In every case the connection is saved afterwards.
   */
  public void moveSegment(double x, double y, boolean snapToGrid) {
    if (dragSegment < 128) {
      double result = fromSegments.coordinateFor(dragSegment, x, y) - dragOffset;
      connection.setValueAt(dragSegment, snapToGrid ? Math.rint(result) : result);
    } else if (dragSegment < 256) {
      double result = toSegments.coordinateFor(dragSegment - 128, x, y) - dragOffset;
      connection.setValueAt(dragSegment, snapToGrid ? Math.rint(result) : result);
    } else if (dragSegment == 256) {
      if (snapToGrid) {
        connection.setOffset(userData.snapToGrid(x - dragOffsetX), userData.snapToGrid(y - dragOffsetY));
      } else {
        connection.setOffset(x - dragOffsetX, y - dragOffsetY);
      }
    } else if (dragSegment == 257) {
      if (snapToGrid) {
        connection.setScale(userData.snapToGrid(x - dragOffsetX), userData.snapToGrid(y - dragOffsetY));
      } else {
        connection.setScale(x - dragOffsetX, y - dragOffsetY);
      }
    } else {
      System.out.println("WARNING: did not move segment " + dragSegment
          + " to (" + x + ", " + y + ")");
    }
    userData.updateConnection(connection);
  }

  @Override
  public int getCursor() { return 100; }
}
