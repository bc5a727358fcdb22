/*
 * Two-position toggle switch tile for a parameter: addShapes builds a fixed ring and knob, a
 * rotating pointer, optional value labels and optional ticks. It keeps the pointer and labels in
 * fields so updateDisplay can turn and relabel them without rebuilding. The pointer angle comes
 * from the value's position among the parameter's enumerations, found by indexOf and mapped by
 * rotationAngle. A right click on the knob flips the value between 0 and 1, while a plain click
 * there only sets a note. Subclasses switch labels and ticks through hasLabels and hasTicks.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.ContentStyle;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.ShapeGroup;
import com.briririx.savvy.connections.TextItem;
import com.briririx.savvy.connections.TextStyle;
import com.briririx.savvy.model.LabeledValue;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterKind;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Colors;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
* 2-position toggle switch
*/
public class PTSwitch extends ParameterTile {

	private static final Color bodyColor = new Color(0xcccccc);
	private static final Color activeColor = new Color(0xb0b0ff);
	private static final Color pressedColor = new Color(0x8080ff);
	private static final Color lightColor = Color.white;
	private static final Color labelColor = new Color(0x666666);
	private static final Color tickColor = new Color(0x808080);

	private static final PaintStyle bodyStyle = new PaintStyle(bodyColor, bodyColor, PaintStyle.FILL);
	private static final PaintStyle activeStyle = new PaintStyle(activeColor, activeColor, PaintStyle.FILL);
	private static final PaintStyle pressedStyle = new PaintStyle(pressedColor, pressedColor, PaintStyle.SHADED);
	private static final PaintStyle lightStyle = new PaintStyle(lightColor, lightColor, PaintStyle.FILL);
	private static final PaintStyle tickStyle = new PaintStyle(tickColor, tickColor, PaintStyle.STROKE);

	private static final TextStyle labelFont = new TextStyle(labelColor, new Font("sansserif", Font.PLAIN, 12));

	/**
	 * Parsed once in the static block and shared by all instances; if parsing throws, the
	 * exception is logged and any paths not yet parsed stay null.
	 */
	private static GeneralPath ringPath = null;
	private static GeneralPath knobPath = null;
	private static GeneralPath stemPath = null;
	private static GeneralPath arrowPath = null;
	private static GeneralPath tickPath = null;

	static {
		try {
			ringPath = PathShape.parsePath("O 36 60 120");
			knobPath = PathShape.parsePath("O 46 70 100");
			// The stem, arrow and tick paths are drawn around the origin, so a rotation applied at
			// placement turns them about the point where they are placed, 96,120.
			stemPath = PathShape.parsePath("M 0 -35 L 0 35");
			arrowPath = PathShape.parsePath("M 0 -40 L 6 -25 L -6 -25 Z");
			tickPath = PathShape.parsePath("M 0 -60 L 0 -70");
			}
		catch (Exception e) {
			Toolbox.logException(e);
			}
		}

	/**
	 * Hit area for the click handlers, built in the constructor from the same knobPath as the
	 * drawn knob.
	 */
	protected PathShape knob;
	/**
	 * Set only by addShapes; while null, updateDisplay skips the pointer.
	 */
	private Attributes pointer;
	private TextItem offLabel;
	private TextItem onLabel;

	public static int getID() { return 7; }
	public static boolean isRecommended(Parameter p) {
		return ((p.descriptor.kind == ParameterKind.STANDARD) && (p.isWritable()));
		}

	public PTSwitch(UserData.PanelTileD u, Parameter p) {
		super(u, p);
		pointer = null;
		offLabel = null;
		onLabel = null;
		knob = new PathShape(knobPath, plainStyle);
		}

	@Override
	public String toString() {
		return "2-position Switch panel tile " + parameter.toString();
		}

	@Override
	protected void addShapes(ArrayList a, RenderContext c) {
		super.addShapes(a, c);

		PathShape ring = new PathShape(ringPath, bodyStyle, c);
		PathShape knob = new PathShape(knobPath, activeStyle);
		PathShape stem = new PathShape(stemPath, pressedStyle, c);
		PathShape arrow = new PathShape(arrowPath, lightStyle, c);
		ShapeGroup pointerShape = new ShapeGroup(new Drawable[]{stem, arrow});

		// Created even when parameter is null, though it is only added to the list when a
		// parameter exists.
		pointer = new Attributes(96.0, 120.0, pointerShape, ContentStyle.IDENTITY);
		if (parameter != null) {
			if (hasLabels()) {
				// Label texts come from getValueText for 0.0 and 1.0, placed at x 48 and 144 on
				// either side of the pivot at x 96.
				offLabel = new TextItem(c, 48.0f, 58.0f, 70.0f, labelFont, 1, parameter.getValueText(0.0));
				onLabel = new TextItem(c, 144.0f, 58.0f, 70.0f, labelFont, 1, parameter.getValueText(1.0));
				a.add(offLabel);
				a.add(onLabel);
				}

			// One tick group is shared by every enumeration and placed once per value, each time
			// rotated by that value's pointer angle.
			if (hasTicks()) {
				ShapeGroup tick = new ShapeGroup(new PathShape(tickPath, tickStyle));
				LabeledValue[] lv = parameter.getEnumerations();
				for (int i = 0; i < lv.length; i++) {
					a.add(new Attributes(96.0, 120.0, tick,
						new ContentStyle(AffineTransform.getRotateInstance(rotationAngle(lv[i].getValue())))));
					}
				}
			// Ring, knob and pointer are added after the labels and ticks; refreshDisplay runs
			// only once the pointer and labels exist.
			a.add(ring);
			a.add(knob);
			a.add(pointer);
			refreshDisplay();
			}
		}

	/**
	 * Subclass hooks: by default labels are shown and ticks are not.
	 */
	protected boolean hasLabels() {
		return true;
		}
	protected boolean hasTicks() {
		return false;
		}

	@Override
	protected void updateDisplay() {
		// The pointer is re-placed at 96,120 with a fresh rotation, and the labels are reset from
		// getValueText for 0.0 and 1.0.
		if (pointer != null) {
			pointer.setPlacement(96.0, 120.0, new ContentStyle(AffineTransform.getRotateInstance(rotationAngle(parameter.getValue()))));
			}
		if (offLabel != null) offLabel.setText(parameter.getValueText(0.0));
		if (onLabel != null) onLabel.setText(parameter.getValueText(1.0));
		}

	/** Pointer rotation in radians for the enumeration position of the given value */
	private double rotationAngle(double v) {
		LabeledValue[] lv = parameter.getEnumerations();
		// n is the highest index, one less than the enumeration count; fixed angles cover 1 to 5
		// entries. For example two entries give n = 1, so index 1 maps to 0.6 and anything else to
		// -0.6.
		int n = lv.length - 1;
		int i = indexOf(lv, v);
		switch (n) {
			case 0:		return 0.0;
			case 1:		return (i == 1) ? 0.6 : -0.6;
			case 2:		if (i == 0) return -1.0;
					else if (i == 1) return 0.0;
					else return 1.0;
			case 3:		if (i == 0) return -1.35;
					else if (i == 1) return -0.45;
					else if (i == 2) return 0.45;
					else return 1.35;
			case 4:		if (i == 0) return -2.0;
					else if (i == 1) return -1.0;
					else if (i == 2) return 0.0;
					else if (i == 3) return 1.0;
					else return 2.0;
			// Spreads six or more entries evenly from -2.5 to 2.5 radians; with seven entries n =
			// 6, so index 3 gives -2.5 + 5.0 * 3 / 6 = 0.
			default:	return -2.5 + 5.0 * i / n;
			}
		}
	/**
	 * Linear search using exact double equality; a value not found gives Integer.MAX_VALUE, which
	 * the branches for three to five entries map to the last position and the two-entry case maps
	 * to the first.
	 */
	static int indexOf(LabeledValue[] lv, double v) {
		for (int i = 0; i < lv.length; i++) {
			if (v == lv[i].getValue()) return (i);
			}
		return (Integer.MAX_VALUE);
		}

	@Override
	public void handleClick(Point2D where, MouseEvent e, Attributes accessory) {
		// A click inside the knob of a parameter that can start a drag only sets a note; any other
		// click goes to the superclass handler.
		if (knob.getShape().contains(where) && parameter.canStartDrag()) {
			// click to actuate note
			accessory.setNote(Toolbox.getLocalizedString("NOTE_CLICK_TO_ACTUATE"));
			}
		else super.handleClick(where, e, accessory);
		}
	
	/** Toggles the value when the knob is clicked */
	@Override
	public void handleClick3(Point2D where, MouseEvent e, Attributes accessory) {
		if (Colors.isRightButtonDown(e) && knob.getShape().contains(where)
			&& parameter.canStartDrag()
		) {
			// Any nonzero value counts as on and is set to 0.0; exactly 0.0 becomes 1.0. A failing
			// setValue is reported through Toolbox.showException and the value is left to the
			// parameter.
			boolean off = (parameter.getValue() != 0.0);
			try {
				parameter.setValue(off ? 0.0 : 1.0);
				}
			catch (Exception ex) {
				Toolbox.showException(ex);
				}
			}
		}

	}
