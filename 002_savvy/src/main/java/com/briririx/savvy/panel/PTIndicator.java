package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * Indicator that lights up when the parameter value is non-zero.  Subclasses
 * supply the style of the ring when lit through getRingStyle().
 */
public abstract class PTIndicator extends ParameterTile {

	private static final Color dimColor = new Color(0xcccccc);	// the standard dimmed-out color
	private static final Color lightColor = new Color(0xd0d0d0);
	protected static final PaintStyle offStyle =
		new PaintStyle(dimColor, dimColor, PaintStyle.FILLED);
	protected static final PaintStyle onStyle =
		new PaintStyle(lightColor, lightColor, PaintStyle.FILLED);

// shapes for all of the graphics
	private static GeneralPath bodyShape2 = null;
	protected static GeneralPath outerRingShape = null;
	protected static GeneralPath innerRingShape = null;
	static {
		try {
			bodyShape2 = PathShape.parsePath("O 36 60 120");
		// optional outer ring
			outerRingShape = PathShape.parsePath("O 31 55 130");
		// inner ring
			innerRingShape = PathShape.parsePath("O 46 70 100");
		} catch (Exception e) {
			Toolbox.logException(e);
		}
	}

	protected PathShape bodyItem = null;
	protected PathShape ringItem = null;


	/**
	 * Class constructor.
	 */
	public PTIndicator(UserData.PanelTileD tf, Parameter p) {
		super(tf, p);
	}


	@Override
	public String toString() {
		return "Green indicator panel tile " + parameter.toString();
	}


	/**
	 * Adds the body and the ring items.
	 */
	@Override
	protected void addShapes(ArrayList shapes, RenderContext rc) {
		super.addShapes(shapes, rc);
		bodyItem = new PathShape(getBodyShape(), offStyle, rc);
		shapes.add(bodyItem);
		// The ring uses the inner ring shape; outerRingShape is offered to subclasses.
		ringItem = new PathShape(innerRingShape, offStyle, rc);
		shapes.add(ringItem);

        // The styles are set only when there is a parameter. updateDisplay() reads its value.
        if (parameter != null)
		    refreshDisplay();
	}


	@Override
	protected void updateDisplay() {
		if (bodyItem != null && ringItem != null) {
			// Any non-zero value, including a negative one, lights the indicator.
			boolean lit = (parameter.getValue() != 0);
			bodyItem.setStyle(lit ? onStyle : offStyle);
			// The body and ring switch together. The ring's lit style comes from the subclass,
			// while the body uses the shared onStyle.
			ringItem.setStyle(lit ? getRingStyle() : offStyle);
		}
	}


	/**
	 * Returns the style of the ring when lit.
	 */
	protected abstract PaintStyle getRingStyle();


	/**
	 * Override to use another body shape.
	 */
	protected GeneralPath getBodyShape() {
		return bodyShape2;
	}


}
