package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * User interface for a configuration item representing momentary action of
 * a button (or any other on/off event).
 */
public class MomentaryParameterPanel2 extends ParameterEditorPanel implements ChangeListener
    {
    protected JButton pushButton;
    protected boolean pressed = false;


    /**
     * @param param As in {@link ParameterEditorPanel#ParameterEditorPanel}.
     */
    public MomentaryParameterPanel2( Parameter param )
        {
        super( param );

        //
        // setup "push" button
        //
        pushButton = new JButton( param.info.name );
        pushButton.setBounds( 10, 10, 180, 40 );
        pushButton.setBackground( ViewUtils.CREAM );
        pushButton.addChangeListener( this );
                
        add( pushButton );
        }
    

    /**
     * Interpret the current value as the initial pressed state.
     *	Any non-zero value counts as pressed.
     */
    @Override
    public void bindGlassPane( RenderContext rc,
                               OverlayPanel glassPane )
        {
        this.glassPane = glassPane;
        pressed = ( getValue( rc ) != 0 );
        }


    /**
     * This registers as a listener for the button.
     *	Sends 1 when the button is pressed and 0 when it is released.
     */
    @Override
    public void stateChanged( ChangeEvent ce )
        {
        try
            {
            ButtonModel btn = pushButton.getModel();
            // The pressed flag turns the many change events Swing sends (armed, rollover and so
            // on) into exactly one 1 on press and one 0 on release.
            if ( btn.isPressed() && !pressed ) // ie press - update state, send 1
                {
                try
                    {
                    showBusy();
                    // The flag is set before setValue, so a failing write does not cause a second
                    // send for the same press.
                    pressed = true;
                    setValue( 1.0 );
                    }
                finally
                    {
                    endBusy( false );
                    }
                }
            else if ( !btn.isPressed() && pressed ) // ie release - update state, send 0
                {
                try
                    {
                    showBusy();
                    pressed = false;
                    setValue( 0.0 );
                    }
                finally
                    {
                    endBusy( false );
                    }
                }
            }
        catch ( Exception e )
            {
            Toolbox.showError( e );
            }
        }
    }
