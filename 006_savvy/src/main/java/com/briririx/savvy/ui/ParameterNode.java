/*
 * Draws a state-transition diagram for an editor and keeps it in step with a device parameter.
 * rebuildChildren turns the editor's states into positioned StateGraphic objects and its
 * transitions into EdgeGraphic objects, then joins them into one symbol for this context. The
 * parameter found in the constructor is listened to, and each event of type 20 asks the editor to
 * redraw the diagram; reset removes that listener. Dragging a StateGraphic over the node moves
 * that state and marks the document modified.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ParameterNode extends RenderContext implements Listener {
    /**
     * Looked up once, in the constructor. When it is null no listener is registered and
     * getParameterValue returns 0.
     */
    private Parameter parameter;
    /**
     * NaN until setDropPosition is called; rebuildChildren hands these to DragController.hover
     * after building.
     */
    private double dropX = Double.NaN, dropY = Double.NaN;
    final GeneralProgrammerEditor editor;

    ParameterNode(GeneralProgrammerEditor editor, Symbol g) {
        super(g, RenderRule.identityRule);
        this.editor = editor;
        parameter = editor.parameter.device.getParameter(editor.parameter.number - 3);
        if (parameter != null) {
            parameter.addListener((Listener)this);
        }
    }

    @Override
    public void setDropPosition(double wx, double wy) {
        dropX = wx;
        dropY = wy;
    }

    public void rebuildChildren() {
        // The old children and the old symbol are let go before new ones are made, so repeated
        // rebuilds do not stack objects.
        clearChildren();
        if (symbolGraphic != null) {
            symbolGraphic.release();
        }
        ArrayList items = new ArrayList();
        ArrayList states = new ArrayList();
        // When the data has a disabled state, a Disabled node numbered 0 is put ahead of the
        // editor's own states.
        if (editor.data.hasDisabledState()) {
            states.add(new Node2(editor, 0, "Disabled"));
        }
        states.addAll(editor.data.states);
        for (Iterator stateIt = states.iterator(); stateIt.hasNext(); ) {
            Node2 s = (Node2)stateIt.next();
            StateGraphic sg = new StateGraphic(editor, s);
            Point2D.Float position = s.getPosition();
            DObject d = new DObject(this, position.getX(), position.getY(), sg, RenderRule.identityRule);
            addObject(d);
            items.add(d);
        }
        // Transitions that share a sort key are grouped, so each edge knows its place among its
        // siblings.
        HashMap transitions = new HashMap();
        ArrayList editorTrans = editor.data.getTransitions();
        for (Iterator transIt = editorTrans.iterator(); transIt.hasNext(); ) {
            StateTransition t = (StateTransition)transIt.next();
            Integer key = t.getSortKey();
            ArrayList list = (ArrayList)transitions.get(key);
            if (list == null) {
                list = new ArrayList();
                transitions.put(key, list);
            }
            list.add(t);
        }
        for (Iterator listIt = transitions.values().iterator(); listIt.hasNext(); ) {
            ArrayList list = (ArrayList)listIt.next();
            int index = 0;
            for (Iterator transIt = list.iterator(); transIt.hasNext(); ) {
                StateTransition t = (StateTransition)transIt.next();
                // Each edge gets its index in its group and the group size. Two transitions with
                // the same key get (0, 2) and (1, 2). Groups come out of the HashMap in no set
                // order, but order inside a group follows getTransitions.
                EdgeGraphic sg = new EdgeGraphic(editor, t, index, list.size());
                // Edges are placed at the origin; only states carry a stored position.
                DObject d = new DObject(this, 0, 0, sg, RenderRule.identityRule);
                addObject(d);
                items.add(d);
                index++;
            }
        }
        symbolGraphic = new Symbol(items);
        symbolGraphic.applyTo(this, true);
        DragController.hover(this, null, dropX, dropY);
    }

    @Override
    public void reset() {
        if (parameter != null) {
            parameter.removeListener((Listener)this);
        }
        super.reset();
    }

    public int getParameterValue() {
        int state = 0;
        if (parameter != null) {
            state = (int)parameter.getValue();
        }
        return state;
    }

    @Override
    public boolean handleEvent(DeviceEvent e) {
        boolean accept = false;
        // Only type 20, the type getEventType declares, is handled and accepted; any other type
        // returns false.
        switch (e.getType()) {
            case 20: {
                editor.updateStateTransitionDiagram(false);
                accept = true;
                break;
            }
        }
        return accept;
    }

    @Override
    public EventType2 getEventType() {
        return new EventType2(20);
    }

    @Override
    public void onDragOver(double worldX, double worldY, DropTargetDragEvent event) {
        Interactor item = DragController.getDragItem();
        // Only state graphics move, and other drag items are ignored. The new world position is
        // stored on the state itself, so the next rebuild draws it there.
        if (item instanceof StateGraphic) {
            StateGraphic sg = (StateGraphic)item;
            if (sg != null) {
                sg.stateInfo.position = new Point2D.Float((float)worldX, (float)worldY);
                editor.stDoc.markModified();
                editor.graphic.repaint();
            }
        }
    }

}
