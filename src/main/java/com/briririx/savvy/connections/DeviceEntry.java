package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * One row in a DeviceEntryList. Its look depends on three things: whether the mouse is pressed,
 * whether it is highlighted, and whether its item is the owner's current drag item. Subclasses
 * override the hooks below. The defaults give an empty tooltip, no item, and no drag.
 */
class DeviceEntry extends JPanel
{
    private static LineBorder selectedBorder = new LineBorder(ViewUtils.GRAY_3, 5);
    private static LineBorder normalBorder = new LineBorder(ViewUtils.WHITE, 1);


    /**
     * Constructor: sets up opacity and a horizontal layout for this entry.
     */
    DeviceEntry(DeviceEntryList owner)
    {
        this.owner = owner;
        setOpaque(true);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    }
    
    /**
     * Every entry uses the same SfdEditor.margins insets, whatever border is set.
     */
    public Insets getInsets()
    {
        return SfdEditor.margins;
    }
    
    //* Mouse interaction
    
    /**
     * Mouse was pressed: mark this entry as pressed, update its appearance and pass its
     * tooltip text to the owner.
     */
    public void mousePressed(MouseEvent ev)
    {
        pressed = true;
        updateAppearance();
        // While the mouse is held, the owner shows this entry's tooltip text as status. The
        // release below clears it again.
        owner.showStatus(getTooltipText(ev));
    }
    
    
    public void mouseReleased(MouseEvent ev)
    {
        pressed = false;
        updateAppearance();
        owner.showStatus("");
    }

    public void onDoubleClick(MouseEvent ev)
    {
        // define in subclasses if needed
    }


    public void onClick(MouseEvent ev)
    {
        // define in subclasses if needed
    }

    /**
     * Return tooltip for these items..
     */
    public String getTooltipText(MouseEvent ev)
    {
        return "";
    }

    /**
     * Returns the item associated with this entry, if any.
     */
    public Interactor getItem()
    {
        return null; // subclasses implement
    }
    
    /**
     * Update border and background. The entry whose item is being dragged gets a thick border;
     * other entries are colored by their pressed and highlighted state.
     */
    protected void updateAppearance()
    {
        // The null check stops an entry with no item from matching when the owner has no drag
        // item.
        if (getItem() != null && getItem() == owner.getDragItem()) {
            setBorder(selectedBorder);
            setBackground(ViewUtils.LIGHTEST_GRAY);
            return;
        }
        
        setBorder(normalBorder);
        
        if (pressed)
            setBackground(highlighted ? ViewUtils.GRAY_2 : ViewUtils.LIGHT_GRAY_2);
        else
            setBackground(highlighted ?  ViewUtils.LIGHT_GRAY_3 : ViewUtils.LIGHTEST_GRAY);
    }
    
    
    public boolean startDrag(DragGestureEvent dge)
    {
        return false; // no drags by default
    }
    
    
    /**
     * Start a drag, passing the event, the image name of the drag icon, and the image offset.
     * Also marks this entry's item as the dragged item.
     */
    protected boolean beginDragWithIcon(DragGestureEvent dge, String icon, Point focus,
                                        Transferable t)
    {
        try {
            Image img = null;
            // If the icon fails to load, the error is logged and the drag still starts with a null
            // image.
            try {
                img = Toolbox.getImage(icon);
            } catch (Exception ex) {
                Toolbox.logException(ex);
            }
            dge.startDrag(DragController.defaultCursor, img, focus, t, owner);
            // The drag item is recorded only after startDrag returns. If startDrag throws
            // InvalidDnDOperationException, nothing changes and false is returned.
            DragController.setDragItem(getItem());
            owner.setDragItem(getItem());
            // Clears the pressed state and the status, as a release would, so the row shows the
            // dragged look at once.
            pressed = false;
            owner.showStatus("");
            updateAppearance();
            return true;
        } catch (InvalidDnDOperationException ex) {
            Toolbox.logException(ex);
            return false;
        }
    }
    
    /**
     * Returns true if this item can be dragged.
     */
    public boolean isDraggable()
    {
        return false;
    }

    public boolean isSelectable()
    {
        return true;
    }


    /**
     * True if this entry's item is active.
     */
    public boolean isActive()
    {
        return true;
    }

    /**
     * True if this entry's item is accepted by the owner list.
     */
    public boolean isAvailable()
    {
        return true;
    }

    //* Fields
    
    /**
     * Parent list. 
     */
    protected DeviceEntryList owner;
    
    /**
     * True while the mouse is pressed on this entry.
     */
    protected boolean pressed = false;
    
    /**
     * True if this entry is to be highlighted.
     */
    protected boolean highlighted = false;

}
