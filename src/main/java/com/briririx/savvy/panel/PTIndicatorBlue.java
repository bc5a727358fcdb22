package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;

/**
 * Run-time behavior for "Blue indicator tile" panel element responsible for a
 * single boolean control parameter
 */
public class PTIndicatorBlue extends PTIndicator {

	private final static Color
		blueColor = new Color(0<<16|0<<8|255);

 	private final static PaintStyle
		blueStyle = new PaintStyle(blueColor,blueColor, PaintStyle.FILL);

	public static boolean isRecommended(Parameter p) {
		// Same rule as the other indicators: unlocked BOOLEAN parameters only, so the colour is
		// the only difference.
		if (p.info.kind == ParamType.BOOLEAN && !p.isLocked()) {
			return true;
		}
		return false;
	}
	
	public PTIndicatorBlue(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTIndicator#toString()
	 */
	@Override
	public String toString() {
		return "Blue indicator tile";
	}

	/* (non-Javadoc)
	 * @see PTIndicator#getLitStyle()
	 */
	@Override
	protected PaintStyle getLitStyle() {
		// Pure blue fill for the inner lamp when the parameter value is nonzero.
		return blueStyle;
	}
}
