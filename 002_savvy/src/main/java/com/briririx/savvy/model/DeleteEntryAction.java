package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ParamTrace;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SelectTool;
import com.briririx.savvy.connections.ShapeGroup;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Canvas element that removes its trace entry when the mouse is released over it.
 */
public class DeleteEntryAction extends CanvasElement 
{

    private SelectTool handler;
    private ParamTrace entry;

	public DeleteEntryAction(ParamTrace entry, SelectTool handler) {
        this.handler = handler;
        this.entry = entry;
    }

	@Override
	public String toString() {
	    return Toolbox.localize("LABEL_DELETE_ENTRY");
    }

    @Override
    public ShapeGroup getGroup(RenderContext rc) {
        return ShapeGroup.ENTRY;
    }
    
    @Override
    public void onRelease(Point2D pt, MouseEvent e, Attributes a) {
        // Removes on release, not press, so moving the pointer away before releasing cancels the
        // delete.
        handler.removeEntry(entry);
    }

    @Override
    public void onEnter(Point2D pt, MouseEvent e, Attributes a) {
        a.setHoverText(toString());
        a.setCursor(PathShape.DELETE_CURSOR);
    }
    
    @Override
    public void onLeave( Attributes a ) {
        // Clears the hover text and shape that onEnter or the hover handling set.
        a.setHoverText("");
        a.setHoverShape((Drawable)null);
    }
    
    @Override
    public int getZOrder() {
        // A high z-order keeps the delete target drawn over ordinary elements.
        return 900;
    }
    
}
