package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;

public class SelectMarqueeMenuItem extends DMenuItem {
    private MarqueeCanvas marquee;
    private MouseEvent event;

    /**
     * The mouse event is kept so the marquee starts at the point where the menu was opened.
     */
    public SelectMarqueeMenuItem(MarqueeCanvas marquee, MouseEvent event) {
        super(Toolbox.getString("MENU_START_SELECT_MARQUEE"));
        this.marquee = marquee;
        this.event = event;
    }
    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        marquee.startMarquee(event, MarqueeCanvas.SELECT_MARQUEE);
        // Drags 30 by 20 pixels from the start so the marquee is visible at once.
        marquee.dragMarquee(event.getX()+30, event.getY()+20);
    }

}
