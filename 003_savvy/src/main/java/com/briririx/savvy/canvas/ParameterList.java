package com.briririx.savvy.canvas;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.ConnectionListener;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceCategory;
import com.briririx.savvy.model.EventType;
import com.briririx.savvy.model.ModelEvent;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterLink;
import com.briririx.savvy.model.ProgramBlock;
import com.briririx.savvy.model.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.Box;

/**
* Contents of a side panel containing a list of a Device's categories,
* connections and links.
*/

public class ParameterList extends DeviceListBase implements ConnectionListener
{
    /**
     * Rebuilt by every refresh. It holds categories, connections and ready-made entries in display
     * order, before filtering.
     */
    private ArrayList items;
    final DeviceListView owner;

	/**
	* Creates a ParameterList owned by the specified view and focused on the
	* specified Device.
	*/
	
	public ParameterList( DeviceListView owner, Device focus,
	                      DeviceListPanel holder )
	{
	    super(owner,focus,holder);
	    this.owner = owner;
		// The list listens to the device, its notifier and all connections. unregisterListeners
		// must remove exactly these three.
		focus.addListener((ConnectionListener)this);
        focus.getNotifier().addListener(this);
        Connection.addConnectionListener(this);
 		refresh();
	}
	
	public void unregisterListeners()
	{
	    device.removeListener(this);
        device.getNotifier().removeListener(this);
        Connection.removeConnectionListener(this);
	}
	
	/**
	* Reconstructs the list to reflect current Device state.
	*/
	
	@Override
	public void refresh()
	{
	    // Full rebuild: all existing entries are dropped before the new list is built.
	    removeAll();
	    items = new ArrayList();

        // Add the device's categories, sorted
		
        for ( Iterator i = device.getCategories().iterator(); i.hasNext(); )
            items.add(i.next());
		
		Collections.sort( items, DeviceCategory.categoryComparator );

       	// Add connections: links and connections without a local source go
       	// at the beginning, the others after their source block

        for ( Iterator i = device.getConnections().iterator(); i.hasNext(); )
        {
            Connection c = (Connection)i.next();
            Parameter p = c.getSourceParameter();
            
            // Each add at index 0 goes ahead of everything added before it. These connections
            // therefore end up above the categories, in reverse iteration order.
            if ( c instanceof ParameterLink || p == null
                 || p.device != device )
                items.add(0,c);
            else
            {
                boolean added = false;
                
                // li.add inserts right after the matched block and moves the cursor past the new
                // element, so the scan carries on with the following element. Several connections
                // from one block appear in reverse iteration order.
                for ( ListIterator li = items.listIterator(); li.hasNext(); )
                    if ( p != null
                         && li.next().equals(p.group) )
                    {
                        li.add(c);
                        added = true;
                    }

                // If the source block is not among the categories, the connection goes at the end.
                if ( !added )
                    items.add(c);
            }
        }
                
		// Add a link to the engineering page, if there is one

		if ( device.hasEngineeringPage() && Capabilities.isEngineerOrAbove() )
            items.add( 0, new FileLinkEntryPanel( device.getEngineeringPage(),
                                      Toolbox.getString("LINK_ENGINEERING_PAGE"),
                                      new Link(device), this ) );

		// Add a link to the quickstart guide, if supplied

		String message = device.getQuickstartFile();
		if ( message != null )
		{
		    items.add( 0, new FileLinkEntryPanel( message,
                   Toolbox.getString("LINK_QUICKSTART"), new Link(device), this ) );
	    }
	    
		// Add an iconic link to the device's value store
		
		Action action = device.getAction();
		// These entries are prepended, so they end up in reverse order. With all of them present,
		// the top reads: device, value store, quickstart, engineering page, then the prepended
		// connections.
		if ( action.hasValueStore() )
		    items.add( 0, new BackingStoreEntry( action.getValueStore(), this, device ) );
		
		// Add the Device itself at the top when the view has no current filter
		
		if ( owner.currentFilter == null )
            items.add( 0, device );
		
    	// Add panels to the display
    	
    	ListFilter filter = owner.getFilter();
    	for ( Iterator i = items.iterator(); i.hasNext(); )
		{
            ListEntry toAdd = null;
            Object n = i.next();
			// Prebuilt entries are used as they are, and model objects get a new panel.
			// DeviceEntry always shows this list's device. Any other element type aborts the
			// refresh.
			if ( n instanceof ListEntry )
			    toAdd = (ListEntry)n;
			else if ( n instanceof ProgramBlock )
				toAdd = new BlockEntry((ProgramBlock)n,this);
			else if ( n instanceof Connection )
				toAdd = new ConnectionEntry((Connection)n,this,device);
			else if ( n instanceof Device )
				toAdd = new DeviceEntry(device,this);
			else
			{
			    throw new RuntimeException("unexpected element in list " + n);
			}
			// A null filter shows everything. Rejected entries are never added to the panel.
			if ( filter == null || filter.accepts(toAdd) )
			{
                add(toAdd);
                toAdd.updateStyle();
            }
	    }

        // Glue is added last so that any spare height falls below the entries.
        add(Box.createVerticalGlue());
        repaint();
	}

    // ConnectionListener

    @Override
    public boolean onEvent( ModelEvent event )
    {
        // Every listed event id causes a full rebuild and reports the event as handled. All other
        // ids return false.
        switch ( event.getId() )
        {
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 19:
            case 21:
            case 22:
            case 28:
            case 30:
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
}
