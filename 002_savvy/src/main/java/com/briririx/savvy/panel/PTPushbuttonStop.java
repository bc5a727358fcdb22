/*
 * Red pushbutton tile that inherits its fill colors from PTPushbuttonRed and adds a single
 * outlined path as an icon on top of the inherited shapes.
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
* Red pushbutton showing a circle icon
*/
public class PTPushbuttonStop extends PTPushbuttonRed {

	/**
	 * One outline style shared by all instances for the icon path.
	 */
	private static final PaintStyle iconStyle = new PaintStyle(Colors.TRANSPARENT_WHITE, Color.black, PaintStyle.OUTLINE);

	public static int getID() {
		return 23;
		}
	/**
	 * Requires a STANDARD descriptor kind and canStartDrag, unlike the MOMENTARY and writable test
	 * in PTPushbuttonRed.
	 */
	public static boolean isRecommended(Parameter p) {
		return ((p.descriptor.kind == ParameterKind.STANDARD) && (p.canStartDrag()));
		}

	public PTPushbuttonStop(UserData.PanelTileD u, Parameter p) {
		super(u, p);
		}

	@Override
	public String toString() {
		return "Stop Pushbutton panel tile " + parameter.toString(); }

	@Override
	protected void addShapes(ArrayList a, RenderContext c) {
		// Calling super first keeps the inherited shapes ahead of the icon in the list.
		super.addShapes(a, c);
		a.add(new PathShape("O 76 100 40", iconStyle));
		}
	}
