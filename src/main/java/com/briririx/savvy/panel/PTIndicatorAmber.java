package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;

/**
 * Run-time behavior for "Amber indicator tile" panel element responsible for a 
 * single boolean control parameter
 */
public class PTIndicatorAmber extends PTIndicator {

	private final static Color
		amberColor = new Color(237<<16|136<<8|23);

 	private final static PaintStyle
		amberStyle = new PaintStyle(amberColor,amberColor, PaintStyle.FILL);

	public static boolean isRecommended(Parameter p) {
		// Only unlocked BOOLEAN parameters are recommended; a locked one is rejected.
		if (p.info.kind == ParamType.BOOLEAN && !p.isLocked()) {
			return true;
		}
		return false;
	}
	
	public PTIndicatorAmber(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTIndicator#toString()
	 */
	@Override
	public String toString() {
		return "Amber indicator tile";
	}

	/* (non-Javadoc)
	 * @see PTIndicator#getLitStyle()
	 */
	@Override
	protected PaintStyle getLitStyle() {
		// Colour used for the inner lamp when the parameter is nonzero.
		return amberStyle;
	}

}
