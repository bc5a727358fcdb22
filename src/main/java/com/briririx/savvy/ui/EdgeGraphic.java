/*
 * Draws one state-diagram transition as an arrow and reacts to hover. The constructor computes the
 * outline once, from the endpoint positions and the edge's place among parallel edges. On hover it
 * overlays a highlight and refills the editor's stBox with the transition's labels; on exit it
 * clears the overlay and leaves a single 10-pixel strut.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;

/**
 * Interactive graphic representing an edge in the state diagram.
 */
class EdgeGraphic extends Interactor {
	EdgeGraphic(GeneralProgrammerEditor e, StateTransition edge, int n, int of)
	{
		editor = e;
		this.edge = edge;
		// buildSymbol and the hover overlay reuse this shape, so they reflect the states'
		// positions at construction time.
		outline = buildArrow(edge, n, of);
	}
	
	@Override
	public String toString()
	{
		return "EdgeGraphic " + edge;
	}
	
	@Override
	public Symbol buildSymbol(RenderContext context)
	{
		ArrayList shapes = new ArrayList();
		shapes.add(new DShape(new Area(GeneralProgrammerEditor.STD_OUTLINE_STROKE.createStrokedShape(outline)), 
					new PaintStyle(ViewUtils.TRANSPARENT_WHITE, java.awt.Color.black, PaintStyle.OUTLINE)));
		shapes.add(new DShape(outline, GeneralProgrammerEditor.STD_EDGE_STYLE));
		return new Symbol(shapes);
	}
	
	@Override
	public int getCursor() { return 200; }
	
	@Override
	public void onMouseOver(Point2D pt, MouseEvent e, DObject hoverComponent)
	{
		 hoverComponent.setOverlay(new DShape(new Area(GeneralProgrammerEditor.STD_OUTLINE_STROKE.createStrokedShape(outline)), 
				 GeneralProgrammerEditor.STD_HOVER)); 
		 ArrayList stLabels = new ArrayList();
		 edge.addLabels(stLabels);
		 // Old labels are removed so only this edge's terms show, and each label is followed by a
		 // 5-pixel strut; the editor is then validated to lay them out.
		 editor.stBox.removeAll();
		 for (Iterator i = stLabels.iterator(); i.hasNext(); )
		 {
			 editor.stBox.add((Component)i.next());
			 editor.stBox.add(Box.createRigidArea(new Dimension(5, 0)));
		 }
		 editor.stBox.add(Box.createHorizontalGlue());
		 editor.stBox.invalidate();
		 editor.validate();

	}

	@Override
	public void onMouseExit(DObject hoverComponent)
	{
		// The cast picks the Shape2 overload of setOverlay for the null argument.
		hoverComponent.setOverlay((Shape2)null);
		editor.stBox.removeAll();
		editor.stBox.add(Box.createRigidArea(new Dimension(10, 0)));
		editor.stBox.invalidate();
		editor.validate();
	}
	
	/**
	 * Given a state-transition edge and parameters specifying multiplexing, constructs GeneralPath 
	 * containing the outline shape of this edge.
	 */
	private Shape buildArrow(StateTransition st,  // The edge
							 int n,               // The index of this edge in the parallel set that connect
												  // the same states.
							 int of)              // The total number of edges in that set.
	{
		final float NODE_DX = 30.0f;
		
		float x1, y1, x2, y2;
		{
			Point2D a = st.from.getPosition();
			// A transition with no target is drawn toward the editor's default location for state
			// 0.
			Point2D b = (st.to == null)? editor.getDefaultStateLocation(0): st.to.getPosition();

			x1 = (float)a.getX();
			y1 = (float)a.getY();
			x2 = (float)b.getX();
			y2 = (float)b.getY();
		}
		float dx = x2-x1;
		float dy = y2-y1;
		// If both positions coincide, dl is 0 and dx and dy become NaN (float 0/0).
		float dl = (float)Math.sqrt(dx*dx + dy*dy);
		dx /= dl;
		dy /= dl;
		
		// Multiplex the edge on top of any others that connect the same locations
		{
			assert n < of;
			// Spreads parallel edges about the centre line in 30-unit steps: with of=3, n=0,1,2
			// gives -30, 0 and +30; with of=2 it gives -15 and +15.
			float dadx = (n - ((float)(of-1))/2.0f)*NODE_DX;
			// A reversed edge has a flipped perpendicular, so negating when from's index is lower
			// puts a given n on the same side whichever way the edge runs.
			if (st.getFromIndex() < st.getToIndex())
				dadx = -dadx;
			float da = dadx*dx;
			float db = dadx*dy;
			// Both ends shift along the unit perpendicular (-dy, dx), scaled by dadx.
			x1 -= db;
			y1 += da;
			x2 -= db;
			y2 += da;
		}
		
		 
		
		float xctr = (x1+x2)/2.0f;
		float yctr = (y1+y2)/2.0f;
		
		// Each end stops 103 units short of its state's position; a 300-unit edge draws a 94-unit
		// line.
		float scl1 = 103.0f;
		float dx1 = dx*scl1;
		float dy1 = dy*scl1;
		// The arrowhead at the midpoint has two corners 10 units either side of the line and a tip
		// 30 units ahead along the direction.
		float scl3 = 10.0f;
		float dx3 = dx*scl3;
		float dy3 = dy*scl3;

		GeneralPath gp = new GeneralPath();
		gp.moveTo(x1+dx1, y1+dy1);
		gp.lineTo(xctr, yctr);
		gp.lineTo(xctr-dy3,yctr+dx3);	
		gp.lineTo(xctr+3*dx3, yctr+3*dy3);	
		gp.lineTo(xctr+dy3, yctr-dx3);
		// The path returns to the centre after the head before continuing to the far end.
		gp.lineTo(xctr, yctr);
		gp.lineTo(x2-dx1, y2-dy1);
		
		return gp;
	}

	
	private StateTransition edge;
	private Shape outline; 	// Outline shape of the edge
	final GeneralProgrammerEditor editor;
}
