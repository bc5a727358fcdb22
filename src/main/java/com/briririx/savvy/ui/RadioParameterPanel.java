package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * User interface for a configuration item whose acceptable values are confined
 * to two possibilities.
 *
 */
public class RadioParameterPanel extends ParameterEditorPanel implements ActionListener
    {
    private JRadioButton onRadio;
    private JRadioButton offRadio;

    /**
     * @param param As in {@link ParameterEditorPanel#ParameterEditorPanel}.
     */
    public RadioParameterPanel( Parameter param )
        {
        super( param );
        
        // Value 0.0 is the off choice and 1.0 the on choice; the labels come from the parameter's
        // own formatting.
        offRadio = new JRadioButton( param.formatValue( 0.0 ) );
        offRadio.setBounds( 10, 10, 180, 20 );
        offRadio.setBackground( ViewUtils.CREAM );
        offRadio.addActionListener( this );
        add( offRadio );

        onRadio = new JRadioButton( param.formatValue( 1.0 ) );
        onRadio.setBounds( 10, 30, 180, 20 );
        onRadio.setBackground( ViewUtils.CREAM );
        onRadio.addActionListener( this );
        add( onRadio );
                                         
        // The group keeps exactly one of the two buttons selected.
        ButtonGroup btnGrp = new ButtonGroup();
        btnGrp.add( offRadio );
        btnGrp.add( onRadio );
        }


    /**
     * Read the current value and update the UI (both radio buttons calculated
     *	as on or off).
     */
    @Override
    public void bindGlassPane( RenderContext rc,
                               OverlayPanel glassPane )
        {
        this.glassPane = glassPane;
        // When receivers are disabled, the buttons keep their previous state and no value is read.
        if ( parameter.info.kind.isReadable() )
            {
            // Any non-zero value shows as on.
            boolean value = getValue( rc ) != 0;
            offRadio.setSelected( !value );
            onRadio.setSelected( value );
            }
        }


    /**
     * ActionListener for the two radio buttons. Read the UI and set the current value.
     */
    @Override
    public void actionPerformed( ActionEvent ae )
        {
        try
            {
            showBusy();
            // The error dialog is shown first; the finally block then hides the glass unless the
            // event asks for auto-close.
            setValue( onRadio.isSelected() ? 1.0 : 0.0 );
            }
        catch( Exception e )
            {
            Toolbox.showError( e );
            }
        finally
            {
            endBusy( Toolbox.isAutoClose( ae ) );
            }
        }
    }
