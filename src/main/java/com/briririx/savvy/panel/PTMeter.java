/*
 * Base class for panel tiles that show and edit one device parameter. On construction the tile
 * registers as a listener on that parameter and its device. It also registers on sibling
 * parameters at fixed id offsets, chosen by the block type code of the parameter's function block,
 * and reset removes those registrations again. The same block code picks the bounds, the parameter
 * that is edited and offered in menus, and the ids that isPartOf counts as belonging to a tile. A
 * static table maps renderer indexes to tile classes; the static factories instantiate them by
 * reflection, and getRendererChoices builds a label-sorted list of the entries offered for a
 * parameter.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.ui.LinkTileMenuItem;
import com.briririx.savvy.ui.RemoveConfFromTileMenuItem;
import com.briririx.savvy.ui.RemovePswdFromTileMenuItem;
import com.briririx.savvy.ui.SetConfigToTileMenuItem;
import com.briririx.savvy.ui.SetTilePasswordMenuItem;
import com.briririx.savvy.ui.UnlinkMenuItem;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JPopupMenu;
import javax.swing.ListModel;

public abstract class PTMeter extends PanelTile implements Listener {

  public static final FontStyle titleStyle3 = new FontStyle(Color.black, new Font("sansserif",Font.BOLD,22));

  public static final Color fillColor = new Color(0xddaa88);
  /**
   * Fill and outline share one colour; used for the drag handle bar drawn at the bottom edge.
   */
  public static final PaintStyle defaultStyle = new PaintStyle(fillColor, fillColor, PaintStyle.SOLID_2_SQUARE);

  // marker shown when the parameter is overridable and not at its default
  protected DShape dragHandle = null;

  /**
   * The array index is the renderer value kept in tile data, because createRenderer looks up
   * renderers[td.getRenderer()]. Reordering or removing entries would make existing tile data map
   * to other classes, and new entries belong at the end. Every class listed needs a public
   * (PanelTileD, Parameter) constructor, because the factories find it with getConstructor.
   */
  private static final PanelTileType[] renderers = {
    new PanelTileType(0,  PTDial.class,  0),
    new PanelTileType(1,  PTDialUnipolar.class, 1),
    new PanelTileType(2,  PTDialPercent.class, 10),
    new PanelTileType(3,  PTDialPercentUnipolar.class, 11),
    new PanelTileType(4,  PTIndicatorGreen.class, 1002),
    new PanelTileType(5,  PTIndicatorRed.class, 1001),
    new PanelTileType(6,  PTIndicatorAmber.class, 1006),
    new PanelTileType(7,  PTSwitch.class, 3000),
    new PanelTileType(8,  PTPushbuttonBlack.class, 2000),
    new PanelTileType(9,  PTIndicatorWhite.class, 1005),
    new PanelTileType(10, PTIndicatorYellow.class, 1004),
    new PanelTileType(11, PTPushbuttonRed.class, 2001),
    new PanelTileType(12, PTPushbuttonGreen.class, 2002),
    new PanelTileType(13, PTPushbuttonWhite.class, 2005),
    new PanelTileType(14, PTPushbuttonYellow.class, 2004),
    new PanelTileType(15, PTPushbuttonBlue.class, 2003),
    new PanelTileType(16, PTPushbuttonAmber.class, 2006),
    new PanelTileType(17, PTIndicatorBlue.class, 1003),
    new PanelTileType(18, PTBar.class, 2),
    new PanelTileType(19, PTBarUnipolar.class, 3),
    new PanelTileType(20, PTBarPercent.class, 12),
    new PanelTileType(21, PTBarPercentUnipolar.class, 13),
    new PanelTileType(22, PTPushbuttonStart.class, 1901),
    new PanelTileType(23, PTPushbuttonStop.class, 1902),
    new PanelTileType(24, PTEnumerated.class, 3100),
    new PanelTileType(25, PTAlarm.class, 901),
    new PanelTileType(26, PTDigital.class, 4),
    new PanelTileType(27, PTCyclic.class, 6),
    new PanelTileType(28, PTExtended.class, 9000),
    new PanelTileType(29, PTProgram.class, 9999),
    new PanelTileType(30, PTTrend20s.class, 5),
    new PanelTileType(31, PTTrend60s.class, 6),
    new PanelTileType(32, PTTrend5m.class, 7),
    new PanelTileType(33, PTColorIndicator.class, 1007),
    new PanelTileType(34, PTPushbuttonArrowNorth.class, 2007),
    new PanelTileType(35, PTPushbuttonArrowEast.class, 2008),
    new PanelTileType(36, PTPushbuttonArrowSouth.class, 2009),
    new PanelTileType(37, PTPushbuttonArrowWest.class, 2010)
  };

  static {
    // Runs only when the demo capability is present. A mismatch between an entry's getTypeId and
    // its index is only printed as a warning; class loading goes on, and any exception is logged
    // instead of being thrown.
    if (Capabilities.hasDemoCapability()) try {
      // check that each entry's id matches its index
      for (int i=0; i<renderers.length; i++) {
        if (renderers[i].getTypeId() != i) {
          System.err.println("WARNING: id mismatch for " + renderers[i].rendererClass + " : should be " + i + " but is " + renderers[i].getTypeId());
        }
      }

    } catch (Exception e) { Toolbox.logException(e); }
  }

  /**
   * Renderer ids offered by getRendererChoices even when the device has no connected program; all
   * others need one.
   */
  private static final int[] specialIds = new int[] {
    0,
    22,
    23
  };

  /**
   * p must not be null; the assert catches this only when assertions are enabled, and otherwise
   * bind fails on p.addListener. Because bind runs here, listeners are registered before any
   * subclass constructor body runs.
   */
  public PTMeter (PanelTileD tile, Parameter p) {
    super(tile);
    assert p != null;
    mainParameter = p;
    bind();
  }

  @Override
  public void reset () {
    // Undoes bind before the base reset, so that parameters and the device stop notifying a tile
    // that is being reset.
    unbind();
    super.reset();
  }

// methods from abstract superclass =======================================

  @Override
  protected void addShapes (ArrayList l, RenderContext context) {

    // primary shape
    primaryShape = new DShape("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 Q 187 235 187 230 L 187 30 Z", hoverStyle);
    // Body of the tile, from y 30 down to 235 with rounded bottom corners; the header band above
    // it is drawn next.
    l.add(primaryShape);

    // fill and label
    fillShape = new DShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", activeStyle);
    l.add(fillShape);

    // enable status indicator
    enabledShape = new DShape("M 170 9 L 180 26 L 160 26 L 170 9 M 170 16 L 170 20 M 170 23", accentStyle);
    // Starts hidden; addShapes never shows it, so another part of the tile has to make it visible.
    enabledShape.setVisible(false);
    l.add(enabledShape);

    // title
    l.add(new DString(context, 96.0f, 25.0f, 160.0f, titleStyle, 1, getLabel()));

    // drag handle
    l.add(dragHandle = new DShape("M 46 230 L 146 230 L 146 234 L 46 234 Z", defaultStyle));
    // Hidden until refreshShapes decides whether the parameter is off its default.
    dragHandle.setVisible(false);

  }

  @Override
  public void refreshShapes () {
    // dragHandle is null until addShapes has run, so refreshes that come earlier skip the handle.
    // It is shown only for a writable parameter whose value differs from its default.
    if (dragHandle != null && mainParameter != null) {
      dragHandle.setVisible(mainParameter.isWritable() && !mainParameter.isAtDefault());
    }
    super.refreshShapes();
  }

  @Override
  protected void addMenuItems (JPopupMenu menu, Point2D iPt, MouseEvent e) {
    // Passes the viewer as the render context; buildMenu casts it to OperatorPanel, so any other
    // viewer type causes a ClassCastException.
    buildMenu(mainParameter, getActiveParameter(), menu, iPt, e, viewer);
  }

  /**
   * Builds three groups separated by separators: parameter items for the active parameter, then
   * link items, then password and configuration items. Unlink takes precedence over link when a
   * change is pending. Setting a config or a password is offered only for toggleable tiles that
   * have no link index.
   */
  protected void buildMenu (Parameter mainParameter, Parameter activeParameter, JPopupMenu menu, Point2D iPt, MouseEvent e, RenderContext context) {
    OperatorPanel opView = (OperatorPanel)context;
    ViewUtils.addSeparatorIfNeeded(menu);
    addParameterItems(menu, iPt, e, getActiveParameter());

    ViewUtils.addSeparatorIfNeeded(menu);
    if (isPendingChange()) {
      menu.add(new UnlinkMenuItem(this));
    } else if (isToggleable()) {
      menu.add(new LinkTileMenuItem(opView, this));
    }

    ViewUtils.addSeparatorIfNeeded(menu);
    if (hasValidLink()) {
      menu.add(new RemovePswdFromTileMenuItem(opView, this));
    }
    if (hasUnlinkedMark()) {
      menu.add(new RemoveConfFromTileMenuItem(opView, this));
    }
    if (!hasLinkIndex() && isToggleable()) {
      menu.add(new SetConfigToTileMenuItem(opView, this));
      menu.add(new SetTilePasswordMenuItem(opView, this));
    }
    ViewUtils.addSeparatorIfNeeded(menu);
  }

  @Override
  protected boolean acceptsLink () { return true; }

// methods specific to PTMeter

  // block type code if the parameter is its block's base parameter, else -1
  protected static int getRendererId (Parameter block) {
    // A result comes back only when the parameter is its block's base parameter. Example: in a
    // block with baseId 40 and type 663, parameter 40 gives 663 and parameter 42 gives -1, so
    // sibling parameters fall back to default behaviour.
    if (block != null) {
      FunctionBlock fb = block.group;
      if (fb != null && fb.baseId == block.id) {
        return fb.blockType.id;
      }
    }
    return -1;
  }

  // binds this tile as listener to the parameter, its device and related parameters
  protected void bind () {
    // bind the parameter for value changes
    mainParameter.addListener(this);
    mainParameter.device.addListener(this);

    // Offsets are relative to the main parameter id: 663/666 use +2 and +4, 664 uses +2, 665 uses
    // +2, +4 and +6, 226/242 use +1 and +2, 239 uses +1, and 240 uses +1 to +3. Together they
    // cover every sibling read by the bound and active-parameter methods, so changes to those
    // siblings reach this tile.
    switch (getRendererId(mainParameter)) {
      case 663:
      case 666:
        bindRelated(2);
        bindRelated(4);
        break;
      case 664:
        bindRelated(2);
        break;

      case 665:
        bindRelated(2);
        bindRelated(4);
        bindRelated(6); // the active parameter
        break;

      case 226:
      case 242:
        bindRelated(1);
        bindRelated(2);
        break;

      case 239:
        bindRelated(1);
        break;
      case 240:
        bindRelated(1);
        bindRelated(2);
        bindRelated(3);
        break;
    }
  }

  private void bindRelated (int offset) {
    // A sibling missing from the device is skipped without error.
    Parameter p = mainParameter.device.getParameter(mainParameter.id+offset);
    if (p != null) {
      p.addListener(this);
    }
  }

  /**
   * Must mirror bind case by case, or listeners stay registered on parameters after reset.
   */
  protected void unbind () {
    // unbind the parameter from value changes
    mainParameter.removeListener(this);
    mainParameter.device.removeListener(this);

    switch (getRendererId(mainParameter)) {
      case 663:
      case 666:
        unbindRelated(2);
        unbindRelated(4);
        break;
      case 664:
        unbindRelated(2);
        break;
      case 665:
        unbindRelated(2);
        unbindRelated(4);
        unbindRelated(6);
        break;
      case 226:
      case 242:
        unbindRelated(1);
        unbindRelated(2);
        break;
      case 239:
        unbindRelated(1);
        break;
      case 240:
        unbindRelated(1);
        unbindRelated(2);
        unbindRelated(3);
        break;
    }
  }

  private void unbindRelated (int offset) {
    Parameter p = mainParameter.device.getParameter(mainParameter.id+offset);
    if (p != null) {
      p.removeListener(this);
    }
  }


  public String getLabel () {
    // Also used as the header title in addShapes.
    return mainParameter.getFullName();
  }

  public double getMinValue () {
    return mainParameter.getValue();
  }

  public double getMaxValue () {
    return mainParameter.getDefaultValue();
  }

  public double scaleValue (double rawValue) {
    return mainParameter.info.kind.getResolution(mainParameter, rawValue);
  }

  public boolean isInverted () {
    return mainParameter.info.kind.isReadOnly(mainParameter);
  }

  public void setValue (double v) {
    mainParameter.setValue(v);
  }

  public double getUpperBound () {
    // For the known block codes the bound comes from a sibling parameter. Example: code 666 with
    // the value 50 at id+4 gives an upper bound of 50, and getLowerBound gives -50, which makes
    // the range symmetric.
    switch (getRendererId(mainParameter)) {
      case 663:
        return getRelatedValue(2);
      case 664:
        return getRelatedValue(2);
      case 665:
        return getRelatedValue(2);
      case 666:
        return getRelatedValue(4);
      case 226:
      case 240:
        return getRelatedValue(1);

      case 239:
        return getRelatedValue(1);
      case 242:
        return getRelatedValue(2);
      default:
        return this.mainParameter.getMaximum();
    }
  }

  public double getLowerBound () {
    // Some codes negate the sibling value to make the range symmetric (664, 666, 239, 242), while
    // 663, 665, 226 and 240 use a separate sibling as the lower bound.
    switch (getRendererId(mainParameter)) {
      case 663:
        return getRelatedValue(4);
      case 666:
        return -getRelatedValue(4);
      case 664:
        return -getRelatedValue(2);
      case 665:
        return getRelatedValue(4);
      case 226:
      case 240:
        return getRelatedValue(2);

      case 239:
        return -getRelatedValue(1);
      case 242:
        return -getRelatedValue(2);

      default:
        return this.mainParameter.getMinimum();
    }
  }

  private double getRelatedValue (int offset) {
    // NaN is returned when the device has no parameter at that id. NaN then carries through
    // getRange, because Math.max returns NaN if either argument is NaN.
    double n = Double.NaN;
    Parameter p = mainParameter.device.getParameter(mainParameter.id+offset);
    if (p != null) {
      n = p.getValue();
    }
    return n;
  }

  public double getRange () {
    // Larger magnitude of the two bounds. Example: upper 80 and lower -120 give max(80, 120) =
    // 120.
    return Math.max(getUpperBound(), -getLowerBound());
  }

  public boolean hasLinkedParameters () {
    // True exactly for the codes 666, 240, 242 and 665, the ones for which getActiveParameter
    // returns a sibling.
    switch (getRendererId(mainParameter)) {
      // Check the same ones for which getActiveParameter returns other than this.
      case 666:
      case 240:
      case 242:
      case 665:
        return true;
    }
    return false;
  }


  public Parameter getActiveParameter () {
    // The sibling lookup is not null-checked here, so callers can receive null when the device
    // lacks that id.
    switch (getRendererId(mainParameter)) {
      case 666:
        return this.mainParameter.device.getParameter(mainParameter.id+2);
      case 240:
        return this.mainParameter.device.getParameter(mainParameter.id+3);
      case 242:
        return this.mainParameter.device.getParameter(mainParameter.id+1);
      case 665:
        return this.mainParameter.device.getParameter(mainParameter.id+6);
      default:
        return mainParameter;
    }
  }

  public static boolean isPartOf (Parameter p, PanelTileD pto) {
    // Works from tile data alone, without a tile instance. Example: a tile on id 100 whose block
    // code is 240 owns 100 and 103 but not 101 or 102, even though those are bound.
    int i = pto.getParmId();
    int j = p.id;
    if (j == i) return true; // the main parameter
    // If the tile's parameter no longer exists, getRendererId receives null, returns -1, and only
    // the id equality above can match.
    switch (getRendererId(pto.getDevice().getParameter(i))) {
      // Check the same ones for which getActiveParameter returns other than this.
      case 666:
        return j ==  i+2;
      case 240:
        return j == i+3;
      case 242:
        return j == i+1;
      case 665:
        return j == i+6;
    }
    return false;
  }


// editing ==========================================

  protected void startEdit (Point2D iPt, MouseEvent e, DObject dobj, DShape shape) {
    // Editing opens only on a right-button press inside the shape's bounds on a toggleable tile. A
    // valid link asks for the password first, and an unlinked mark asks for confirmation first.
    if (ViewUtils.isRightButtonDown(e) && shape.getBounds2().contains(iPt) && isToggleable()) {
      if (hasValidLink()) {
        if (askLinkPassword() == tileData.getPassword()) {
          editParameter(iPt, e, dobj);
        }
      } else if (hasUnlinkedMark()) {
        if (confirmLink()) {
          editParameter(iPt, e, dobj);
        }
      } else {
        editParameter(iPt, e, dobj);
      }
    }
  }

  private void editParameter (Point2D iPt, MouseEvent e, DObject dobj) {
    // The preference defaults to false; when it is set, the parameter's own editor replaces both
    // panel dialogs.
    if (Toolbox.prefs.getBoolean("force-std-setter-in-panel", false)) {
      mainParameter.showEditor(e);

    } else {
      // Boolean and float parameters get the slider dialog; every other kind gets the generic edit
      // dialog.
      if (mainParameter.info.kind == ParamType.BOOLEAN || mainParameter.info.kind == ParamType.FLOAT) {
        new ParameterSliderDialog(viewer.getFrame(), mainParameter, this);

      } else {
        new ParameterEditDialog(viewer.getFrame(), this);

      }
    }

    // Runs after the editor has been opened, so a tile with a pending change also follows its link
    // to the tile data's destination.
    if (isPendingChange()) {
      followLink(dobj, tileData.getDestination());
    }
  }

  @Override
  public String toString () {
    // Looks up the resource key by the renderer index stored in the tile data.
    return Toolbox.getString("PANEL_TILE_NAME_"+tileData.getRenderer());
  }


// drag and drop =====================================================

  @Override
  public boolean acceptsDrop (DropTargetEvent dte) {
    // A drop is accepted only when the transfer yields a parameter.
    return findDroppedParameter(dte) != null;
  }

  @Override
  public void handleDragOver (OperatorPanel view, DropTargetDragEvent dtde) {
    // Every drag over the tile is accepted as a copy, and the tile's shapes are outlined at its
    // position as the target.
    dtde.acceptDrag(DnDConstants.ACTION_COPY);
    DragController.setDragCursor(DragController.copyCursor);
    view.setDragTarget(tileData.getX(), tileData.getY(), tileShapes);
  }

  @Override
  public void handleDrop (OperatorPanel view, DropTargetDropEvent dtde) {
    dtde.acceptDrop(DnDConstants.ACTION_COPY);
    Parameter p = findDroppedParameter(dtde);
    // p is not null-checked here, because acceptsDrop has already required a parameter. The flag
    // tells promptAuxOption whether the dropped parameter differs from the main one, and its
    // result reports drop success.
    dtde.dropComplete(promptAuxOption(view, p, !p.equals(mainParameter)));
  }

  @Override
  public boolean isLinkable (Parameter p) {
    // only parameters of this tile's device
    return p.device == tileData.getDevice();
  }


// static methods ----------------------------------------------------------------------------

  public static ListModel getRendererChoices (Parameter p, boolean showCapability) {
    // Aux is available only when the device has a program and it is connected;
    // otherwise only the special ids pass.
    boolean hasAux = p.device.hasProgram()
                  && p.device.getProgram().isConnected();
    // An entry passes if it is recommended for p or showCapability is set, and only if the device
    // has a connected program or the entry's id is special (0, 22, 23).
    PanelTileList list = new PanelTileList();
    for (int i=0; i<renderers.length; i++) {
      if ((showCapability || renderers[i].isRecommended(p))
      && (hasAux || isSpecialId(renderers[i].getTypeId()))) {
        list.add(renderers[i]);
      }
    }
    // Sorting by label means list positions are not renderer indexes.
    Collections.sort(list, PanelTileType.BY_LABEL);
    return list;
  }


  /**
    * Creates the tile for the given tile data, or an error tile if its
    * parameter is not found. Returns null on failure.
   */
  public static PanelTile createRenderer (PanelTileD td) {
    try {

      // Takes precedence over the renderer index stored in the tile data.
      if (PTODP2Valid.isRecommended(td)) {
        return new PTODP2Valid(td);
      }

      int rendererType = td.getRenderer();
      // An out-of-range index becomes an exception, which the catch below shows before the method
      // returns null.
      if (rendererType < 0 || rendererType >= renderers.length) {
        throw new Exception("invalid parameter renderer encountered: " + rendererType);
      }

      Class<?> rendererClass = renderers[rendererType].rendererClass;

      Constructor<?> ctor = rendererClass.getConstructor(PanelTileD.class, Parameter.class);

      Parameter p = null;
      int parameterId = td.getParmId();
      // A parameter id of 0 counts as no parameter, so the tile data gets an ErrorTile.
      if (parameterId != 0) {
        p = td.getDevice().getParameter(parameterId);
      }
      if (p != null) {
        return (PanelTile)ctor.newInstance(td, p);

      } else {
        return new ErrorTile(td, "Unknown Parameter", "id = " + td.getParmId());

      }

    } catch (Exception e) { Toolbox.showError(e); }

    // Reached after any caught exception, including reflective failures such as a missing
    // constructor or one that throws.
    return null;
  }

  public static PanelTile createRendererFor (int rendererId, Parameter p) {
    assert p != null;
    try {
      // rendererId is not range-checked; an invalid index throws ArrayIndexOutOfBoundsException,
      // which is caught and shown, and the method returns null. The tile is built with null tile
      // data.
      Class<?> rendererClass = renderers[rendererId].rendererClass;
      Constructor<?> ctor = rendererClass.getConstructor(PanelTileD.class, Parameter.class);
      return (PanelTile)ctor.newInstance((PanelTileD)null, p);

    } catch (Exception e) { Toolbox.showError(e); }

    return null;
  }

  public static String getRendererName (int id) {
    return Toolbox.getString("PANEL_TILE_NAME_"+id);
  }


  public static boolean isSpecialId (int id) {
    // Linear scan over the three special ids.
    for (int i=0; i<specialIds.length; i++) {
      if (id == specialIds[i]) {
        return true;
      }
    }
    return false;
  }


}
