package com.briririx.savvy.ui;

import java.awt.Rectangle;

import javax.swing.JFrame;

/**
   This Frame is either maximized, or in "windowed" state 
   from the platform user's perspective. 
*/
public class WindowFrame extends AbstractFrame
    {
    /**
     * Windowed-state frame.
     * @param bounds Dimensions.
     */
    public WindowFrame( Rectangle bounds )
        {
        // Each constructor makes the frame visible at once, so callers must not rely on
        // configuring it first.
        super( bounds );
        setVisible( true );
        }
        
        
    /**
     * Windowed-state frame, default size.
     */
    public WindowFrame()
        {
        setVisible( true );
        }
        
        
    /**
     * Standard frame. If state is maximized, then the 
     * frame will be undecorated.
     * @param state As in {@link javax.swing.JFrame#setExtendedState}.
     */
    public WindowFrame( int state )
        {
        // setUndecorated must be called before setVisible, because decoration can't change once
        // the frame is displayable.
        setExtendedState( state );
        if ( state == JFrame.MAXIMIZED_BOTH )
            setUndecorated( true );
        setVisible( true );
        }
        
    }
