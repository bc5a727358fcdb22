package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * Run-time behavior for "Indicator tile" panel element responsible for 
 * a single control parameter
 */
public abstract class PTIndicator extends PTMeter {

	
	private final static Color 
		offColor = new Color(204<<16|204<<8|204),
		dimColor = new Color(208<<16|208<<8|208);
	
	protected final static PaintStyle
		offStyle = new PaintStyle(offColor,offColor, PaintStyle.FILL),
		dimStyle = new PaintStyle(dimColor,dimColor, PaintStyle.FILL);
	
	private static GeneralPath
		lampRingPath = null;

	protected static GeneralPath
		lampRingLargePath = null,
		lampRingSmallPath = null;

	static {
		try {
			lampRingPath = DShape.parsePath("O 36 60 120");
			lampRingLargePath = DShape.parsePath("O 31 55 130");
			lampRingSmallPath = DShape.parsePath("O 46 70 100");
		} catch (Exception ex) {
			Toolbox.logException(ex);
		}
	}

	protected abstract PaintStyle getLitStyle();

	/**
	 * Create a new Indicator tile for a supplied context
	 * 
	 * @param ptd  the instance descriptor
	 * @param p  the Parameter of interest
	 */
	public PTIndicator(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#toString()
	 */
	@Override
	public String toString() {
		return "indicator tile";
	}
	
	/**
	 * Gets the path which describes the outermost bezel
	 * @return the path, as a {@link GeneralPath}
	 */
	protected GeneralPath getOuterRingPath() {
		return lampRingPath;
	}

	/* (non-Javadoc)
	 * @see PTMeter#addShapes(java.util.ArrayList, RenderContext)
	 */
	@Override
	protected void addShapes(ArrayList shapes, RenderContext rc) {
		super.addShapes(shapes, rc);
		secondaryShape = new DShape(getOuterRingPath(), offStyle, rc);
		shapes.add(secondaryShape);
		tertiaryShape = new DShape(lampRingSmallPath, offStyle, rc);
		shapes.add(tertiaryShape);
		binding = new DString(rc,96f,227f,160f,titleStyle3,1,"");
		shapes.add(binding);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#supportsAuxOption()
	 */
	@Override
	protected boolean supportsAuxOption() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#getOuterLabel()
	 */
	@Override
	protected String getOuterLabel() {
		return Toolbox.getString("PANEL_TILE_AUX_BEZEL");	
	}

	/* (non-Javadoc)
	 * @see PTMeter#supportsReplace()
	 */
	@Override
	protected boolean supportsReplace() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#getInnerLabel()
	 */
	@Override
	protected String getInnerLabel() {
		return Toolbox.getString("PANEL_TILE_AUX_LAMP");	
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#refreshShapes()
	 */
	@Override
	public void refreshShapes() {
		if (secondaryShape != null && tertiaryShape != null) {
			// Any nonzero raw value counts as on; when lit, the outer ring dims and the inner lamp
			// takes the subclass colour.
			boolean lit = (mainParameter.getValue() != 0);
			secondaryShape.setStyle(lit ? dimStyle : offStyle);
			tertiaryShape.setStyle(lit ? getLitStyle() : offStyle);
		}
		if (binding != null) {
			binding.setText(getFormattedValue(true));
		}
		super.refreshShapes();
	}


	/* (non-Javadoc)
	 * @see PTMeter#isToggleable()
	 */
	@Override
	public boolean isToggleable() {
		// Indicators are display-only and are never toggled.
		return false;
	}

}
