/*
 * The diagram content of the state-transition view. rebuild turns the editor's states and
 * transitions into painters under a fresh preview. The controller listens to a parameter whose
 * default value gives the current state index, and on event type 20 it asks the editor to update
 * the diagram. While a state node is dragged over the view, the node follows the pointer and the
 * document is marked modified. dispose removes the listener before the superclass cleans up.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.ContentStyle;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.model.EventType;
import com.briririx.savvy.model.ModelEvent;
import com.briririx.savvy.model.Parameter;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

class StateNodeController extends DiagramContent {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	private Parameter parameter;
	/**
	 * Both are NaN until setDropLocation is called, and they are passed to finishDrop at the end
	 * of every rebuild.
	 */
	private double dropX = Double.NaN;
	private double dropY = Double.NaN;
	final GeneralProgrammerEditor editor;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ StateNodeController(final GeneralProgrammerEditor editor, BackgroundPreview preview) {
		super(preview, ContentStyle.DEFAULT);
		this.editor = editor;
		Objects.requireNonNull(editor);
		// Takes the parameter whose id is three below editor.p's id, on the same device. If it is
		// null, no listener is added and getStateIndex reports 0.
		parameter = editor.p.device.getParameter(editor.p.id-3);
		if (parameter != null) {
			parameter.addListener(this);
		}
	}
	
	// -----------------------------------------------------------------
	// * setDropLocation
	
	/** Set the location where new state items should be placed when they are finally created. */
	/* internal interface DiagramContent */
	public void setDropLocation(double x, double y) {
		dropX = x;
		dropY = y;
	}

	// -----------------------------------------------------------------
	// * rebuild
	
	public void rebuild() {
		// Old painters and the old preview are discarded first, so a rebuild never shows nodes
		// twice.
		clearPainters();
		if (preview != null) {
			preview.dispose();
		}
		ArrayList elements = new ArrayList();

		ArrayList<State> states = new ArrayList<State>();
		// A Disabled state with index 0 is made only for drawing when the data has one; it is not
		// added to the data's state list.
		if (editor.data.hasDisabledState()) {
			states.add(new State(editor, 0, "Disabled"));
		}
		states.addAll(editor.data.states);
		for (State state : states) {
			StateElement element = new StateElement(editor, state);
			Point2D.Float loc = state.getLocation();
			Painter painter = new Painter(this, loc.getX(), loc.getY(), element, ContentStyle.DEFAULT);
			addPainter(painter);
			elements.add(painter);
		}
		
		// Transitions that share a sort key are grouped so each edge knows its position and the
		// group size. For example, three transitions with the same key become edges 0, 1 and 2 of
		// 3.
		HashMap<Integer, ArrayList<Transition>> transitionGroups = new HashMap<Integer, ArrayList<Transition>>();
		for (Transition t : (ArrayList<Transition>) editor.data.getTransitions()) {
			int sk = t.getSortKey();
			ArrayList<Transition> group = transitionGroups.get(sk);
			if (group == null) {
				group = new ArrayList<Transition>();
				transitionGroups.put(sk, group);
			}
			group.add(t);
		}
		
		// HashMap order, so groups are added in no fixed order, while edges within a group keep
		// the order of the transition list.
		for (ArrayList<Transition> group : transitionGroups.values()) {
			int index = 0;
			Iterator<Transition> i = group.iterator();
			while (i.hasNext()) {
				Transition t = i.next();
				EdgeGraphic edge = new EdgeGraphic(editor, t, index, group.size());
				// Edge painters are placed at the origin rather than at a state's location.
				Painter painter = new Painter(this, 0, 0, edge, ContentStyle.DEFAULT);
				addPainter(painter);
				elements.add(painter);
				++index;
			}
		}
		preview = new BackgroundPreview(elements);
		preview.attach(this, true);
		// Completes any pending drop at the stored location once the new items exist.
		DragActions.finishDrop(this, null, dropX, dropY);
	}
	
	// -----------------------------------------------------------------
	// * dispose

	/* override for DiagramContent */
	@Override
	public void dispose() {
		// The parameter may be null when the device had no parameter at that id.
		if (parameter != null) {
			parameter.removeListener(this);
		}
		super.dispose();
	}

	// -----------------------------------------------------------------
	// * getStateIndex

	public int getStateIndex() {
		int result = 0;
		if (parameter != null) {
			// The default value is cast to int to give the state index.
			result = (int)parameter.getDefaultValue();
		}
		return result;
	}

	// -----------------------------------------------------------------
	// * onEvent

	/* internal interface ModelEventListener */
	public boolean onEvent(ModelEvent e) {
		switch (e.getType()) {
			// Only type 20, the type returned by getEventType, is handled and reported as
			// consumed; every other type returns false.
			case 20:
				editor.updateStateTransitionDiagram(false);
				return true;
			default:
				return false;
		}
	}
	
	// -----------------------------------------------------------------
	// * getEventType

	/* internal interface ModelEventListener */
	public EventType getEventType() {
		return new EventType(20);
	}

	// -----------------------------------------------------------------
	// * onDragOver

	/* internal interface DiagramContent */
	public void onDragOver(double x, double y, DropTargetDragEvent target) {
		// Only state nodes can be moved this way; other dragged items are ignored.
		Object item = DragActions.getDraggedItem();
		if (item instanceof StateElement) {
			StateElement element = (StateElement)item;
			if (element != null) {
				// The drag coordinates are narrowed to float, so (120.5, 40.25) is stored as that
				// float point.
				element.state.location = new Point2D.Float((float)x, (float)y);
				editor.stDoc.markModified();
				editor.graphic.repaint();
			}
		}
	}
}
