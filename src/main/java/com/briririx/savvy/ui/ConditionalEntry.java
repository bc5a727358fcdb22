/*
 * Shows a ConditionalBlock as a foldable row: when expanded it lists the block's own labels, and
 * when folded it shows only a bold "If". Activating toggles the fold, and starting a drag expands
 * the block first.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class ConditionalEntry extends InstructionEntry
{
	ConditionalEntry(EditorHost controller, ConditionalBlock block, int depth)
	{
		super(controller, block, depth, ViewUtils.LIGHTEST_GRAY_4);
	}
	
	private ConditionalBlock getBlock() { return (ConditionalBlock)instruction; }
	
	@Override
	protected ArrayList createChildren()
	{
		ArrayList a = new ArrayList();
		if (getBlock().isExpanded())
			getBlock().addLabels(a);
		else
			a.add(new BoldLabel("If"));
		return a;
	}

	@Override
	protected boolean isHighlighted()
	{
		return getBlock().isHighlighted();
	}
	
	@Override
	public boolean isFoldable() { return true; }
	
	@Override
	public String getLabel() { return Toolbox.getString(getBlock().isExpanded()? "GPE_UNFOLD": "GPE_FOLD"); }
	
	@Override
	public boolean activate()
	{
		getBlock().setExpanded(!getBlock().isExpanded());
		// Returns true, where the base class returns false, to report that activation changed
		// something.
		return true;
	}
	
	@Override
	public InstructionEntry startDrag(DragGestureEvent e)
	{
		getBlock().setExpanded(true);
		return super.startDrag(e);
	}
}
