package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserNote2;

/**
 * Menu item to delete a note.
 */
public class DeleteNoteMenuItem extends DMenuItem
{
	/** The note to delete */
	private UserNote2 note;
	
	/**
     * Create a DeleteNoteMenuItem context.
     */
    public DeleteNoteMenuItem(UserNote2 theNote)
    {
        super(Toolbox.getString("MENU_NOTE_DELETE"));
		note = theNote;
    }

    @Override
    void performAction()
    {
		// The note removes itself; this item holds no other state.
		note.delete();
    }

}
