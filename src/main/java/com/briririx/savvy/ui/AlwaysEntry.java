/*
 * Shows a fixed header row in the instruction list: a bold label whose text is looked up under the
 * ALWAYS key, at depth zero with no instruction, that can't be dropped onto and refuses to start a
 * drag.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class AlwaysEntry extends InstructionEntry {
	
	AlwaysEntry(EditorHost controller) 
	{
		// With a null instruction, refreshStyle skips prepareLayout and isHighlighted returns
		// false.
		super(controller, null, 0, ViewUtils.LIGHTEST_GRAY_3);
	}
	
	/* (non-Javadoc)
	 * @see com.briririx.savvy.ui.InstructionEntry#createChildren()
	 */
	@Override
	protected ArrayList createChildren()
	{
		ArrayList a = new ArrayList();
		a.add(new BoldLabel(Toolbox.getString("ALWAYS")));
		return a;
	}

	@Override
	public boolean isDroppable()
	{
		return false;
	}
	
	@Override
	public InstructionEntry startDrag(DragGestureEvent e)
	{
		return null;
	}
}
