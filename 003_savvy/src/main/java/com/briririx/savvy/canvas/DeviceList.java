/*
 * Shows a device's program as a vertical column of entry panels, rebuilding the whole column in
 * refresh from the program steps for the owner's step mode. Model events and drag-and-drop events
 * both end in refresh, which reads dropTarget and the inherited dragItem to decide where drop
 * markers go. dragOver and drop turn a pointer position, through findDropDevice, into the block
 * that a dragged block would be moved in front of, and drop passes that block to moveBlock.
 * Listeners attached in the constructor stay attached until unregisterListeners is called.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ConnectionListener;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.EventType;
import com.briririx.savvy.model.ModelEvent;
import com.briririx.savvy.model.ProgramBlock;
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
* A view of a Device's program, listing its blocks and connections in order.
* Blocks can be reordered by dragging them within the list.
*/

public class DeviceList extends DeviceListBase implements ConnectionListener,
                                                          Autoscroll,
                                                          DropTargetListener                                             
{
    /**
     * Entries in display order, kept in step with the child components so that findDropDevice can
     * tell which block follows a given entry.
     */
    private ArrayList items;
    
    /**
     * Created once and reused by every later refresh, so its own listeners are registered only
     * once.
     */
    private SystemEntryPanel systemEntry = null;
    /**
     * Block in front of which a drop would land; the system block stands for the end of the list,
     * and null means no drag is over the list.
     */
    private ProgramBlock dropTarget = null;
    final DeviceListView owner;
    
    /**
    * Creates a DeviceList owned by a specified view and tracking the contents
    * of a specified Device.
    */
        
    public DeviceList( DeviceListView owner, Device focus, 
                        DeviceListPanel holder )
    {
        super(owner,focus,holder);
        this.owner = owner;
        focus.getProgram().addListener((ConnectionListener)this);
        focus.addListener((ConnectionListener)this);
        focus.getNotifier().addListener(this);
        // The DropTarget ties this component to this listener for move drops; it does not need to
        // be stored.
        new DropTarget(this,DnDConstants.ACTION_MOVE,this);
        refresh();
    }

    public void unregisterListeners()
    {
        device.getProgram().removeListener(this);
        device.removeListener(this);
        device.getNotifier().removeListener(this); 
        // The cached system entry holds its own listeners, so it is detached here along with the
        // list.
        if ( this.systemEntry != null )
        	systemEntry.unregisterListeners();
    }
        
    /**
    * Reconstructs the list to reflect current Device state.  As a side effect,
    * caches the System device's panel in this.systemEntry
    */
        
    @Override
    public void refresh()
    {
       	// Clears both the child components and items, because every entry is rebuilt from scratch.
       	removeAll();
       	
    	items = new ArrayList();
    	addEntry(new DeviceEntry(device,this));
   	
		// The comms server link is shown only when the device has a comms server and the program
		// settings enable it.
		if ( device.hasCommsServer() && device.getProgram().getSettings().isCommsServerEnabled() )
            addEntry(new FileLinkEntryPanel( "commsServer.dvg", 
                      Toolbox.getString("LINK_COMMS_SERVER"), new Link(device), this) );
			
    	ListFilter filter = owner.getFilter();
    	ProgramBlock prev = null;

    	List preCache = device.getAction().getProgramSteps(owner.stepMode);
    	for ( Iterator i = preCache.iterator(); i.hasNext(); )
		{
        	 ProgramStep ps = (ProgramStep)i.next();
        	 
        	 // Construct the panel to be added
        	 
        	 ListEntry toAdd = null;    		
    		 // A linked-connection step uses up the next two steps of the iterator as its
    		 // arguments, so those two are never visited as entries of their own.
    		 if ( ps.isBlock() )
    		 {    		     
    		     try
    		     {
    		         // If resolving the block throws, the exception is swallowed and the step adds
    		         // no entry.
    		         ProgramBlock fb = ps.resolveBlock(device.getProgram());
		             if ( fb.isSystemBlock() )
		             {
		                 if ( this.systemEntry == null )
		                	 this.systemEntry = new SystemEntryPanel(fb,this);
		                 toAdd = systemEntry;
                     }
    		         else
    		         {
                         // A marker goes in front of the target block unless the move would change
                         // nothing. For example, with blocks A, B, C and A being dragged, a target
                         // of B has prev == A, so no marker appears.
                         if ( fb == dropTarget && fb != dragItem
                              && prev != dragItem )
    		                 addEntry(new DropMarkerEntry(this));
                         toAdd = new BlockEntry(fb,this);
    		             // prev tracks the last non-system block listed, for the marker checks and
    		             // the end-of-list marker.
    		             prev = fb;
                     }
	            }
	            catch ( Exception ex ) { }
    		}
    		else if ( ps.isProgramConnection() )
	   			toAdd = new ConnectionEntry(ps.resolveConnection(device.getProgram()),this,device);
	   		else if ( ps.isDeviceConnection() )
	   		    toAdd = new ConnectionEntry(ps.resolveDeviceConnection(device),this,device);
	   		else if ( ps.isLinkedConnection() )
	   		    toAdd = new ConnectionEntry( ps.resolveLinkedConnection( device, (ProgramStep)i.next(), 
	   		                                        (ProgramStep)i.next() ),
	   		                              this, device );
    		// Add elements that pass the filter
    		
    		if ( filter == null || filter.accepts(toAdd) )
    		    addEntry(toAdd);
	    }
	    
        // A marker at the end represents a drop after the last block. It is omitted when the
        // dragged block is already last, and when no drag is over the list (dropTarget null, as
        // getSystemDevice is while there is no system entry).
        if ( dropTarget != null && dropTarget == getSystemDevice() && dragItem != prev )
		    addEntry(new DropMarkerEntry(this));
	    
        // The glue pushes the entries to the top of the column.
        add(Box.createVerticalGlue());
        repaint();
	}
	
	private void addEntry( ListEntry toAdd )
	{
	    // Null entries, from failed resolution or unmatched step kinds, are silently dropped.
	    if ( toAdd == null )
	        return;
        add(toAdd);
	    items.add(toAdd);
        // Styling after insertion lets the entry show the selected border if it holds the dragged
        // item.
        toAdd.updateStyle();
	}
	
	private ProgramBlock getSystemDevice()
	{
	    return systemEntry == null ? null : (ProgramBlock)systemEntry.getItem();
	}

    /**
     * Event ids in this list trigger a full rebuild and report the event as handled; every other
     * id returns false.
     */
    @Override
    public boolean onEvent( ModelEvent event )
    {
        switch ( event.getId() )
        {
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
            case 46:
                refresh();
                return true;
        }
        return false;
    }

    @Override
    public EventType getSubscribedEvents()
    {
        return ModelEvent.DEFAULT_EVENTS;
    }
   
    // Autoscroll
   
    /**
    * Implements Autoscroll
    */
   
    @Override
    public Insets getAutoscrollInsets()
    {
        Rectangle r = getVisibleRect();
        Dimension size = getSize();

        // The insets mark a band 15 pixels inside each visible edge, measured from the component
        // bounds. For example, with visible y=100, height=200 and component height 1000, top = 115
        // and bottom = 1000-100-200+15 = 715.
        return new Insets( r.y + 15, 0, size.height - r.y
                           - r.height + 15, 0 );
    }
   
    /**
    * Implements Autoscroll
    */

	@Override
	public void autoscroll(Point p)
	{
	    // Outside a scroll pane there is nothing to scroll, so the call does nothing.
	    JScrollPane scroller = (JScrollPane)SwingUtilities.getAncestorOfClass( JScrollPane.class, this );
	    if ( scroller != null )
	    {
   			JScrollBar vert = scroller.getVerticalScrollBar();
		    Rectangle r = getVisibleRect();
		    // Scrolls one unit up when the pointer is within 15 pixels of the visible top, or one
		    // unit down near the visible bottom.
		    if ( p.y <= r.y + 15 )
		        vert.setValue( vert.getValue() - vert.getUnitIncrement(-1) );
		    else if (p.y >= r.y + r.height - 15 )
		        vert.setValue( vert.getValue() + vert.getUnitIncrement(1) );
		}
	}
	
	// DropTargetListener

    /**
    * Implements DropTargetListener
    */
	
    @Override
    public void dragEnter(DropTargetDragEvent dtde)
	{
		dragOver(dtde);
	}

    /**
    * Implements DropTargetListener
    */
    
	@Override
	public void dragExit(DropTargetEvent dte)
	{
		// Rebuilds only when a marker might be showing.
		if ( dropTarget != null )
		{
			dropTarget = null;
			refresh();
		}
	}

    /**
    * Implements DropTargetListener
    */
    
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) { }

    /**
    * Implements DropTargetListener
    */
    
	@Override
	public void dragOver(DropTargetDragEvent dtde)
	{
		ProgramBlock dropDevice = null;
        // Only editable programs accept drags, and only drags carrying a block; otherwise
        // dropDevice stays null, which clears any marker.
        if ( device.getProgram().isEditable() && dtde.isDataFlavorSupported
        					( ProgramBlock.blockFlavor ) )
	    {
	        dropDevice = findDropDevice(dtde.getLocation());            
            refresh();
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	    }
	    else
	        dtde.rejectDrag();
	    		
		// A second rebuild runs only when the target changed, so the marker moves to the new
		// position.
		if ( dropDevice != dropTarget )
		{
			dropTarget = dropDevice;
			refresh();
		}
	}
	
    /**
    * Implements DropTargetListener
    */
	
	@Override
	public void drop( DropTargetDropEvent dtde )
	{					
		// Figure out whether drag is acceptable		
		
		boolean accept = false;

        // The drop is checked again against the actual program steps rather than trusting the last
        // marker.
        if ( dragItem instanceof ProgramBlock
			 && device.getProgram().isEditable()
			 && dtde.isDataFlavorSupported( ProgramBlock.blockFlavor ) )
		{              
            dropTarget = findDropDevice(dtde.getLocation());
			
			// Reject drop onto source device
			
    	    List l = device.getProgram().getSteps();
	
            ProgramBlock prev = null;
			// Walks the non-system blocks and accepts only a target that is neither the dragged
			// block nor the block directly after it, applying the same rule refresh uses for
			// markers.
			for ( Iterator i = l.iterator(); i.hasNext(); )
			{
    			 ProgramStep ps = (ProgramStep)i.next();
     		     if ( !ps.isBlock() )
    		         continue;
    		     
                 try
    		     {
    		         ProgramBlock fb = ps.resolveBlock(device.getProgram());
		             if ( fb.isSystemBlock() )
		                 continue;
                     if ( fb == dropTarget && fb != dragItem && prev != dragItem )
		             {
        			 	accept = true;	
			            break;
	                 }
   	                 prev = fb;
	            }
	            catch ( Exception ex )
	            {
	                continue;
	            }
			}
			
		    // A target equal to the system block means a drop at the end, accepted unless the
		    // dragged block is already last; moveBlock then receives null.
		    if ( dropTarget == getSystemDevice() && dragItem != prev )
			{
		       accept = true;
		       dropTarget = null;
	        }
		}

        if ( accept )
		{
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            try
            {
				// If moveBlock throws, the drop is reported as failed and the error is shown to
				// the user.
				device.getProgram().moveBlock( (ProgramBlock)dragItem,
				                             dropTarget );
			    dtde.dropComplete(true);
            }
            catch ( Exception ioe )
            {
                dtde.dropComplete(false);
                Toolbox.showErrorDialog(ioe);
            }
		}
	    else
	    	dtde.rejectDrop();
	    	
	    // Whatever the outcome, the marker state is cleared and the list is rebuilt.
	    dropTarget = null;
		refresh();
	}
	
	private ProgramBlock findDropDevice(Point p)
	{
		ProgramBlock dropDevice = null;
	        
        // The drop lands in front of the first block entry after the entry under the pointer, so
        // dropping onto an entry places the block after it.
        ListEntry hitTest = entryAt(p);

		boolean dropTest = false;
		for ( Iterator i = items.iterator(); i.hasNext(); )
		{
			ListEntry entry = (ListEntry)i.next();
			if ( dropTest )
            {
	            if ( entry instanceof BlockEntry )
				{
		            dropDevice = (ProgramBlock)entry.getItem();
			        break;
				}
		    }		
		    else
		    {
				if ( entry == hitTest )
					dropTest = true;
		    }
		}
        
        // If no block follows the entry, drop behind the system block
        
        if ( dropDevice == null )
            dropDevice = getSystemDevice();

        // Returns the system block when no block follows, including when no entry is under the
        // pointer; this is null when there is no system entry.
        return dropDevice;
    }
}
