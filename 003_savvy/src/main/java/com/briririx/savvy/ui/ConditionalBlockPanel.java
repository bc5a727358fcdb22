/*
 * A panel labelled "Then" that stands for a conditional block in the instruction editor. It is
 * drawn with the conditional-block colour, takes its completeness from the block it wraps, and
 * never starts a drag.
 */
package com.briririx.savvy.ui;

import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

/** A block showing "Then" for a conditional block. */
class ConditionalBlockPanel extends EntryPanel {
	
	/* package */ ConditionalBlockPanel(EditorController editor, GeneralProgrammerEditor.ConditionalBlock block, int textAlignment) {
		super(editor, block, textAlignment, ViewUtils.CONDITIONAL_BACKGROUND);
	}

	// -----------------------------------------------------------------
	// * getConditionalBlock
	
	private GeneralProgrammerEditor.ConditionalBlock getConditionalBlock() {
		// Casts the inherited instruction field; this holds as long as that field is the
		// ConditionalBlock given to the constructor.
		return (GeneralProgrammerEditor.ConditionalBlock)instruction;
	}
	
	// -----------------------------------------------------------------
	// * getChildComponents

	/* override for EntryPanel */
	@Override
	protected ArrayList getChildComponents() {
		ArrayList result = new ArrayList();
		result.add(new BoldLabel("Then"));
		return result;
	}

	// -----------------------------------------------------------------
	// * isComplete

	/* override for EntryPanel */
	@Override
	protected boolean isComplete() {
		return getConditionalBlock().isComplete();
	}
	
	// -----------------------------------------------------------------
	// * startDrag
	
	@Override
	public EntryPanel startDrag(DragGestureEvent e) {
		// Returning null means no panel is picked up when a drag starts on this block.
		return null;
	}
}
