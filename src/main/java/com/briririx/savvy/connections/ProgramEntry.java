/*
 * Shows one function block as a draggable row. Its icon reflects two tests: whether the owner list
 * accepts the block, and whether all of the block's parameters are non-zero. Clicks go to the
 * block itself, and a double-click opens its primary item through Palette. A drag starts with the
 * execute icon, transfers the block and marks it as the dragged item.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.ui.Palette;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class ProgramEntry extends DeviceEntry
{

    ProgramEntry(FunctionBlock item, DeviceEntryList owner)
    {
        super(owner);
        // The label, the icon and every delegating method read the item, so it must be non-null.
        assert item != null;
        this.item = item;
        // The icon is chosen only once, here. A later change in the owner's acceptance or in the
        // parameters shows only when the entry is rebuilt, as EntryListPanel.refresh does.
        JLabel header = new JLabel(item.getDisplayName(), getIcon(), SwingConstants.LEFT);
        add(header);
        add(Box.createHorizontalGlue());
    }

    /**
     * Return the icon for this block, chosen by whether the block is available and whether
     * all its parameters are non-zero.
     */
    private ImageIcon getIcon()
    {
        // Example: an accepted block with a zero parameter gets exeInactive.gif, while a block the
        // owner rejects, with all parameters non-zero, gets exeUnplaced.gif.
        if (isAvailable()) {
            if (item.allNonZeroParams())
                return Toolbox.getIcon("execute.gif");
            else
                return Toolbox.getIcon("exeInactive.gif");
        } else {
            if (item.allNonZeroParams())
                return Toolbox.getIcon("exeUnplaced.gif");
            else
                return Toolbox.getIcon("exeInactiveUnplaced.gif");
        }
    }

    public Interactor getItem()
    {
        return item;
    }

    public String toString()
    {
        return "DSFD.FBEntry: " + item;
    }

    public void onClick(MouseEvent ev)
    {
        item.onClick(null, ev);
    }

    public String getTooltipText(MouseEvent ev)
    {
        return item.getHoverString();
    }


    public boolean startDrag(DragGestureEvent dge)
    {
        // The block itself is the Transferable handed to the drag, and the icon's hot spot is its
        // top-left corner.
        return beginDragWithIcon(dge, "execute.gif", new Point(0, 0), item);
    }

    
    /**
     * On double-click, we pass the event to the block.
     */
    public void onDoubleClick(MouseEvent ev)
    {
        Palette.openFromEvent(ev, item.getPrimaryItem());
    }

    public boolean isDraggable()
    {
        return true;
    }

    public boolean isAvailable()
    {
        return owner.acceptsBlock(item);
    }

    public boolean isActive()
    {
        // Uses the same parameter test as the icon, so an active entry is one drawn with
        // execute.gif or exeUnplaced.gif.
        return item.allNonZeroParams();
    }

    //* Fields

    protected FunctionBlock item;
}
