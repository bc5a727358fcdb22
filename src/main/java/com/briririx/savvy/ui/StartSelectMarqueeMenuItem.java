package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;

/*
 * start a select marquee;
 * simulate a mouse drag
 */

public class StartSelectMarqueeMenuItem extends DMenuItem
{
    private ZoomPanel canvas;
    private MouseEvent pressEvent;

    public StartSelectMarqueeMenuItem( ZoomPanel canvas, MouseEvent pressEvent )
    {
	super( Toolbox.getString("MENU_START_SELECT_MARQUEE"));

	this.canvas     = canvas;
	this.pressEvent = pressEvent;
    }

    @Override
    void performAction()
    {
        // The press event is the one saved when the menu opened, so the marquee is anchored where
        // the user clicked.
        canvas.beginMarquee( pressEvent, ZoomPanel.SELECT_MARQUEE );

        // nudge the marquee corner away from the press point

        canvas.updateMarquee( pressEvent.getX() + 30, pressEvent.getY() + 20 );
    }
}
