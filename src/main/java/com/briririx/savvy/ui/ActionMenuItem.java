/*
 * Reopens a saved window state from a recent-file entry, with the menu item labelled by the
 * entry's file name. When the item fires, it either loads the entry's URL into the current front
 * frame or builds a new frame at the saved bounds. It then records the entry again through
 * XmlUtil, and any exception becomes an error dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.RecentFile;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;

import java.awt.event.ActionEvent;

/** The menu item for reopening a saved window state.
 */
public class ActionMenuItem extends DMenuItem {

	private RecentFile recentFile;

    public ActionMenuItem(RecentFile recentFile) {
        super(recentFile.getFileName());
        this.recentFile = recentFile;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            AbstractFrame frame = null;
            // On Mac the Meta key picks reuse and elsewhere Ctrl does; with neither key held, a
            // new frame opens.
            if (reusesFrontFrame(event.getModifiers()))
                frame = WindowManager.get().getFrontFrame();
            else
                frame = new WindowFrame(recentFile.getBounds());
            frame.openUrl(recentFile.getUrl(), null);
            XmlUtil.addRecentFile(recentFile);
        } catch (Exception e) {
            Toolbox.showErrorDialog(e, parentComponent);
        }
    }

    /**
     * Left empty because actionPerformed above handles the whole click.
     */
    @Override
    void performAction() {}

    // true when the platform's reuse-front-frame modifier is held
    private boolean reusesFrontFrame(int modifiers) {
        if (Platform.isMac())
            return (modifiers & ActionEvent.META_MASK) == ActionEvent.META_MASK;
        else
            return (modifiers & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK;
    }

}
