package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * User interface for a reset button.
 * 
 */
public class ResetParameterPanel extends ParameterEditorPanel implements  ChangeListener
    {	
    protected JButton resetButton;
    protected boolean pressed = false;


    /**
     * @param param As in {@link ParameterEditorPanel#ParameterEditorPanel}.
     */
    public ResetParameterPanel( Parameter param )
        {
        super( param );
        resetButton = new JButton( Toolbox.getString("LABEL_RESET") );
        resetButton.setBounds( 10, 10, 180, 40 );
        resetButton.setBackground( ViewUtils.CREAM );
        resetButton.addChangeListener( this );
                
        add( resetButton );
        }
    

    /**
     * Set the initial state of the button. The value of <var>rc</var> is ignored.
     */
    @Override
    public void bindGlassPane( RenderContext rc,
                               OverlayPanel glassPane )
        {
        this.glassPane = glassPane;
        pressed = false;
        }


    /**
     * This registers as a listener for the button. If the button is pressed,
     * the parameter value will be set to 0.
     */
    @Override
    public void stateChanged( ChangeEvent ce )
        {
        try
            {
            ButtonModel btn = resetButton.getModel();
            // Reset sends 0 once per press; release only re-arms the flag and sends nothing.
            if ( btn.isPressed() && !pressed ) // ie press - update state, send 0
                {
                try
                    {
                    showBusy();
                    // The flag is set before setValue, so a failing write still sends only once
                    // for this press.
                    pressed = true;
                    setValue( 0.0 );
                    }
                finally
                    {
                    endBusy( false );
                    }
                }
            else if ( !btn.isPressed() && pressed ) // ie release - update state
                {
                pressed = false;
                }
            }
        catch ( Exception e )
            {
            Toolbox.showError( e );
            }
        }
    }
