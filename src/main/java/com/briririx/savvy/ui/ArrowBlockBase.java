/*
 * Base for fixed marker entries that hold no instruction and cannot be dropped on, selected or
 * dragged.
 */
package com.briririx.savvy.ui;

import java.awt.dnd.DragGestureEvent;

abstract class ArrowBlockBase extends InstructionEntry {
    ArrowBlockBase(EditorHost host, int treePosition) {
        // Passing null as the instruction ties the entry to no instruction.
        super(host, null, treePosition, Palette.LIGHTEST_GRAY_2);
    }

    @Override
    public boolean isDroppable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public InstructionEntry startDrag(DragGestureEvent e) {
        // Returning null means no drag starts from this entry.
        return null;
    }

    @Override
    protected void refreshStyle() {
        setBorder(Palette.RED_THICK_BORDER);
        setBackground(Palette.LIGHTEST_GRAY_2);
    }

}
