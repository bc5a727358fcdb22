/*
 * Pastes a copied user note into a UserData graphic at a given point, reusing the note's own text,
 * font and style instead of the preference defaults that plain-text pasting uses.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.TextGraphic;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.model.UserNote2;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A subclass of DMenuItem that will take a user note from the clipboard, and paste it at
 * the specified position in a UserData insertion point.
 */

public class PasteUserNoteMenuItem extends DMenuItem {

    private UserData userData;
    private UserGraphicPoint target;
    private Transferable contents;

    public PasteUserNoteMenuItem(Transferable contents, UserData userData, UserGraphicPoint target) {
        super(Toolbox.getString("MENU_PASTE_USERNOTE"));
        this.contents = contents;
        this.userData = userData;
        this.target = target;
    }

    @Override
    void performAction() throws UnsupportedFlavorException, IOException {
        // getTransferData throws UnsupportedFlavorException when the contents lack
        // UserNote2.flavor, and that exception propagates out of performAction.
        UserNote2 note2 = (UserNote2)contents.getTransferData(UserNote2.flavor);
        TextGraphic note = note2.getNote();
        // getStyle fills the same argument that PasteTextMenuItem fills with a palette colour.
        userData.addText(target, note.getName2(), note.getFont(), note.getStyle(), -1);
        userData.markChanged();
        userData.fireEvent(new DeviceEvent(userData, 8));
    }

}
