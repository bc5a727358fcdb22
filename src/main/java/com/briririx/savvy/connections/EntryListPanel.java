package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.ProgramStep;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Lists a device's program as entries: a header, function blocks and connections. Function
 * blocks can be dropped between the entries to move them; the drop position is shown by a
 * drop marker.
 */
public class EntryListPanel 
        extends DeviceEntryList
        implements Listener, Autoscroll, DropTargetListener
{

    /**
     * Registers as an observer of the program, the device and its user data. Call detach to undo
     * this.
     */
    public EntryListPanel(SfdEditor p, Device sub, DeviceListsPanel c)
    {
        super(p, sub, c);
        this.window = p;
        sub.getProgram().addListener(this);
        sub.addListener(this);
        sub.getUserData().addListener(this);
        // The DropTarget attaches itself to this component, so the reference is not kept.
        new DropTarget(this, DnDConstants.ACTION_MOVE, this);
        refresh();
    }

    /**
     * Stop observing the device, its program and its user data.
     */
    public void detach()
    {
        device.getProgram().removeListener(this);
        device.removeListener(this);
        device.getUserData().removeListener(this);
        if (systemEntry != null)
            systemEntry.detach();
    }

    /**
     * Recreate this list.
     */
    public void refresh()
    {
        // Every refresh throws away all entries and builds them again, except the reused system
        // entry.
        removeAll();
        entries = new ArrayList();
        addEntry(new HeaderEntry(device, this));
        
        if (device.hasProgram() && device.getProgram().getSettings().isReady()) {
            String link = "commsServer.dvg";
            addEntry(new FileLinkEntry(link, Toolbox.getString("LINK_COMMS_SERVER"),
                                       new DeviceContext(device), this));
        }
            
        
        DisplayAction filter = window.getSelectedFilter();
        
        Iterator it = device.getFirmware2().getStepsOnPage(window.pageFilter).iterator();
        FunctionBlock lastBlock = null;

        DeviceEntry entry;
        while (it.hasNext()) {
            ProgramStep step = (ProgramStep)it.next();
            entry = null;
            if (step.isExecute()) {

                try {
                    FunctionBlock fb = step.getDataBlock(device.getProgram());
                    if (fb.isSpecial()) {
                        // The system entry is kept across refreshes, so its observers are
                        // registered only once.
                        if (systemEntry == null)
                            systemEntry = new SystemEntry(fb, this);
                        entry = systemEntry;
                    } else {
                        // The marker goes before the target block, but not when that block is the
                        // dragged one or follows it directly. Both of those drops would leave the
                        // order unchanged.
                        if (fb == dropItem && fb != dragItem && lastBlock != dragItem)
                            addEntry(new DropMarker(this));
                        entry = new ProgramEntry(fb, this);
                        lastBlock = fb;
                    }
                } catch (Exception ignored) {
                }

            } else if (step.isConnect()) {
                entry = new ConnectionEntry(step.toLink(device.getProgram()), this, device);
            } else if (step.isSetupIncoming()) {
                entry = new ConnectionEntry(step.toIncomingSetup(device), this, device);
            } else if (step.isOutgoing()) {
                // An outgoing step uses up the next two steps, bus and parameter. If they are
                // missing, next throws NoSuchElementException.
                ProgramStep bus = (ProgramStep)it.next();
                ProgramStep param = (ProgramStep)it.next();
                entry = new ConnectionEntry(step.toOutgoingConnection(device, bus, param), this, device);
            }

            // The filter sees every built entry, including null ones. The header, the file link
            // and the drop markers are added without filtering.
            if (filter != null && !filter.accepts(entry))
                continue;
            addEntry(entry);
        }

        // When dropItem is the system item, the marker is shown at the end of the list, unless the
        // last block is the one being dragged. With no drag over the list dropItem is null, which
        // the system item also is while there is no system entry, so no marker is shown then.
        if (dropItem != null && dropItem == getSystemItem() && dragItem != lastBlock)
            addEntry(new DropMarker(this));
        
        // Filler glue: keeps the entries at the top
        add(Box.createVerticalGlue());
        
        repaint();
    }

    private void addEntry(DeviceEntry e)
    {
        if (e != null) {
            add(e);
            entries.add(e);
            e.updateAppearance();
        }
    }

    
    private FunctionBlock getSystemItem()
    {
        if (systemEntry == null)
            return null;
        return (FunctionBlock)systemEntry.getItem();
    }

    
    public boolean handleEvent(DeviceEvent ev)
    {
        // These event types rebuild the whole list; all others are left to other listeners.
        switch (ev.getType()) {
        case 1:
        case 7:
        case 8:
        case 9:
        case 14:
        case 15:
        case 19:
        case 21:
        case 22:
        case 30:
        case 31:
        case 32:
        case 39:
            refresh();
            return true;

        default:
            return false;
        }
    }

    
    public EventType2 getEventType()
    {
        return DeviceEvent.dispatcher;
    }

    
    
    /**
     * Effect scrolling when dragging over a spot near the top or bottom of the block view.
     */
    public Insets getAutoscrollInsets()
    {
        Rectangle r = getVisibleRect();
        Dimension size = getSize();
        // Makes a 15 px band inside the top and bottom of the visible area, measured against the
        // whole panel. Example: height 1000, visible y 200, height 300 gives top 215 and bottom
        // 1000-200-300+15 = 515.
        return new Insets(r.y + 15, 0, size.height - r.y - r.height + 15, 0);
    }

    
    public void autoscroll(Point pt)
    {
        JScrollPane p = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (p == null) return;
        
        JScrollBar bar = p.getVerticalScrollBar();
        Rectangle r = getVisibleRect();
        // Scrolls one unit when the pointer is within 15 px of the visible top or bottom edge.
        if (pt.y <= r.y + 15) {
            bar.setValue(bar.getValue() - bar.getUnitIncrement(-1));
        } else if (pt.y >= r.y + r.height  - 15) {
            bar.setValue(bar.getValue() + bar.getUnitIncrement(1));
        }
    }


    public void dragEnter(DropTargetDragEvent ev)
    {
        dragOver(ev);
    }


    public void dragExit(DropTargetEvent ev)
    {
        // Refreshes only if a marker was shown, so repeated exits cost nothing.
        if (dropItem != null) {
            dropItem = null;
            refresh();
        }
    }

    
    public void dropActionChanged(DropTargetDragEvent ev)
    {
    }

    
    
    public void dragOver(DropTargetDragEvent ev)
    {
        FunctionBlock before = null;
        if (device.getProgram().isEditable() &&
                ev.isDataFlavorSupported(FunctionBlock.blockFlavor)) {
            before = findDropItem(ev.getLocation());
            // Rebuilds on every dragOver call, and again below if the target block changed.
            refresh();
            ev.acceptDrag(DnDConstants.ACTION_MOVE);
        } else {
            ev.rejectDrag();
        }

        if (before != dropItem) {
            dropItem = before;
            refresh();
        }
    }


    /**
     * Handle drop of a function block. If the drop position is valid, the dragged block is
     * inserted before the block at that position.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        // A drop needs an item recorded through setDragItem. Without one, the drop is rejected
        // even if the flavor matches.
        if (dragItem instanceof FunctionBlock && device.getProgram().isEditable() &&
                dtde.isDataFlavorSupported(FunctionBlock.blockFlavor)) {
            boolean accept = false;
            dropItem = findDropItem(dtde.getLocation());

            List steps = device.getProgram().getAllItems();
            FunctionBlock lastBlock = null;
            // Checks the drop with the same rule the marker uses, but over all program steps, not
            // just the filtered page. Steps that cannot be resolved and special blocks are
            // skipped.
            for (Iterator i = steps.iterator(); i.hasNext();) {
                ProgramStep step = (ProgramStep)i.next();
                if (!step.isExecute())
                    continue;
                try {
                    FunctionBlock fb = step.getDataBlock(device.getProgram());
                    if (fb.isSpecial())
                        continue;
                    if (fb == dropItem && fb != dragItem && lastBlock != dragItem)
                        accept = true;
                    lastBlock = fb;
                    if (accept)
                        break;
                } catch (Exception ignored) {
                }
            }
            // A drop at the end is sent to insertBlock with a null position.
            if (dropItem == getSystemItem() && dragItem != lastBlock) {
                dropItem = null;
                accept = true;
            }
            
            if (accept) {
                dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                try {
                    device.getProgram().insertBlock((FunctionBlock)dragItem, dropItem);
                    dtde.dropComplete(true);
                } catch (Exception ex) {
                    dtde.dropComplete(false);
                    Toolbox.showError(ex);
                }
            } else {
                dtde.rejectDrop();
            }
        } else {
            dtde.rejectDrop();
        }

        // The marker is cleared and the list rebuilt whether the drop was accepted, rejected or
        // failed.
        dropItem = null;
        refresh();
    }

    /**
     * Returns the first program block listed after the entry at the given location, or the
     * system block if there is none.
     */
    private FunctionBlock findDropItem(Point pt)
    {
        // Returns the first ProgramEntry after the entry under the point. If no entry is under the
        // point, or none follows it, the system item is returned.
        boolean hitDropMarker = false;
        DeviceEntry target = entryAt(pt);
        for (Iterator i = entries.iterator(); i.hasNext();) {
            DeviceEntry entry = (DeviceEntry)i.next();

            if (hitDropMarker) {
                if (entry instanceof ProgramEntry)
                    return (FunctionBlock)entry.getItem();
            } else if (entry == target) {
                hitDropMarker = true;
            }
        }

        return getSystemItem();
    }

    //* Fields

    /**
     * Reference to containing frame. Used for accessing page filter.
     */
    final SfdEditor window;
    /**
     * Current list of DeviceEntries.
     */
    private ArrayList entries;

    /**
     * System entry, reused across refreshes.
     */
    private SystemEntry systemEntry = null;

    /**
     * The block the drop marker sits before. It is null when no drag is over the list, and the
     * system item means the end of the list.
     */
    private FunctionBlock dropItem = null;


}
