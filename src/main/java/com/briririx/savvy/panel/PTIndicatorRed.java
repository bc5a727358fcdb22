package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;

/**
 * Run-time behavior for "Red indicator tile" panel element responsible for a 
 * single boolean control parameter
 */
public class PTIndicatorRed extends PTIndicator {

	private final static Color
		redLampColor = new Color(246<<16|22<<8|30);

 	private final static PaintStyle
		redLampStyle = new PaintStyle(redLampColor,redLampColor, PaintStyle.FILL);

	public static boolean isRecommended(Parameter p) {
		// Recommended only for unlocked BOOLEAN parameters, matching every other indicator colour.
		if (p.info.kind == ParamType.BOOLEAN && !p.isLocked()) {
			return true;
		}
		return false;
	}
	
	public PTIndicatorRed(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTIndicator#toString()
	 */
	@Override
	public String toString() {
		return "Red indicator tile";
	}

	/* (non-Javadoc)
	 * @see PTIndicator#getLitStyle()
	 */
	@Override
	protected PaintStyle getLitStyle() {
		// Red fill for the inner lamp when the value is nonzero; the outer ring dims at the same
		// time.
		return redLampStyle;
	}

}
