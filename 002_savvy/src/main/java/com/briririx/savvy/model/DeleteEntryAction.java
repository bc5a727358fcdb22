/*
 * An Interactor that deletes one ParamTrace entry through the SelectTool it was built with.
 * Entering a shape puts the localized delete label in its hover text and shows the delete cursor;
 * leaving clears the hover text and hover shape. Releasing the mouse asks the handler to remove
 * the entry. The action reports the ENTRY group and a z-order of 900.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.ParamTrace;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SelectTool;
import com.briririx.savvy.connections.Symbol;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class DeleteEntryAction extends Interactor 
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
    public Symbol getGroup(RenderContext rc) {
        return Symbol.ENTRY;
    }
    
    @Override
    public void onRelease(Point2D pt, MouseEvent e, DObject a) {
        // The point, event and target object are ignored; the entry fixed at construction is the
        // one removed.
        handler.removeEntry(entry);
    }

    @Override
    public void onEnter(Point2D pt, MouseEvent e, DObject a) {
        a.setHoverText(toString());
        a.setCursor(DShape.DELETE_CURSOR);
    }
    
    @Override
    public void onLeave( DObject a ) {
        a.setHoverText("");
        a.setHoverShape((Shape2)null);
    }
    
    @Override
    public int getZOrder() {
        return 900;
    }
    
}
