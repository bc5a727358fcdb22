package com.briririx.savvy.model;

import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.canvas.Link;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class HelpLinkItem extends Item {
    private Link link;
    private DiagramContent diagram;

    private String label;
    private String key;

    private BackgroundStyle style = null;
    /**
     * link is passed to the link menu when the mouse is released.
     */
    public HelpLinkItem(String key, DiagramContent diagram, String label, Link link) {
        this.key = key;
        this.diagram = diagram;
        this.label = label;
        this.link = link;
    }

    public String toString() {
        return label;
    }

    /**
     * Handle a MOUSE-UP event.
     *
     * @param p the Point2D where the event occurred
     * @param me the MouseEvent
     * @param painter the Painter component in which the event occurred
     */
    public void onMouseRelease(Point2D p, MouseEvent me, Painter painter) {
        ViewUtils.showLinkMenu(me, key, link);
    }


    /**
     * Handle a MOUSE-DRAG event.
     *
     * @param p the Point2D in the painter's coordinate system
     * @param m the MouseEvent
     * @param painter the Painter component in which the event occurred
     */
    public void onMouseDrag(Point2D p, MouseEvent m, Painter painter) {
        // Hover feedback: shows the label and a hand cursor with the shared hover background.
        painter.setText(toString());
        painter.setBackground(styleFor(painter));
        painter.setCursor(ViewUtils.FINGER_CURSOR);
    }


    /**
     * Clears the text, selection and cursor set during hover.
     */
    public void onSelect(Painter painter) {
        painter.setText("");
        painter.setSelection((Selection)null);
        painter.setCursor((Cursor)null);
    }


    /**
     * Lazily built on first hover from that painter's graphics, then reused for every later
     * painter.
     */
    private BackgroundStyle styleFor(Painter painter) {
        if (style == null) style = new BackgroundStyle(painter.getGraphics(), PlotStyle.HOVER);
        return style;
    }

    public int getPriority() {
        return 800;
    }

}
