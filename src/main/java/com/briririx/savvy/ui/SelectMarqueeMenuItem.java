package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;

public class SelectMarqueeMenuItem extends DMenuItem {
    private ZoomPanel canvas;
    private MouseEvent event;

    /**
     * The mouse event is kept so the marquee starts at the point where the menu was opened.
     */
    public SelectMarqueeMenuItem(ZoomPanel canvas, MouseEvent event) {
        super(Toolbox.getString("MENU_START_SELECT_MARQUEE"));
        this.canvas = canvas;
        this.event = event;
    }
    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        canvas.beginMarquee(event, ZoomPanel.SELECT_MARQUEE);
        // Drags 30 by 20 pixels from the start so the marquee is visible at once.
        canvas.updateMarquee(event.getX()+30, event.getY()+20);
    }

}
