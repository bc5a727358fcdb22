/*
 * Pushbutton tile that only supplies its own fill colors, a fixed number from getID and a
 * suitability test. Drawing and click handling come from PTPushbutton, which asks getBaseStyle and
 * getHighlightStyle for the styles defined here.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterKind;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
* Amber pushbutton panel tile
*/
public class PTPushbuttonAmber extends PTPushbutton {

	private static final Color baseColor = new Color(0xed8817);
	private static final Color highlightColor = new Color(0xedc897);

	/**
	 * Built once per class and shared by every instance; each style passes the same color twice,
	 * so fill and edge match.
	 */
	private static final PaintStyle baseStyle = new PaintStyle(baseColor, baseColor, PaintStyle.FILL);
	private static final PaintStyle highlightStyle = new PaintStyle(highlightColor, highlightColor, PaintStyle.FILL);

	public static int getID() {
		return 16;
		}
	/**
	 * True only when the parameter's descriptor kind is STANDARD and canStartDrag holds; both
	 * checks must pass.
	 */
	public static boolean isRecommended(Parameter p) {
		return ((p.descriptor.kind == ParameterKind.STANDARD) && (p.canStartDrag()));
		}

	public PTPushbuttonAmber(UserData.PanelTileD u, Parameter p) {
		super(u, p);
		}

	@Override
	public String toString() {
		return "Amber Pushbutton panel tile " + parameter.toString(); }


	/**
	 * Returns the shared static styles, so no style objects are made per tile or per repaint.
	 */
	@Override
	protected PaintStyle getBaseStyle() {
		return baseStyle;
		}
	@Override
	protected PaintStyle getHighlightStyle() {
		return highlightStyle;
		}
	}
