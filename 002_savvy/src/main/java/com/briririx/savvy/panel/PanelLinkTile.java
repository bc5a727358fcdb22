/*
 * Draws a panel tile with one of 68 fixed link graphics and ties it to a link index. Through it
 * the user can switch to that link, rename or reconfigure it, or turn the tile into a parameter or
 * device tile by drag and drop. The static createRenderer builds a tile from its stored
 * PanelTileD, and addShapes draws it by calling buildGraphics, which maps the renderer id to
 * PathShape, TextItem or ImageShape entries. Clicks, tooltips and menus depend on
 * isDifferentIndex, which compares the tile's linkIndex with the DrawTool's current link. Stored
 * changes go through UserData as remove, add, commit and fire event, except setSlot, which writes
 * the paramId directly; static helpers supply categories, FBE-filtered list models, names and
 * preview icons.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.DrawTool;
import com.briririx.savvy.connections.ImageShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.ShapeGroup;
import com.briririx.savvy.connections.TextItem;
import com.briririx.savvy.connections.TextStyle;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.LinkNames;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Colors;
import com.briririx.savvy.ui.CopyLinkMenu;
import com.briririx.savvy.ui.DragDropHandler;
import com.briririx.savvy.ui.LinkSettingsMenu;
import com.briririx.savvy.ui.LinkTileAction;
import com.briririx.savvy.ui.RenameLinkMenu;
import com.briririx.savvy.ui.ToggleLinkMenu;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;

public class PanelLinkTile extends PanelTile {

  /**
   * Fill and outline colour of the rounded background hit shape that addShapes builds through
   * BACKGROUND_STYLE.
   */
  public static final Color LIGHT_GRAY  = new Color(0xF0F0F0);
  public static final PaintStyle BACKGROUND_STYLE = new PaintStyle(LIGHT_GRAY, LIGHT_GRAY, PaintStyle.SOLID);
  public static final Color BORDER_COLOR = new Color(0x95AB6F);
  public static final Color HIGHLIGHT_COLOR = new Color(0xD0E040);
  /**
   * Style shared by the eight arrow renderers, PTL_ARROW_RIGHT through PTL_CYCLE_SOUTHWARDS, in
   * buildGraphics.
   */
  public static final PaintStyle HIGHLIGHT_STYLE = new PaintStyle(HIGHLIGHT_COLOR, BORDER_COLOR, PaintStyle.LINK);
  
  /**
   * Renderer id, which selects the case in buildGraphics on every addShapes call; createRenderer
   * rejects ids outside 0 to PTL_LINK_RENDERERS - 1 before a tile is built.
   */
  protected int renderer;
  /**
   * Link this tile points to; createRenderer fills it from the stored paramId, and setSlot may
   * replace it later. It is compared with DrawTool.getCurrentLinkIndex to decide whether the tile
   * acts as a switch to another link.
   */
  protected int linkIndex;

  /**
   * Transfer flavors that dragOver and drop pass to DragDropHandler, so parameters and devices are
   * the kinds of dragged element this tile recognises; anything else goes to the DrawTool.
   */
  private static final DataFlavor[] FLAVORS = new DataFlavor[]{
    Parameter.parameterFlavor, Device.deviceFlavor};
                                        
  /**
   * Background shape rebuilt by each addShapes call; handleClick and onMouseClick hit-test the
   * pointer against it, so they use the shape from the latest render.
   */
  protected PathShape hitShape;

  public static final Color ACCENT_COLOR = new Color(0x800080);
  public static final Color WIRE_COLOR   = new Color(0xADD8E6);
  public static final Color STROKE_COLOR = new Color(0x6F6F6F);
  public static final Color LINE_COLOR   = new Color(0x9F9F9F);
  public static final Color FILL_COLOR   = new Color(0x4F4F4F);
  public static final Color WARM_COLOR   = new Color(0xF0B0B0);
  public static final Color ALERT_COLOR  = new Color(0xD08080);
  public static final Color PALE_COLOR  = new Color(0xE0E0E0);
  public static final Color GRAY_COLOR  = new Color(0x808080);
  public static final Color RED_COLOR  = new Color(0xD00000);
  /**
   * Connector style for the lines that run to the tile edges in the path, web, flow and misc
   * renderers, drawn in ACCENT_COLOR over a transparent fill.
   */
  public static final PaintStyle PLAIN_LINE_STYLE = new PaintStyle(Colors.TRANSPARENT_WHITE, ACCENT_COLOR, PaintStyle.LINK);
  public static final PaintStyle ACCENT_FILL_STYLE = new PaintStyle(ACCENT_COLOR, ACCENT_COLOR, PaintStyle.SOLID);
  public static final PaintStyle WIRE_BOLD_STYLE = new PaintStyle(WIRE_COLOR, STROKE_COLOR, PaintStyle.NORMAL);
  public static final PaintStyle HIGHLIGHT_LINE_STYLE = new PaintStyle(WIRE_COLOR, ACCENT_COLOR, PaintStyle.LINK);
  public static final PaintStyle GRID_STYLE = new PaintStyle(Colors.TRANSPARENT_WHITE, STROKE_COLOR, PaintStyle.NORMAL);
  public static final PaintStyle DARK_FILL_STYLE = new PaintStyle(STROKE_COLOR, STROKE_COLOR, PaintStyle.SOLID);
  public static final PaintStyle CURVE_STYLE = new PaintStyle(Colors.TRANSPARENT_WHITE, STROKE_COLOR, PaintStyle.FINE);
  public static final PaintStyle BODY_FILL_STYLE = new PaintStyle(LINE_COLOR, LINE_COLOR, PaintStyle.SOLID);
  public static final PaintStyle DOT_STYLE = new PaintStyle(Colors.TRANSPARENT_WHITE, FILL_COLOR, PaintStyle.DETAIL);
  public static final PaintStyle ALERT_STYLE = new PaintStyle(WARM_COLOR, ALERT_COLOR, PaintStyle.ACCENT);
  public static final PaintStyle DEVOPS_STYLE = new PaintStyle(PALE_COLOR, PALE_COLOR, PaintStyle.NORMAL);
  public static final PaintStyle OUTLINE_STYLE = new PaintStyle(Colors.TRANSPARENT_WHITE, STROKE_COLOR, PaintStyle.FRAME);
  /**
   * Used by the last two renderers, PTL_UNDULATING_CURVE and PTL_ARC_SINGLE, for their red wave
   * shapes.
   */
  public static final PaintStyle ARC_STYLE = new PaintStyle(Colors.TRANSPARENT_WHITE, RED_COLOR, PaintStyle.NORMAL);

  /**
   * Font style for the localized words that the three devops renderers place inside their graphic.
   */
  public static final TextStyle LABEL_FONT_STYLE = 
    new TextStyle(GRAY_COLOR, new Font("sansserif", Font.BOLD, 22));
  
  /*
  ** Link tile renderer ids. These are translated in 
  ** buildGraphics() into PathShapes etc. 
  */
  static final int
    PTL_ARROW_RIGHT = 0,
    PTL_ARROW_UP = 1,
    PTL_ARROW_LEFT = 2,
    PTL_ARROW_DOWN = 3,
    PTL_CYCLE_COUNTERCLOCKWISE = 4,
    PTL_CYCLE_NORTHWARDS = 5,
    PTL_CYCLE_CLOCKWISE = 6,
    PTL_CYCLE_SOUTHWARDS = 7,
    PTL_HORIZONTAL_LINE = 8,
    PTL_VERTICAL_LINE = 9,
    PTL_VERTICAL_ARROWS_W = 10, 
    PTL_VERTICAL_ARROWS_E = 11,
    PTL_RIGHTWARD_ARROW_W = 12,  
    PTL_LEFTWARD_ARROW_W = 13,
    PTL_RIGHTWARD_ARROW_E = 14,
    PTL_LEFTWARD_ARROW_E = 15,
    PTL_VERTICAL_ARROWS = 16,
    PTL_CONTROL_AND_TIMES = 17,
    PTL_SLIDER = 18,
    PTL_TWO_SLIDERS = 19,
    PTL_WHEEL = 20,
    PTL_PALETTE = 21, 
    PTL_VERTICAL_ARROWS_PRIMITIVE = 22, 
    PTL_VERTICAL_ARROWS_ONLY = 23,
    PTL_LOGO = 24,
    PTL_BRIDGE_E = 25,
    PTL_BRIDGE_W = 26,
    PTL_BRIDGE_N = 27,
    PTL_BRIDGE_S = 28,
    PTL_RIGHTWARD_ARROW_CONTINUATION_W = 29,
    PTL_LEFTWARD_ARROW_CONTINUATION_W = 30,
    PTL_BINARY = 31,
    PTL_OPEN_GATE = 32,
    PTL_VALVE = 33,
    PTL_CHECKSUM = 34,
    PTL_TOUCH = 35,
    PTL_VERTICAL_ARROWS_WE = 36,
    PTL_MONITOR = 37,
    PTL_VERTICAL_ARROWS_PRIMITIVE_CONTINUED = 38,
    PTL_UP_DOWN_ARROW = 39,
    PTL_TEE_NW = 40,
    PTL_TEE_SW = 41,
    PTL_TEE_NE = 42,
    PTL_TEE_SE = 43,
    PTL_ELBOW_NW = 44,
    PTL_ELBOW_SW = 45,
    PTL_ELBOW_NE = 46,
    PTL_ELBOW_SE = 47,
    PTL_CAPACITOR = 48,
    PTL_CIRCUIT = 49,
    PTL_COIL = 50,
    PTL_BINARY_WITH_NUMBERS_ONLY = 51,
    PTL_BARS = 52,
    PTL_BINARY_WITH_LABELS = 53,
    PTL_TWO_SLIDERS_WITH_INDICATOR = 54,
    PTL_SCROLLING_NUMBERS_AND_LETTERS = 55, 
    PTL_IMAGE = 56,
    PTL_IMAGE_LINK = 57,
    PTL_DEVOP_SAVE = 58,
    PTL_DEVOP_IMPORT = 59,
    PTL_DEVOP_EXPORT = 60,
    PTL_ARROW_X = 61,
    PTL_CONTACTOR = 62,
    PTL_THREEWAY_VALVE = 63,
    PTL_SWITCH = 64,
    PTL_TIMELINE = 65,
    PTL_UNDULATING_CURVE = 66,
    PTL_ARC_SINGLE = 67;
  
  /**
   * Number of renderer ids, 68 since the ids run 0 to 67 without gaps; createRendererModel loops
   * below this value and createRenderer treats anything at or above it as invalid.
   */
  static final int
    PTL_LINK_RENDERERS = PTL_ARC_SINGLE + 1;
  
  //***************************************
  //  Categories of link tiles
  //***************************************
  
  public static final TileCategory[] CATEGORIES = new TileCategory[] {
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_ALL"), null),
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_ARROW"), new int[]{
        PTL_ARROW_RIGHT,
        PTL_ARROW_UP,
        PTL_ARROW_LEFT,
        PTL_ARROW_DOWN,
        PTL_CYCLE_COUNTERCLOCKWISE,
        PTL_CYCLE_NORTHWARDS,
        PTL_CYCLE_CLOCKWISE,
        PTL_CYCLE_SOUTHWARDS }),
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_PATHS"), new int[]{
        PTL_HORIZONTAL_LINE,
        PTL_VERTICAL_LINE, 
        PTL_BRIDGE_E, 
        PTL_BRIDGE_W, 
        PTL_BRIDGE_N, 
        PTL_BRIDGE_S, 
        PTL_TEE_NW,
        PTL_TEE_SW,
        PTL_TEE_NE,
        PTL_TEE_SE,
        PTL_ELBOW_NW,
        PTL_ELBOW_SW,
        PTL_ELBOW_NE,
        PTL_ELBOW_SE }),
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_WEB1"), new int[]{
        PTL_RIGHTWARD_ARROW_W,
        PTL_LEFTWARD_ARROW_W,
        PTL_RIGHTWARD_ARROW_E,
        PTL_LEFTWARD_ARROW_E,
        PTL_VERTICAL_ARROWS_W, 
        PTL_VERTICAL_ARROWS_E, 
        PTL_VERTICAL_ARROWS, 
        PTL_CONTROL_AND_TIMES, 
        PTL_SLIDER,
        PTL_TWO_SLIDERS, 
        PTL_BINARY,
        PTL_VERTICAL_ARROWS_PRIMITIVE, 
        PTL_VERTICAL_ARROWS_ONLY, 
        PTL_RIGHTWARD_ARROW_CONTINUATION_W,
        PTL_LEFTWARD_ARROW_CONTINUATION_W}),
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_WEB2"), new int[]{
        PTL_WHEEL, 
        PTL_PALETTE, 
        PTL_CAPACITOR, 
        PTL_CIRCUIT, 
        PTL_UP_DOWN_ARROW,
        PTL_COIL, 
        PTL_VERTICAL_ARROWS_PRIMITIVE_CONTINUED, 
        PTL_BINARY_WITH_NUMBERS_ONLY,
        PTL_BARS,
        PTL_BINARY_WITH_LABELS,
        PTL_IMAGE,
        PTL_TIMELINE}), 
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_FLOW"), new int[]{
        PTL_THREEWAY_VALVE,
        PTL_SWITCH,
        PTL_CHECKSUM,
        PTL_TOUCH,
        PTL_VERTICAL_ARROWS_WE,
        PTL_ARROW_X,
        PTL_CONTACTOR}),
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_MISC"), new int[]{
        PTL_LOGO, 
        PTL_MONITOR, 
        PTL_TWO_SLIDERS_WITH_INDICATOR, 
        PTL_OPEN_GATE, 
        PTL_VALVE, 
        PTL_UNDULATING_CURVE,
        PTL_ARC_SINGLE,
        PTL_IMAGE_LINK}),
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_SPECIAL"), new int[]{
        PTL_SCROLLING_NUMBERS_AND_LETTERS}),   
    new TileCategory(Toolbox.getString("PANEL_LINK_TILE_CATEGORY_DEVOPS"), new int[] {
        PTL_DEVOP_SAVE, 
        PTL_DEVOP_IMPORT,
        PTL_DEVOP_EXPORT
        })   
  };
  
  /**
   * Count of categories that getCategories always returns. The array holds nine entries, so this
   * is 7, running from the unfiltered first entry with a null id list through the misc category.
   * It assumes special and devops stay the last two elements; adding a category after them would
   * change which ones are optional.
   */
  private static final int BASE_CATEGORY_COUNT = CATEGORIES.length - 2;
  
  /**
   * Picked by position from the end of CATEGORIES and appended by getCategories only when the
   * dialog options ask for them.
   */
  private static final TileCategory
    SPECIAL_CATEGORY = CATEGORIES[CATEGORIES.length - 2],
    DEVOPS_CATEGORY   = CATEGORIES[CATEGORIES.length - 1];
  
  /*
  ** A white style needed for drawing previews.
  */
  public static final PaintStyle WHITE_STYLE = new PaintStyle(Color.WHITE, Color.WHITE, PaintStyle.SOLID);
  
  /**
   * Renderers that are offered even when the device's FBE is not enabled.
   */
  private static final int[] HIDDEN_RENDERERS = new int[]{
    PTL_CYCLE_COUNTERCLOCKWISE
  };
  
  //***************************************
  //  Dialogs
  //***************************************
  
  public static final DialogOptions
    /**
     * Dialog for image links.
     */
    GRAPHIC_DIALOG_OPTIONS = new DialogOptions("GRAPHIC_RENDERER_DIALOG_TITLE", "LABEL_STORE_IN", 
      true, false, false),
    /**
     * Dialog for other links.
     */
    LINK_DIALOG_OPTIONS = new DialogOptions("LINK_RENDERER_DIALOG_TITLE", "LABEL_STORE_IN",
      false, false, true),
    /**
     * Dialog for device assignment.
     */
    DEVICE_DIALOG_OPTIONS = new DialogOptions("DEVICE_RENDERER_DIALOG_TITLE", "LABEL_DEVICE",
      false, true, false),
    /**
     * Dialog without title.
     */
    UNTITLED_DIALOG = new DialogOptions(null, null, false, false, false)
    ;
  
  //***************************************
  //  Static methods
  //***************************************
  
  /**
   * Return true if the description of this tile describes a link tile. 
   */
  public static boolean isPanelLinkTile(UserData.PanelTileD tileData) {
    // Type 2 with the index equal to the paramId is the state clearLink writes: a tile whose link
    // points back at its own index. For example, index 5 with paramId 5 passes; after setLink(7)
    // the stored tile has paramId 7 and fails, so dragOver and drop hand the event to the DrawTool
    // instead of accepting parameters or devices. A null description gives false instead of
    // throwing.
    return tileData != null 
      && tileData.getType() == 2
      && (tileData.getIndex() == tileData.getParamId()) ;
  }
  
  //***************************************
  //  Instance methods
  //***************************************
  
  public PanelLinkTile(UserData.PanelTileD defn, int renderer, int linkIndex) {
    super(defn);
    this.renderer = renderer;
    // Taken as given; createRenderer passes the stored paramId, so for a cleared tile this equals
    // the tile's own index.
    this.linkIndex = linkIndex;
  }
  
  @Override
  public String toString() {
    // Stays null when the tile is not rendered in a DrawTool, and LinkNames.getLabel then gets no
    // name table for the index.
    String linkName = null;
    if (context instanceof DrawTool) {
      linkName = ((DrawTool)context).getLinkNames(); 
    }
    return LinkNames.getLabel(linkIndex, linkName);
  }
  
  @Override
  protected void addShapes(ArrayList gl, RenderContext context) {
    // The order of these calls fixes the order of the list: bounds, then the optional background,
    // then the renderer graphics, then the optional label.
    gl.add(boundsShape);
    // Created on every call even when it is not added, so the hit tests in handleClick and
    // onMouseClick find a shape once the tile has been rendered.
    hitShape = new PathShape("S 30 37.5 132 165 20 20", BACKGROUND_STYLE);
    // Background and label appear only when the tile links to a link other than the one the
    // DrawTool is editing; the tile of the current link shows just its graphics.
    if (this.isDifferentIndex(context)) {
      gl.add(hitShape);
    }
    buildGraphics(renderer, gl, context);
    if (this.isDifferentIndex(context)) {
      // The label text is toString, the link's display name from the tool's name table.
      gl.add(new TextItem(context, 
          96, 25, 160, labelStyle, 1, toString()));    
    }
  }
  
  /**
   * Return true if the link index of this tile differs from the index
   * of the context of the tile, and therefore this tile can be used
   * for toggling to a different index. 
   */
  protected boolean isDifferentIndex(RenderContext context) {
    // Starts false, so outside a DrawTool, including a null context, there is no tooltip, click
    // switching or link settings menu.
    boolean supportsToggle = false;
    if (context instanceof DrawTool) {
      DrawTool drawTool = (DrawTool)context;
      supportsToggle = this.linkIndex != drawTool.getCurrentLinkIndex();
    }
    return supportsToggle;
  }
  
  @Override
  public void setSlot(int slot) {
    // Reads the context from DragDropHandler rather than the tile's own context field, so the
    // check refers to the tool in which the drag is taking place.
    RenderContext context = DragDropHandler.getCurrentContext();
    // Only the tile showing the link currently being edited follows the slot. With current link 3,
    // a tile with linkIndex 3 moved to slot 8 gets linkIndex 8 and paramId 8, while a tile with
    // linkIndex 4 stays unchanged.
    if (context instanceof DrawTool 
        && ((DrawTool)context).getCurrentLinkIndex() == linkIndex
        ) 
    {
      linkIndex = slot;
      // Writes the description directly, without the remove, add, commit and fire-event sequence
      // used by setLink and clearLink; these two assignments keep the field and the stored paramId
      // equal.
      tileData.setParamId(linkIndex);
    }
  }

  @Override
  protected void handleClick(
      Point2D pos, 
      MouseEvent e, 
      Attributes attr) 
  {
    /*
    ** Display link name on mouseover.
    */
    if (isDifferentIndex(attr.getContext()) 
        && hitShape.getShape().contains(pos)
        ) 
    {
      // Inside the background of a tile that links elsewhere, the pointer shows the link name and
      // a finger cursor; this hover feedback replaces the superclass handling instead of adding to
      // it.
      attr.setToolTip(this.toString());
      attr.setCursor(Colors.FINGER_CURSOR);
    } else {
      // Everywhere else, including every point on the tile of the current link, the superclass
      // decides tooltip and cursor.
      super.handleClick(pos, e, attr);
    }
  }

  @Override
  protected void onMouseClick(
      Point2D pos, 
      MouseEvent e, 
      Attributes attr) 
  {
    // A click inside the background of a tile for another link makes the DrawTool switch to that
    // link; clicks outside it, or on the current link's tile, do nothing here.
    RenderContext context = attr.getContext();
    if (isDifferentIndex(context) 
        && hitShape.getShape().contains(pos)
        && (context instanceof DrawTool)
        ) 
    {
      DrawTool drawTool = (DrawTool)context;
      // Hands the switch to the DrawTool with this tile's linkIndex.
      drawTool.selectLink(linkIndex);
    }
  }

  @Override
  protected void addMenuItems(JPopupMenu menu, Point2D pos, MouseEvent e) {
    // The cast runs before any branch, so this method expects the tile's context field to be a
    // DrawTool.
    DrawTool drawTool = (DrawTool)context;
    if (isDifferentIndex(context)) {
    
      //***************************************
      //  Add menu items to toggle the link
      //***************************************
      
      menu.addSeparator();
      // Toggling is offered for standard renderers only, so the scrolling renderer and the three
      // devops renderers never get it.
      if (isStandardRenderer(renderer)) {
        menu.add(new ToggleLinkMenu(this));
      }
      
      //***************************************
      //  Add menu items for link renaming/assignment
      //***************************************
      
      menu.addSeparator();
      // Settings and rename entries are added for every renderer and work on this tile's
      // linkIndex; the rename entry starts from the link's current name in the tool's name table.
      menu.add(new LinkSettingsMenu(context.getOwner(), linkIndex, drawTool));
      menu.add(new RenameLinkMenu(
          linkIndex, drawTool, LinkNames.getName(linkIndex, drawTool.getLinkNames())));
    } else {
      // On the tile of the link being edited, the action and copy entries appear only for standard
      // renderers; other renderers add no items in this branch.
      if (isStandardRenderer(renderer)) {
        menu.addSeparator();
        menu.add(new LinkTileAction(drawTool, this));
        menu.add(new CopyLinkMenu(drawTool, this));
      }
    }
  }
  
  /**
   * Return the type name displayed for this tile. 
   */
  @Override
  public String getDescription() {
    // Builds the message key from the renderer stored in the description; renderer 18 gives
    // PANEL_LINK_TILE_NAME_18, the same key getRendererName forms.
    return Toolbox.getString("PANEL_LINK_TILE_NAME_" + tileData.getRenderer());
  }
  
  /**
   * @see PanelTile#getTypeName()
   */
  @Override
  public String getTypeName() {
    // Appends a line break and the device that holds the description, so the text spans two lines.
    return this.getDescription() + "\n stored in " + this.tileData.getDevice();
  }

  /**
   * Return the index of the link stored in this tile.
   */
  public int getLinkIndex() {
    // Returns the field, which setSlot can change after construction; setLink and clearLink leave
    // it untouched.
    return linkIndex;
  }
  
  //***************************************
  //  DropTarget methods
  //***************************************

  /**
   * @see PanelTile#dragOver
   */
  @Override
  public void dragOver(DrawTool tool, DropTargetDragEvent e) {
    // Only a cleared link tile, whose paramId equals its index, accepts drags; otherwise the
    // DrawTool handles them.
    if (isPanelLinkTile(tileData)) {
      // Yields a Parameter, a Device or something else, depending on which of FLAVORS the drag
      // offers.
      CanvasElement draggedElement = DragDropHandler.getDragged(e, FLAVORS);
      if (draggedElement instanceof Parameter) {
        e.acceptDrag(DnDConstants.ACTION_COPY);
        DragDropHandler.setFeedback(DragDropHandler.ACCEPT_FEEDBACK);
        // A parameter drag highlights the cell at the tile's column and row with the button
        // outline and a device drag with the selector outline, so the two kinds of result look
        // different while dragging.
        tool.highlight(tileData.getColumn(), tileData.getRow(), PanelLinkTile2.BUTTON_SHAPES);
      } else if (draggedElement instanceof Device) {
        e.acceptDrag(DnDConstants.ACTION_COPY);
        DragDropHandler.setFeedback(DragDropHandler.ACCEPT_FEEDBACK);
        tool.highlight(tileData.getColumn(), tileData.getRow(), ChoiceTile.SELECTOR);
      } else {
        // Anything not recognised goes back to the tool's own drag handling.
        tool.dragOver(e);
      }
    } else {
      tool.dragOver(e);
    }
  }

  /**
   * @see PanelTile#drop
   */
  @Override
  public void drop(DrawTool tool, DropTargetDropEvent e) {
    // Same gate as dragOver: the tile takes drops only while its stored paramId equals its index.
    if (isPanelLinkTile(tileData)) {
      CanvasElement draggedElement = DragDropHandler.getDropped(e, FLAVORS);
      // The try covers the accept, the conversion and the tool fallback, so any exception marks
      // the drop as failed and shows the error to the user.
      try {
        if (draggedElement instanceof Parameter) {
          e.acceptDrop(DnDConstants.ACTION_COPY);
          // The drop is accepted before the conversion runs; if dropParameter throws, the catch
          // still reports dropComplete(false).
          dropParameter((Parameter)draggedElement);
          e.dropComplete(true);
        } else if (draggedElement instanceof Device) {
          e.acceptDrop(DnDConstants.ACTION_COPY);
          dropDevice((Device)draggedElement);
          e.dropComplete(true);
        } else {
          // Unrecognised drops are completed by the tool itself; dropComplete is not called here.
          tool.drop(e);
        }
      } catch (Exception ex) {
        e.dropComplete(false);
        Toolbox.showError(ex);
      }
    } else {
      tool.drop(e);
    }
  }

  /**
   * Store the specified link index in this tile.
   */
  public void setLink(int newLinkIndex) {
    UserData userData = tileData.getDevice().getUserData();
    // Replaces the description rather than editing it: the old one is removed and a new type 2 one
    // is added with the same index, column, row and renderer but paramId newLinkIndex. Unless
    // newLinkIndex equals the index, the new description fails isPanelLinkTile. This object's
    // linkIndex field is not changed.
    userData.removeTile(this.tileData);
    userData.addTile(2, 
      tileData.getIndex(), tileData.getColumn(), tileData.getRow(), newLinkIndex, tileData.getRenderer());
    // Commit, then event: the same order every stored change in this class follows.
    userData.commit();
    userData.fireEvent(
      new DeviceEvent(userData, 33));
  }

  /**
   * Assign this tile to the specified parameter.
   */
  public void dropParameter(Parameter dropped) throws Exception {
    // Devices without FBE support cannot hold the tile; drop's catch shows the exception text.
    if (!dropped.device.isFbeSupported()) {
      throw new Exception(Toolbox.getString("ERR_NO_PANEL_CAPABILITY"));
    } 
    // When the DrawTool refuses the device, the method returns with no change and no message.
    if (((DrawTool)context).canAssign(dropped.device)) {
      UserData userData = tileData.getDevice().getUserData();
      UserData droppedUserData = dropped.device.getUserData();
      // Same UserData: the description is swapped for a type 3 one whose paramId is the parameter
      // id, keeping index, column, row and renderer.
      if (droppedUserData == userData) {
        droppedUserData.removeTile(this.tileData);
        droppedUserData.addTile(3, 
          tileData.getIndex(), tileData.getColumn(), tileData.getRow(), dropped.id, tileData.getRenderer());
        droppedUserData.commit();
        droppedUserData.fireEvent(new DeviceEvent(droppedUserData, 33));
      } else {
        // Different UserData: the tile is first removed from its own device's data, committed and
        // announced, and only then added to the parameter's device data. If the later steps throw,
        // the tile is already gone from the first device.
        userData.removeTile(this.tileData);
        userData.commit();
        userData.fireEvent(new DeviceEvent(userData, 33));
        droppedUserData.removeTile(this.tileData);  // assign new tiledata
        droppedUserData.addTile(3, 
          tileData.getIndex(), tileData.getColumn(), tileData.getRow(), dropped.id, tileData.getRenderer());
        droppedUserData.commit();
        droppedUserData.fireEvent(new DeviceEvent(droppedUserData, 33));
      } 
    }
  }
  
  /**
   * Assign this tile to the specified device.
   */
  public void dropDevice(Device d) throws Exception {
    // Same FBE check as dropParameter; the exception surfaces through drop's error display.
    if (!d.isFbeSupported()) {
      throw new Exception(Toolbox.getString("ERR_NO_PANEL_CAPABILITY"));
    } 
    // A refused device leaves everything unchanged and reports nothing.
    if (((DrawTool)context).canAssign(d)) {
      UserData userData = tileData.getDevice().getUserData();
      UserData droppedUserData = d.getUserData();
      if (droppedUserData == userData) {
        droppedUserData.removeTile(this.tileData);
        // Unlike dropParameter, the new description has type 1, and its paramId is the tile's own
        // index rather than a parameter id; column, row and renderer are kept.
        droppedUserData.addTile(1, 
          tileData.getIndex(), tileData.getColumn(), tileData.getRow(), tileData.getIndex(), tileData.getRenderer());
        droppedUserData.commit();
        droppedUserData.fireEvent(new DeviceEvent(droppedUserData, 33));
      } else {
        // Moving between devices follows the same order as dropParameter: remove, commit and
        // announce on the old data before adding to the target data.
        userData.removeTile(this.tileData);
        userData.commit();
        userData.fireEvent(new DeviceEvent(userData, 33));
        droppedUserData.removeTile(this.tileData);  // assign new tiledata
        droppedUserData.addTile(1, 
          tileData.getIndex(), tileData.getColumn(), tileData.getRow(), tileData.getIndex(), tileData.getRenderer());
        droppedUserData.commit();
        droppedUserData.fireEvent(new DeviceEvent(droppedUserData, 33));
      }
    } 
  }
    
  /**
   * Reset the link of this tile description to the tile's own index.
   */
  public void clearLink() {
    UserData userData = tileData.getDevice().getUserData();
    userData.removeTile(this.tileData);
    /*
    ** Assign new tiledata: same as tileData except that paramId 
    ** is set to the tile's index.
    */
    userData.addTile(2, 
      tileData.getIndex(), tileData.getColumn(), tileData.getRow(), tileData.getIndex(), tileData.getRenderer());
    // Afterwards the stored description again satisfies isPanelLinkTile, so the tile accepts
    // parameter and device drops.
    userData.commit();
    userData.fireEvent(
      new DeviceEvent(userData, 33));
  }
  
  
  //***************************************
  //  Static methods
  //***************************************
    
  /**
   * Add a list of GraphicsElements specifying the shape and color of the
   * link tile specified by 'renderer'.
   */
  static protected void buildGraphics(int renderer, ArrayList gl, RenderContext context) {
    
    // Each case appends its shapes to gl in order, in a 192 by 240 tile space, the size of the
    // white preview background. Connectors that must meet neighbouring tiles end at the edge
    // midpoints: x 0 or 192 on y 120, and y 0 or 240 on x 96. Id 55, the scrolling renderer, has
    // no case and falls to default; createRenderer builds such tiles as SpecialLinkTile.
    switch (renderer) {
      
    case PTL_ARROW_RIGHT:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z", HIGHLIGHT_STYLE));
      break;

    // This and the next six cases reuse the PTL_ARROW_RIGHT outline with an r suffix; its first
    // value changes from case to case, while the two after it stay 96 120.
    case PTL_ARROW_UP:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r -0.7853981 96 120", HIGHLIGHT_STYLE));
      break;

    case PTL_ARROW_LEFT:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r -1.5707963 96 120", HIGHLIGHT_STYLE));
      break;

    case PTL_ARROW_DOWN:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r -2.3561944 96 120", HIGHLIGHT_STYLE));
      break;

    case PTL_CYCLE_COUNTERCLOCKWISE:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 3.1415927 96 120", HIGHLIGHT_STYLE));
      break;

    case PTL_CYCLE_NORTHWARDS:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 2.3561944 96 120", HIGHLIGHT_STYLE));
      break;

    case PTL_CYCLE_CLOCKWISE:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 1.5707963 96 120", HIGHLIGHT_STYLE));
      break;

    case PTL_CYCLE_SOUTHWARDS:
      gl.add(new PathShape("M 40 100 L 110 100 L 110 80 L 160 120 L 110 160 L 110 140 L 40 140 Z r 0.7853981 96 120", HIGHLIGHT_STYLE));
      break;

    // Straight connectors across the full width or height, so a path continues from one tile edge
    // to the opposite one.
    case PTL_HORIZONTAL_LINE:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_VERTICAL_LINE:
      gl.add(new PathShape("M 96 0 L 96 240", PLAIN_LINE_STYLE));
      break;

    // The web renderers layer WIRE_BOLD_STYLE shapes with PLAIN_LINE_STYLE connectors; in these
    // cases the connector is appended after the shapes.
    case PTL_VERTICAL_ARROWS_W:
      gl.add(new PathShape("O 66 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 66 122 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_VERTICAL_ARROWS_E:
      gl.add(new PathShape("O 51 28 90", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 51 122 90", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    // The four cases from here each join two edges through one curved corner: west to south, north
    // to west, east to south and north to east, in case order.
    case PTL_RIGHTWARD_ARROW_W:
      gl.add(new PathShape("O 35 121 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 60 120 Q 96 120 96 154 L 96 240", PLAIN_LINE_STYLE));
      break;

    case PTL_LEFTWARD_ARROW_W:
      gl.add(new PathShape("O 35 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 96 0 L 96 86 Q 96 120 60 120 L 0 120", PLAIN_LINE_STYLE));
      break;

    case PTL_RIGHTWARD_ARROW_E:
      gl.add(new PathShape("O 97 121 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 192 120 L 132 120 Q 96 120 96 154 L 96 240", PLAIN_LINE_STYLE));
      break;

    case PTL_LEFTWARD_ARROW_E:
      gl.add(new PathShape("O 97 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 96 0 L 96 86 Q 96 120 136 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_VERTICAL_ARROWS:
      gl.add(new PathShape("O 66 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_CONTROL_AND_TIMES:
      gl.add(new PathShape("O 66 122 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    // One connector dips from y 120 down to about y 190 between x 80 and 112 and comes back up,
    // joining the west and east edges.
    case PTL_SLIDER:
      gl.add(new PathShape("O 48 122 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 82 161 28", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 112 122 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 60 120 Q 80 120 80 140 L 80 170 Q 80 190 96 190 Q 112 190 112 170 L 112 140 Q 112 120 132 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_TWO_SLIDERS:
      gl.add(new PathShape("O 33 88 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 82 100 28 R 82 128 28 10", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 129 88 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 48 120 Q 60 120 72 109 Q 84 98 96 98 Q 108 98 120 109 Q 132 120 144 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    // PTL_WHEEL and PTL_PALETTE draw the same two shapes and differ only in which half of the
    // horizontal connector they add: the east half for the wheel, the west half for the palette.
    case PTL_WHEEL:
      gl.add(new PathShape("O 46 118 100", ACCENT_FILL_STYLE));
      gl.add(new PathShape("O 76 148 40", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 96 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_PALETTE:
      gl.add(new PathShape("O 46 118 100", ACCENT_FILL_STYLE));
      gl.add(new PathShape("O 76 148 40", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 96 120", PLAIN_LINE_STYLE));
      break;

    // PTL_VERTICAL_ARROWS_PRIMITIVE adds a branch from the north edge into the horizontal line,
    // and PTL_VERTICAL_ARROWS_ONLY one from the line down to the south edge; their other shapes
    // are identical.
    case PTL_VERTICAL_ARROWS_PRIMITIVE:
      gl.add(new PathShape("O 97 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 97 122 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 0 L 96 86 Q 96 120 136 120", PLAIN_LINE_STYLE));
      break;

    case PTL_VERTICAL_ARROWS_ONLY:
      gl.add(new PathShape("O 97 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 97 122 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 132 120 Q 96 120 96 154 L 96 240", PLAIN_LINE_STYLE));
      break;

    // The logo is built from PathShapes alone; its only connector is a short stub at the east
    // edge, from x 180 to 192.
    case PTL_LOGO:
      gl.add(new PathShape("M 180 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("R 50 120 92 50", GRID_STYLE));
      gl.add(new PathShape("R 40 170 112 20", GRID_STYLE));
      gl.add(new PathShape("S 10 95 30 50 3 3", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 40 70 L 40 80 L 49 105.2 L 61 105.5 L 70 80 L 70 70 Z", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 40 105 L 152 108 L 152 132 L 40 135 Z", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 43 114 L 44 108 M 50 131.8 L 56 108.3 M 62 131.5 L 68 108.6 M 74 131.2 L 80 108.9 M 86 130.9 L 92 109.2 M 98 130.6 L 104 109.5 M 110 130.3 L 116 109.8 M 122 130 L 128 110.1 M 134 129.7 L 140 110.4 M 146 129.4 L 149 120", CURVE_STYLE));
      gl.add(new PathShape("M 42 114 L 42 126 L 150 128 L 150 112 Z", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 44 108 L 50 131.8 M 56 108.3 L 62 131.5 M 68 108.6 L 74 131.2 M 80 108.9 L 86 130.9 M 92 109.2 L 98 130.6 M 104 109.5 L 110 130.3 M 116 109.8 L 122 130 M 128 110.1 L 134 129.7 M 140 110.4 L 146 129.4", CURVE_STYLE));
      gl.add(new PathShape("S 152 105 8 30 3 3", WIRE_BOLD_STYLE));
      gl.add(new PathShape("R 160 115 10 10", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 170 110 L 180 112 L 180 128 L 170 130 Z", WIRE_BOLD_STYLE));
      break;
      
    // Bridges join the north or south edge to the east or west edge through one quadratic corner;
    // PTL_BRIDGE_E, for instance, runs from (96, 240) up to (96, 200), curves to (176, 120) and
    // reaches the east edge.
    case PTL_BRIDGE_E:
      gl.add(new PathShape("M 96 240 L 96 200 Q 96 120 176 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_BRIDGE_W:
      gl.add(new PathShape("M 96 240 L 96 200 Q 96 120 16 120 L 0 120", PLAIN_LINE_STYLE));
      break;

    case PTL_BRIDGE_N:
      gl.add(new PathShape("M 96 0 L 96 40 Q 96 120 176 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_BRIDGE_S:
      gl.add(new PathShape("M 96 0 L 96 40 Q 96 120 16 120 L 0 120", PLAIN_LINE_STYLE));
      break;

    // Both continuation cases draw the full horizontal line plus a branch that ends on it at x 56:
    // from the north edge in the rightward case, from the south edge in the leftward one.
    case PTL_RIGHTWARD_ARROW_CONTINUATION_W:
      gl.add(new PathShape("O 35 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 35 122 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 0 L 96 86 Q 96 120 56 120", PLAIN_LINE_STYLE));
      break;

    case PTL_LEFTWARD_ARROW_CONTINUATION_W:
      gl.add(new PathShape("O 35 58 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 35 122 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 240 L 96 154 Q 96 120 56 120", PLAIN_LINE_STYLE));
      break;

    // The connector sags between the two end shapes through a quadratic segment with its control
    // point at y 160.
    case PTL_BINARY:
      gl.add(new PathShape("O 10 122 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 152 122 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 25 120 Q 30 120 34 122.5 Q 96 160 158 122.5 Q 162 120 167 120 L 192 120", PLAIN_LINE_STYLE));
      break;
      
    // Seven copies of one E shape, each with a larger r value in equal steps around 96 120, ring a
    // central circle; no connector reaches the tile edges.
    case PTL_OPEN_GATE:
      gl.add(new PathShape("E 86 50 20 70", WIRE_BOLD_STYLE));
      gl.add(new PathShape("E 86 50 20 70 r 0.8976 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("E 86 50 20 70 r 1.7952 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("E 86 50 20 70 r 2.6928 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("E 86 50 20 70 r 3.5904 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("E 86 50 20 70 r 4.4880 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("E 86 50 20 70 r 5.3856 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 76 100 40", WIRE_BOLD_STYLE));
      break;
      
    // The valve draws no connector to the tile edges; its lines at y 120 stop at x 45 and 147.
    case PTL_VALVE:
      gl.add(new PathShape("R 5 115 30 10", DARK_FILL_STYLE));
      gl.add(new PathShape("S 25 90 142 60 5 5", WIRE_BOLD_STYLE));
      gl.add(new PathShape("S 40 85 112 70 10 10", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 45 93 L 147 93 M 45 101 L 147 101 M 45 110 L 147 110 M 45 120 L 147 120 M 45 130 L 147 130 M 45 139 L 147 139 M 45 147 L 147 147", GRID_STYLE));
      gl.add(new PathShape("S 82 114.5 28 28 5 5", WIRE_BOLD_STYLE));
      gl.add(new PathShape("R 167 100 7 40", WIRE_BOLD_STYLE));
      gl.add(new PathShape("R 45 155 20 5", WIRE_BOLD_STYLE));
      gl.add(new PathShape("R 127 155 20 5", WIRE_BOLD_STYLE));
      break;
      
    // The same long outline string appears twice, placed by its trailing x values 96 101 and 96
    // 139, the second also carrying an r suffix; each copy is followed by a small dark circle.
    case PTL_CHECKSUM:
      gl.add(new PathShape("R 50 110 92 20", BODY_FILL_STYLE));
      gl.add(new PathShape("S 60 65 72 110 72 72", BODY_FILL_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));     
      gl.add(new PathShape("S 70 75 52 90 52 52", ACCENT_FILL_STYLE));
      gl.add(new PathShape("M -1.19 -25 L 1.19 -25 L 5.06 -18.3 L 5.06 -14.15 L 3.88 -12.1 L 8.54 -9.41 L 9.72 -11.46 L 13.31 -13.53 L 21.05 -13.53 L 22.25 -11.46 L 18.38 -4.76 L 14.79 -2.69 L 12.42 -2.69 L 12.42 2.69 L 14.79 2.69 L 18.38 4.76 L 22.25 11.46 L 21.05 13.53 L 13.31 13.53 L 9.72 11.46 L 8.54 9.41 L 3.88 12.1 L 5.06 14.15 L 5.06 18.3 L 1.19 25 L -1.19 25 L -5.06 18.3 L -5.06 14.15 L -3.88 12.1 L -8.54 9.41 L -9.72 11.46 L -13.31 13.53 L -21.05 13.53 L -22.25 11.46 L -18.38 4.76 L -14.79 2.69 L -12.42 2.69 L -12.42 -2.69 L -14.79 -2.69 L -18.38 -4.76 L -22.25 -11.46 L -21.05 -13.53 L -13.31 -13.53 L -9.72 -11.46 L -8.54 -9.41 L -3.88 -12.1 L -5.06 -14.15 L -5.06 -18.3 L -1.19 -25 x 96 101", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 91 96 10", DARK_FILL_STYLE));
      gl.add(new PathShape("M -1.19 -25 L 1.19 -25 L 5.06 -18.3 L 5.06 -14.15 L 3.88 -12.1 L 8.54 -9.41 L 9.72 -11.46 L 13.31 -13.53 L 21.05 -13.53 L 22.25 -11.46 L 18.38 -4.76 L 14.79 -2.69 L 12.42 -2.69 L 12.42 2.69 L 14.79 2.69 L 18.38 4.76 L 22.25 11.46 L 21.05 13.53 L 13.31 13.53 L 9.72 11.46 L 8.54 9.41 L 3.88 12.1 L 5.06 14.15 L 5.06 18.3 L 1.19 25 L -1.19 25 L -5.06 18.3 L -5.06 14.15 L -3.88 12.1 L -8.54 9.41 L -9.72 11.46 L -13.31 13.53 L -21.05 13.53 L -22.25 11.46 L -18.38 4.76 L -14.79 2.69 L -12.42 2.69 L -12.42 -2.69 L -14.79 -2.69 L -18.38 -4.76 L -22.25 -11.46 L -21.05 -13.53 L -13.31 -13.53 L -9.72 -11.46 L -8.54 -9.41 L -3.88 -12.1 L -5.06 -14.15 L -5.06 -18.3 L -1.19 -25 r 0.5236 0 0 x 96 139", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 91 134 10", DARK_FILL_STYLE));
      break;

    // Twelve copies of one short curve follow the body shapes, the first without an r suffix and
    // eleven with r values rising in equal steps, each with 96 155 after it.
    case PTL_TOUCH:
      gl.add(new PathShape("M 0 120 L 15 120 L 40 155 L 96 155", PLAIN_LINE_STYLE));
      gl.add(new PathShape("R 96 110 55 20", BODY_FILL_STYLE));
      gl.add(new PathShape("O 51 110 90", BODY_FILL_STYLE));
      gl.add(new PathShape("O 56 115 80", ACCENT_FILL_STYLE));
      gl.add(new PathShape("M 96 115 L 150 118 L 150 122 L 96 125 Z", ACCENT_FILL_STYLE));
      gl.add(new PathShape("M 150 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("O 76 135 40", BODY_FILL_STYLE));
      gl.add(new PathShape("O 86 145 20", DARK_FILL_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 0.5236 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 1.0472 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 1.5708 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 2.0944 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 2.6180 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 3.1416 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 3.6652 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 4.1888 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 4.7124 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 5.2360 96 155", CURVE_STYLE));
      gl.add(new PathShape("M 96 145 Q 100 130 80 121 r 5.7596 96 155", CURVE_STYLE));
      break;

    // The connector is split into two halves, 0 to 75 and 117 to 192 on y 120, with the body
    // shapes filling the gap.
    case PTL_VERTICAL_ARROWS_WE:
      gl.add(new PathShape("S 61 110 70 20 5 5", BODY_FILL_STYLE));
      gl.add(new PathShape("R 65 130 5 60", BODY_FILL_STYLE));
      gl.add(new PathShape("R 122 130 5 60", BODY_FILL_STYLE));
      gl.add(new PathShape("M 0 120 L 75 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 117 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("R 75 115 10 16", ACCENT_FILL_STYLE));
      gl.add(new PathShape("R 107 115 10 16", ACCENT_FILL_STYLE));
      gl.add(new PathShape("R 70 130 52 14.5", ACCENT_FILL_STYLE));
      gl.add(new PathShape("M 75.5 130 L 83 134", DOT_STYLE));
      gl.add(new PathShape("M 107.5 130 L 116.3 129.5", DOT_STYLE));
      gl.add(new PathShape("M 92 168 L 100 168 L 86 214 L 78 214 Z", WIRE_BOLD_STYLE));
      gl.add(new PathShape("R 71 145 50 35", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 70.5 148 L 121.5 148", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 70.5 151 L 121.5 151", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 70.5 154 L 121.5 154", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 91 163 10", WIRE_BOLD_STYLE));
      break;

    // The monitor draws the S shape, two end circles and five small circles spaced 20 apart along
    // the horizontal connector.
    case PTL_MONITOR:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("S 15 123 162 30 30 30", CURVE_STYLE));
      gl.add(new PathShape("O 16 124 28", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 148 124 28", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 49 125 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 69 125 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 89 125 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 109 125 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 129 125 14", WIRE_BOLD_STYLE));
      break;
      
    // Repeats the monitor's S and end-circle pattern twice, near y 87 and near y 123, each with a
    // trapezoid, over one horizontal connector.
    case PTL_VERTICAL_ARROWS_PRIMITIVE_CONTINUED:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("S 15 87 162 30 30 30", CURVE_STYLE));
      gl.add(new PathShape("O 16 88 28", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 148 88 28", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 56 115 L 136 115 L 140 106 L 52 106 Z", WIRE_BOLD_STYLE));
      gl.add(new PathShape("S 15 123 162 30 30 30", CURVE_STYLE));
      gl.add(new PathShape("O 16 124 28", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 148 124 28", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 56 125 L 136 125 L 140 134 L 52 134 Z", WIRE_BOLD_STYLE));
      break;
      
    // The connector enters from the west edge and leaves at the east edge through diagonal
    // segments and two a shapes, whose last values are -180 and 180.
    case PTL_UP_DOWN_ARROW:
      gl.add(new PathShape("O 23 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 76 131.1 40", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 76 68.9 40", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 155 104 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 30 120 Q 34 120 37 123.3 L 81 167.2", PLAIN_LINE_STYLE));
      gl.add(new PathShape("a 96 151.1 22 45 -180", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 80 104 L 112 136", PLAIN_LINE_STYLE));
      gl.add(new PathShape("a 96 88.9 22 45 180", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 111 72.8 L 155 116.7 Q 158 120 162 120 L 192 120", PLAIN_LINE_STYLE));
      break;
      
    // The tee cases start from a horizontal connector and add curved branches: TEE_NW to the north
    // edge, TEE_SW to the south, TEE_SE to both. TEE_NE has no east half: its first path runs from
    // the west edge into the north branch, and the second adds the south branch.
    case PTL_TEE_NW:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 76 120 Q 96 120 96 100 L 96 0", PLAIN_LINE_STYLE));
      break;

    case PTL_TEE_SW:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 76 120 Q 96 120 96 140 L 96 240", PLAIN_LINE_STYLE));
      break;

    case PTL_TEE_NE:
      gl.add(new PathShape("M 0 120 L 76 120 Q 96 120 96 100 L 96 0", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 76 120 Q 96 120 96 140 L 96 240", PLAIN_LINE_STYLE));
      break;

    case PTL_TEE_SE:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 76 120 Q 96 120 96 100 L 96 0", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 76 120 Q 96 120 96 140 L 96 240", PLAIN_LINE_STYLE));
      break;

    // The elbow branches curve toward the east and meet the line at x 116: ELBOW_NW from the
    // north, ELBOW_SW from the south, ELBOW_SE both. ELBOW_NE draws only the east half, reached
    // from the north edge, plus the south branch.
    case PTL_ELBOW_NW:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 0 L 96 100 Q 96 120 116 120", PLAIN_LINE_STYLE));
      break;

    case PTL_ELBOW_SW:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 240 L 96 140 Q 96 120 116 120", PLAIN_LINE_STYLE));
      break;

    case PTL_ELBOW_NE:
      gl.add(new PathShape("M 96 0 L 96 100 Q 96 120 116 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 240 L 96 140 Q 96 120 116 120", PLAIN_LINE_STYLE));
      break;
      
    case PTL_ELBOW_SE:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 0 L 96 100 Q 96 120 116 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 240 L 96 140 Q 96 120 116 120", PLAIN_LINE_STYLE));
      break;

    // PTL_CAPACITOR and PTL_CIRCUIT share four shapes; the capacitor adds the east half of the
    // connector and the circuit the west half.
    case PTL_CAPACITOR:
      gl.add(new PathShape("O 65 122 20", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 107 122 20", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 56 46.5 80", ACCENT_FILL_STYLE));
      gl.add(new PathShape("O 81 71.5 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 96 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    case PTL_CIRCUIT:
      gl.add(new PathShape("O 65 122 20", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 107 122 20", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 56 46.5 80", ACCENT_FILL_STYLE));
      gl.add(new PathShape("O 81 71.5 30", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 96 120", PLAIN_LINE_STYLE));
      break;

    // The coil splits the connector at x 66 and 126 and bridges the gap with three a shapes.
    case PTL_COIL:
      gl.add(new PathShape("O 58.5 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 56 130 80", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 119.5 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 66 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("a 65.5 129 9 90 -143.4", PLAIN_LINE_STYLE));      
      gl.add(new PathShape("a 96 170 42 126.6 286.7", PLAIN_LINE_STYLE));
      gl.add(new PathShape("a 126.5 129 9 233.4 -143.4", PLAIN_LINE_STYLE));      
      gl.add(new PathShape("M 126 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    // Seven identical circles, 20 apart from x 29 to 149, sit over a grid rectangle on the
    // horizontal connector.
    case PTL_BINARY_WITH_NUMBERS_ONLY:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("R 25 125 142 13", GRID_STYLE));
      gl.add(new PathShape("O 29 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 49 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 69 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 89 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 109 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 129 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 149 122 14", WIRE_BOLD_STYLE));
      break;

    // One connector runs up and down between y 38 and 204 across the tile from the west edge to
    // the east edge, with eight circles placed along it.
    case PTL_BARS:
      gl.add(new PathShape("O 18 122 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 38 186 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 58 40 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 78 186 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 98 40 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 118 186 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 138 40 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 158 102 16", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 24 120 Q 36 120 36 132 L 36 192 Q 36 204 46 204 Q 56 204 56 192 L 56 50 Q 56 38 66 38 Q 76 38 76 50 L 76 192 Q 76 204 86 204 Q 96 204 96 192 L 96 50 Q 96 38 106 38 Q 116 38 116 50 L 116 192 Q 116 204 126 204 Q 136 204 136 192 L 136 50 Q 136 38 146 38 Q 156 38 156 50 L 156 108 Q 156 120 168 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    // Two rows: six circles at y 104 from x 39 to 139 and seven at y 122 from x 29 to 149, each
    // row over its own grid rectangle.
    case PTL_BINARY_WITH_LABELS:
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("R 25 102 142 10", GRID_STYLE));
      gl.add(new PathShape("O 39 104 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 59 104 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 79 104 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 99 104 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 119 104 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 139 104 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("R 25 128 142 10", GRID_STYLE));
      gl.add(new PathShape("O 29 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 49 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 69 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 89 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 109 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 129 122 14", WIRE_BOLD_STYLE));
      gl.add(new PathShape("O 149 122 14", WIRE_BOLD_STYLE));
      break;

    // Every shape except the two diagonal connector ends carries the same r suffix with 96 120, so
    // they share one placement.
    case PTL_TWO_SLIDERS_WITH_INDICATOR:
      gl.add(new PathShape("S 46 100 100 40 4 4 r -0.7854 96 120", BODY_FILL_STYLE));
      gl.add(new PathShape("S 50 104 92 32 2 2 r -0.7854 96 120", ACCENT_FILL_STYLE));
      gl.add(new PathShape("M 0 120 L 30 120 Q 34 120 37 123.3 L 61 147.2", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 131 92.8 L 155 116.7 Q 158 120 162 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 51 120 L 56 105 L 61 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 61 120 L 66 135 L 71 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 71 120 L 76 105 L 81 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 81 120 L 86 135 L 91 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 91 120 L 96 105 L 101 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 101 120 L 106 135 L 111 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 111 120 L 116 105 L 121 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 121 120 L 126 135 L 131 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 131 120 L 136 105 L 141 120 Z r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("R 51 117 90 6 r -0.7854 96 120", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 57 106 L 65 134 M 77 106 L 85 134 M 97 106 L 105 134 M 117 106 L 125 134 M 137 106 L 140 122 r -0.7854 96 120", CURVE_STYLE));
      break;

    case PTL_IMAGE:
      gl.add(new PathShape("O 106 81 20", ALERT_STYLE));
      gl.add(new PathShape("O 66 100 60", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 0 120 L 48 120 Q 60 120 72 109 Q 84 98 96 98 Q 108 98 120 109 Q 132 120 144 120 L 191 120", PLAIN_LINE_STYLE));
      break;

    // The only case that draws a bitmap rather than paths; see addImageGraphic.
    case PTL_IMAGE_LINK:
      addImageGraphic(gl);
      break;
      
    // The devops cases add a TextItem label in LABEL_FONT_STYLE; for previews the context here is
    // null, since getPreviewIcon calls buildPreviewGroup without one.
    case PTL_DEVOP_SAVE:
      gl.add(new PathShape("M 120 190 L 120 210 L 80 210 Q 30 210 30 160 L 30 120 Q 30 65 80 65 L 120 65 Q 170 65 170 120 L 170 140 L 180 140 L 160 160 L 140 140 L 150 140 L 150 120 Q 150 95 110 95 L 90 95 Q 50 95 50 120 L 50 160 Q 50 190 80 190 Z", DEVOPS_STYLE));
      gl.add(new TextItem(context, 
          100, 86, 80, LABEL_FONT_STYLE, 1, Toolbox.getString("DEVOP_LABEL_SAVE")));
      break;
      
    case PTL_DEVOP_IMPORT:
      gl.add(new PathShape("M 30 65 L 120 65 Q 170 65 170 120 L 170 140 L 180 140 L 160 160 L 140 140 L 150 140 L 150 120 Q 150 95 110 95 L 30 95 Z", DEVOPS_STYLE));
      gl.add(new TextItem(context, 
          80, 86, 80, LABEL_FONT_STYLE, 1, Toolbox.getString("DEVOP_LABEL_IMPORT")));
      break;

    case PTL_DEVOP_EXPORT:
      gl.add(new PathShape("M 20 80 L 40 55 L 40 65 L 120 65 Q 170 65 170 120 L 170 160 L 150 160 L 150 120 Q 150 95 110 95 L 40 95 L 40 105 Z", DEVOPS_STYLE));
      gl.add(new TextItem(context, 
          80, 86, 80, LABEL_FONT_STYLE, 1, Toolbox.getString("DEVOP_LABEL_EXPORT")));
      break;

    // PTL_ARROW_X and PTL_CONTACTOR share the R body. The contactor swaps the west connector for a
    // hooked path, and its frame is open at the top instead of closed with rounded corners.
    case PTL_ARROW_X:
      gl.add(new PathShape("M 0 120 L 40 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 152 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("R 40 110 112 50", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 40 90 Q 40 80 50 80 L 142 80 Q 152 80 152 90 L 152 160 L 40 160 Z", OUTLINE_STYLE));     
      break;

    case PTL_CONTACTOR:
      gl.add(new PathShape("M 0 120 L 15 120 Q 25 120 25 110 L 25 80 Q 25 70 35 70 L 45 70 Q 55 70 55 80", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 152 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("R 40 110 112 50", WIRE_BOLD_STYLE));
      gl.add(new PathShape("M 152 80 L 152 160 L 40 160 L 40 80", OUTLINE_STYLE));     
      break;

    // The three-way valve and the switch draw a crossed, bow-tie outline between split connectors:
    // horizontal for the valve, vertical for the switch.
    case PTL_THREEWAY_VALVE:
      gl.add(new PathShape("M 0 120 L 69 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 123 120 L 192 120", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 70 103 L 122 137 L 122 103 L 70 137 Z", OUTLINE_STYLE));     
      break;

    case PTL_SWITCH:
      gl.add(new PathShape("M 96 0 L 96 93", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 96 147 L 96 240", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 79 94 L 113 146 L 79 146 L 113 94 Z", OUTLINE_STYLE));     
      break;
      
    // The timeline's connector enters from the west edge and ends inside the tile at (150, 130),
    // never reaching the east edge.
    case PTL_TIMELINE:
      gl.add(new PathShape("R 25 152 142 13", GRID_STYLE));
      gl.add(new PathShape("M 30 135 L 162 135", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 30 141 L 162 141", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 30 147 L 162 147", PLAIN_LINE_STYLE));
      gl.add(new PathShape("M 0 120 L 20 120 L 150 130", PLAIN_LINE_STYLE));
      break;

    // Nine a shapes in three groups at x 51, 96 and 141, each group using the values 10, 18 and 26
    // with identical other arguments.
    case PTL_UNDULATING_CURVE:
      gl.add(new PathShape("R 25 80 142 50", GRID_STYLE));
      gl.add(new PathShape("a 51 80 10 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 51 80 18 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 51 80 26 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 96 80 10 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 96 80 18 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 96 80 26 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 141 80 10 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 141 80 18 -60 -60", ARC_STYLE));
      gl.add(new PathShape("a 141 80 26 -60 -60", ARC_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      break;

    // One wave path drawn eight times: once as given, and seven more times moved by its x suffix.
    // The offsets 0, 31, 61, 92 across and 0, 40 down make four columns by two rows.
    case PTL_ARC_SINGLE:
      gl.add(new PathShape("R 25 80 142 80", GRID_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110", ARC_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 0 40", ARC_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 31 0", ARC_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 31 40", ARC_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 61 0", ARC_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 61 40", ARC_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 92 0", ARC_STYLE));
      gl.add(new PathShape("M 50 90 Q 53 92.5 53 95 Q 53 97.5 50 100 Q 47 102.5 47 105 Q 47 107.5 50 110 x 92 40", ARC_STYLE));
      gl.add(new PathShape("M 0 120 L 192 120", PLAIN_LINE_STYLE));
      break;
      
    default:
      // Reached for ids without a case, including 55; nothing is added to gl, so a preview shows
      // only its white background.
      System.out.println("PTLink.buildGraphics() unknown renderer: " 
          + renderer);
    }
  }
  
  //***************************************
  //  Image rendering
  //***************************************
  
  /**
   * Retrieve and scale the link image.
   */
  private static void addImageGraphic(ArrayList gl) {
    
    // Toolbox supplies the image; a null result still yields an ImageShape, with scale 1 at offset
    // (6, 30).
    Image image = Toolbox.getLinkImage();
    /*
    ** Compute scaling matrix, such that image fits in tile bounds
    ** without distortion.
    */
    float
      dx = 6,
      dy = 30,
      s = 1;
    // The image is fitted into a 180 by 204 area with its corner at (6, 30), keeping its aspect
    // ratio, and centred along the axis that has room to spare.
    if (image != null) {
      float
        w = image.getWidth(null),
        h = image.getHeight(null);
      // Compares width and height ratios against the box. A 360 by 204 image gives 2 / 1 = 2 > 1,
      // so width limits: s = 0.5, the height becomes 102 and dy = 30 + (204 - 102) / 2 = 81.
      if (w/180 / (h/204) > 1) {
        s = 180/w;
        dy += (204.0 - s*h) / 2.0;
      } else {
        // Otherwise height limits: a 100 by 408 image gives s = 0.5, width 50 and dx = 6 + (180 -
        // 50) / 2 = 71. An exact aspect match also lands here and fills the box.
        s = 204/h;
        dx += (180.0 - s*w) / 2.0;
      }
    }
    // One scale factor serves both axes, which is what keeps the image undistorted.
    gl.add(new ImageShape(dx, dy, s, image));
  }
  
  //***************************************
  //  Static methods
  //***************************************
  
  /**
   * Return a vector of tile categories appropriate for the specified
   * dialog.
   */
  public static Vector getCategories(DialogOptions options) {
    // The result holds the seven base categories in array order, then special and devops when the
    // options ask for them, so it has 7 to 9 entries.
    Vector categories = new Vector();
    for (int base=0; base<BASE_CATEGORY_COUNT; base++) {
      categories.add(CATEGORIES[base]); 
    }
    if (options.showSpecial) {
      categories.add(SPECIAL_CATEGORY);
    }
    if (options.showDevops) {
      categories.add(DEVOPS_CATEGORY);
    }
    return categories;
  }
  
  /**
   * @return true if 'renderer' is not special and not devop renderer.
   */
  protected static boolean isStandardRenderer(int renderer) {
    // False for ids 55, 58, 59 and 60; addMenuItems uses this to limit the toggle, action and copy
    // entries.
    return !isSpecialRenderer(renderer) && !isDevopsRenderer(renderer);
  }
  
  /**
   * @return true if the specified tile renders a special link. Special
   * renderers have their own category. 
   */
  protected static boolean isSpecialRenderer(int renderer) {
    return renderer == PTL_SCROLLING_NUMBERS_AND_LETTERS;
  }
    
  /**
   * 
   * @param renderer link renderer type.
   * @return true if the specified renderer is a devops link type.
   */
  protected static boolean isDevopsRenderer(int renderer) {
    return renderer == PTL_DEVOP_SAVE
      || renderer == PTL_DEVOP_IMPORT
      || renderer == PTL_DEVOP_EXPORT;
  }
  
  /**
   * Create a ListModel containing RendererEntries. Unless the device's FBE
   * is enabled, only the renderers in HIDDEN_RENDERERS are included.
   */
  public static ListModel createRendererModel(Device device, DialogOptions options, TileCategory category) {
    // The device must have an FBE and that FBE's features must be enabled; the && keeps getFbe
    // from being called when hasFbe is false.
    boolean fbeSupported = device.hasFbe() && device.getFbe().getFeatures().isEnabled();
    DefaultListModel model = new DefaultListModel();
    // Walks ids 0 to 67, so the model lists renderers in id order rather than category order;
    // RendererEntry.matches decides which fit the options and category.
    for (int i=0; i<PanelLinkTile.PTL_LINK_RENDERERS; i++) {
      RendererEntry elmt = new RendererEntry(i); 
      if (elmt.matches(options, category)) {
        // Without FBE, only ids in HIDDEN_RENDERERS get through, so such a device sees at most
        // PTL_CYCLE_COUNTERCLOCKWISE.
        if (fbeSupported || isHiddenRenderer(elmt.getRenderer())) {
          model.addElement(elmt);        
        }
      }
    }
    return model;
  }
  
  /**
   * Instantiate the PanelTile object implementing the rendering specified
   * by the PanelTileD passed in.
   */
  public static PanelTile createRenderer(UserData.PanelTileD tileData) {
    // Stays null when any exception occurs, so callers get null for a bad description.
    PanelTile result = null;
    try {
      int renderer = tileData.getRenderer();
      // Ids outside 0 to 67 raise an exception that the catch below shows to the user.
      if (renderer < 0 || renderer >= PTL_LINK_RENDERERS) {
        throw new Exception("invalid link renderer encountered: " + renderer);
      } else if (renderer == PanelLinkTile.PTL_SCROLLING_NUMBERS_AND_LETTERS) {
        // The scrolling renderer gets its own tile class; every other valid id, devops included,
        // becomes a PanelLinkTile whose link index is the stored paramId.
        result = new SpecialLinkTile(tileData);
      } else {
        result = new PanelLinkTile(tileData, renderer, tileData.getParamId());
      }
    } catch (Exception e) {
      Toolbox.showError(e);
    }
    return result;
  }
  
  /**
   * Return a name that can be displayed to a user. 
   */
  public static String getRendererName(int rendererId) {
    // Same key pattern as getDescription, but from an id instead of a stored description.
    return Toolbox.getString("PANEL_LINK_TILE_NAME_" + rendererId);
  }
  
  /**
   * Return the ShapeGroup for the specified renderer, placed upon a white
   * background.
   */
  public static ShapeGroup buildPreviewGroup(int renderer, RenderContext context) {
    ArrayList gl = new ArrayList();
    // White rectangle over the whole 192 by 240 tile space, placed first so the renderer's shapes
    // follow it in the list.
    gl.add(new PathShape("R 0 0 192 240", WHITE_STYLE));
    buildGraphics(renderer, gl, context);
    return new ShapeGroup(gl);
  }
    
  /**
   * Return an Icon for the specified renderer.
   */
  public static Icon getPreviewIcon(int renderer) {
    ImageIcon result = null;
    try {
      // No render context exists for an icon, so buildGraphics receives null, and the devops cases
      // pass that null on to TextItem.
      ShapeGroup group = buildPreviewGroup(renderer, null);
      // 24 by 30 keeps the tile's 192 by 240 proportion, one eighth in each direction.
      int w = 24,
        h = 30;
      BufferedImage image = group.toImage(w, h);
      result = new ImageIcon(image);
    } catch (Exception e) {
      // Failures are logged rather than shown, and the method then returns null.
      Toolbox.logError(e);
    }
    return result;
  }

  public static boolean isHiddenRenderer(int rendererId) {
    boolean result = false;
    // Linear scan of the table, stopping at the first match; an id not listed gives false.
    for (int i=0; i<PanelLinkTile.HIDDEN_RENDERERS.length; i++) {
      if (rendererId == PanelLinkTile.HIDDEN_RENDERERS[i]) {
        result = true;
        break;
      }
    }
    return result;
  }
  
}
