/*
 * A "Then" label entry tied to a ConditionalBlock. It is highlighted whenever that conditional is,
 * and it cannot be dragged on its own.
 */
package com.briririx.savvy.ui;


import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class ThenBlock extends InstructionEntry {

    ThenBlock(EditorHost host, ConditionalBlock c, int treePosition) {
        super(host, c, treePosition, Palette.LIGHTEST_GREEN_2);
    }

    private ConditionalBlock getConditionalBlock() {
        // The constructor passes the ConditionalBlock as the instruction, so this cast holds for
        // entries made through it.
        return (ConditionalBlock)instruction;
    }

    @Override
    protected ArrayList createChildren() {
        ArrayList swc = new ArrayList();
        swc.add(new BoldLabel("Then"));
        return swc;
    }

    @Override
    protected boolean isHighlighted() {
        return getConditionalBlock().isHighlighted();
    }

    @Override
    public InstructionEntry startDrag(DragGestureEvent e) {
        // Returning null refuses any drag that starts here.
        return null;
    }

}
