package com.briririx.savvy.ui;

import java.util.ArrayList;

/** A non-editable block showing a plus sign. */
class PlusBlock extends NonEditableBlock {

	/* package */ PlusBlock(EditorController editor, int textAlignment) {
		super(editor, textAlignment);
	}
	
	/* internal interface EntryPanel */
	protected ArrayList getChildComponents() {
		// A single bold "+" label is the whole content; nothing is editable.
		ArrayList result = new ArrayList();
		result.add(new BoldLabel("+"));
		return result;
	}

}
