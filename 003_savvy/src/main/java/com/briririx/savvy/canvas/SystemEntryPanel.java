/*
 * Renders the program's system block as one list row: a name label and a status label whose text
 * and colour come from the device's connection state, a comms-health check and a state parameter.
 * The constructor subscribes to both parameters and to the owning device, and onEvent updates only
 * the label affected. unregisterListeners must be called to detach those subscriptions. The row
 * can be dragged, carrying the system block itself as the transfer data.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;
import com.briririx.savvy.model.ConnectionListener;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.EventType;
import com.briririx.savvy.model.ModelEvent;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ProgramBlock;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;

/**
* ListEntry that shows the name and state of the system block.
*/

class SystemEntryPanel extends ListEntry implements ConnectionListener
{
    private ProgramBlock system;
    
    private Parameter nameParam;
	private Parameter stateParam;
   	private JLabel nameLabel;
   	private JLabel statusLabel;
   
	SystemEntryPanel(ProgramBlock nme, DeviceListBase list)
	{
	    super(list);
	    assert nme != null;
		system = nme;
		nameParam = system.getParameter(4097);
		stateParam = system.getParameter(4101);
		// The status label starts as "-" and is filled in by refreshStatus before the row is
		// shown.
		nameLabel = new JLabel(nameParam.getValueText(),
		                                Toolbox.getIcon("timebase.gif"),
			                            JLabel.LEFT);
		statusLabel = new JLabel( "-", JLabel.LEFT );
		refreshStatus();
		
		add(nameLabel);
		add(Box.createHorizontalStrut(10));
		add(statusLabel);
	    add(Box.createHorizontalGlue());

        nameParam.addListener(this);
        stateParam.addListener(this);
        system.getDevice().addListener((ConnectionListener)this);
	}
	
    public void unregisterListeners()
    {
        nameParam.removeListener( this );
        stateParam.removeListener( this );
        system.getDevice().removeListener( this ); 
    }
        
	@Override
	public String toString()
	{
		return "DSFD.SystemEntry";
	}
	
    @Override
    public Item getItem()
    {
        return system;
    }

    @Override
    public void activate( MouseEvent event )
    {
        system.onMouseClick( null, event );
    }	

	@Override
	public void showPopup( MouseEvent event )
    {
    	ViewUtils.showPopup( event, system.getHandle() );
    }
    
    @Override
    public String dragText( MouseEvent event )
    {
        return statusText() + " [" + system.getHoverText() + "]";
    }

    /**
     * The cast truncates toward zero, so 1.7 gives positive, -1.5 negative, -2.3 low, and 0.9 or
     * 2.0 neutral.
     */
    private Color colorFor( double state )
    {
        int i = (int)state;
		return i == 1 ? ViewUtils.POSITIVE_STATE_COLOR : ( i == -1 ? ViewUtils.NEGATIVE_STATE_COLOR 
			                                 : ( i < -1 ? ViewUtils.LOW_STATE_COLOR : ViewUtils.NEUTRAL_STATE_COLOR ) );
	}
	
	// ConnectionListener
	
	/**
	* Implements ConnectionListener
	*/
         
	@Override
	public boolean onEvent( ModelEvent event )
   	{
   		switch ( event.getId() )
   		{
   			case 20:
   				// A parameter-change event updates only the label whose parameter is the source;
   				// any other source is reported as unhandled.
   				if ( nameParam.equals(event.getSource()) )
   					nameLabel.setText( nameParam.getValueText() );
   				else if ( stateParam.equals(event.getSource()) )
					refreshStatus();
				else
       				return false;
       			break;

    		case 14:
    		case 15:
    		case 31:
       			refreshStatus();
       			break;

			default:
				return false;
   		}
   		return true;
   	}
 
    private void refreshStatus()
    {
        Device d = this.system.getDevice();
		// The checks run in the same order as in statusText, so the colour and the text always
		// describe the same condition; change both together.
		if ( !d.isConnected() )
			this.statusLabel.setForeground(ViewUtils.COMMS_FAIL_COLOR);
		else if ( !d.isResponding() )
			this.statusLabel.setForeground(ViewUtils.DEVICE_COMMS_FAIL_COLOR);
		else if ( !this.isCommsHealthy() )
			this.statusLabel.setForeground(ViewUtils.ENCRYPTED_COMMS_FAIL_COLOR);
        else
		    this.statusLabel.setForeground
	    		                (this.colorFor(this.stateParam.getValue()));
		this.statusLabel.setText( this.statusText() );
    }
    
    private String statusText()
    {
        Device d = this.system.getDevice();
        if ( !d.isConnected() )
			return Toolbox.getString( "ERR_COMMS_FAIL" );
       	else if ( !d.isResponding() )
			return Toolbox.getString( "ERR_DEV_COMMS_FAIL" );
      	else if ( !this.isCommsHealthy() )
      		return Toolbox.getString( "ERR_ENC_COMMS_FAIL" );
        else
		    return this.stateParam.getValueText();
    }

   	@Override
   	public EventType getSubscribedEvents()
   	{
   		return ModelEvent.DEFAULT_EVENTS;
   	}
    
	@Override
	public boolean beginDrag( DragGestureEvent event )
	{
		return startDrag( event, "timebase.gif", new Point(0,0), system );
	}
	
    @Override
    public boolean isDraggable()
    {
        return true;
    }
    
    @Override
    public boolean isSelectable()
    {
        return list.canAccept(system);
    }
    
    private boolean isCommsHealthy()
    {
        Action a = this.system.getSheet();
        // Comms count as healthy when there is no sheet, the sheet is inactive, or flag bit value
        // 2 is clear. For example, flags 3 give 3 & 2 = 2, which is unhealthy, while flags 5 give
        // 0, which is healthy.
        return a == null
        	   || !a.isActive()
        	   || (a.getStatusFlags() & 2) == 0;
    }   
}
