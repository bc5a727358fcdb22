/*
 * Displays one page of a device's layout and edits it: function blocks, connections, parameter
 * boxes and text notes are read from the device's UserData and rebuilt into a root Symbol whenever
 * the page, the page filter, a drag preview or a device event changes. The constructor registers
 * the editor with the device, its program, its UserData, the static Connection registry and
 * SelectionManager, and dispose removes it from each. Drag-over handlers give live feedback and
 * move items while the pointer moves, and drop handlers make the change final through UserData
 * followed by commit. Device events that arrive inside a drag or drop call are queued and applied
 * once the batch depth returns to zero. All page switches go through applyPageIndex, which keeps
 * pageIndex and the page spinner in step.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.ComboBoxListModel;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.ConnectionGraphic;
import com.briririx.savvy.model.ConnectionInfo;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockInfo;
import com.briririx.savvy.model.GraphicItem;
import com.briririx.savvy.model.GraphicRoute;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.NamedOption;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterGraphic;
import com.briririx.savvy.model.RouteEnd;
import com.briririx.savvy.model.TextGraphic;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.model.UserNote2;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.AddFunctionBlockMenuItem;
import com.briririx.savvy.ui.AttributeEditor;
import com.briririx.savvy.ui.BorderDialog;
import com.briririx.savvy.ui.ClearDeviceMenuItem;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.CreateUserNoteMenuItem;
import com.briririx.savvy.ui.KnotActionListener;
import com.briririx.savvy.ui.NewFunctionBlockMenuItem;
import com.briririx.savvy.ui.PasteTextMenuItem;
import com.briririx.savvy.ui.PasteTransferableMenuItem;
import com.briririx.savvy.ui.PasteUserNoteMenuItem;
import com.briririx.savvy.ui.ScrollableMenu;
import com.briririx.savvy.ui.ScrollablePopupMenu;
import com.briririx.savvy.ui.SelectionManager;
import com.briririx.savvy.ui.SetTimebaseMenuItem;
import com.briririx.savvy.ui.SfdShowValuesMenuItem;
import com.briririx.savvy.ui.ShowProgramMenuItem;
import com.briririx.savvy.ui.StartSelectMarqueeMenuItem;
import com.briririx.savvy.ui.StartZoomMarqueeMenuItem;
import com.briririx.savvy.ui.StatusBar;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/**
 * Device SFD editor: places function blocks, parameters, connections and notes on pages.
 */

public class SfdEditor extends RenderContext
  implements
    SymbolHost,
    Listener,
    KnotActionListener,
    ActionListener,
    ChangeListener,
    MenuListener
{
  // Toolbar menu
  private JMenu menu = null;
  /**
   * Created in buildMenu and enabled in menuSelected; it stays null until getMenu first builds the
   * menu, which is also when this editor starts listening for menu selection.
   */
  private JMenuItem changeBorderItem;
  private JMenuItem setAttrItem;

  // Shared menu items
  private JMenuItem showProgramItem = null;
  /**
   * These four items exist only when buildMenu found a program (or, for defaultsItem, a removable
   * device), which is why menuSelected checks each one for null.
   */
  private JMenuItem newFunctionBlockItem = null;
  private JMenuItem timebaseItem = null;
  private JMenuItem clearDeviceItem = null;
  private JMenuItem defaultsItem = null;

  // the side pane - kept for saving and restoring state
  private DeviceListsPanel panel;

  // the list filter selector
  JComboBox filterCombo = null;

  // shared selection and zoom interactors
  SelectionHandler selectionHandler = null;
  /**
   * Refreshed on the "change-filter" command and disposed in dispose; nothing in this class
   * assigns it, so every use is guarded by a null check, as with selectionHandler.
   */
  ZoomHandler zoomHandler = null;

  /**
   * Holds the 1-based page number the user sees: applyPageIndex and restoreState write pageIndex +
   * 1 and stateChanged subtracts 1, so internal page 3 appears as 4.
   */
  SpinnerNumberModel pageSpinnerModel;

  /**
   * Zero-based current page; rebuildShapes builds only blocks and parameter boxes whose point.page
   * equals it, plus text on this page or on page 255.
   */
  int pageIndex = 0;

  /**
   * Zero means no filter; any other value disables drag and drop, hides the editing part of the
   * popup, sends deleteSelection to the superclass and is passed to the UserData getters that
   * choose what rebuildShapes draws.
   */
  int pageFilter = 0;

  // the currently-edited device
  Device device;
  /**
   * Layout store for this device; every placement change made by the drop handlers goes through it
   * and is followed by commit.
   */
  UserData userData;

  // wire route displayed while dragging a parameter
  private Shape wirePreview = null;

  // Symbol displayed for hovering dragged entries
  private Symbol dragShape = null;
  /**
   * Paired with dragShape: identity for block outlines and selection ghosts, the current scale
   * transform for the empty placeholder box.
   */
  private RenderRule dragStyle = RenderRule.identityRule;
  /**
   * View coordinates of the drag ghost, used as the origin of its DObject in rebuildShapes.
   */
  private double dragX = 0.0;
  private double dragY = 0.0;

  // batching Device change events
  private int dropDepth = 0;
  /**
   * Being a set, an event equal to one already queued is kept once; endDropBatch applies them in
   * the set's iteration order, not in arrival order.
   */
  private HashSet pendingEvents = new HashSet<>();

  static final Dimension smallSize = new Dimension(100, 200);
  static final Dimension largeSize = new Dimension(150, 200);

  // list margins
  static final Insets margins = new Insets(2, 5, 2, 5);

  // static option configuration
  private static final DisplayAction filterAll =
    new EntryFilter(Toolbox.getString("LIST_FILTER_ALL"), 0);
  /**
   * Each EntryFilter pairs a localized label with integer selectors; the instances are static and
   * shared by every editor.
   */
  private static final DisplayAction filterFb =
    new EntryFilter(Toolbox.getString("LIST_FILTER_FB"), 1);
  private static final DisplayAction filterConn =
    new EntryFilter(Toolbox.getString("LIST_FILTER_CONN"), 2);
  private static final DisplayAction filterPlaced =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_PLACED"),
          0,
          1
      );
  private static final DisplayAction filterUnplaced =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_UNPLACED"),
          0,
          2
      );
  private static final DisplayAction filterPlacedFb =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_PLACED_FB"),
          1,
          1
      );
  private static final DisplayAction filterPlacedConn =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_PLACED_CONN"),
          2,
          1
      );
  private static final DisplayAction filterUnplacedFb =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_UNPLACED_FB"),
          1,
          2
      );
  private static final DisplayAction filterUnplacedConn =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_UNPLACED_CONN"),
          2,
          2
      );
  //*** activation ***//
  private static final DisplayAction filterActiveFb =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_ACTIVE_FB"),
          1,
          0,
          1
      );
  private static final DisplayAction filterInactiveFb =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_INACTIVE_FB"),
          1,
          0,
          2
      );
  private static final DisplayAction filterUnplacedActiveFb =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_UNPLACED_ACTIVE_FB"),
          1,
          2,
          1
      );
  private static final DisplayAction filterPlacedInactiveFb =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_PLACED_INACTIVE_FB"),
          1,
          1,
          2
      );
  private static final DisplayAction filterUnresolvedConn =
      new EntryFilter(
          Toolbox.getString("LIST_FILTER_UNRESOLVED_CONN"),
          2,
          0,
          0,
          2
      );
  /**
   * RangeFilter takes a label and a pair of bounds; the four pairs used below (1–109, 110–189,
   * 190–489, 490–680) follow one another without gap or overlap.
   */
  private static final DisplayAction filterPlChangeParam =
      new RangeFilter(
          Toolbox.getString("LIST_FILTER_PL_CHG_PARM"),
          1,
          109
      );
  private static final DisplayAction filterPlOther =
      new RangeFilter(
          Toolbox.getString("LIST_FILTER_PL_OTHER"),
          110,
          189
      );
  private static final DisplayAction filterPlAppl =
      new RangeFilter(
          Toolbox.getString("LIST_FILTER_PL_APPL"),
          190,
          489
      );
  private static final DisplayAction filterPlCfg =
      new RangeFilter(
          Toolbox.getString("LIST_FILTER_PL_CFG"),
          490,
          680
      );

  /**
   * Ten filters; allFilters starts with these same ten in the same order, so a combo position
   * below 10 names the same filter whichever array is used.
   */
  public static final DisplayAction[] basicFilters = {
    filterAll,
    filterFb,
    filterConn,
    filterPlaced,
    filterUnplaced,
    filterPlacedFb,
    filterPlacedConn,
    filterUnplacedFb,
    filterUnplacedConn,
    filterUnresolvedConn
  };

  /**
   * Eighteen entries: the ten basic filters, four activation filters, then the four range filters,
   * with the 110–189 range placed last rather than in numeric order.
   */
  public static final DisplayAction[] allFilters = {
    filterAll,
    filterFb,
    filterConn,
    filterPlaced,
    filterUnplaced,
    filterPlacedFb,
    filterPlacedConn,
    filterUnplacedFb,
    filterUnplacedConn,
    filterUnresolvedConn,
    filterActiveFb,
    filterInactiveFb,
    filterUnplacedActiveFb,
    filterPlacedInactiveFb,
    filterPlChangeParam,
    filterPlAppl,
    filterPlCfg,
    filterPlOther
  };

  /**
   * Utility method to find an SfdEditor (if any) under a mouse event.
   */
  public static SfdEditor editorOf(MouseEvent evt) {
    // Two kinds of source are recognised: a ZoomPanel whose model is an SfdEditor, and a
    // DeviceEntryList that reports its owner; any other component yields null.
    Component c = evt.getComponent();

    if (c instanceof ZoomPanel) {
      RenderContext temp = ((ZoomPanel)c).getModel();

      if (temp instanceof SfdEditor) {
        return (SfdEditor)temp;
      }
    }
    else if (c instanceof DeviceEntryList) {
      return ((DeviceEntryList)c).getOwner();
    }

    return null;
  }

  /**
   * Returns true if event originates in the SFD editor.
   */
  public static boolean isEditorEvent(MouseEvent evt) {
    // Unlike editorOf, a DeviceEntryList source gives false here, so only events on the drawing
    // surface count.
    Component c = evt.getComponent();

    if (c instanceof ZoomPanel) {
      return ((ZoomPanel)c).getModel() instanceof SfdEditor;
    }
    else {
      return false;
    }
  }

  /**
   * Utility method to find the Device (if any) under a mouse event.
   */
  public static Device deviceOf(MouseEvent evt) {
    // Uses the same ZoomPanel test as editorOf, so events from the side lists give null.
    Component c = evt.getComponent();

    if (c instanceof ZoomPanel) {
      RenderContext temp = ((ZoomPanel)c).getModel();

      if (temp instanceof SfdEditor) {
        SfdEditor editor = (SfdEditor) temp;
        return editor.device;
      }
    }

    return null;
  }

  /**
   * Constructs the editor for the Device in an active Web Editor.
   * @param doc the webeditor document
   * @param ref reference to live Device
   * @param owner reference to document URL
   * @param zoomPanel the panel showing this editor
   */
  SfdEditor(Document doc, DeviceContext ref, URL owner, ZoomPanel zoomPanel) throws Exception {
    super(doc, ref, owner, zoomPanel);

    device = ref.getDevice();

    // The capability check comes before any listener is registered, so a refused device leaves no
    // listener pointing at a half-built editor.
    if (!Capabilities.isDeviceAllowed(device)) {
      throw new Exception("No SFD capability!");
    }

    userData = device.getUserData();

    // The same set of registrations is undone in dispose; a listener added here without a matching
    // removal there would stay in that registry after the editor closes.
    device.addListener((Listener) this);
    if (device.getProgram() != null) {
      device.getProgram().addListener(this);
    }
    if (userData != null) {
      userData.addListener(this);
    }

    Connection.addListener((Listener) this);
    SelectionManager.addListener(this);

    // The side panel is what getComponent returns; it also keeps the divider and scroll positions
    // used by saveState, restoreState and dispose.
    panel = new DeviceListsPanel(this, this);

    // First build uses page 0 and no page filter, the initial field values.
    rebuildShapes();
  }

  /**
   * Disposes the receiver and all listeners.
   */
  @Override
  public void dispose() {
    // Removes the same listeners the constructor registered, before the handlers and panel are
    // shut down.
    getContext().getDevice().removeListener(this);

    if (device.getProgram() != null) {
      device.getProgram().removeListener(this);
    }

    if (userData != null) {
      userData.removeListener(this);
    }

    Connection.removeListener(this);
    SelectionManager.removeListener(this);

    // Clearing the reference makes a later getMenu build a new menu instead of returning the old
    // one.
    menu = null;

    if (selectionHandler != null) {
      selectionHandler.dispose();
    }

    if (zoomHandler != null) {
      zoomHandler.dispose();
    }

    // The divider location is saved before super.dispose so the panel is still intact when it is
    // read.
    if (panel != null) {
      panel.saveDividerLocation();
    }

    super.dispose();
  }

  /**
   * Returns true: items in this editor are selectable.
   */
  @Override
  public boolean isSelectable() {
    return true;
  }

  /**
   * Returns true: this RenderContext can be zoomed.
   */
  @Override
  public boolean isZoomable() {
    return true;
  }

  /**
   * Selects the items with visible bounding points in the specified rectangle.
   */
  @Override
  public void selectInRect(MouseEvent evt, Rectangle2D rect) {
    // Shift adds the targets to the selection, the platform modifier toggles each one, and no
    // modifier replaces the selection; Shift wins when both are held.
    ArrayList items = findTargets(rect);

    if (evt.isShiftDown()) {
      SelectionManager.addToSelection(items);
    }
    else if (ViewUtils.isPlatformModifierDown((InputEvent) evt)) {
      SelectionManager.toggleAll(items);
    }
    else {
      SelectionManager.setSelection(items);
    }
  }

  /**
   * Returns the zoom scale to use for shapes.
   */
  public float getScale() {
    // Narrows the double scale kept by UserData to float.
    return (float) userData.getScale();
  }

  /**
   * Returns the Transform that scales shapes for the current UserData scale.
   */
  public RenderRule getScaleTransform() {
    // Builds a new RenderRule on each call, so a later scale change in UserData is picked up by
    // the next caller.
    return new RenderRule(
      AffineTransform.getScaleInstance(userData.getScale(), userData.getScale()),
      null,
      AlphaComposite.SrcOver
    );
  }

  /**
   * Returns <b>true</b> if we can edit the Device on this page, <b>false</b> otherwise.
   */
  private boolean canEditDevice() {
    // Both conditions are needed: an engineer-level capability and an unlocked device. This gates
    // the toolbar items and the editing part of the popup.
    return Capabilities.isEngineerOrAbove() && !device.isLocked();
  }

  /**
   * Deletes the selected items, or an entire page if page filters are active.
   */
  @Override
  public void deleteSelection() {
    // With a page filter active or nothing selected, deletion is left to the superclass.
    // Otherwise, the selection is deleted only after the user confirms.
    if (!hasPageFilter()
        && !SelectionManager.isEmpty()
       )
    {
      // Only OK starts the deleter; Cancel or closing the dialog leaves the selection untouched.
      if (JOptionPane.showConfirmDialog(
            null,
            Toolbox.getString("MSG_DELETE_SELECTION"),
            Toolbox.getString("TITLE_DELETE_SELECTION"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon("wrenchQuery.jpg"))
         == JOptionPane.OK_OPTION)
      {
        SelectionManager.startDeleter();
      }
    }
    else {
      super.deleteSelection();
    }
  }

  /**
   * @return number of pages in the the UserData for this Web Editor.
   */
  @Override
  public int getPageCount() {
    return userData.getPageCount();
  }

  /**
   * @return The current page index.
   */
  @Override
  public int getPageIndex() {
    return pageIndex;
  }

  /**
   * Sets the current page index.
   * @param pi the new page index.
   */
  @Override
  public void setPageIndex(int pi) {
    // Rebuild and zoomToFit run only on a real change, so asking for the current page or an
    // out-of-range page does nothing.
    if (applyPageIndex(pi)) {
      rebuildShapes();
      getView().zoomToFit();
    }
  }

  @Override
  public void onPageUp() {
    setPageIndex(pageIndex - 1);
  }

  @Override
  public void onPageDown() {
    setPageIndex(pageIndex + 1);
  }

  @Override
  public void onPageHome() {
    setPageIndex(0);
  }

  @Override
  public void onPageEnd() {
    // With no pages this asks for -1, and with more than 255 pages it asks for an index above
    // 0xFE; applyPageIndex ignores both. For example, 300 pages gives 299, which is ignored.
    setPageIndex(userData.getPageCount() - 1);
  }

  /**
   * Scrolls to the specified location (sets page if necessary).
   */
  public void scrollToLocation(UserGraphicPoint location) {
    // Unlike setPageIndex there is no zoomToFit, so the current zoom is kept and the view is only
    // centred on the point, even when the page did not change.
    if (applyPageIndex(location.page)) {
      rebuildShapes();
    }

    getView().centerOn(location.x, location.y);
  }

  /**
   * Accepts only page indexes 0..254 (0xFE), so 255 is never a current page and stays free as the
   * "all pages" value used by notes and text. It returns false both when the index is unchanged
   * and when it is out of range, so callers rebuild only on a real change. For example,
   * onPageUp on page 0 asks for -1 and is silently ignored.
   */
  private boolean applyPageIndex(int pi) {
    if (pi != pageIndex) {
      if (pi >= 0 && pi <= 0xFE) {
        pageIndex = pi;
        // pageIndex is updated before the spinner, so if setValue fires stateChanged, the nested
        // setPageIndex sees an unchanged index and returns without a second rebuild.
        pageSpinnerModel.setValue(pi + 1);
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Returns the current page filter value.
   */
  public int getPageFilter() {
    return pageFilter;
  }

  /**
   * Returns true if pageFilter is non-zero, false otherwise.
   */
  public boolean hasPageFilter() {
    return pageFilter != 0;
  }

  /**
   * Sets the pageFilter to the specified value.
   * Does nothing for the current value.
   */
  public void setPageFilter(int newFilter) {
    // Rebuilds, refits the view, refreshes the status bar, clears the navigation text and
    // refreshes the list selection; none of this runs when the value is unchanged.
    if (newFilter != pageFilter) {
      pageFilter = newFilter;
      rebuildShapes();

      getView().zoomToFit();

      updateMenuState();

      setNavText("");

      if (selectionHandler != null) {
        selectionHandler.refresh();
      }
    }
  }

  /**
   * Updates the status bar's page filter state.
   */
  @Override
  public void updateMenuState() {
    // Keeps the status bar's escape control enabled exactly while a page filter is active.
    StatusBar bar = getNavBar();

    if (bar != null) {
      bar.setEscapeEnabled(hasPageFilter());
    }
  }

  /**
   * Reloads the active page filter.
   */
  @Override
  public void reloadPage() {
    // The program returns a filter value for the current one; setPageFilter does work only if that
    // value differs from pageFilter.
    setPageFilter(device.getProgram().refreshFilter(pageFilter));
  }

  /**
   * Overrides to save DSFD-specific information for later restore.
   */
  @Override
  public PanelState saveState() {
    // Slot layout: 0 page index, 1 page filter, 2 divider location, 3 filter combo index, 4 onward
    // the panel's scroll positions. Slots 2 and 3 stay null when there is no frame or combo.
    Object[] vals = new Object[6];
    vals[0] = pageIndex;
    vals[1] = pageFilter;
    AbstractFrame f = getFrame();

    if (f != null) {
      vals[2] = f.getDividerLocation();
    }

    if (filterCombo != null) {
      vals[3] = filterCombo.getSelectedIndex();
    }

    if (panel != null) {
      panel.saveScrollPositions(vals, 4);
    }

    return new PanelState(vals);
  }

  /**
   * Overrides to restore DSFD-specific information.
   */
  @Override
  public void restoreState(PanelState state) {
    Object[] vals = state.getValues();
    // Assigns the fields directly instead of calling setPageIndex, so there is no range check and
    // no zoomToFit; setting pageIndex before the spinner makes any stateChanged callback see an
    // unchanged page.
    pageIndex = (Integer)vals[0];
    pageSpinnerModel.setValue(pageIndex + 1);
    pageFilter = (Integer)vals[1];
    rebuildShapes();
    updateMenuState();

    AbstractFrame f = getFrame();

    if (f != null) {
      // Reads slots in saveState's layout; slot 2 is unboxed only when a frame exists now, and
      // slot 3 only when a filter combo exists.
      f.setDividerLocation(((Integer)vals[2]).intValue());
    }

    if (filterCombo != null) {
      filterCombo.setSelectedIndex((Integer)vals[3]);
    }

    if (panel != null) {
      panel.restoreScrollPositions(vals, 4);
    }
  }

  /**
   * Shows the page and area of a placed Parameter or FunctionBlock,
   * otherwise defers to the superclass.
   */
  @Override
  public void fitToTarget(Interactor thing) {
    // Tried in order: a parameter with its own box, a parameter on a visible block, a visible
    // block; anything else, including unplaced items, goes to the superclass.
    if (thing instanceof Parameter) {
      Parameter param = (Parameter)thing;

      if (userData.hasValue(param)) {
        showParameterBox(param);
        return;
      }

      if (param.isFunctionBlock() && userData.isBlockVisible(param.group)) {
        showParameterOnBlock(param.group, param);
        return;
      }
    }
    else if (thing instanceof FunctionBlock) {
      FunctionBlock block = (FunctionBlock)thing;

      if (userData.isBlockVisible(block)) {
        showBlock(block);
        return;
      }
    }

    super.fitToTarget(thing);
  }

  /**
   * Locates the Connection&apos;s source or target Parameter on this device and
   * shows the page and point where the connection attaches.
   */
  public void placeConnection(Connection conn) {
    // A connection with no ConnectionInfo in this device's UserData is ignored without logging.
    // The source end is tried first, so when both ends are on this device the view goes to the
    // source side.
    ConnectionInfo info = userData.getConnectionInfo(conn);

    if (info != null) {
      Parameter output = conn.getSource();
      Parameter input = conn.getTarget();

      if (output != null && device == output.device) {
        RouteEnd rEnd = userData.getRouteEnd(output, this);

        if (rEnd != null) {
          if (applyPageIndex(rEnd.position.page)) {
            rebuildShapes();
          }

          UserGraphicPoint pt = ConnectionGraphic.computeFromPoint(
            output, rEnd, info
          );

          // A 1×1 rectangle at the computed attach point makes the view fit to that point rather
          // than to the whole route.
          getView().fitShape(new Rectangle2D.Double(pt.x, pt.y, 1.0, 1.0));
        }
        else {
          Toolbox.logFine("DSFD.setLocationToConnection failed (outgoing not placed) for " + conn);
        }
      }
      else if (input != null && device == input.device) {
        RouteEnd rEnd = userData.getRouteEnd(input, this);

        if (rEnd != null) {
          if (applyPageIndex(rEnd.position.page)) {
            rebuildShapes();
          }

          UserGraphicPoint pt = ConnectionGraphic.computeToPoint(
            input, rEnd, info
          );

          getView().fitShape(new Rectangle2D.Double(pt.x, pt.y, 1.0, 1.0));
        }
        else {
          Toolbox.logFine("DSFD.setLocationToConnection failed (incoming not placed) for " + conn);
        }
      }
      else {
        Toolbox.logFine("DSFD.setLocationToConnection failed (unplaced) for " + conn);
      }
    }
  }

  private void showParameterBox(Parameter param) {
    // Fits a box of 120×40 scaled by UserData, with its corner at the parameter's point; at scale
    // 0.5 that is 60×20.
    UserGraphicPoint pt = userData.getPoint(param);

    if (applyPageIndex(pt.page)) {
      rebuildShapes();
    }

    getView().fitShape(
      new Rectangle2D.Double(
        pt.x,
        pt.y,
        120.0F * userData.getScale(),
        40.0F * userData.getScale()
      )
    );
  }

  private void showParameterOnBlock(FunctionBlock block, Parameter param) {
    UserGraphicPoint pt = userData.getBlockPoint(block);

    if (applyPageIndex(pt.page)) {
      rebuildShapes();
    }

    // Fits a 20-unit square centred on the parameter's attach point: a block at (100, 50) with
    // relative offset (30, 12) gives a square from (120, 52).
    final double dim = 20.0;
    double x = pt.x + block.getRelativeX(param) - dim / 2.0;
    double y = pt.y + block.getRelativeY(param) - dim / 2.0;

    getView().fitShape(
      new Rectangle2D.Double(
        x,
        y,
        dim,
        dim
      )
    );
  }

  private void showBlock(FunctionBlock block) {
    // Only switches page when needed; the fitting itself is the superclass's handling of the
    // block.
    if (applyPageIndex(userData.getBlockPoint(block).page)) {
      rebuildShapes();
    }

    super.fitToTarget(block);
  }

  /**
   * Switches to the page of the context's function block, if it is placed.
   */
  @Override
  public void onContextChanged(DeviceContext ref) {
    // Only changes the page; the view is not refitted, and an unplaced context block (null point)
    // leaves the page as it is.
    if (ref.hasContext()) {
      UserGraphicPoint point = userData.getBlockPoint(ref.getContext());

      if (point != null && applyPageIndex(point.page)) {
        rebuildShapes();
      }
    }
  }

  /**
   * Supports animation by answering info boxes for: <br>
   * &nbsp; - -1 &rarr; page number <br>
   * &nbsp; - -2 &rarr; page count <br>
   * &nbsp; - -3 &rarr; device address <br>
   * &nbsp; - otherwise &rarr; page name <br>
   */
  @Override
  public String getInfoText(int infoRef) {
    // The page number is 1-based; negative values other than -1, -2 and -3 fall through to
    // getPageName like any page index.
    if (infoRef == -1) {
      return Integer.toString(pageIndex + 1);
    }
    else if (infoRef == -2) {
      return Integer.toString(userData.getPageCount());
    }
    else if (infoRef == -3) {
      if (device != null) {
        DeviceAddress da = device.getAddress();

        if (da != null) {
          return da.toString();
        }
        else {
          return "?";
        }
      }
      else {
        return "?";
      }
    }
    else {
      // A missing page name becomes an empty string, so this method never returns null.
      String name = userData.getPageName(infoRef);

      if (name == null) {
        name = "";
      }

      return name;
    }
  }

  /**
   * Builds the toolbar menu.
   */
  private void buildMenu() {
    // main Menu
    menu = new JMenu(Toolbox.getString("SFD_MENU_TITLE"));
    // Registering as menu listener makes menuSelected recompute every item's enabled state each
    // time the menu opens.
    menu.addMenuListener(this);

    changeBorderItem = new JMenuItem(Toolbox.getString("MENU_FB_CHANGE_BORDER"));
    changeBorderItem.setActionCommand("change-border");
    changeBorderItem.addActionListener(this);
    menu.add(changeBorderItem);

    setAttrItem = new JMenuItem(Toolbox.getString("MENU_FB_SET_ATTR"));
    setAttrItem.setActionCommand("set-user-attr");
    setAttrItem.addActionListener(this);
    menu.add(setAttrItem);

    // Timebase, program view, new function block and clear device are offered only when the device
    // has a program.
    if (device.hasProgram()) {
      menu.addSeparator();

      timebaseItem = new SetTimebaseMenuItem(device.getProgram(), getFrame(), true);
      menu.add(timebaseItem);

      showProgramItem = new ShowProgramMenuItem(this, device.getProgram(), true);
      menu.add(showProgramItem);

      newFunctionBlockItem = new JMenuItem(Toolbox.getString("MENU_NEW_FUNCTION_BLOCK"));
      newFunctionBlockItem.setActionCommand("add-fb");
      newFunctionBlockItem.addActionListener(this);
      menu.add(newFunctionBlockItem);

      menu.addSeparator();

      clearDeviceItem = new ClearDeviceMenuItem(device, getFrame(), false, true);
      menu.add(clearDeviceItem);
    }

    // Uses the same item class as clearDeviceItem, differing only in its first boolean argument.
    if (device.isRemovable()) {
      defaultsItem = new ClearDeviceMenuItem(device, getFrame(), true, true);
      menu.add(defaultsItem);
    }

    menu.addSeparator();

    menu.add(new SfdShowValuesMenuItem(this));
  }

  @Override
  public JMenu getMenu() {
    // Built lazily on first request; dispose clears the field, so the next request builds it
    // again.
    if (menu == null) {
      buildMenu();
    }

    return menu;
  }

  /**
   * Handles toolbar menu events.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // "add-fb" only shows a platform-specific hint and creates nothing. Any command without a
    // branch throws, so a new action command sent to this listener needs its own case here.
    String cmd = evt.getActionCommand();

    if (cmd.equals("add-fb")) {
      String msg;

      if (Platform.isMac()) {
        msg = Toolbox.getString("INFO_CREATE_FB_SFD_MAC");
      }
      else {
        msg = Toolbox.getString("INFO_CREATE_FB_SFD");
      }

      Toolbox.showMessage(msg);
    }
    else if (cmd.equals("change-border")) {
      BorderDialog.editDeviceBorder(getFrame(), device);
    }
    else if (cmd.equals("set-user-attr")) {
      AttributeEditor.editAttributes(getFrame(), device);
    }
    else if (cmd.equals("switch-fbe")) {
      getFrame().openNamedFile("fbx.dvg", getContext());
    }
    else if (cmd.equals("change-filter")) {
      if (selectionHandler != null) {
        selectionHandler.refresh();
      }

      if (zoomHandler != null) {
        zoomHandler.refresh();
      }
    }
    else if (cmd.equals("select-fbe")) {
      System.out.println("select FBE");
    }
    else if (cmd.equals("select-dev")) {
      System.out.println("select device");
    }
    else {
      throw new RuntimeException("unhandled Action command in DSFD: " + cmd);
    }
  }

  /// MENU LISTENER ///

  /**
   * Does nothing.
   */
  @Override
  public void menuCanceled(MenuEvent e) {}

  /**
   * Does nothing.
   */
  @Override
  public void menuDeselected(MenuEvent e) {}

  /**
   * Updates item state.
   */
  @Override
  public void menuSelected(MenuEvent e) {
    // Re-evaluated on every open because the lock state and user capability can change while the
    // editor is open.
    changeBorderItem.setEnabled(canEditDevice());
    setAttrItem.setEnabled(canEditDevice());

    // Adding a function block also requires no active page filter, matching the popup, which hides
    // its editing section under a filter.
    if (newFunctionBlockItem != null) {
      newFunctionBlockItem.setEnabled(
        canEditDevice() && !hasPageFilter()
      );
    }
    if (timebaseItem != null) {
      timebaseItem.setEnabled(canEditDevice());
    }
    if (clearDeviceItem != null) {
      clearDeviceItem.setEnabled(canEditDevice());
    }
    if (defaultsItem != null) {
      defaultsItem.setEnabled(canEditDevice());
    }
  }

  /**
   * Creates and activates the popup menu.
   */
  @Override
  public void showPopupMenu(Point2D lp, MouseEvent e) {
    // Zoom and select marquees are always offered; paste, notes, macros and function blocks only
    // when the device is editable and no page filter is active.
    JPopupMenu menu = new ScrollablePopupMenu();

    // zoom menu item
    menu.add(new StartZoomMarqueeMenuItem(getView(), e));

    // select menu item
    menu.add(new StartSelectMarqueeMenuItem(getView(), e));

    if (canEditDevice() && !hasPageFilter()) {
      // The popup point is converted through UserData.scaleValue into layout coordinates on the
      // current page, and every paste and create item uses this same point.
      UserGraphicPoint upt = new UserGraphicPoint(
        userData.scaleValue(lp.getX()),
        userData.scaleValue(lp.getY()),
        pageIndex
      );

      menu.addSeparator();

      // paste items
      Transferable clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

      // Clipboard flavours are checked in this order (parameter, user note, plain text), so at
      // most one paste item is added.
      if (clipboard != null) {
        if (clipboard.isDataFlavorSupported(Parameter.parameterFlavor)) {
          menu.add(new PasteTransferableMenuItem(clipboard, userData, upt));
        }
        else if (clipboard.isDataFlavorSupported(UserNote2.flavor)) {
          menu.add(new PasteUserNoteMenuItem(clipboard, userData, upt));
        }
        else if (clipboard.isDataFlavorSupported(DataFlavor.stringFlavor)) {
          menu.add(new PasteTextMenuItem(clipboard, userData, upt));
        }
      }

      menu.add(new CreateUserNoteMenuItem(e.getComponent(), userData, upt));

      if (device.hasProgram()) {
        menu.addSeparator();

        // use macros
        JMenu macros = MacroManager.buildMenu(device, upt);

        // MacroManager may return null, in which case neither the submenu nor its trailing
        // separator is added.
        if (macros != null) {
          menu.add(macros);
          menu.addSeparator();
        }

        menu.add(
          new NewFunctionBlockMenuItem(
            device.getProgram(), upt, e.getX(), e.getY(), e.getComponent()
          )
        );

        // add FB menu
        ComboBoxListModel grouplist = FunctionBlock.buildCategories(device.getProgram(), false);

        // Each category from the program becomes its own submenu through addGroupMenu.
        for (int i = 0; i < grouplist.size(); i++) {
          addGroupMenu((NamedOption)grouplist.get(i), menu, upt, e);
        }
      }
    }

    ViewUtils.showPopup(menu, e);
  }

  private void addGroupMenu(NamedOption group, JPopupMenu menu, UserGraphicPoint upt, MouseEvent evt) {
    // The group's value holds FunctionBlockInfo entries; each becomes an item that adds that block
    // type to the program at the popup point.
    JMenu subMenu = new ScrollableMenu(group.name);
    menu.add(subMenu);

    Iterator iter = group.value.iterator();
    FunctionBlockInfo info;

    while (iter.hasNext()) {
      info =(FunctionBlockInfo)iter.next();
      subMenu.add(
        new AddFunctionBlockMenuItem(info, device.getProgram(), upt)
      );
    }
  }

  /**
   * Utility method returns the DisplayAction for the selected item, or <b>null</b> if none.
   */
  final DisplayAction getSelectedFilter() {
    // Returns null both when there is no combo and when the selected entry is not a DisplayAction.
    DisplayAction rs = null;

    if (filterCombo != null) {
      Object obj = filterCombo.getSelectedItem();

      if (obj instanceof DisplayAction) {
        rs = (DisplayAction)obj;
      }
    }

    return rs;
  }

  /**
   * Rebuilds shapes and repaints.
   */
  public void refreshView() {
    // Unlike setPageIndex, this does not refit the view; it only rebuilds and repaints at the
    // current zoom.
    rebuildShapes();
    repaintView();
  }

  /// Drag and Drop

  @Override
  public void onDragOver(double x, double y, DropTargetDragEvent e) {
    // Under a page filter, any preview is cleared and the drag is refused with the no-drop cursor.
    if (hasPageFilter()) {
      cancelDrag();
      e.rejectDrag();
      DragController.setDragCursor(DragController.moveNoDropCursor);
    }
    else {
      handleDragOver(x, y, e);
    }
  }

  private void handleDragOver(double x, double y, DropTargetDragEvent e) {
    // The batch defers device events raised by the live moves below, so they are applied after the
    // handler finishes. Selection membership is checked first, so a selected block or parameter
    // takes the dragOverItem path rather than its own type's path.
    beginDropBatch();
    Interactor dragItem = DragController.getDragItem();

    if (SelectionManager.isSelected(dragItem)) {
      dragOverItem(dragItem, x, y, e);
    }
    else if (dragItem instanceof Device) {
      dragOverDevice((Device)dragItem, x, y, e);
    }
    else if (dragItem instanceof FunctionBlock) {
      dragOverBlock((FunctionBlock)dragItem, x, y, e);
    }
    else if (dragItem instanceof Parameter) {
      dragOverParameter((Parameter)dragItem, x, y, e);
    }
    else if (dragItem instanceof ConnectionGraphic) {
      dragOverConnection((ConnectionGraphic)dragItem, x, y, e);
    }
    else if (dragItem instanceof UserNote2){
      dragOverNote((UserNote2)dragItem, x, y, e);
    }
    else if (e.isDataFlavorSupported(FunctionBlock.blockFlavor)) {
      dragOverBlockFlavor(x, y, e);
    }
    else if (e.isDataFlavorSupported(Parameter.parameterFlavor)) {
      dragOverParamFlavor(x, y, e);
    }
    else if (e.isDataFlavorSupported(Connection.connectionFlavor)) {
      dragOverConnFlavor(x, y, e);
    }
    else {
      cancelDrag();
      e.rejectDrag();
      DragController.setDragCursor(DragController.moveNoDropCursor);
    }

    endDropBatch();
  }

  private void dragOverItem(Interactor dragItem, double x, double y, DropTargetDragEvent e) {
    // A selected item from this device dragged inside this editor is moved live on a plain move;
    // copy or link restores the entry and shows the copy cursor. A selection from elsewhere is
    // offered as a copy.
    if (dragItem.getDevice() == userData.getDevice()) {
      if (DragController.getSourceArea() == this) {
        if (e.getDropAction() == DnDConstants.ACTION_COPY
            || e.getDropAction() == DnDConstants.ACTION_LINK)
        {
          e.acceptDrag(DnDConstants.ACTION_COPY);
          DragController.setDragCursor(DragController.copyCursor);
          SelectionManager.refreshEntry(dragItem, userData);
        }
        else {
          e.acceptDrag(DnDConstants.ACTION_MOVE);
          DragController.setDragCursor(DragController.defaultCursor);
          SelectionManager.moveEntry(
            dragItem,
            userData,
            DragController.toLocalX(x),
            DragController.toLocalY(y),
            pageIndex
          );
        }
      }
      else {
        e.acceptDrag(DnDConstants.ACTION_COPY);
        DragController.setDragCursor(DragController.copyCursor);
        SelectionManager.refreshEntry(dragItem, userData);
      }
    }
    else {
      e.acceptDrag(DnDConstants.ACTION_COPY);
      DragController.setDragCursor(DragController.copyCursor);
    }
  }

  private void dragOverDevice(Device dragDevice, double x, double y, DropTargetDragEvent e) {
    e.acceptDrag(DnDConstants.ACTION_COPY);
    DragController.setDragCursor(DragController.copyCursor);
  }

  private void dragOverBlock(FunctionBlock dragBlock, double x, double y, DropTargetDragEvent e) {
    // In this editor, copy or link is accepted only for a copyable block the program can add, and
    // either way the block is put back at its grab origin; a plain move makes the block follow the
    // pointer.
    if (dragBlock.getDevice() == userData.getDevice()) {
      if (DragController.getSourceArea() == this) {
        if (e.getDropAction() == DnDConstants.ACTION_COPY
            || e.getDropAction() == DnDConstants.ACTION_LINK)
        {
          if (dragBlock.isCopyable()
              && device.getProgram() != null
              && device.getProgram().canAdd(dragBlock.blockType)
             ) {
            e.acceptDrag(e.getDropAction());
            DragController.setDragCursor(DragController.copyCursor);
          }
          else {
            e.rejectDrag();
            DragController.setDragCursor(DragController.moveNoDropCursor);
          }

          userData.moveBlock(
            dragBlock,
            DragController.getZoneOriginX(),
            DragController.getZoneOriginY(),
            pageIndex
          );
        }
        else {
          e.acceptDrag(DnDConstants.ACTION_MOVE);
          DragController.setDragCursor(DragController.defaultCursor);
          userData.moveBlock(
            dragBlock,
            DragController.toZoneX(x),
            DragController.toZoneY(y),
            pageIndex
          );
        }
      }
      else {
        e.acceptDrag(DnDConstants.ACTION_COPY);
        DragController.setDragCursor(DragController.copyCursor);
      }
    }
    else {
      // A block from another device additionally needs the program to support its type before a
      // copy is offered.
      BlockContainer program = device.getProgram();

      if (dragBlock.isCopyable()
          && program != null
          && program.supportsType(dragBlock.blockType, false)
          && program.canAdd(dragBlock.blockType)
         ) {
        e.acceptDrag(DnDConstants.ACTION_COPY);
        DragController.setDragCursor(DragController.copyCursor);
      }
      else {
        e.rejectDrag();
        DragController.setDragCursor(DragController.moveNoDropCursor);
      }
    }
  }

  private void dragOverParameter(Parameter dragParam, double x, double y, DropTargetDragEvent e) {
    // A parameter box already on this page moves live only when it is itself the grabbed zone
    // item, not a parameter grabbed from a block; a parameter not on this page is offered as copy
    // or link, and one from another device is refused.
    if (dragParam.device == userData.getDevice()) {
      if (DragController.getSourceArea() == this) {
        if (isParameterOnPage(dragParam)) {
          e.acceptDrag(DnDConstants.ACTION_MOVE);
          DragController.setDragCursor(DragController.defaultCursor);

          if (DragController.getSourceZoneItem() == dragParam) {
            userData.moveParameter(
              dragParam,
              DragController.toZoneX(x),
              DragController.toZoneY(y),
              pageIndex
            );
          }
        }
        else {
          if (e.getDropAction() == DnDConstants.ACTION_COPY) {
            e.acceptDrag(DnDConstants.ACTION_COPY);
            DragController.setDragCursor(DragController.copyCursor);
          }
          else {
            e.acceptDrag(DnDConstants.ACTION_LINK);
            DragController.setDragCursor(DragController.linkCursor);
          }
        }
      }
      else {
        e.acceptDrag(DnDConstants.ACTION_COPY);
        DragController.setDragCursor(DragController.copyCursor);
      }
    }
    else {
      e.rejectDrag();
      DragController.setDragCursor(DragController.moveNoDropCursor);
    }
  }

  /**
   * Only a connection from this editor and this device is accepted; the segment is moved with
   * false here and with true on drop.
   */
  private void dragOverConnection(ConnectionGraphic dragConn, double x, double y, DropTargetDragEvent e) {
    if (DragController.getSourceArea() == this) {
      if (dragConn.getDevice() == userData.getDevice()) {
        e.acceptDrag(DnDConstants.ACTION_MOVE);
        DragController.setDragCursor(DragController.defaultCursor);

        dragConn.moveSegment(x, y, false);
      }
      else {
        e.rejectDrag();
        DragController.setDragCursor(DragController.moveNoDropCursor);
      }
    }
    else {
      e.rejectDrag();
      DragController.setDragCursor(DragController.moveNoDropCursor);
    }
  }

  /**
   * The note follows the pointer through setPosition during the drag; the drop uses
   * setPositionScaled with the same coordinates and page rule.
   */
  private void dragOverNote(UserNote2 note, double x, double y, DropTargetDragEvent e) {
    if (DragController.getSourceArea() == this) {
      if (note.getDevice() == userData.getDevice()) {
        e.acceptDrag(DnDConstants.ACTION_MOVE);
        DragController.setDragCursor(DragController.defaultCursor);

        note.setPosition(
          DragController.toZoneX(x),
          DragController.toZoneY(y),
          layerFor(note)
        );
      }
      else {
        e.rejectDrag();
        DragController.setDragCursor(DragController.moveNoDropCursor);
      }
    }
    else {
      e.rejectDrag();
      DragController.setDragCursor(DragController.moveNoDropCursor);
    }
  }

  /**
   * Flavour-only drags are accepted as copies here; the drop handlers read the transfer data and
   * check the device before placing anything.
   */
  private void dragOverBlockFlavor(double x, double y, DropTargetDragEvent e) {
    e.acceptDrag(DnDConstants.ACTION_COPY);
    DragController.setDragCursor(DragController.copyCursor);
  }

  private void dragOverParamFlavor(double x, double y, DropTargetDragEvent e) {
    e.acceptDrag(DnDConstants.ACTION_COPY);
    DragController.setDragCursor(DragController.copyCursor);
  }

  private void dragOverConnFlavor(double x, double y, DropTargetDragEvent e) {
    e.acceptDrag(DnDConstants.ACTION_COPY);
    DragController.setDragCursor(DragController.copyCursor);
  }

  @Override
  public void onDrop(double x, double y, DropTargetDropEvent e) {
    // The lock check happens only at drop time, so a drag over a locked device still shows live
    // feedback and is refused only when released.
    if (device.isLocked() || hasPageFilter()) {
      e.rejectDrop();

      return;
    }

    // Brackets the drop like the drag-over, so events from the placement and commit are applied
    // once the drop handler returns.
    beginDropBatch();
    Interactor dragItem = DragController.getDragItem();

    if (SelectionManager.isSelected(dragItem)) {
      dropItem(dragItem, x, y, e);
    }
    else if (dragItem instanceof Device) {
      e.rejectDrop();
    }
    else if (dragItem instanceof FunctionBlock) {
      dropBlock((FunctionBlock)dragItem, x, y, e);
    }
    else if (dragItem instanceof Parameter) {
      dropParameter((Parameter)dragItem, x, y, e);
    }
    else if (dragItem instanceof ConnectionGraphic) {
      dropConnection((ConnectionGraphic)dragItem, x, y, e);
    }
    else if (dragItem instanceof UserNote2){
      dropNote((UserNote2)dragItem, x, y, e);
    }
    else if (e.isDataFlavorSupported(FunctionBlock.blockFlavor)) {
      dropBlockTransfer(x, y, e);
    }
    else if (e.isDataFlavorSupported(Parameter.parameterFlavor)) {
      dropParameterTransfer(x, y, e);
    }
    else if (e.isDataFlavorSupported(Connection.connectionFlavor)) {
      dropConnectionTransfer(x, y, e);
    }
    else {
      e.rejectDrop();
    }

    endDropBatch();
  }

  /**
   * True when the drop action includes the LINK bit; a drop with ACTION_COPY alone gives false.
   */
  private boolean isCopyDrop(DropTargetDropEvent e) {
    return (e.getDropAction() & DnDConstants.ACTION_LINK) != 0;
  }

  private void dropItem(Interactor dragItem, double x, double y, DropTargetDropEvent e) {
    if (dragItem.getDevice() == userData.getDevice()) {
      if (DragController.getSourceArea() == this) {
        if (e.getDropAction() == DnDConstants.ACTION_COPY
            || e.getDropAction() == DnDConstants.ACTION_LINK)
        {
          e.acceptDrop(DnDConstants.ACTION_COPY);

          try {
            // Copy of a selection inside this editor; unlike the move branch, no commit follows
            // here.
            SelectionManager.moveSelectionTo(dragItem, userData, x, y, pageIndex, false);
            e.dropComplete(true);
          }
          catch (Exception ex) {
            e.dropComplete(false);
            Toolbox.showError(ex);
          }
        }
        else {
          e.acceptDrop(DnDConstants.ACTION_MOVE);

          // move entire selection
          try {
            // A plain move snaps the selection at the local drop point and then commits the layout
            // change.
            SelectionManager.moveEntrySnapped(
              dragItem, userData,
              DragController.toLocalX(x), DragController.toLocalY(y), pageIndex
            );

            // push edit ref
            userData.commit();

            e.dropComplete(true);
          }
          catch (Exception ex) {
            e.dropComplete(false);

            Toolbox.showError(ex);
          }
        }
      }
      else {
        e.acceptDrop(DnDConstants.ACTION_COPY);

        try {
          SelectionManager.moveSelectionTo(dragItem, userData, x, y, pageIndex, false);
          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }
      }
    }
    else {
      e.acceptDrop(DnDConstants.ACTION_COPY);

      try {
        // handle copy later on the event thread
        if (isCopyDrop(e)) {
          // The copy runs later on the event thread, so dropComplete(true) is reported before it
          // runs and a failure inside CopyDropTask does not change the drop result.
          SwingUtilities.invokeLater(new CopyDropTask(this, dragItem, x, y));
        }
        else {
          SelectionManager.moveSelectionTo(dragItem, userData, x, y, pageIndex, false);
        }

        e.dropComplete(true);
      }
      catch (Exception ex) {
        e.dropComplete(false);

        Toolbox.showError(ex);
      }
    }
  }

  private void dropBlock(FunctionBlock dragBlock, double x, double y, DropTargetDropEvent e) {
    if (dragBlock.getDevice() == userData.getDevice()) {
      if (e.getDropAction() == DnDConstants.ACTION_COPY
          || e.getDropAction() == DnDConstants.ACTION_LINK)
      {
        if (dragBlock.isCopyable()
            && device.getProgram() != null
            && device.getProgram().canAdd(dragBlock.blockType)
           ) {
          // Same-device copy or link: the block is copied into this device at the scaled drop
          // point, and the drop is refused when the block is not copyable or the program cannot
          // add its type.
          e.acceptDrop(e.getDropAction());

          try {
            dragBlock.copyInto(
              device,
              new UserGraphicPoint(
                userData.scaleValue(x),
                userData.scaleValue(y),
                pageIndex
              ),
              false
            );

            // push edit ref
            userData.commit();

            e.dropComplete(true);
          }
          catch (Exception ex) {
            e.dropComplete(false);

            Toolbox.showError(ex);
          }

          return;
        }
        else {
          e.rejectDrop();

          return;
        }
      }
      else {
        e.acceptDrop(DnDConstants.ACTION_MOVE);

        try {
          // Moved within this editor, the block is repositioned by zone coordinates; dragged from
          // another area, it is placed at the drop point with its label setting kept and the
          // default orientation.
          if (DragController.getSourceArea() == this) {
            userData.moveBlock(
              dragBlock,
              userData.scaleValue(DragController.toZoneX(x)),
              userData.scaleValue(DragController.toZoneY(y)),
              pageIndex
            );
          }
          else {
            userData.setBlockPlacement(
              dragBlock,
              new UserGraphicPoint(
                userData.scaleValue(x),
                userData.scaleValue(y),
                pageIndex
              ),
              dragBlock.isLabelSuppressed(),
              UserData.DEFAULT_ORIENTATION
            );
          }

          // push edit ref
          userData.commit();

          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }

        return;
      }
    }
    else {
      // A block from another device is copied only under the same four conditions checked during
      // drag-over, with isCopyDrop passed as copyInto's flag.
      BlockContainer program = device.getProgram();

      if (dragBlock.isCopyable()
          && program != null
          && program.supportsType(dragBlock.blockType, false)
          && program.canAdd(dragBlock.blockType)
         ) {
        e.acceptDrop(DnDConstants.ACTION_COPY);

        try {
          // copy function block from another device
          dragBlock.copyInto(
            device,
            new UserGraphicPoint(x, y, pageIndex),
            isCopyDrop(e)
          );

          // push edit ref
          userData.commit();

          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }

        return;
      }
      else {
        e.rejectDrop();

        return;
      }
    }
  }

  private void dropParameter(Parameter dragParam, double x, double y, DropTargetDropEvent e) {
    if (dragParam.device == userData.getDevice()) {
      // The grabbed parameter is moved only when it comes from this editor and is already on this
      // page; otherwise it gets a new box at the drop point with the default orientation.
      if (DragController.getSourceZoneItem() == dragParam) {
        if (DragController.getSourceArea() == this
            && isParameterOnPage(dragParam)
           ) {
          e.acceptDrop(DnDConstants.ACTION_MOVE);

          try {
            userData.moveParameter(
              dragParam,
              userData.scaleValue(DragController.toZoneX(x)),
              userData.scaleValue(DragController.toZoneY(y)),
              pageIndex
            );

            // push edit ref
            userData.commit();

            e.dropComplete(true);
          }
          catch (Exception ex) {
            e.dropComplete(false);

            Toolbox.showError(ex);
          }
        }
        else {
          e.acceptDrop(DnDConstants.ACTION_COPY);

          try {
            userData.setPlacement(
              dragParam,
              new UserGraphicPoint(
                userData.scaleValue(x),
                userData.scaleValue(y),
                pageIndex
              ),
              UserData.DEFAULT_ORIENTATION
            );

            // push edit ref
            userData.commit();

            e.dropComplete(true);
          }
          catch (Exception ex) {
            e.dropComplete(false);

            Toolbox.showError(ex);
          }
        }
      }
      else {
        // A parameter grabbed from a block is placed only on a COPY drop; any other action on it
        // is refused.
        if (e.getDropAction() == DnDConstants.ACTION_COPY) {
          e.acceptDrop(DnDConstants.ACTION_COPY);

          try {
            userData.setPlacement(
              dragParam,
              new UserGraphicPoint(
                userData.scaleValue(x),
                userData.scaleValue(y),
                pageIndex
              ),
              UserData.DEFAULT_ORIENTATION
            );

            // push edit ref
            userData.commit();

            e.dropComplete(true);
          }
          catch (Exception ex) {
            e.dropComplete(false);

            Toolbox.showError(ex);
          }
        }
        else {
          e.rejectDrop();
        }
      }
    }
    else {
      e.rejectDrop();
    }
  }

  private void dropConnection(ConnectionGraphic dragConn, double x, double y, DropTargetDropEvent e) {
    if (DragController.getSourceArea() == this) {
      if (dragConn.getDevice() == userData.getDevice()) {
        e.acceptDrop(DnDConstants.ACTION_MOVE);

        try {
          dragConn.moveSegment(x, y, true);

          // push edit ref
          userData.commit();

          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }
      }
      else {
        e.rejectDrop();
      }
    }
    else {
      e.rejectDrop();
    }
  }

  private void dropNote(UserNote2 note, double x, double y, DropTargetDropEvent e) {
    if (DragController.getSourceArea() == this) {
      if (note.getDevice() == userData.getDevice()) {
        e.acceptDrop(DnDConstants.ACTION_MOVE);

        try {
          note.setPositionScaled(
            DragController.toZoneX(x),
            DragController.toZoneY(y),
            layerFor(note)
          );

          // push edit ref
          userData.commit();

          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }
      }
      else {
        e.rejectDrop();
      }
    }
    else {
      e.rejectDrop();
    }
  }

  /**
   * Returns the page for a dropped note: 255 (all pages) stays, otherwise the current page.
   */
  private int layerFor(UserNote2 note) {
    // Page 255 is kept so a note shown on all pages stays on all pages after being moved.
    return note.getPoint().page == 255
      ? 255
      : pageIndex;
  }

  private void dropBlockTransfer(double x, double y, DropTargetDropEvent e) {
    // A failed read rejects the drop and shows the error; dragBlock then stays null and nothing
    // further happens.
    FunctionBlock dragBlock = null;

    try {
      Transferable trans = e.getTransferable();
      dragBlock = (FunctionBlock)trans.getTransferData(FunctionBlock.blockFlavor);
    }
    catch(Exception ex) {
      e.rejectDrop();
      Toolbox.showError(ex);
    }

    if (dragBlock != null) {
      // Only a copyable block of this same device is placed; blocks of other devices arriving as
      // transfer data are refused.
      if (dragBlock.isCopyable() && dragBlock.getDevice() == userData.getDevice()) {
        e.acceptDrop(DnDConstants.ACTION_COPY);

        try {
          userData.setBlockPlacement(
            dragBlock,
            new UserGraphicPoint(
              userData.scaleValue(x),
              userData.scaleValue(y),
              pageIndex
            ),
            dragBlock.isLabelSuppressed(),
            UserData.DEFAULT_ORIENTATION
          );

          // push edit ref
          userData.commit();

          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }
      }
      else {
        e.rejectDrop();
      }
    }
  }

  private void dropParameterTransfer(double x, double y, DropTargetDropEvent e) {
    Parameter dragParam = null;

    try {
      Transferable trans = e.getTransferable();
      dragParam = (Parameter)trans.getTransferData(Parameter.parameterFlavor);
    }
    catch (Exception ex) {
      e.rejectDrop();
      Toolbox.showError(ex);
    }

    // A null parameter means the read failed and the drop was already rejected above.
    if (dragParam != null) {
      if (dragParam.device == userData.getDevice()) {
        e.acceptDrop(DnDConstants.ACTION_COPY);

        try {
          userData.setPlacement(
            dragParam,
            new UserGraphicPoint(
              userData.scaleValue(x),
              userData.scaleValue(y),
              pageIndex
            ),
            UserData.DEFAULT_ORIENTATION
          );

          // push edit ref
          userData.commit();

          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }
      }
      else {
        e.rejectDrop();
      }
    }
  }

  private void dropConnectionTransfer(double x, double y, DropTargetDropEvent e) {
    Connection dragConn = null;

    try {
      Transferable trans = e.getTransferable();
      dragConn =(Connection)trans.getTransferData(Connection.connectionFlavor);
    }
    catch (Exception ex) {
      e.rejectDrop();
      Toolbox.showError(ex);
    }

    if (dragConn != null) {
      Parameter output = dragConn.getSource();
      Parameter input = dragConn.getTarget();

      // Accepted when either end lies on this device; the connection's existing info is added back
      // to UserData and committed.
      if ((output != null && output.device == userData.getDevice())
          || (input != null && input.device == userData.getDevice())
         ) {
        e.acceptDrop(DnDConstants.ACTION_COPY);

        try {
          userData.addConnectionInfo(
            userData.getConnectionInfo(dragConn)
          );

          // push edit ref
          userData.commit();

          e.dropComplete(true);
        }
        catch (Exception ex) {
          e.dropComplete(false);

          Toolbox.showError(ex);
        }
      }
      else {
        e.rejectDrop();
      }
    }
  }

  @Override
  public void onDragEnter(double x, double y, DropTargetDragEvent e) {
    // Chooses the kind of preview on entry: a selection ghost, a wire or placeholder for
    // parameters, a block outline, or no preview for anything else.
    Interactor dragItem = DragController.getDragItem();

    if (SelectionManager.isSelected(dragItem)) {
      // selection over self...
      dragOverGeneric(x, y, e, dragItem);
    }
    else if (dragItem instanceof Parameter) {
      Parameter dragParam = (Parameter)dragItem;

      if (DragController.getSourceZoneItem() instanceof FunctionBlock) {
        dragOverParameterAlt(x, y, e, dragParam);
      }
      else {
        dragOverParameterItem(x, y, e, dragParam);
      }
    }
    else if (dragItem instanceof FunctionBlock) {
      dragOverBlockItem(x, y, e, (FunctionBlock)dragItem);
    }
    else {
      clearPreview();
      clearWirePreview();
    }
  }

  private void dragOverGeneric(double x, double y, DropTargetDragEvent e, Interactor dragItem) {
    // A plain move of an item already on this page shows no ghost because the item itself moves
    // live; copies, links and items not on this page show the selection ghost at the pointer.
    if (e.getDropAction() != DnDConstants.ACTION_COPY
        && e.getDropAction() != DnDConstants.ACTION_LINK
        && canAcceptItem(dragItem)
       )
    {
      clearPreview();
      clearWirePreview();
    }
    else {
      dragX = x;
      dragY = y;
      dragShape = SelectionManager.collectDragShape(dragItem, this);
      dragStyle = RenderRule.identityRule;

      rebuildShapes();
      repaintView();
    }
  }

  private void dragOverParameterItem(double x, double y, DropTargetDragEvent e, Parameter dragParam) {
    // A wire drag draws a wire; otherwise a parameter not yet on this page gets a placeholder box
    // and one already here gets no preview.
    if (Parameter.isWireDragging()) {
      clearPreview();
      showWirePreview(dragParam, x, y);
    }
    else {
      if (isParameterOnPage(dragParam)) {
        clearPreview();
        clearWirePreview();
      }
      else {
        setEmptyPreview(x, y);
        clearWirePreview();
      }
    }
  }

  private void dragOverParameterAlt(double x, double y, DropTargetDragEvent e, Parameter parameter) {
    // Parameters grabbed from a block show a placeholder box when copied and a wire for any other
    // action.
    if (e.getDropAction() == DnDConstants.ACTION_COPY) {
      setEmptyPreview(x, y);
      clearWirePreview();
    }
    else {
      clearPreview();
      showWirePreview(parameter, x, y);
    }
  }

  private void dragOverBlockItem(double x, double y, DropTargetDragEvent e, FunctionBlock block) {
    // An outline is shown for copies, links and blocks not on this page, provided the program can
    // add the type; a plain move of a block on this page shows no outline since it moves live.
    if (e.getDropAction() == DnDConstants.ACTION_COPY
        || e.getDropAction() == DnDConstants.ACTION_LINK
        || !isDfOnPage(block)
       )
    {
      if (device.getProgram() != null
          && device.getProgram().canAdd(block.blockType)
         ) {
        setBlockPreview(x, y, block);
        clearWirePreview();
      }
      else {
        clearPreview();
        clearWirePreview();
      }

      return;
    }
    else {
      clearPreview();
      clearWirePreview();
    }
  }

  private void setBlockPreview(double x, double y, FunctionBlock block) {
    dragX = x;
    dragY = y;
    // The outline replaces any earlier ghost and is drawn with the identity rule at the pointer.
    dragShape = block.getOutlineGraphic(this);
    dragStyle = RenderRule.identityRule;

    rebuildShapes();
    repaintView();
  }

  private void setEmptyPreview(double x, double y) {
    dragX = x;
    dragY = y;
    // The placeholder uses the scale transform, so it appears at the current UserData scale.
    dragShape = Symbol.EMPTY_PATH_SYMBOL;
    dragStyle = getScaleTransform();

    rebuildShapes();
    repaintView();
  }

  private void clearPreview() {
    // Rebuilds only when a ghost was actually shown, avoiding a rebuild on every drag event.
    if (dragShape != null) {
      dragShape = null;

      rebuildShapes();
      repaintView();
    }
  }

  private void showWirePreview(Parameter dragParam, double x, double y) {
    // Nothing is drawn for a locked device or an unwirable parameter; in that case only an
    // existing wire is removed.
    if (dragParam.isWirable() && !dragParam.device.isLocked()) {
      RouteEnd outPt = userData.getRouteEnd(dragParam, this);

      if (outPt != null) {
        // A source end on another page is dropped, so the wire starts from a stub next to the hot
        // end instead.
        if (outPt.position.page != pageIndex) {
          // disconnect from source param if on another page
          outPt = null;
        }
      }

      UserGraphicPoint dropPt = new UserGraphicPoint(x, y, pageIndex);
      RouteEnd hotEnd = new RouteEnd(
        dropPt,
        Parameter.RIGHT,
        Parameter.ATTACH_DEFAULT
      );

      // The hot end defaults to the pointer facing RIGHT; hovering a parameter on a block on this
      // page snaps it to that parameter's route end, and hovering a parameter box on this page
      // snaps it 20 units below the box's point.
      Interactor mouseItem = DragController.getHoverItem();

      if (mouseItem instanceof Parameter) {
        Parameter hotParam = (Parameter)mouseItem;

        Interactor hotParent = DragController.getHoverZoneItem();

        if (hotParent instanceof FunctionBlock) {
          if (isDfOnPage((FunctionBlock)hotParent)) {
            // over wirable Parameter
            hotEnd = userData.getRouteEnd(hotParam, this);
          }
        }
        else {
          // are we hovering over a source param on page?
          if (isParameterOnPage(hotParam)) {
            UserGraphicPoint loc = userData.getPoint(hotParam);
            hotEnd = new RouteEnd(
              new UserGraphicPoint(loc.x, loc.y + 20.0, pageIndex),
              Parameter.RIGHT,
              Parameter.ATTACH_DEFAULT
            );
          }
        }
      }

      // Without a source end, a stub is placed 60 units on the side opposite the hot end's facing:
      // a hot end at (200, 100) facing RIGHT gives a stub at (140, 100) facing LEFT.
      RouteEnd prEnd = outPt != null
          ? outPt
          : hotEnd.orientation == Parameter.RIGHT
          ? new RouteEnd( // left of handle
                new UserGraphicPoint(hotEnd.position.x - 60.0, hotEnd.position.y, pageIndex),
                Parameter.LEFT,
                Parameter.ATTACH_DEFAULT
              )
          : hotEnd.orientation == Parameter.LEFT
          ? new RouteEnd( // right of handle
                new UserGraphicPoint(hotEnd.position.x + 60.0, hotEnd.position.y, pageIndex),
                Parameter.RIGHT,
                Parameter.ATTACH_DEFAULT
              )
          : hotEnd.orientation == Parameter.DOWN
          ? new RouteEnd( // up from handle
                new UserGraphicPoint(hotEnd.position.x, hotEnd.position.y - 60.0, pageIndex),
                Parameter.UP,
                Parameter.ATTACH_DEFAULT
              )
          : hotEnd.orientation == Parameter.UP
          ? new RouteEnd( // down from handle
                new UserGraphicPoint(hotEnd.position.x, hotEnd.position.y + 60.0, pageIndex),
                Parameter.DOWN,
                Parameter.ATTACH_DEFAULT
              )
          : (RouteEnd)null;

      if (prEnd != null) {
        GraphicRoute graphicRoute = new GraphicRoute(
          prEnd,
          hotEnd,
          0.0,
          0.0,
          0.0
        );

        // The route between the two ends is built with zero offsets and kept as a path that
        // rebuildShapes draws.
        wirePreview = graphicRoute.toPath();

        rebuildShapes();
        repaintView();
      }
      else {
        // Reached only when there is no source end and the hot end's orientation is none of the
        // four handled directions.
        throw new RuntimeException(
          "invalid orientation: " + hotEnd.orientation
        );
      }
    }
    else {
      if (wirePreview != null) {
        clearWirePreview();
      }
    }
  }

  private void clearWirePreview() {
    if (wirePreview != null) {
      wirePreview = null;

      rebuildShapes();
      repaintView();
    }
  }

  @Override
  public void onDragCancel(EventObject evt) {
    cancelDrag();
  }

  private void cancelDrag() {
    // Restores a selected entry to its stored place, then clears both previews with a single
    // rebuild, however many were shown.
    Interactor dragItem = DragController.getDragItem();

    if (dragItem != null && SelectionManager.isSelected(dragItem)) {
      SelectionManager.refreshEntry(dragItem, userData);
    }

    boolean changed = false;

    // either: clear any wire preview...
    if (wirePreview != null) {
      wirePreview = null;

      changed = true;
    }

    // or: clear any shape preview...
    if (dragShape != null) {
      dragShape = null;

      changed = true;
    }

    if (changed) {
      rebuildShapes();
      repaintView();
    }
  }

  private boolean canAcceptItem(Interactor item) {
    // True only when the item already lives on the current page: by point for blocks and
    // parameters, by matchesIndex for notes and by hasLayer for connections.
    if (item instanceof FunctionBlock) {
      return isDfOnPage((FunctionBlock)item);
    }
    else if (item instanceof Parameter) {
      return isParameterOnPage((Parameter)item);
    }
    else if (item instanceof UserNote2) {
      return ((UserNote2)item).matchesIndex(pageIndex);
    }
    else if (item instanceof ConnectionGraphic) {
      return ((ConnectionGraphic)item).hasLayer(pageIndex);
    }
    else {
      return false;
    }
  }

  /**
   * An unplaced block has no point and counts as not on the page.
   */
  private boolean isDfOnPage(FunctionBlock block) {
    UserGraphicPoint point = userData.getBlockPoint(block);

    return point != null
        && point.page == pageIndex;
  }

  private boolean isParameterOnPage(Parameter param) {
    UserGraphicPoint point = userData.getPoint(param);

    return point != null
        && point.page == pageIndex;
  }

  @Override
  public void onDragExit(DropTargetEvent e) {
    // Leaving the editor mid-drag puts a live-moved parameter or block back at its grab origin.
    // The item is restored on the current page.
    if (DragController.getSourceArea() == this) {
      Interactor item = DragController.getDragItem();

      if (SelectionManager.isSelected(item)) {
        SelectionManager.refreshEntry(item, userData);
      }
      else if (item instanceof Parameter) {
        Parameter param = (Parameter)item;

        // Parameters grabbed from a block are skipped because dragOverParameter only moves a
        // parameter live when it is the grabbed zone item itself.
        if (!(DragController.getSourceZoneItem() instanceof FunctionBlock)) {
          userData.moveParameter(
            param,
            DragController.getZoneOriginX(),
            DragController.getZoneOriginY(),
            pageIndex
          );
        }
      }
      else if (item instanceof FunctionBlock) {
        userData.moveBlock(
          (FunctionBlock)item,
          DragController.getZoneOriginX(),
          DragController.getZoneOriginY(),
          pageIndex
        );
      }
    }

    // Repaints even when the drag came from another area, so any overlay drawn during the drag is
    // refreshed.
    repaintView();
  }

  /// CONTROL LISTENERS ///

  /**
   * Sets the page index when the spinner changes.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    // The spinner is 1-based; an out-of-range or unchanged value does nothing because setPageIndex
    // goes through applyPageIndex.
    setPageIndex(pageSpinnerModel.getNumber().intValue() - 1);
  }

  /// LISTENER ///

  private void beginDropBatch() {
    // A counter rather than a flag, so nested drag and drop handlers defer events until the
    // outermost one finishes.
    dropDepth++;
  }

  private void endDropBatch() {
    // The guard keeps the depth from going negative on an extra end call; queued events are
    // applied only when the depth is zero, then the queue is emptied.
    if (dropDepth > 0) {
      dropDepth--;
    }

    if (dropDepth == 0) {
      Iterator iter = pendingEvents.iterator();

      while (iter.hasNext()) {
        applyDeviceEvent((DeviceEvent)iter.next());
      }

      pendingEvents.clear();
    }
  }

  /**
   * Handles a device event, deferring it while a drag or drop is in progress.
   */
  @Override
  public boolean handleEvent(DeviceEvent de) {
    // A queued event reports true at once, whatever applying it later would return.
    if (dropDepth > 0) {
      pendingEvents.add(de);
      return true;
    }

    return applyDeviceEvent(de);
  }

  /**
   * The listed types only need a rebuild. Types 25 and 27 also release and drop the cached
   * rootSymbol, so rebuildShapes starts from a fresh empty Symbol with no reusable shapes. All
   * other types go to the superclass without a rebuild here.
   */
  private boolean applyDeviceEvent(DeviceEvent de) {
    // Event types are handled in three groups: the listed ones rebuild and repaint, 25 and 27 also
    // discard the cached root symbol first, and all others go to the superclass.
    switch (de.getType()) {
      case 1:
      case 3:
      case 7:
      case 8:
      case 9:
      case 19:
      case 21:
      case 22:
      case 30:
      case 32:
      case 39:
      case 41:
        break;
      case 25:
      case 27:
        // With no root symbol, the next rebuild has nothing to reuse, so every block gets a new
        // DObject.
        if (rootSymbol != null) {
          rootSymbol.release();
        }

        rootSymbol = null;
        break;
      default:
        return super.handleEvent(de);
    }

    rebuildShapes();
    repaintView();

    return true;
  }

  /**
   * Returns the dispatcher for device change events.
   */
  @Override
  public EventType2 getEventType() {
    return DeviceEvent.dispatcher;
  }

  private void rebuildShapes() {
    // Clearing the targets first keeps hit-testing in step with the new shapes, since each block,
    // connection, parameter box and note is re-added as a target below.
    clearTargets();

    if (rootSymbol == null) {
      rootSymbol = new Symbol(new ArrayList());
    }

    ArrayList buff = new ArrayList<>();
    // The previous items form a reuse pool: takeShapeFor removes block shapes it reuses, and
    // whatever is left is disposed at the end.
    ArrayList dispshapes = rootSymbol.copyItems();

    URL borderURL = userData.getSourceUrl();
    if (borderURL != null) {
      // The border drawing is loaded on every rebuild and placed at the UserData origin with the
      // UserData scale; it is released once wrapped in its DObject.
      Symbol border = loadDvg(
          borderURL, getContext()
      );

      if (border != null) {
        border.accept((SymbolHost) this);

        double sc = userData.getScale();

        RenderRule scaleTx =
            new RenderRule(
            AffineTransform.getScaleInstance(sc, sc),
            null,
            AlphaComposite.SrcOver
        );

        Point2D pt = userData.getOrigin();

        buff.add(
            new DObject(pt.getX(), pt.getY(), border, scaleTx)
        );
        border.release();
      }
    }

    GraphicItem next;
    UserGraphicPoint point;
    Collection coll = userData.getBlockGraphics(pageFilter, false);
    Iterator iter = coll.iterator();

    while (iter.hasNext()) {
      next =(GraphicItem)iter.next();
      point = next.getPoint();

      // Blocks are shown only on their own page; a reused DObject gets a fresh symbol and
      // position, otherwise a new one is made at scale 1.0.
      if (point != null && point.page == pageIndex) {
        FunctionBlock item = next.getItem();
        DObject dObject = takeShapeFor(item, dispshapes);

        if (dObject == null) {
          dObject = new DObject(
            this, point.x, point.y, item, next.getOrientation().getTransform(1.0)
          );
        }
        else {
          dObject.setSymbolGraphic(item.buildSymbol((RenderContext) this));
          dObject.moveTo(point.x, point.y, next.getOrientation().getTransform(1.0));
        }

        addTarget(dObject);
        buff.add(dObject);
      }
    }

    ConnectionInfo info;
    coll = userData.getItemsFor(pageFilter);
    iter = coll.iterator();

    while (iter.hasNext()) {
      info =(ConnectionInfo)iter.next();

      // Connections are drawn at the origin with the identity rule; only info still held by
      // UserData is drawn, with no point.page test here.
      if (userData.hasConnectionInfo(info)) {
        DObject dGraphic = new DObject(
          this, 0.0, 0.0, new ConnectionGraphic(this, userData, info), RenderRule.identityRule
        );

        addTarget(dGraphic);
        buff.add(dGraphic);
      }
    }

    ParameterGraphic param;
    iter = userData.getParameterGraphics(pageFilter).iterator();

    while (iter.hasNext()) {
      param = (ParameterGraphic)iter.next();
      point = param.getPoint();

      // Parameter boxes are shown on their own page and transformed by the UserData scale, unlike
      // blocks, which use scale 1.0.
      if (point != null && point.page == pageIndex) {
        DObject dObject = new DObject(
          this,
          point.x,
          point.y,
          param.getParameter(),
          param.getOrientation().getTransform(userData.getScale())
        );

        addTarget(dObject);
        buff.add(dObject);
      }
    }

    TextGraphic text;
    iter = userData.getTextGraphics().iterator();

    while (iter.hasNext()) {
      text = (TextGraphic)iter.next();

      point = text.getPoint();

      // page 255 shows on all pages
      if (point != null
          && (point.page == 255
              || point.page == pageIndex)
         )
      {
        DObject dObject = new DObject(
          this, point.x, point.y, new UserNote2(this, userData, text), getScaleTransform()
        );

        addTarget(dObject);
        buff.add(dObject);
      }
    }

    // The preference is read on every rebuild. For each displayable, non-dummy parameter of each
    // block on this page, a value label is placed at its attach point; booleans get a symbol
    // instead of a box.
    if (Toolbox.prefs.getBoolean("sfd-show-values", false)) {
      FunctionBlock fb;

      iter = userData.getBlockGraphics(pageFilter, false).iterator();

      while (iter.hasNext()) {
        next =(GraphicItem)iter.next();
        point = next.getPoint();

        if (point != null && point.page == pageIndex) {
          fb = next.getItem();

          Iterator cons = fb.getParameters().iterator();
          Parameter valueParam;

          while (cons.hasNext()) {
            valueParam =(Parameter)cons.next();

            if (valueParam != null
                && valueParam.info.access != Parameter.DUMMY
                && valueParam.info.kind.isDisplayable()
               ) {
              // Attach point is block point plus the parameter's offset; at (130, 62) the 40×14
              // box runs from (110, 55) and the text sits at y 66.
              float baseX = (float)(point.x + fb.getRelativeX(valueParam));
              float baseY = (float)(point.y + fb.getRelativeY(valueParam));

              if (valueParam.info.kind == ParamType.BOOLEAN) {
                buff.add(
                  new DObject(
                    this, baseX - 20.0F, baseY - 7.0F,
                    valueParam,
                    Symbol.getSymbolMap(),
                    RenderRule.valueRule
                  )
                );
              }
              else {
                DShape dBoxShape = new DShape(
                  new RoundRectangle2D.Float(
                    baseX - 20.0f, baseY - 7.0f, 40.0f, 14.0f, 2.0f, 2.0f
                  ),
                  PaintStyle.valueBox
                );
                buff.add(dBoxShape);
              }

              DString dStr = new DString(
                this, baseX, baseY + 4.0f,
                40.0f, FontStyle.italicTeal10,
                1, valueParam, valueParam.getValueText()
              );

              buff.add(dStr);
            }
          }
        }
      }
    }

    // The wire path is already in page coordinates, so it is placed at the origin with the
    // identity rule.
    if (wirePreview != null) {
      buff.add(
        new DObject(
          0.0,
          0.0,
          new Symbol(new DShape(wirePreview, PaintStyle.wirePreview, true)),
          RenderRule.identityRule
        )
      );
    }

    // The drag ghost is added last of all items.
    if (dragShape != null) {
      DObject dObj = new DObject(dragX, dragY, dragShape, dragStyle);
      buff.add(dObj);
    }

    // Runs after the new list is complete, so shapes reused above have already left the pool and
    // only stale ones are disposed.
    Iterator dis = dispshapes.iterator();

    while (dis.hasNext()) {
      Shape2 dShape =(Shape2)dis.next();
      dShape.dispose();
    }

    // The finished list replaces the root symbol's items in one step before it is applied to this
    // context.
    rootSymbol.setItems(buff);
    rootSymbol.applyTo(this, true);
  }

  /// UTILITIES ///

  /**
   * Removes and returns the shape for the given source from the pool, or null.
   */
  private DObject takeShapeFor(Interactor item, ArrayList pool) {
    // The first match is removed from the pool, so each old DObject is reused at most once;
    // entries that are not DObjects are skipped.
    Iterator iter = pool.iterator();
    Object next;

    while (iter.hasNext()) {
      next = iter.next();

      if (next instanceof DObject) {
        DObject defat =(DObject)next;

        if (defat.hasSource(item)) {
          iter.remove();

          return defat;
        }
      }
    }

    return null;
  }

  @Override
  public double getZoomFor(DObject shape) {
    // Parameter shapes zoom by the UserData scale, narrowed to float and widened back to double;
    // other shapes use the superclass zoom.
    if (shape.getSource() instanceof Parameter) {
      return (float) userData.getScale();
    }
    else {
      return super.getZoomFor(shape);
    }
  }

  /**
   * Returns ArrayList of DObjects for the Function Blocks and connections of the specified filter.
   */
  public ArrayList getShapesForPage(int page) {
    // Builds fresh DObjects with no reuse, no page-index test and no hit targets; the argument is
    // passed where rebuildShapes passes pageFilter.
    ArrayList rs = new ArrayList<>();

    GraphicItem item;
    UserGraphicPoint point;

    Iterator iter = userData.getBlockGraphics(page, false).iterator();

    while (iter.hasNext()) {
      item =(GraphicItem)iter.next();
      point = item.getPoint();

      if (point != null) {
        FunctionBlock block = item.getItem();
        DObject dObj = new DObject(
          this, point.x, point.y, block, item.getOrientation().getTransform(1.0)
        );

        rs.add(dObj);
      }
    }

    ConnectionInfo info;
    iter = userData.getItemsFor(page).iterator();

    while (iter.hasNext()) {
      info =(ConnectionInfo)iter.next();

      if (userData.hasConnectionInfo(info)) {
        DObject dConn = new DObject(
          this, 0.0, 0.0, new ConnectionGraphic(this, userData, info), RenderRule.identityRule
        );
        rs.add(dConn);
      }
    }

    return rs;
  }

  @Override
  public JComponent getComponent() {
    // Returns the side panel built in the constructor.
    return panel;
  }
}
