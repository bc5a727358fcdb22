package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;

/**
 * Run-time behavior for "White indicator tile" panel element responsible for a 
 * single boolean control parameter 
 */
public class PTIndicatorWhite extends PTIndicator {

	private final static Color
		whiteColor = new Color(255<<16|255<<8|255);

 	private final static PaintStyle
		whiteStyle = new PaintStyle(whiteColor,whiteColor, PaintStyle.FILL);

	public static boolean isRecommended(Parameter p) {
		// Unlocked BOOLEAN parameters only, the same rule as the other indicator colours.
		if (p.info.kind == ParamType.BOOLEAN && !p.isLocked()) {
			return true;
		}
		return false;
	}
	
	public PTIndicatorWhite(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTIndicator#toString()
	 */
	@Override
	public String toString() {
		return "White indicator tile";
	}

	/* (non-Javadoc)
	 * @see PTIndicator#getLitStyle()
	 */
	@Override
	protected PaintStyle getLitStyle() {
		// White lit fill, which differs only slightly from the light-grey off and dim styles.
		return whiteStyle;
	}

}
