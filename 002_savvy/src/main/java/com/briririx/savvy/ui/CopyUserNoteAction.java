/*
 * Menu item that puts one user note on the system clipboard. The note itself serves as both the
 * transferable contents and the clipboard owner.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserNote;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

public class CopyUserNoteAction extends DMenuItem
{
    private UserNote note;

    public CopyUserNoteAction(UserNote un)
    {
        super(Toolbox.getString("MENU_COPY_USERNOTE"));
        note=un;
    }

    @Override
    void performAction()
        {
            Clipboard c=Toolkit.getDefaultToolkit().getSystemClipboard();
            c.setContents(note,note);
        }
}
