package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;

/*
 * start a zoom marquee;
 * simulate a mouse drag
 */

public class StartZoomMarqueeMenuItem extends DMenuItem
{
    private ZoomPanel canvas;
    private MouseEvent pressEvent;

    public StartZoomMarqueeMenuItem( ZoomPanel canvas, MouseEvent pressEvent )
    {
	super( Toolbox.getString("MENU_START_ZOOM_MARQUEE"));

	this.canvas     = canvas;
	this.pressEvent = pressEvent;
    }

    @Override
    void performAction()
    {
        canvas.beginMarquee( pressEvent, ZoomPanel.ZOOM_MARQUEE );

        // nudge the marquee corner away from the press point

        canvas.updateMarquee( pressEvent.getX() + 30, pressEvent.getY() + 20 );
    }
}
