package com.briririx.savvy.ui;

import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * User interface that displays a Parameter value as read-only text.
 * 
 */
public class ReadoutParameterPanel extends ParameterEditorPanel implements Listener
    {
    private JLabel titleLabel = null;
    private JLabel valueLabel = null;

    
    /**
     * @param param As in {@link ParameterEditorPanel#ParameterEditorPanel}.
     */
    public ReadoutParameterPanel( Parameter param )
        {
        super( param );

        // events
        param.addListener( this );

        // display fields
        titleLabel = new JLabel();
        titleLabel.setBounds( 10, 5, 180, 24 );
        Font f = titleLabel.getFont();
        // The title is 3 points smaller than the label's default font.
        titleLabel.setFont( f.deriveFont( f.getSize2D() - 3 ) );
        titleLabel.setHorizontalAlignment( JLabel.CENTER );
        add( titleLabel );
        
        valueLabel = new JLabel();
        valueLabel.setBounds( 10, 29, 180, 24 );
        valueLabel.setForeground( Color.BLUE );
        valueLabel.setHorizontalAlignment( JLabel.CENTER );
        add( valueLabel );
        }


    @Override
    public void onClosed()
        {
        // unsubscribe event
        parameter.removeListener( this );
        super.onClosed();
        }


    /**
     * Interpret the current value and update the display.
     */
    @Override
    public void bindGlassPane( RenderContext rc,
                               OverlayPanel glassPane )
        {
        this.glassPane = glassPane;
        
        // update
        titleLabel.setText( parameter.getName() );
        valueLabel.setText( parameter.formatValue( getValue( rc ), true, true ) );
        }


    /**
     * This is checked because handleEvent can be called during construction, before the value
     * label exists.
     */
    protected void refreshUnit()
        {
        // the value label may not have been created yet
        if ( valueLabel != null )
            valueLabel.setText( parameter.getValueText() );
        }


    /**
     * Event type 20 (a value change) refreshes the value text.
     */
    @Override
    public boolean handleEvent( DeviceEvent deviceEvent )
        {
        switch ( deviceEvent.getType(  ) )
            {
            // Returning true for type 20 reports the event as handled; every other type is left to
            // other listeners.
            case 20:
                refreshUnit();
                return true;
            }
        return false;
        }
        
        
    /**
     * @return The event type this listener subscribes to.
     */
    @Override
    public EventType2 getEventType()
        {
        return DeviceEvent.dispatcher;
        }

    }
