/*
 * A canvas item for one transition, built from an arrow-shaped path worked out once at
 * construction between the two states' locations and shifted sideways when several edges join the
 * same states. createView paints that path as a stroked outline and as an edge-styled fill. The
 * drag callback highlights the outline and fills the editor's status box with the transition's
 * rule components. onSelect clears the highlight and empties that box again.
 */
package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.Box;

import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.canvas.Selection;

/** A canvas item that draws a transition edge in the GeneralProgrammerEditor
* and shows the edge's rules in the editor's status box while hovered.
*/
class EdgeGraphic extends Item {
	/** The edge this Item will display */
	private Transition e;
	
	/** The shape of this edge; computed on creation. */
	private Shape arrow;
	
	/**
	 * Taken from GeneralProgrammerEditor's assertion status, so the index check in computeArrow
	 * runs only when assertions are on for that class.
	 */
	private static final boolean assertionsOff = !GeneralProgrammerEditor.class.desiredAssertionStatus();
	
	/** The outer editor. */
	final GeneralProgrammerEditor editor;
	
	/** Creates the graphic for edge number index out of total edges drawn between the same states. */
	EdgeGraphic(GeneralProgrammerEditor editor, Transition e, int index, int total) {
		super();
        Objects.requireNonNull(editor);
        this.editor = editor;
		this.e = e;
        arrow = computeArrow(e, index, total);
	}
    
    @Override
    public String toString() {
        return "EdgeGraphic " + e;
    }
	
	@Override
	public BackgroundPreview createView(DiagramContent content) {
		ArrayList list = new ArrayList();
        // The outline is an Area made by stroking the arrow path with the standard outline stroke,
        // and the plain path follows with the edge style.
        list.add(new BackgroundStyle(new Area(GeneralProgrammerEditor.STD_OUTLINE_STROKE.createStrokedShape(arrow)), PlotStyle.OUTLINE));
		list.add(new BackgroundStyle(arrow, GeneralProgrammerEditor.STD_EDGE_STYLE));
		return new BackgroundPreview(list);
	}
	
	@Override
	public int getPriority() {
		return 200;
	} 
	
	@Override
	public void onMouseDrag(Point2D p, MouseEvent e, Painter painter) {
        painter.setHighlight(new BackgroundStyle(new Area(GeneralProgrammerEditor.STD_OUTLINE_STROKE.createStrokedShape(arrow)), GeneralProgrammerEditor.STD_HOVER));
		ArrayList rules = new ArrayList();
        this.e.addRuleLines(rules);
        // Clearing first stops rule lines from earlier callbacks from piling up in the box.
        editor.stBox.removeAll();
        for (Iterator it = rules.iterator(); it.hasNext();) {
            Component c = (Component) it.next();
            editor.stBox.add(c);
            // Each rule component is followed by a 5-pixel gap, and the glue added after the loop
            // pushes the row to the left.
            editor.stBox.add(Box.createRigidArea(new Dimension(5,0)));
        }
        editor.stBox.add(Box.createHorizontalGlue());
        // Both invalidate and validate are needed before the new children are laid out and shown.
        editor.stBox.invalidate();
        editor.validate();
	}
	
	@Override
	public void onSelect(Painter painter) {
		// A null selection removes any highlight left by the drag callback.
		painter.setHighlight((Selection) null);
        editor.stBox.removeAll();
        editor.stBox.add(Box.createRigidArea(new Dimension(10,0)));
        editor.stBox.invalidate();
        editor.validate();
	}
	
		
	/** Compute and return a shape for the path of this edge on its canvas. */
	private Shape computeArrow(Transition e, int index, int total) {
        Point2D.Float to;
        Point2D.Float from = e.fromState.getLocation();
        if (e.toState == null) {
            // A transition with no target state is drawn toward the editor's default state
            // location 0.
            to = editor.getDefaultStateLocation(0);
        } else {
            to = e.toState.getLocation();
        }
		float sx = (float) from.getX();
		float sy = (float) from.getY();
		float ex = (float) to.getX();
		float ey = (float) to.getY();
        float xsp = ex - sx;
        float ysp = ey - sy;
        // r and s form the unit vector from start to end, and (-s, r) is perpendicular to it.
        float q = (float) Math.sqrt(xsp*xsp+ysp*ysp);
        float r = xsp / q;
        float s = ysp / q;
        if (!assertionsOff && index >= total) throw new AssertionError();
        // Shift parallel edges sideways, 30 apart, centred on the line between the states.
        float w = 30.0f*(index-(total-1.0f)/2.0f);
        // The sign flip makes the side an edge is shifted to depend on whether the from index is
        // below the to index.
        if (e.getFromIndex() < e.getToIndex()) w = -w;
        float p = r*w;
        float t = s*w;
        sx = sx - t; 
        sy = sy + p;
        ex = ex - t;
        ey = ey + p;
		float mx = (sx + ex) / 2;
		float my = (sy + ey) / 2;
        // Both ends are trimmed by 103 units along the line.
        float headoffX = r*103.0f;
        float headoffY = s*103.0f;
        float leftwingX = r*10.0f;
        float leftwingY = s*10.0f;
        // At the midpoint the head has wings 10 units out on each side and a tip 30 units ahead,
        // pointing toward the target.
        float rightwingX = 3.0f*leftwingX;
        float rightwingY = 3.0f*leftwingY;
		GeneralPath gp = new GeneralPath();
		gp.moveTo(sx + headoffX, sy + headoffY);
		gp.lineTo(mx, my);
		gp.lineTo(mx - leftwingY, my + leftwingX);
		gp.lineTo(mx + rightwingX, my + rightwingY);
		gp.lineTo(mx + leftwingY, my - leftwingX);
		gp.lineTo(mx, my);
		gp.lineTo(ex - headoffX, ey - headoffY);
		return gp;
	}
	
	
}
