/*
 * Pastes plain clipboard text into a UserData graphic at a given point, styled from the user-note
 * font preferences, then marks the data changed and fires a change event.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A subclass of DMenuItem that will take text from the clipboard, and paste it at the
 * specified position in a UserData graphic.
 */

public class PasteTextMenuItem extends DMenuItem {

    private UserData userData;
    private UserGraphicPoint target;
    private Transferable contents;

    public PasteTextMenuItem(Transferable contents, UserData userData, UserGraphicPoint target) {
        super(Toolbox.getString("MENU_PASTE_TEXT"));
        this.contents = contents;
        this.userData = userData;
        this.target = target;
    }

    @Override
    void performAction() throws UnsupportedFlavorException, IOException {
        String string = (String)contents.getTransferData(DataFlavor.stringFlavor);
        // Font name, face, size and palette colour come from preferences, falling back to
        // sansserif, plain, 16 and black when unset; the trailing -1 is passed through as given.
        userData.addText(target, string,
            new Font(Toolbox.prefs.get("usernote-fontname", "sansserif"),
                Toolbox.prefs.getInt("usernote-fontface", Font.PLAIN),
                Toolbox.prefs.getInt("usernote-fontsize", 16)
            ),
            PaletteColor.fromIndex(Toolbox.prefs.getInt("usernote-fontcolor", PaletteColor.BLACK.index)),
            -1
        );
        // Event code 8 is the same one PasteUserNoteMenuItem fires after adding text.
        userData.markChanged();
        userData.fireEvent(new DeviceEvent(userData, 8));
    }

}
