package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * <code>PTPushbutton</code> is a panel tile that
 * renders a boolean-valued, read-write parameter on the quick panel. A "true"
 * value is displayed as a pushed-in button and a "false" value is displayed as
 * pushed-out. Clicking on the button actuates it (subject to link
 * confirmation).
 *
 */
public abstract class PTPushbutton extends PTMeter implements ActionListener {

  private static GeneralPath upOutline = null;
  private static GeneralPath downOutline = null;
  static {
    // A parse failure is only logged and leaves the outline null. Both outlines are shared by all
    // pushbutton tiles.
    try {
      upOutline = DShape.parsePath(
        "S 36 60 120 120 40 40");
      downOutline = DShape.parsePath(
        "S 46 70 100 100 20 20");
    } catch (Exception ex) { Toolbox.logException(ex); }
  }
    // The button outlines when pushed out (raised) and in (pressed)

  private boolean pressed = false;
    // On true, button is pressed in while the mouse is down on it.

  private Timer repeatTimer = new Timer(50, this);
    // While pressed on a stop block, this timer repeatedly re-sends 1.0

  private DShape hitShape;
    // Shape used to detect mouse press; covers the inner button body

  private final static Color upColor = new Color(0xCCCCCC);
  private final static Color downColor = new Color(0xFFCC33);
  private final static PaintStyle upStyle = new PaintStyle(
    upColor, upColor, PaintStyle.HAIRLINE),
    downStyle = new PaintStyle(
    downColor, downColor, PaintStyle.HAIRLINE);
    // Colors for the raised and pressed button

  /**
   * Tells whether the quick panel shall select this class of tile by default
   * to render the specified parameter.
   */
  public static boolean isRecommended(Parameter param) {
    // Non-draggable parameters are never recommended. A boolean qualifies only as the base
    // parameter of block type 690, the type isStopBlock tests. Any draggable spring-return
    // parameter qualifies.
    if (!param.isWritable()) return false;

    if (param.info.kind == ParamType.BOOLEAN) {
      FunctionBlock fb = param.group;
      return fb != null && fb.blockType.id == 690 &&
        fb.baseId == param.id;
    } else if (param.info.kind == ParamType.AUTO_RESET_MOMENTARY) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Instantiates and initializes a new <code>PTPushbutton</code> according to
   * the properties specified in the provided tile data node.
   */
  public PTPushbutton(UserData.PanelTileD tileData, Parameter param) {
    super(tileData, param);
    // This runs in the constructor, so an overriding getDownOutline runs before subclass fields
    // are set. The hit area is the inner, pressed outline, not the outer bezel.
    hitShape = new DShape(getDownOutline(), plainStyle);
  }

  /**
   * Stops the repeat timer and invokes the super method.
   */
  @Override
  public void reset() {
    super.reset();
    // Stopping the timer after super.reset leaves no repeat of 1.0 running once the tile is reset.
    repeatTimer.stop();
  }

  /**
   * Adds the primary shapes for this tile into a given list.
   */
  @Override
  protected void addShapes(ArrayList shapes, RenderContext rc) {
    super.addShapes(shapes, rc);

    secondaryShape = new DShape(
      getUpOutline(), getUpStyle(), rc);
    tertiaryShape = new DShape(
      getDownOutline(), getRingUpStyle(), rc);
    shapes.add(secondaryShape);
    shapes.add(tertiaryShape);

    binding = new DString(rc, 96, 227, 160, labelStyle, 1, "");
    shapes.add(binding);
  }


  /**
   * Returns true if this subclass can be associated with a parameter from a
   * nested help menu.
   */
  @Override
  protected boolean supportsAuxOption() {
    return true;
  }

  /**
   * Returns a localized string to put above the "a" menu in a tile editor
   */
  @Override
  protected String getOuterLabel() {
    return Toolbox.getString("PANEL_TILE_AUX_BEZEL");
  }

  /**
   * Returns true if this subclass can be associated with a parameter from the
   * top-level help menu.
   */
  @Override
  protected boolean supportsReplace() {
    return true;
  }
  
  /**
   * Returns a localized string to put above the "b" menu in a tile editor
   */
  @Override
  protected String getInnerLabel() {
    return Toolbox.getString("PANEL_TILE_AUX_BUTTON");
  }


  /**
   * Returns the pressed button outline, suitable for use as an argument to
   * {@link DShape}.
   */
  protected GeneralPath getDownOutline() {
    return downOutline;
  }

  /**
   * Returns the raised button outline, suitable for use as an argument to
   * {@link DShape}.
   */
  protected GeneralPath getUpOutline() {
    return upOutline;
  }


  /**
   * Refreshes this tile's appearance, based on changing parameters in the
   * pane.
   */
  @Override
  public void refreshShapes() {
    if (secondaryShape != null && tertiaryShape != null) {
      // Any nonzero value draws the button pressed.
      boolean lit = mainParameter.getValue() != 0;
      secondaryShape.setStyle(lit? getDownStyle() : getUpStyle());
      tertiaryShape.setStyle(lit? getRingDownStyle() : getRingUpStyle());
    }

    if (binding != null) {
      binding.setText(getParameterText());
    }

    super.refreshShapes();
  }

  /**
   * Shows the actuate note when over the button, else defers to the superclass.
   */
  @Override
  public void onMouseOver(Point2D p, MouseEvent e, DObject t) {
    if (hitShape.getBounds2().contains(p) && isToggleable())
      t.setStatus(Toolbox.getString("NOTE_CLICK_TO_ACTUATE"));
    else
      super.onMouseOver(p, e, t);
  }

  /**
   * Releases a pressed button before invoking the super method.
   */
  @Override
  public void onMouseExit(DObject t) {
    // Leaving the button while it is pressed releases it, which sends 0.0 for a non-momentary
    // tile.
    if (pressed) setPressed(false);
    super.onMouseExit(t);
  }

  /**
   * Indicates that this renderer handles the mouse press.
   */
  @Override
  public void onPress(Point2D p, MouseEvent e, DObject t) {
    // A tile with a link index is not pressed here; actuate presses and releases it in one go
    // instead.
    if (Palette.isLeftButton(e) && hitShape.getBounds2().contains(p) && isToggleable() &&
        !hasLinkIndex()) setPressed(true);
  }

  /**
   * Actuates the button when the left mouse button is used on it.
   */
  @Override
  public void onDrag(Point2D p, MouseEvent e, DObject t) {
    // The drag callback acts as the click. With a valid link, the password answer must equal
    // linkMode; with an unlinked mark, the user must confirm.
    if (Palette.isLeftButton(e) && hitShape.getBounds2().contains(p) && isToggleable()) {
      if (hasValidLink()) {
        if (askLinkPassword() == tileData.getPassword()) actuate(t);
      } else if (hasUnlinkedMark()) {
        if (confirmLink()) actuate(t);
      } else {
        actuate(t);
      }
    }
  }

  /**
   * Actuates (pushes and releases) a pushbutton
   */
  private void actuate(DObject t) {
   // With a link index, press first and pause briefly before releasing
    if (hasLinkIndex()) {
      // Needed because onPress skipped the press. The 50 ms sleep blocks the calling thread, and
      // an interrupt only cuts it short.
      setPressed(true);
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {}
    }
    setPressed(false);

    // The link value is sent only when a change is pending.
    if (isPendingChange()) followLink(t, tileData.getDestination());
  }

  /**
   * Issues a value of 1.0 (if pressed) or 0.0 (if not) to the device;
   * a momentary tile only issues 1.0 when pressed. Remembers the state.
   */
  private void setPressed(boolean pressed) {
    try {
      // A momentary tile sends 1.0 on press and sends nothing on release.
      if (isMomentary()) {
        if (pressed) mainParameter.setValue(1.0);
      } else {
        mainParameter.setValue(pressed? 1.0 : 0.0);
      }

      // Reached only if setValue succeeded. On an exception, the stored state and the timer stay
      // as they were.
      this.pressed = pressed;
      // Starts or stops the repeat timer to match the new state.
      actionPerformed(null);
    } catch (Exception ex) { Toolbox.showError(ex); }
  }

  /**
   * Repetitively issues a value of 1.0 while pressed on a stop block.
   * Called from {@link #repeatTimer}.
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    // The first call starts the timer, and each later 50 ms tick resends 1.0. A failed send stops
    // the timer and clears pressed, so the button reads as released.
    if (isStopBlock() && pressed) {
      if (repeatTimer.isRunning()) {
        try {
          mainParameter.setValue(1.0);
        } catch (Exception ex) {
          repeatTimer.stop();
          pressed = false;
          Toolbox.logException(ex);
        }
      } else {
        repeatTimer.start();
      }
    } else {
      repeatTimer.stop();
    }
  }

  /**
   * Returns true if this is a Start Button FB
   */
  private boolean isStartBlock() {
    FunctionBlock fb = mainParameter.group;
    return fb != null && fb.blockType.id == 227 &&
      fb.baseId == mainParameter.id;
  }

  /**
   * Returns true if this is a Stop Button FB
   */
  private boolean isStopBlock() {
    FunctionBlock fb = mainParameter.group;
    return fb != null && fb.blockType.id == 690 &&
      fb.baseId == mainParameter.id;
  }

  /**
   * Returns true when the tile acts as a momentary contact, that is, the
   * value is only sent to the device when the button is pressed.
   */
  private boolean isMomentary() {
    // Block type 227 is the type isStartBlock tests. A stop block is not momentary, so its release
    // sends 0.0.
    return isStartBlock() || mainParameter.info.kind == ParamType.AUTO_RESET_MOMENTARY;
  }

  /**
   * Returns a paint style for rendering the tile's button in the "up" state
   * (not pushed in). Can override in subclasses.
   */
  protected PaintStyle getUpStyle() {
    return upStyle;
  }

  /**
   * Returns a paint style for rendering the outer ring in the "up" state
   * (not pushed in).
   */
  protected abstract PaintStyle getRingUpStyle();

  /**
   * Returns a paint style for rendering the tile's button in the "down" state
   * (pushed in). Can override in subclasses.
   */
  protected PaintStyle getDownStyle() {
    return downStyle;
  }

  /**
   * Returns a paint style for rendering the outer ring in the "down" state
   * (pushed in).
   */
  protected abstract PaintStyle getRingDownStyle();
}
