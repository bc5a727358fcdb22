/*
 * A fixed-size cell in a macro symbol editor that stands for one parameter slot. buildSymbol draws
 * a 100 by 20 box and, when the slot holds a parameter, the parameter's name inside it. Hovering
 * shows a highlight and puts the parameter's full name in the editor's status label. The cell
 * hit-tests as itself and can be dragged as text.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.Macro;

import java.awt.Shape;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

class ParameterEntry extends Interactor {

    /**
     * The slot's parameter may be null, and each use here checks it first.
     */
    final ParameterSlot item;
    final MacroSymbolEditor editor;

    ParameterEntry(MacroSymbolEditor editor, ParameterSlot item) {
        this.editor = editor;
        this.item = item;
    }

    @Override
    public String toString() {
        return "ParameterEntry " + item;
    }

    private Shape createShape() {
        // A new rectangle is made on each call; buildSymbol and the hover outline both start from
        // this same shape.
        return new Rectangle2D.Float(0, 0, 100, 20);
    }

    @Override
    public Symbol buildSymbol(RenderContext ctx) {
        ArrayList items = new ArrayList();
        items.add(new DShape(createShape(), PaintStyle.SMALL_BOX_40));
        // An empty slot draws only its box.
        if (item.parameter != null) {
            float fontSize = 15;
            items.add(new DString(3, fontSize, 94, Macro.defaultStyle, 0, item.parameter.getName()));
        }
        return new Symbol(items);
    }

    public int getWidth() {
        // Matches the 100-unit width of createShape.
        return 100;
    }

    @Override
    public void onMouseOver(Point2D mousePoint, MouseEvent e, DObject owner) {
        // Under the pointer the cell shows a stroked outline as its selection highlight, and the label's
        // status text is shown.
        owner.setSymbolGraphic(new Symbol(new DShape(new Area(MacroSymbolEditor.thickStroke.createStrokedShape(createShape())), MacroSymbolEditor.highlightStyle)));
        if (item.parameter != null) {
            editor.statusLabel.setText(item.parameter.getFullName());
        }
    }

    @Override
    public void onMouseExit(DObject owner) {
        // Leaving clears the overlay and the status text.
        owner.setOverlay((Shape2)null);
        editor.statusLabel.setText("");
    }

    @Override
    public Interactor hitTest(double x, double y) {
        // Any point passed in counts as a hit on this entry; there are no smaller parts to pick.
        return this;
    }

    @Override
    public int getFlags() {
        return 2;
    }

    @Override
    public Transferable createTransferable() {
        // The transfer carries text only: "ParameterEntry " followed by the slot's string form.
        return new StringSelection(toString());
    }

}
