/*
 * Menu item that opens the "sfd.dvg" view of a function block and shows the block as an
 * interactor. A plain click uses the front frame, Ctrl opens a new frame, and Ctrl+Shift opens a
 * new frame but brings the original frame back to the front. The label appends the block's display
 * name, and the item is disabled if the block's device was locked for access at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.FunctionBlock;

/**
 * Opens up the associated affecting FB of the selected FB in the browser frame.
 */
public class JumpToAffectingFbMenuItem extends DMenuItem {

    private FunctionBlock item;

    public JumpToAffectingFbMenuItem(FunctionBlock fb) {
        super(Toolbox.getString("MENU_JUMP_TO_AFFECTING_FB") + fb.getDisplayName());
        item = fb;
        setEnabled(!fb.getDevice().isLockedForAccess());
    }

    /**
     * Builds a new context on each call, so every action creates two: one for the URL and one
     * passed alongside it.
     */
    private UrlDeviceContext affectingFbFile() {
        return new UrlDeviceContext(item, "sfd.dvg");
    }

    @Override
    void performAction() {
        AbstractFrame container = WindowManager.get().getFrontFrame();
        container.openUrl(affectingFbFile().getUrl(), affectingFbFile());
        // The cast requires the block to implement Interactor; otherwise ClassCastException is
        // thrown after the URL has already opened.
        container.showInteractor((Interactor) item);
    }

    @Override
    void performCtrlAction() {
        AbstractFrame container = WindowManager.newFrame(WindowManager.get().getFrontFrame());
        container.openUrl(affectingFbFile().getUrl(), affectingFbFile());
        container.showInteractor((Interactor) item);
    }

    @Override
    void performCtrlShiftAction() {
        AbstractFrame self = WindowManager.get().getFrontFrame();
        AbstractFrame container = WindowManager.newFrame(self);
        // The new frame is created first, then the original is raised, so the block opens in a
        // frame behind the current one.
        self.toFront();
        container.openUrl(affectingFbFile().getUrl(), affectingFbFile());
        container.showInteractor((Interactor) item);
    }
}
