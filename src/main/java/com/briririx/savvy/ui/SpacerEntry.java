/*
 * An empty white row with no instruction that can't be dragged, dropped onto or selected, and that
 * never restyles.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class SpacerEntry extends InstructionEntry 
{
	SpacerEntry(EditorHost host)
	{
		super(host, null, 1, Color.WHITE);
	}
	
	@Override
	protected ArrayList createChildren() { return new ArrayList(); }
	
	@Override
	public InstructionEntry startDrag(DragGestureEvent e) { return null; }
	@Override
	public boolean isDroppable() { return false; }
	@Override
	public boolean isSelectable() { return false; }
	@Override
	protected void refreshStyle() {}
	@Override
	public Dimension getPreferredSize() { return new Dimension(400, 2000); }

}
