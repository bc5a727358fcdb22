/*
 * Pushbutton tile defined only by its pair of fill colors, a fixed number from getID and a
 * suitability test. PTPushbutton does the drawing and reads the colors back through getBaseStyle
 * and getHighlightStyle.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterKind;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
* Black pushbutton panel tile
*/
public class PTPushbuttonBlack extends PTPushbutton {

	private static final Color baseColor = new Color(0x202020);
	private static final Color highlightColor = new Color(0xb0b0b0);

	/**
	 * Created once when the class loads and reused by all instances; the same color fills both
	 * arguments of each style.
	 */
	private static final PaintStyle baseStyle = new PaintStyle(baseColor, baseColor, PaintStyle.FILL);
	private static final PaintStyle highlightStyle = new PaintStyle(highlightColor, highlightColor, PaintStyle.FILL);

	public static int getID() {
		return 8;
		}
	/**
	 * Accepts only a parameter of STANDARD descriptor kind on which canStartDrag is true.
	 */
	public static boolean isRecommended(Parameter p) {
		return ((p.descriptor.kind == ParameterKind.STANDARD) && (p.canStartDrag()));
		}

	public PTPushbuttonBlack(UserData.PanelTileD u, Parameter p) {
		super(u, p);
		}

	@Override
	public String toString() {
		return "Black Pushbutton panel tile " + parameter.toString(); }


	/**
	 * Hands back the shared static style rather than building one per call.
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
