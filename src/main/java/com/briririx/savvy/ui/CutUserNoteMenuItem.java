package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserNote2;

import java.awt.Toolkit;

/**
 * Cut a User Note to the clipboard
 */

public class CutUserNoteMenuItem extends DMenuItem {
   private UserNote2 note;

   public CutUserNoteMenuItem(UserNote2 note) {
      super(Toolbox.getString("MENU_CUT_USERNOTE"));
      this.note = note;
   }

   /**
    * The note becomes both the clipboard contents and its owner before it is deleted from the
    * graphic.
    */
   @Override
   void performAction() {
      // Save the note to the clipboard ...
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(note, note);
      // Delete it from the graphic ...
      note.delete();
   }
}
