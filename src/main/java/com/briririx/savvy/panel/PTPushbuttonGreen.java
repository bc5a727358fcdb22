/*
 * Pushbutton tile giving only fill colors, a fixed number from getID and a suitability test;
 * PTPushbutton draws it through getRingUpStyle and getRingDownStyle, and PTPushbuttonStart reuses
 * these colors by extending this class.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
* Green pushbutton panel tile
*/
public class PTPushbuttonGreen extends PTPushbutton {

	private static final Color baseColor = new Color(0x17c508);
	private static final Color highlightColor = new Color(0x97ff68);

	/**
	 * Static styles shared by every instance and by subclasses, which reach them through the
	 * overridden getters.
	 */
	private static final PaintStyle baseStyle = new PaintStyle(baseColor, baseColor, PaintStyle.FILL);
	private static final PaintStyle highlightStyle = new PaintStyle(highlightColor, highlightColor, PaintStyle.FILL);

	public static int getID() {
		return 12;
		}
	public static boolean isRecommended(Parameter p) {
		// Accepts only a writable parameter of MOMENTARY info kind.
		return ((p.info.kind == ParamType.MOMENTARY) && (p.isWritable()));
		}

	public PTPushbuttonGreen(UserData.PanelTileD u, Parameter p) {
		super(u, p);
		}

	@Override
	public String toString() {
		return "Green Pushbutton panel tile " + mainParameter.toString(); }


	@Override
	protected PaintStyle getRingUpStyle() {
		return baseStyle;
		}
	@Override
	protected PaintStyle getRingDownStyle() {
		return highlightStyle;
		}
	}
