/*
 * A check menu item for one application frame: a click restores the frame if it is iconified,
 * brings it to the front and passes it to WindowManager.changeWindow.
 */
package com.briririx.savvy.ui;

import java.awt.Frame;

public class WindowMenuItem extends AbstractCheckMenuItem {

    public WindowMenuItem(AbstractFrame frame, boolean active) {
        super(frame.getTitle(), active);
        f = frame;
    }
    
    void onPlainClick() {
        if (f.getState() == Frame.ICONIFIED)
            f.setState(Frame.NORMAL);
        f.toFront();
        WindowManager.get().changeWindow(f);
    }
 
    private AbstractFrame f;
}
