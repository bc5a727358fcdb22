package com.briririx.savvy.ui;

import java.awt.dnd.DragGestureEvent;

/** A token that can't be dragged or dropped on.
		 Used for operator symbols. */
abstract class NonEditableBlock extends EntryPanel {

	/* package */ NonEditableBlock(EditorController editor, int textAlignment) {
		// No instruction behind it; it only shows an operator symbol.
		super(editor, null, textAlignment, ViewUtils.PANEL_BG);
	}


	/**
	 * Always resets to the entry border and operator background, whatever happened before.
	 */
	protected void updateAppearance() {
		setBorder(ViewUtils.ENTRY_BORDER);
		setBackground(ViewUtils.PANEL_BG);
	}

	public boolean isDraggable() {
		return false;
	}

	public boolean isDroppable() {
		return false;
	}
	
	/**
	 * Returns null, so no entry is handed to a drag.
	 */
	public EntryPanel startDrag(DragGestureEvent e) {
		return null;
	}

}
