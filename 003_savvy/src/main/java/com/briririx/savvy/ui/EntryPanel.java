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

/** An entry panel is a JPanel that appears in the program editor pane.  It shows
an instruction of the program as a row of components, indented by its depth, and
can be dragged or used to open the instruction menu.
*/
class EntryPanel extends JPanel {
    protected EditorController entry = null;
    protected Instruction instruction = null;
    protected int depth;
    protected Color background;

    /** Constructor. */
    EntryPanel(EditorController entry, Instruction i, int depth, Color background) {
        this.entry = entry;
        this.instruction = i;
        this.depth = depth;
        this.background = background;
        setOpaque(true);
        setLayout(new BoxLayout(EntryPanel.this, BoxLayout.X_AXIS));
        // Indent by 30 units per depth level, so depth 2 starts 60 units in.
        add(Box.createHorizontalStrut(30 * depth));
        ArrayList citizens = getChildComponents();
        for (Iterator it = citizens.iterator(); it.hasNext();) {
            Component c = (Component) it.next();
            add(c);
            add(Box.createHorizontalStrut(5));
        }
        add(Box.createHorizontalGlue());        
        updateAppearance();         
    }

    
    /**
     * Assumes instruction is non-null; subclasses without an instruction must override this.
     */
    protected ArrayList getChildComponents() {
        return instruction.getChildren();
    }
    
    /** Insets shared by all entry panels. */
    @Override
    public Insets getInsets() {
        return GeneralProgrammerEditor.ENTRY_INSETS;
    }

    /** Mouse press callback. */
    public void onMousePressed(MouseEvent e) {
    }

    /** Mouse release callback. */
    public void onMouseReleased(MouseEvent e) {
    }

    public void showContextMenu(MouseEvent e) {
        entry.selectEntry(this);
        ViewUtils.showPopup(GeneralProgrammerEditor.getInstructionMenu(entry, this), entry, e.getX(), e.getY());
    }

    public String getLabel() {
        return "";
    }
    public boolean isDraggable() {
        return true;
    }
    public boolean isHighlighted() {
        return false;
    }
    public boolean isDroppable() {
        return true;
    }
    public boolean isSelectable() {
        return false;
    }

    /** Change border and background to reflect selection, grouping, and whether
    this panel's instruction is being dragged.
    */
    protected void updateAppearance() {
        // Called on every appearance update, including from the constructor and after a drag
        // starts.
        if (instruction != null) instruction.onDetach();
        Color fbg = background;
        LineBorder b = ViewUtils.ENTRY_BORDER;
        // The drag border wins over the selected border when both apply.
        if (GeneralProgrammerEditor.dragSource != null && instruction != null
                && GeneralProgrammerEditor.dragSource.instruction == instruction) {
            b = ViewUtils.DRAG_BORDER;
        } else if (isSelected()) {
            b = ViewUtils.SELECTED_BORDER;
        }
        // Grouped instructions get the group background regardless of border.
        if (isLinked()) {
            fbg = ViewUtils.PANEL_BG;
        }
        setBorder(b);
        setBackground(fbg);
    }

    protected boolean isLinked() {
        return instruction != null && instruction.isGroup();
    }

    protected boolean isSelected() {
        return (GeneralProgrammerEditor.selectedEntry == this);
    }

    /** Start dragging this panel's instruction. */
    public EntryPanel startDrag(DragGestureEvent e) {
        // The drag carries this panel's instruction, and the appearance is refreshed afterwards so
        // the drag border shows.
        e.startDrag(DragActions.dragCursor, instruction,
                entry);
        updateAppearance();
        return this;
    }
}
