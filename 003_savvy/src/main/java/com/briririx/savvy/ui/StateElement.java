/*
 * A diagram item that draws one state as a circle of radius 100 around its location, with the
 * state's name inside. The circle gets the selected fill when the node controller reports this
 * state's index as the current one, and the plain fill otherwise. Dragging lights up the circle's
 * outline and selecting clears the painter's highlight. A hit test always returns the item itself,
 * and copying yields the text from toString.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.diagram.TextGlyph;

import java.awt.Shape;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Objects;

/** A State Item in an Item tree for the state editor. */
class StateElement extends Item {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	State state;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ StateElement(GeneralProgrammerEditor editor, State state) {
		this.state = state;
		// The editor is only checked for null; it is not kept.
		Objects.requireNonNull(editor);
	}
	
	// -----------------------------------------------------------------
	// * toString
	
	/* internal interface Item */
	public String toString() {
		return "StateGraphic " + state;
	}
	
	// -----------------------------------------------------------------
	// * circleShape
	
	/** Returns a new circle centered at (0, 0) with radius 100. */
	private Shape circleShape() {
		// Fill and drag outline both use this shape, so they always line up.
		return new Ellipse2D.Float(-100, -100, 200, 200);
	}

	// -----------------------------------------------------------------
	// * createView

	/* internal interface Item */
	public BackgroundPreview createView(DiagramContent parent) {
		// The parent must be a StateNodeController; any other kind of parent throws
		// ClassCastException here.
		StateNodeController sns = (StateNodeController) parent; // or die trying
		ArrayList content = new ArrayList();
		// For example, a controller state index of 2 and a state.index of 2 give the selected
		// style; any other pair gives the standard style.
		PlotStyle backStyle = (sns.getStateIndex() == state.index)
			? GeneralProgrammerEditor.STD_SEL_STATE_STYLE
			: GeneralProgrammerEditor.STD_STATE_STYLE;
		content.add(new BackgroundStyle(circleShape(), backStyle));
		content.add(new TextGlyph(0, 13, 180, GeneralProgrammerEditor.STD_STATE_FONT, 1, state.name));
		return new BackgroundPreview(content);
	}
	
	// -----------------------------------------------------------------
	// * getPriority
	
	/* internal interface Item */
	public int getPriority() {
		return 100;
	}
	
	// -----------------------------------------------------------------
	// * onMouseDrag
	
	/* override for Item interface */
	@Override
	public void onMouseDrag(Point2D loc, MouseEvent e, final Painter owner) {
		// The circle's stroked outline is turned into an area, so only the ring is highlighted and
		// not the inside.
		owner.setHighlight(
			new BackgroundStyle(
				new Area(GeneralProgrammerEditor.STD_OUTLINE_STROKE.createStrokedShape(circleShape())),
				GeneralProgrammerEditor.STD_HOVER));
	}

	// -----------------------------------------------------------------
	// * onSelect

	@Override
	/* internal interface Item */
	public void onSelect(Painter owner) {
		// The selected look comes from the fill chosen in createView, not from the painter's
		// highlight.
		owner.setHighlight((Selection)null); // we manage selection ourselves.
	}

	// -----------------------------------------------------------------
	// * findAt

	@Override
	/* internal interface Item */
	public Item findAt(double relX, double relY) {
		// There are no child items, so any point that reaches this item hits the whole state.
		return this;
	}
	
	// -----------------------------------------------------------------
	// * getIndex

	/* internal interface Item */
	public int getIndex() {
		return 2;
	}

	// -----------------------------------------------------------------
	// * createTransferable
	
	/* internal interface Item */
	public Transferable createTransferable() {
		// The transferred text is "StateGraphic " followed by the state's string form.
		return new StringSelection(toString());
	}

}
