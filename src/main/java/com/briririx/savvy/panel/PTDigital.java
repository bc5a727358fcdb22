package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Run-time behavior for the "Digital Meter tile" panel element
 */
public class PTDigital extends PTMeter {
	
	/**
	 * Determine the appropriateness for this tile type to display a parameter
	 * 
	 * @param p  the Parameter of interest
	 * @return true if the tile is generally appropriate.
	 */
	public static boolean isRecommended(Parameter p) {
		if (p.info.kind == ParamType.ANALOG) {
			return true;
		}
		else if (p.info.kind == ParamType.INTEGER) {
			return true;
		}
		else if (!p.isIndexed()) {
			return true;
		}
		else {
			return false;
		}
	}
 	
 	protected final static FontStyle
		largeValueStyle = new FontStyle(Color.black, new Font("sansserif",Font.BOLD,60)),
		largeUnitStyle = new FontStyle(Color.black, new Font("sansserif",Font.BOLD,60)),
		smallLabelStyle = new FontStyle(Color.black, new Font("sansserif",Font.BOLD,30));
	
 	protected final static Color 
 		digitalGray = new Color(204<<16|204<<8|204);
 
	protected final static PaintStyle
 		digitalGrayStyle = new PaintStyle(digitalGray,digitalGray, PaintStyle.FILL);
	
	protected static GeneralPath
		digitalWindowPath = null;

	static {
		try {
			digitalWindowPath = DShape.parsePath("R 10 50 172 60");
		} catch (Exception ex) {
			Toolbox.logException(ex);
		}
	}

	private DString
		auxLabel = null,
		lowerLabel = null;
	
	/**
	 * Create a new Digital Meter tile for a supplied context
	 * 
	 * @param ptd  the instance descriptor
	 * @param p  the Parameter of interest
	 */	
	public PTDigital(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#toString()
	 */
	@Override
	public String toString() {
		return "Digital Meter tile";
	}

	/* (non-Javadoc)
	 * @see PTMeter#addShapes(java.util.ArrayList, RenderContext)
	 */
	@Override
	protected void addShapes(ArrayList shapes, RenderContext rc) {
		// Unlike the dials, the parent addShapes is not called, so this method builds the frame,
		// header and warning-glyph shapes itself.
		primaryShape = new DShape("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 Q 187 235 187 230 L 187 30 Z",hoverStyle);
		shapes.add(primaryShape);
		fillShape = new DShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z",activeStyle);
		shapes.add(fillShape);
		enabledShape = new DShape("M 170 9 L 180 26 L 160 26 L 170 9 M 170 16 L 170 20 M 170 23",accentStyle);
		// Hidden at build time; its visibility is changed elsewhere.
		enabledShape.setVisible(false);
		shapes.add(enabledShape);
		// The grey digital window is also the click target for setting the value.
		secondaryShape = new DShape(digitalWindowPath,digitalGrayStyle,rc);
		shapes.add(secondaryShape);
		if (mainParameter != null) {
			shapes.add(new DString(rc,96f,25f,160f,titleStyle,1,getLabel()));
			binding = new DString(rc,96f,100f,172f,largeValueStyle,1,"");
			shapes.add(binding);
			lowerLabel = new DString(rc,96f,220f,160f,smallLabelStyle,1,"");
			shapes.add(lowerLabel);
			// The auxiliary label exists only when an auxiliary shape is configured; refreshShapes
			// skips it while it is null.
			if (hasLinkedParameters()) {
				auxLabel = new DString(rc,96f,180f,172f,largeUnitStyle,1,"");
				shapes.add(auxLabel);
			}
		}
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
	 * @see PTMeter#refreshShapes()
	 */
	@Override
	public void refreshShapes() {
		if (mainParameter != null && binding != null) {
			// The main value comes from the main parameter, while the auxiliary text and the units
			// come from getActiveParameter().
			binding.setText(getFormattedValue(false));
		}
		Parameter p = getActiveParameter();
		if (p != null && auxLabel != null) {
			auxLabel.setText(formatParameter(p,false));
		}
		if (p != null && lowerLabel != null) {
			lowerLabel.setText(getUnits(p));
		}
		super.refreshShapes();
	}

	/* (non-Javadoc)
	 * @see PTMeter#onDrag(Point2D, MouseEvent, DObject)
	 */
	@Override
	public void onDrag(Point2D p, MouseEvent e, DObject host) {
		if (secondaryShape.getBounds2().contains(p) && isToggleable()) {
			host.setStatus(Toolbox.getString("NOTE_CLICK_TO_SET"));
		}
		else {
			super.onDrag(p,e,host);
		}
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#onPress(Point2D, MouseEvent, DObject)
	 */
	@Override
	public void onPress(Point2D p, MouseEvent e, DObject host) {
		startEdit(p, e, host, secondaryShape);
	}


}
