/*
 * An empty white row at depth one with no instruction: it can't be dropped onto, selected or
 * dragged, and its refreshStyle does nothing, so its look never changes.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class PlaceholderEntry extends InstructionEntry 
{
	PlaceholderEntry(EditorHost controller)
	{
		super(controller, null, 1, Color.WHITE); 
	}
	
	@Override
	protected ArrayList createChildren()
	{
		return new ArrayList();
	}
	
	@Override
	public boolean isDroppable() { return false; }
	@Override
	public boolean isSelectable() { return false; }
	@Override
	public InstructionEntry startDrag(DragGestureEvent e) { return null; }
	@Override
	protected void refreshStyle() {}
}
