/*
 * Draws one state node as a circle of radius 100 around the origin, with the node's label inside
 * it. The circle uses the selected style when the render context's parameter value equals the
 * node's index. Releasing the mouse puts a ring-shaped hover overlay on the drawn object, and
 * hovering clears it. Transfers carry the toString text as a plain string selection.
 */
package com.briririx.savvy.ui;

import java.awt.Shape;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;

/** 
  * Interactor drawing a state of the state diagram as a labelled circle
  * centered on the origin.
  */

class StateGraphic extends Interactor {
	
	final GeneralProgrammerEditor editor;
	Node2 node;
	
	StateGraphic(GeneralProgrammerEditor e, Node2 n) {
		super();
		editor = e;
		node = n;
	}
	
	@Override
	public String toString() {
		return "StateGraphic " + node;
	}
	
	// circular outline centered on the origin
	private Shape outline() {
		// The box starts at (-100,-100) and is 200 wide and 200 high. The drawn circle and the
		// release overlay both come from here, so they always line up.
		return new Ellipse2D.Float(-100.0f, -100.0f, 200.0f, 200.0f);
	}
	
	@Override
	public Symbol tooltipAt(RenderContext c) {
		// The context has to be a ParameterNode; any other RenderContext makes this cast throw.
		ParameterNode parameters = (ParameterNode)c;
		ArrayList atomList = new ArrayList();
		// For example, a parameter value of 3 with node.index 3 picks the selected style; any
		// other value picks the plain style.
		PaintStyle style = (parameters.getParameterValue() == node.index) 
			? GeneralProgrammerEditor.STD_SEL_STATE_STYLE
			: GeneralProgrammerEditor.STD_STATE_STYLE;
		atomList.add(new DShape(outline(), style)); 
		atomList.add(new DString(0.0f, 13.0f, 180.0f, GeneralProgrammerEditor.STD_STATE_FONT, 1, node.label));
		return new Symbol(atomList);
	}
	
	@Override
	public int getCursor() {
		return 100;
	}
	
	@Override
	public void onRelease(Point2D point, MouseEvent ev, DObject obj) {
		// The stroked outline becomes a filled Area, so only the ring is painted with the hover
		// style, not the whole disc.
		obj.setOverlay(new DShape(new Area(GeneralProgrammerEditor.STD_OUTLINE_STROKE.createStrokedShape(outline())), GeneralProgrammerEditor.STD_HOVER));
	}
	
	@Override
	public void onHover(DObject obj) {
		obj.setOverlay((Shape2)null); 
	}
	
	@Override
	public Interactor hitTest(double x, double y) {
		// Every point counts as a hit; nothing checks whether it falls inside the circle.
		return this;
	}
	
	@Override
	public int getFlags() {
		return 2;
	}
	
	@Override
	public Transferable createTransferable() {
		return new StringSelection(toString());
	}
}
