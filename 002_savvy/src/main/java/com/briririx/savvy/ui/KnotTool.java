/*
 * Mouse handling for editing a curve's knots on a canvas. Canvas coordinates are divided by 0.01
 * and rounded to get integer device units, with y negated. A right-button press picks the nearest
 * knot, and each drag moves it through the owner and refreshes the view. Release clears the
 * selection. A context menu offers view, add, edit, delete, clear and reset actions. The only
 * state kept between calls is selectedKnot, which is set on press and cleared on release or popup.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;

import javax.swing.JPopupMenu;

class KnotTool extends RenderContext {
	final CamPwlProgramEditor owner;
	
	KnotTool(CamPwlProgramEditor owner, Symbol shapeGroup, RenderRule style) {
		super(shapeGroup,style);
		this.owner=owner;
	}
	
	@Override
	public boolean allowsDrag() { return true; }

	@Override
	public void mouseDragged(double x,double y) { 
		if (selectedKnot!=null) {
			// Example: x=1.234 gives 123, and y=-0.5 gives 50, because canvas y grows the other
			// way.
			int deviceX=(int) Math.round(x/0.01);
			int deviceY=(int) Math.round(-y/0.01);
			owner.moveKnot(selectedKnot,deviceX,deviceY);
			owner.refresh();
		}
		// The position label updates on every drag, even with no knot selected. A NaN x blanks it.
		String text="";
		if (!Double.isNaN(x)) {
			text=CamPwlProgramEditor.formatCoordinate(owner.parameter,0,x/0.01)
				+", "
				+CamPwlProgramEditor.formatCoordinate(owner.parameter,1,-y/0.01);
		}
		owner.positionLabel.setText(text);
	}

	@Override
	public void mousePressed(double x,double y, MouseEvent e) {
		// Only a right press that is not the popup trigger starts a drag. The popup gesture goes
		// to showPopup instead.
		if (ViewUtils.isRightButtonDown(e) && !e.isPopupTrigger()) {
			int deviceX=(int) Math.round(x/0.01);
			int deviceY=(int) Math.round(-y/0.01);
			selectedKnot=findKnotNear(deviceX,deviceY);
			if (selectedKnot!=null) {
				selectedKnot.dragging=true;
				owner.moveKnot(selectedKnot,deviceX,deviceY);
				owner.refresh();
			}
		}
	}
	@Override
	public void mouseReleased(double x, double y, MouseEvent e) {
		if (selectedKnot!=null) {
			selectedKnot.dragging=false;
			selectedKnot=null;
			owner.refresh();
		}
	}

	@Override
	public boolean allowsPopup() { return true; }

	@Override
	public void showPopup(Point2D p, MouseEvent e) {
		// Opening the menu drops any selection, so a later drag event cannot move a knot.
		selectedKnot=null;

		int deviceX=(int) Math.round(p.getX()/0.01);
		int deviceY=(int) Math.round(-p.getY()/0.01);
		Knot hitMe=findKnotNear(deviceX, deviceY);
		
		JPopupMenu	menu=new JPopupMenu();

		menu.add(new ViewAction(getCanvas(),e));
		menu.addSeparator();
		
		// Adding is offered only while there are fewer than 100 knots.
		if (owner.knots.size()<100) {
			menu.add(new AddKnotAction(owner,deviceX,deviceY));
		}
		if (hitMe!=null) {
			menu.add(new EditKnotAction(owner,hitMe));
		}
		if (hitMe!=null) {
			menu.add(new DeleteKnotAction(owner,hitMe));
		}
		
		menu.addSeparator();
		menu.add(new ClearKnotsAction(owner));
		menu.add(new ResetCurveAction(owner));
		ViewUtils.showPopup(menu,e);
	}

	/**
	 * A linear scan keeps the knot with the smallest squared distance, and ties keep the earlier
	 * knot. It returns null for an empty list or when the best squared distance exceeds 100000.
	 * Example: a knot at (0,0) and a point at (300,100) give 90000+10000=100000, which still hits.
	 */
	private Knot findKnotNear(int deviceX, int deviceY) {
		double minDist=Double.MAX_VALUE;
		Knot hitMe=null;
		for(Iterator itr=owner.knots.iterator(); itr.hasNext();) {
			Knot k=(Knot) itr.next();
			double dx=deviceX-k.x;
			double dy=deviceY-k.y;
			double distSqr=dx*dx+dy*dy;
			if (distSqr<minDist) {
				minDist=distSqr;
				hitMe=k;
			}
		}
		if (minDist>100000) {
			hitMe=null;
		}		
		return hitMe;
	}
	
	private Knot selectedKnot=null;
}
