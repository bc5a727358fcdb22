/*
 * Green pushbutton tile that inherits its fill colors from PTPushbuttonGreen and draws one
 * vertical line path over the inherited shapes. The icon uses an outline style with a black second
 * color.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterKind;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Colors;

import java.awt.Color;
import java.util.ArrayList;

/**
* Green pushbutton showing a vertical line icon
*/
public class PTPushbuttonStart extends PTPushbuttonGreen {

	private static final PaintStyle iconStyle = new PaintStyle(Colors.TRANSPARENT_WHITE, Color.black, PaintStyle.OUTLINE);

	public static int getID() {
		return 22;
		}
	/**
	 * Tests STANDARD descriptor kind and canStartDrag, not the MOMENTARY and writable test of
	 * PTPushbuttonGreen.
	 */
	public static boolean isRecommended(Parameter p) {
		return ((p.descriptor.kind == ParameterKind.STANDARD) && (p.canStartDrag()));
		}

	public PTPushbuttonStart(UserData.PanelTileD u, Parameter p) {
		super(u, p);
		}

	@Override
	public String toString() {
		return "Start Pushbutton panel tile " + parameter.toString(); }

	@Override
	protected void addShapes(ArrayList a, RenderContext c) {
		// The inherited shapes go into the list first, so the icon is added after them.
		super.addShapes(a, c);
		a.add(new PathShape("M 96 100 L 96 140", iconStyle));
		}
	}
