package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * A representation of a single instruction in the source code list.  This implementation automatically 
 * generates its contents by collecting the labels returned by {@link Instruction#getChildren()}.
 * Subclasses may customize the display by overriding {@link #createChildren()}, {@link #startDrag(DragGestureEvent)}
 * and {@link #refreshStyle()}.
 */
class InstructionEntry extends JPanel
{
	/**
	 * Creates an instruction entry for the specified instruction.
	 * @param controller
	 * 	Top-level controller for the editor, containing this entry.
	 * @param instruction
	 * 	The instruction associated with this entry.
	 * @param depth
	 * 	The instruction's indentation level.  The actual on-screen indentation will equal 30 pixels
	 * 	times 'depth'.
	 * @param baseColor
	 * 	The entry's base colour.  A subclass may override this with class-specific colour behaviour
	 * 	in {@link #refreshStyle()}.
	 */
	InstructionEntry(EditorHost controller, Instruction instruction, int depth, Color baseColor)
	{
		this.controller = controller;
		this.instruction = instruction;
		this.depth = depth;
		this.baseColor = baseColor;
		setOpaque(true);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// Indentation is 30 pixels per depth, and each child is followed by a 5-pixel strut.
		add(Box.createHorizontalStrut(30*depth));
		// createChildren runs from this constructor, before subclass fields are set, so overrides
		// may use only the fields set above.
		for (Iterator i = createChildren().iterator(); i.hasNext(); )
		{
			add((Component)i.next());
			add(Box.createHorizontalStrut(5));
		}
		add(Box.createHorizontalGlue());
		// Styling is applied once here; later changes in state need another call to refreshStyle.
		refreshStyle();
	}
	
	/**
	 * Generates the list of children for this entry.  The default implementation simply returns the 
	 * output of {@link Instruction#getChildren()}.  Subclasses may override this method to create custom 
	 * entries.
	 * @return
	 * 	ArrayList containing child Components to include within this entry.
	 */
	protected ArrayList createChildren() { return instruction.getChildren();  }
	
	/**
	 * Returns the label that should appear in the context menu associated with this entry, if 
	 * it appears in the instruction menu..  The default implementation returns an empty string.
	 */
	public String getLabel() { return ""; }
	
	/**
	 * Indicates whether this entry may be dropped onto.  The default implementation returns true.
	 */
	public boolean isDroppable() { return true; }
	
	/**
	 * Indicates whether this entry may be "folded".  The default implementation returns false;
	 */
	public boolean isFoldable()  { return false; }
	
	/**
	 * Indicates whether this entry may be "selected" for editing or copying.  The default 
	 * implementation returns true.
	 */
	public boolean isSelectable() { return true; }
	
	/**
	 * Activates this entry, as by unfolding a conditional block.  The default implementation does
	 * nothing.
	 */
	public boolean activate() { return false; }
	
	/** 
	 * Invoked to start dragging the instruction entry to a new location.  If the start of the drag is
	 * vetoed, it must return null.  Otherwise, it returns an InstructionEntry.
	 * The default implementation starts a drag operation on the InstructionEntry's instruction, and
	 * returns this.
	 */
	public InstructionEntry startDrag(DragGestureEvent e)
	{
		// Starts the drag with the instruction as the payload and the controller as the listener,
		// then restyles the entry.
		e.startDrag(DragController.defaultCursor, instruction, controller);
		refreshStyle();
		return this;
	}
	
	@Override
	public Insets getInsets() { return GeneralProgrammerEditor.ENTRY_INSETS; }
	
	/** Subclasses may override this method to create custom press/release responses. */
	public void onMousePressed(MouseEvent e) {}
	public void onMouseReleased(MouseEvent e) {}
	/**
	 * Selects this entry and displays its context menu.
	 */
	public void showContextMenu(MouseEvent e)
	{
		controller.select(this);
		// Selection comes before building the menu, so the menu reflects this entry.
		ViewUtils.showPopupAt(GeneralProgrammerEditor.getInstructionMenu(controller, this), controller, e.getX(), e.getY());
	}
	
	
	//-----------------   Guts ---------------------------
	
	/**
	 * Tests whether this InstructionEntry has an {@link Instruction} which is active,
	 * and returns that result.
	 */
	protected boolean isHighlighted() 
	{  
		return ((instruction != null) && instruction.isActive());
	}

	/**
	 * Tests whether this InstructionEntry is the selected entry of the editor.
	 */
	protected boolean isSelected()
	{
		// The selection is a static field, so it is shared by every editor instance.
		return GeneralProgrammerEditor.selectedEntry == this;
	}
	
	/**
	 * Updates the style of this InstructionEntry.  Subclasses with custom styling requirements should
	 * override this method.  The default implementation first lets any associated Instruction prepare
	 * its layout.
	 */
	protected void refreshStyle()
	{
		// prepareLayout runs first, so a state change made there is reflected in the border and
		// colour chosen below.
		if (instruction != null) instruction.prepareLayout();
		LineBorder border = ViewUtils.WHITE_BORDER;
		Color color = baseColor;
		// Being dragged outranks being selected: the thick navy border wins; both are matched by
		// instruction, not by entry.
		if (GeneralProgrammerEditor.dragSource != null && (instruction != null && GeneralProgrammerEditor.dragSource.instruction == instruction))
		{
			border = ViewUtils.NAVY_THICK_BORDER;
		}
		else if (isSelected()) 
		{
			border = ViewUtils.NAVY_BORDER;
		}
		// Highlighting changes only the background, so it combines with either border.
		if (isHighlighted()) color = ViewUtils.COLOR_ORANGE;
		setBorder(border);
		setBackground(color);
	}
	
	/** Editing host. */
	protected EditorHost controller = null;
	/** Associated instruction. */
	protected Instruction instruction = null;
	/** Indentation depth. */
	protected int depth; 
	/** Base colour. */
	protected Color baseColor;

}
