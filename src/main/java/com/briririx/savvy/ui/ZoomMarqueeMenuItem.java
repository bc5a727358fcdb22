package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;

public class ZoomMarqueeMenuItem extends DMenuItem {
    private ZoomPanel canvas;
    private MouseEvent event;

    /**
     * The mouse event is kept so the zoom marquee starts where the menu was opened.
     */
    public ZoomMarqueeMenuItem(ZoomPanel canvas, MouseEvent event) {
        super(Toolbox.getString("MENU_START_ZOOM_MARQUEE"));
        this.canvas = canvas;
        this.event = event;
    }
    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        canvas.beginMarquee(event, ZoomPanel.ZOOM_MARQUEE);
        // Drags 30 by 20 pixels so the zoom marquee is visible before the user moves.
        canvas.updateMarquee(event.getX()+30, event.getY()+20);
    }

}
