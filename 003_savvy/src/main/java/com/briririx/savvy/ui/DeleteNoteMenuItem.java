/*
 * Menu command bound to one note; choosing it calls saveAndNotify on that note.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserNote2;

public class DeleteNoteMenuItem extends DMenuItem {
    private UserNote2 note;

    public DeleteNoteMenuItem(UserNote2 note) {
        super(Toolbox.getString("MENU_NOTE_DELETE"));
        this.note = note;
    }

    @Override
    void perform() {
        note.saveAndNotify();
    }
}
