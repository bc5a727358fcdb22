package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Numeric parameter editor: a value field with raise and lower steppers (single and fast,
 * repeating while held), a keypad, and revert, default and set buttons.
 */
public class ValueSpinnerPanel extends ParameterEditorPanel
    implements ActionListener, ChangeListener, FocusListener, KeypadListener
    {
    private JTextField valueField;
    private JButton raiseFastButton;
    private JButton raiseButton;
    private JButton lowerFastButton;
    private JButton lowerButton;
    private JButton keypadButton;
    private JButton revertButton;
    private JButton defaultButton;
    private JButton setButton;
    private Timer repeatTimer;

    private double originalValue;
    private double currentValue;
    private int repeatCount = 0;
    // The next typed or keypad input replaces the field text instead of appending to it.
    private boolean replaceOnInput = false;


    public ValueSpinnerPanel( Parameter param )
        {
        this( param, true, true );
        }


    public ValueSpinnerPanel( Parameter param, boolean showKeypad, boolean showSteppers )
        {
        super( param );

        valueField = new JTextField();
        valueField.setBackground( Palette.PANEL_BACKGROUND );
        valueField.addFocusListener( this );
        valueField.addActionListener( this );
        valueField.setBounds( 66, 2, 132, 24 );
        add( valueField );

        raiseFastButton = stepper( "RaiseFast", 2, 2, showSteppers );
        raiseButton = stepper( "Raise", 34, 2, showSteppers );
        lowerFastButton = stepper( "LowerFast", 2, 34, showSteppers );
        lowerButton = stepper( "Lower", 34, 34, showSteppers );

        keypadButton = button( "Keypad", 66, "TTT_KEYPAD", showKeypad );
        revertButton = button( "Revert", 98, "TTT_REVERT", true );
        defaultButton = button( "Default", 130, "TTT_DEFAULT", true );
        setButton = button( "Set", 174, "TTT_SET", true );

        // One timer drives the auto-repeat of a held stepper; onExit stops it.
        repeatTimer = new Timer( 300, this );
        repeatTimer.start();
        }


    private JButton stepper( String icon, int x, int y, boolean shown )
        {
        JButton b = iconButton( icon, x, y );
        b.setDisabledIcon( Toolbox.getIcon( "setter/" + icon + "Disabled.gif" ) );
        b.addChangeListener( this );
        if ( shown )
            add( b );
        return b;
        }


    private JButton button( String icon, int x, String tip, boolean shown )
        {
        JButton b = iconButton( icon, x, 34 );
        b.setToolTipText( Toolbox.getString( tip ) );
        if ( shown )
            add( b );
        return b;
        }


    private JButton iconButton( String icon, int x, int y )
        {
        JButton b = new JButton();
        b.setIcon( Toolbox.getIcon( "setter/" + icon + ".gif" ) );
        b.setPressedIcon( Toolbox.getIcon( "setter/" + icon + "Pressed.gif" ) );
        b.setBorderPainted( false );
        b.setContentAreaFilled( false );
        b.setMargin( Palette.NO_INSETS );
        b.setBackground( Palette.PANEL_BACKGROUND );
        b.setBounds( x, y, 24, 24 );
        b.addActionListener( this );
        return b;
        }


    /**
     * Multiplier of the fast steppers: a fast step moves by this many single steps.
     */
    protected double getStep()
        {
        return 10;
        }


    /**
     * Reads the value to edit; revert goes back to it.
     */
    @Override
    public void bindGlassPane( RenderContext context, OverlayPanel glassPane )
        {
        this.glassPane = glassPane;
        originalValue = getValue( context );
        currentValue = originalValue;
        applyValue();
        }


    @Override
    public void onExit()
        {
        repeatTimer.stop();
        super.onExit();
        }


    /** The single step at the current value. */
    private double singleStep()
        {
        return parameter.info.kind.getResolution( parameter, currentValue );
        }


    public void actionPerformed( ActionEvent e )
        {
        Object src = e.getSource();
        if ( src == revertButton )
            {
            currentValue = originalValue;
            applyValue();
            }
        else if ( src == defaultButton )
            {
            currentValue = parameter.getDefaultValue();
            applyValue();
            }
        else if ( src == setButton || src == valueField )
            commitText( Toolbox.isAutoClose( e ), false );
        else if ( src == keypadButton )
            {
            replaceOnInput = true;
            Point location = getLocationOnScreen();
            location.translate( 0, 30 );
            new KeypadDialog( this, location ).setVisible( true );
            }
        else if ( src == repeatTimer )
            repeat();
        else
            // A stepper was released: its value is sent.
            commitText( false, false );
        }


    /**
     * While a stepper is held the step grows: a fast stepper adds one fast step more each tick,
     * a single stepper one single step more every fourth tick.
     */
    private void repeat()
        {
        double step = singleStep();
        if ( raiseFastButton.getModel().isPressed() )
            currentValue += step * getStep() * repeatCount;
        else if ( raiseButton.getModel().isPressed() )
            currentValue += step * Math.floor( repeatCount * 0.25 );
        else if ( lowerButton.getModel().isPressed() )
            currentValue -= step * Math.floor( repeatCount * 0.25 );
        else if ( lowerFastButton.getModel().isPressed() )
            currentValue -= step * getStep() * repeatCount;
        else
            {
            repeatCount = 0;
            return;
            }
        // At a limit the clamped value is sent at once and the acceleration restarts.
        if ( applyValue() )
            {
            commitText( false, true );
            repeatCount = 0;
            }
        else
            repeatCount++;
        }


    /** A press moves one step at once; the timer adds the repeats while the button stays down. */
    public void stateChanged( ChangeEvent e )
        {
        double step = singleStep();
        Object src = e.getSource();
        boolean moved = true;
        if ( src == raiseFastButton && raiseFastButton.getModel().isPressed() )
            currentValue += step * getStep();
        else if ( src == raiseButton && raiseButton.getModel().isPressed() )
            currentValue += step;
        else if ( src == lowerButton && lowerButton.getModel().isPressed() )
            currentValue -= step;
        else if ( src == lowerFastButton && lowerFastButton.getModel().isPressed() )
            currentValue -= step * getStep();
        else
            moved = false;
        if ( moved && applyValue() )
            commitText( false, true );
        }


    /**
     * Clamps and shows the current value and updates the buttons.
     *
     * @return whether the value reached the minimum or the maximum
     */
    private boolean applyValue()
        {
        boolean atMaximum = currentValue >= parameter.getMaximum();
        boolean atMinimum = currentValue <= parameter.getMinimum();
        if ( atMaximum )
            currentValue = parameter.getMaximum();
        else if ( atMinimum )
            currentValue = parameter.getMinimum();

        raiseButton.setEnabled( !atMaximum );
        raiseFastButton.setEnabled( !atMaximum );
        lowerButton.setEnabled( !atMinimum );
        lowerFastButton.setEnabled( !atMinimum );
        defaultButton.setEnabled( currentValue != parameter.getDefaultValue() );
        revertButton.setEnabled( currentValue != originalValue );

        valueField.setText( parameter.formatValue( currentValue ) );
        return atMaximum || atMinimum;
        }


    /**
     * Sends the field's value to the parameter. Stepper values are clamped to the range first;
     * a typed value outside it is refused. An empty field sends nothing.
     */
    private void commitText( boolean close, boolean fromStepper )
        {
        try
            {
            String text = valueField.getText();
            if ( !text.equals( "" ) )
                {
                currentValue = parameter.info.kind.parse2( parameter, text );
                if ( fromStepper )
                    currentValue = Math.max( parameter.getMinimum(), Math.min( parameter.getMaximum(), currentValue ) );
                else
                    parameter.validateValue( currentValue );
                try
                    {
                    showGlass();
                    setValue( currentValue );
                    }
                finally
                    {
                    setGlassVisible( close );
                    }
                }
            }
        catch ( Exception ex )
            {
            Toolbox.showError( ex );
            currentValue = parameter.getDefaultValue();
            }
        applyValue();
        valueField.selectAll();
        replaceOnInput = true;
        }


    public void focusGained( FocusEvent e )
        {
        valueField.selectAll();
        }


    public void focusLost( FocusEvent e )
        {
        }


    // KeypadListener

    public void onKeyPress( String key )
        {
        valueField.setText( replaceOnInput ? key : valueField.getText() + key );
        replaceOnInput = false;
        }


    public void onClear()
        {
        valueField.setText( "" );
        }


    public void onToggleSign()
        {
        String text = valueField.getText();
        valueField.setText( text.startsWith( "-" ) ? text.substring( 1 ) : "-" + text );
        }


    public void onEnter( boolean closeKeypad )
        {
        commitText( false, false );
        }
    }
