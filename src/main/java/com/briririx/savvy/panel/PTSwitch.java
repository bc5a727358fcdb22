package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.ValueEntry;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * <code>PTSwitch</code> is a panel tile that
 * renders a boolean-valued, read-write parameter on the quick panel with a
 * toggle switch control. Clicking on the switch actuates it, toggling it
 * between the two positions (subject to link confirmation).
 *
 */
public class PTSwitch extends PTMeter {

  private final static Color offColor = new Color(0xCCCCCC);
    // Color of the outer bezel

  private final static Color onColor = new Color(0xB0B0FF);
    // Color of the inner face

  private final static Color handleColor = new Color(0x8080FF);
    // Color of the handle itself

  private final static Color whiteColor = Color.white;
    // Color of the status mark in the knob

  private final static Color labelColor = new Color(0x666666);
    // Color of the stopper/end labels

  private final static Color markerColor = new Color(0x808080);
    // Color of the enum markers

  final static PaintStyle offStyle = new PaintStyle(
    offColor, offColor, PaintStyle.HAIRLINE);
    // Style for the outer bezel

  final static PaintStyle onStyle = new PaintStyle(
    onColor, onColor, PaintStyle.HAIRLINE);
    // Style for the inner face

  final static PaintStyle handleStyle = new PaintStyle(
    handleColor, handleColor, PaintStyle.SOLID_20);
    // Style for the handle

  final static PaintStyle knobStyle = new PaintStyle(
    whiteColor, whiteColor, PaintStyle.HAIRLINE);
    // Style for the knob status mark

  final static PaintStyle markerStyle = new PaintStyle(
    markerColor, markerColor, PaintStyle.SOLID_3);
    // Style for the enum markers

  final static FontStyle labelFont = new FontStyle(
    labelColor, new Font("sansserif", Font.PLAIN, 12));

  static GeneralPath switchOutline = null;
  static GeneralPath switchInnerOutline = null;
  static GeneralPath handleOutline = null;
  static GeneralPath knobOutline = null;
  static GeneralPath markerOutline = null;
  static {
    // A parse failure is only logged and leaves the outline null. Handle, knob and marker are
    // drawn around the origin, so a rotation pivots them about the point where they are placed.
    try {
      switchOutline = DShape.parsePath("O 36 60 120");
      switchInnerOutline = DShape.parsePath("O 46 70 100");
      handleOutline = DShape.parsePath("M 0 -35 L 0 35");
      knobOutline = DShape.parsePath("M 0 -40 L 6 -25 L -6 -25 Z");
      markerOutline = DShape.parsePath("M 0 -60 L 0 -70");
    } catch (Exception ex) { Toolbox.logException(ex); }
  }
    // Common outlines to all Switch tiles

  protected DShape hitShape;
    // Shape used to detect mouse press; always covers the switch body

  private DObject placement = null;
    // Wrapper for the handle and knob symbol

  private DString offLabel = null;
  private DString onLabel = null;
    // Labels for the two end positions

  /**
   * Tells whether the quick panel shall select this class of tile by default
   * to render the specified parameter.
   */
  /**
   * The position of the entry with the given value, or Integer.MAX_VALUE when none has it.
   */
  public static int findIndex(ValueEntry[] entries, double value) {
    for (int i = 0; entries != null && i < entries.length; i++) {
      if (entries[i].getValue() == value) return i;
    }
    return Integer.MAX_VALUE;
  }

  public static boolean isRecommended(Parameter param) {
    return param.info.kind == ParamType.BOOLEAN &&
      param.isWritable();
  }

  /**
   * Instantiates and initializes a new <code>PTSwitch</code> according to
   * the properties specified in the provided tile data node.
   */
  public PTSwitch(UserData.PanelTileD tileData, Parameter param) {
    super(tileData, param);
    // The hit area is the inner face, so clicks on the outer bezel do not actuate.
    hitShape = new DShape(switchInnerOutline, plainStyle);
  }

  /**
   * Returns a string describing this tile's type.
   */
  @Override
  public String toString() {
	return "2-position Switch tile";
  }

  /**
   * Adds the primary shapes for this tile into a given list.
   */
  @Override
  protected void addShapes(ArrayList shapes, RenderContext rc) {
    super.addShapes(shapes, rc);

    secondaryShape = new DShape(
      switchOutline, offStyle, rc);
    tertiaryShape = new DShape(
      switchInnerOutline, onStyle);

    DShape handle = new DShape(handleOutline, handleStyle, rc);
    DShape knob = new DShape(knobOutline, knobStyle, rc);
    Symbol toggleSymbol = new Symbol(new Shape2[]{handle, knob});
    // Handle and knob move together. refreshShapes re-places this at 96,120 with the rotation for
    // the current value.
    placement = new DObject(96,120, toggleSymbol, RenderRule.identityRule);

    // Without a main parameter, only the binding text is added; the bezel, face, handle, labels
    // and markers are left out.
    if (mainParameter != null) {
      if (hasLabels()) {
        // The two labels sit at x 48 and 144, 48 either side of the pivot at 96.
        offLabel = new DString(rc, 48, 58, 70, labelFont, 1, "");
        onLabel = new DString(rc, 144, 58, 70, labelFont, 1, "");
        shapes.add(offLabel);
        shapes.add(onLabel);
      }

      if (hasMarkers()) {
        // One marker per enum value, each rotated by the same angle the handle takes for that
        // value.
        Symbol markerSymbol = new Symbol(new DShape(markerOutline, markerStyle));
        ValueEntry[] vs = mainParameter.getValueEntries();
        for (int j=0; j<vs.length; j++) {
          shapes.add(new DObject(96,120, markerSymbol,
            new RenderRule(AffineTransform.getRotateInstance(rotationFor(vs[j].getValue())))));
        }
      }

      // Bezel, face and handle are appended after the labels and markers.
      shapes.add(secondaryShape);
      shapes.add(tertiaryShape);
      shapes.add(placement);
    }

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
    return Toolbox.getString("PANEL_TILE_AUX_ACTUATOR");
  }

  /**
   * Returns true if the switch should have two labels stating the name of
   * the two end positions.
   */
  protected boolean hasLabels() {
    return true;
  }

  /**
   * Returns true if the switch should have markers for intermediate positions.
   */
  protected boolean hasMarkers() {
    return false;
  }

  /**
   * Refreshes this tile's appearance, based on changing parameters in the
   * pane.
   */
  @Override
  public void refreshShapes() {
    // The angle comes from the parameter's current value, matched against its enum values.
    if (placement != null)
      placement.moveTo(96, 120, new RenderRule(AffineTransform.getRotateInstance(
        rotationFor(mainParameter.getValue()))));

    // The end labels always show the formatted values 0.0 and 1.0.
    if (offLabel != null) offLabel.setText(formatNumber(0.0));
    if (onLabel != null) onLabel.setText(formatNumber(1.0));

    if (binding != null) {
      binding.setText(getParameterText());
    }

    super.refreshShapes();
  }

  /**
   * Returns an angle coordinate for the handle corresponding to the enum
   * value <code>value</code>
   */
  private double rotationFor(double value) {
    ValueEntry[] vs = mainParameter.getValueEntries();
    int last = vs.length-1;
    int pos = indexOfPosition(vs, value);

    switch (last) {
      case 0:
        return 0.0;
      case 1:
        // Any pos other than 1, including the no-match MAX_VALUE, gives -0.6, the first position's
        // angle.
        return (pos==1)? 0.6 : -0.6;
      case 2:
        // For three to five entries the final branch also catches a no-match index, so an unknown
        // value shows at the last position.
        return pos==0? -1:
               pos==1? 0 : 1;
      case 3:
        return pos==0? -1.35:
               pos==1? -0.45:
               pos==2? 0.45:
               1.35;
      case 4:
        return pos==0? -2:
               pos==1? -1:
               pos==2? 0:
               pos==3? 1:
               2;
      default:
        // Six or more entries spread evenly from -2.5 to 2.5 radians. For example, with 6 entries
        // (last 5), pos 2 gives -2.5 + 10.0/5 = -0.5. The 5.0 makes the arithmetic double, so
        // MAX_VALUE does not overflow.
        return (-2.5+5.0*pos/last);
    }
  }

  /**
   * Returns the index (0 to <code>vs.length-1</code>) for a given value matched
   * to an array of enum value entries, or Integer.MAX_VALUE if no
   * match is found.
   */
  static int indexOfPosition(ValueEntry[] vs, double value) {
    for (int j=0; j<vs.length; j++) {
      // Exact double equality: a value must equal an entry precisely to match.
      if (value == vs[j].getValue()) return j;
    }
    return Integer.MAX_VALUE;
  }


  /**
   * Shows the actuate note when over the switch, else defers to the superclass.
   */
  @Override
  public void onMouseOver(Point2D p, MouseEvent e, DObject t) {
    if (hitShape.getBounds2().contains(p) && isToggleable())
      t.setStatus(Toolbox.getString("NOTE_CLICK_TO_ACTUATE"));
    else
      super.onMouseOver(p, e, t);
  }

 /**
  * Actuates the switch when the left mouse button is used on it.
  */
  @Override
  public void onDrag(Point2D p, MouseEvent e, DObject t) {
    // Same gating as the pushbutton: for a valid link the password answer must equal linkMode, and
    // for an unlinked mark the user must confirm.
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
   * Actuates (toggle) the switch
   */
  private void actuate(DObject t) {
    // Any nonzero current value counts as on; the toggle then sends 0.0, otherwise 1.0.
    boolean isOn = mainParameter.getValue()!=0;

    try {
      mainParameter.setValue(isOn? 0.0 : 1.0);
    } catch (Exception ex) { Toolbox.showError(ex); }

    // Still reached when setValue failed: the error is shown and the pending-change check runs
    // anyway.
    if (isPendingChange()) followLink(t, tileData.getDestination());
  }
}
