package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserNote2;

/**
 * Opens the note editor on an existing user note (the note's popup in the SFD editor).
 */
public class EditNoteMenuItem extends DMenuItem
{
	/** The note to edit */
	private UserNote2 note;

	public EditNoteMenuItem(UserNote2 theNote)
	{
		super(Toolbox.getString("MENU_NOTE_EDIT"));
		note = theNote;
	}

	@Override
	void performAction()
	{
		// An existing note keeps its own point, so none is passed.
		new UserNoteEditor(null, note.getDevice().getUserData(), note.getNote(), null);
	}

}
