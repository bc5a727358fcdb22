package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

/**
 * Instruction entry labelled 'on entry'; it cannot be dropped onto or dragged.
 */
class OnEntryItem extends InstructionEntry {

    OnEntryItem(EditorHost h) {
        // Has no node, and its index is 0.
        super(h, null, 0, ViewUtils.LIGHTEST_GRAY_3);
    }

    @Override
    protected ArrayList createChildren() {
    	ArrayList kids = new ArrayList();
        kids.add(new BoldLabel(Toolbox.getString("ON_ENTRY")));
        return kids;
    }

    @Override
    public boolean isDroppable() {
        // Returning false stops other instructions from being dropped onto this fixed first row.
        return false;
    }
    
    @Override
    public InstructionEntry startDrag(DragGestureEvent ev) {
    	// not draggable
    	return null;
    }
}
