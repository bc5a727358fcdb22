package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;

/**
 * Run-time behavior for "Green indicator tile" panel element responsible for a 
 * single boolean control parameter
 */
public class PTIndicatorGreen extends PTIndicator {

	private final static Color
		greenLampColor = new Color(23<<16|197<<8|8);

 	private final static PaintStyle
		greenLampStyle = new PaintStyle(greenLampColor,greenLampColor, PaintStyle.FILL);

	public static boolean isRecommended(Parameter p) {
		// Same rule as the other indicator colours: the parameter must be BOOLEAN and not locked.
		if (p.info.kind == ParamType.BOOLEAN && !p.isLocked()) {
			return true;
		}
		return false;
	}
	
	public PTIndicatorGreen(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTIndicator#toString()
	 */
	@Override
	public String toString() {
		return "Green indicator tile";
	}

	/* (non-Javadoc)
	 * @see PTIndicator#getLitStyle()
	 */
	@Override
	protected PaintStyle getLitStyle() {
		// Green fill applied to the inner lamp only while the parameter reads nonzero.
		return greenLampStyle;
	}
}
