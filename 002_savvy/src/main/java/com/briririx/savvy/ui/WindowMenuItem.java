/*
 * Menu item for one open frame: choosing it restores the frame if it is minimised, raises it and
 * then registers it with WindowManager as the active frame.
 */
package com.briririx.savvy.ui;

import java.awt.Frame;

public class WindowMenuItem extends ToggleMenuItem {
    private AbstractFrame window;

    public WindowMenuItem(AbstractFrame window, boolean selected) {
        super(window.getTitle(), selected);
        this.window = window;
    }

    @Override
    void runAction() {
        if (window.getState() == Frame.ICONIFIED) {
            window.setState(Frame.NORMAL);
        }
        window.toFront();
        WindowManager.getInstance().setActiveFrame(window);
    }

}
