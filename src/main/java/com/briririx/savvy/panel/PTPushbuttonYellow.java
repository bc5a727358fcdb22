/*
 * Pushbutton tile that contributes only fill colors, a fixed number from getID and a suitability
 * test; drawing is left to PTPushbutton, which reads the styles through getRingUpStyle and
 * getRingDownStyle.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
* Yellow pushbutton panel tile
*/
public class PTPushbuttonYellow extends PTPushbutton {

	private static final Color baseColor = new Color(0xfff008);
	private static final Color highlightColor = new Color(0xe0e020);

	/**
	 * Shared static styles created once when the class loads, each with the same color in both
	 * arguments.
	 */
	private static final PaintStyle baseStyle = new PaintStyle(baseColor, baseColor, PaintStyle.FILL);
	private static final PaintStyle highlightStyle = new PaintStyle(highlightColor, highlightColor, PaintStyle.FILL);

	public static int getID() {
		return 14;
		}
	public static boolean isRecommended(Parameter p) {
		// Requires a writable parameter whose info kind is MOMENTARY.
		return ((p.info.kind == ParamType.MOMENTARY) && (p.isWritable()));
		}

	public PTPushbuttonYellow(UserData.PanelTileD u, Parameter p) {
		super(u, p);
		}

	@Override
	public String toString() {
		return "Yellow Pushbutton panel tile " + mainParameter.toString(); }


	@Override
	protected PaintStyle getRingUpStyle() {
		return baseStyle;
		}
	@Override
	protected PaintStyle getRingDownStyle() {
		return highlightStyle;
		}
	}
