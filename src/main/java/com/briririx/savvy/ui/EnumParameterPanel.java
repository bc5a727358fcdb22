package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ValueEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * User interface for a parameter value with a fixed number of possible selections.
 * 
 */
public class EnumParameterPanel extends ParameterEditorPanel implements ActionListener
    {
    private JComboBox choice = null;

    //
    // The last value read from or written to the parameter.
    //
    private double currentValue;

    
    /**
     * @param parameter As in {@link ParameterEditorPanel#ParameterEditorPanel}.
     * @param mutable If <code>true</code>, user is allowed to enter values
     *	not provided by the menu.
     */
    public EnumParameterPanel( Parameter parameter, boolean mutable )
        {
        super( parameter );
        
        choice = new EnumerationComboBox( parameter );
        choice.setEditable( mutable );
        // A heavyweight popup is used, presumably so the list is drawn above the glass pane
        // overlay.
        choice.setLightWeightPopupEnabled( false );
        choice.setBackground( ViewUtils.CREAM );
        choice.addActionListener( this );
        choice.setBounds( 10, 10, 180, 30 );
    
        add( choice );
        }


    /**
     * Read the current value and update the menu.
     */
    @Override
    public void bindGlassPane( RenderContext rc,
                               OverlayPanel glassPane )
        {
        this.glassPane = glassPane;

        if ( parameter.info.kind.isReadable() )
            {
            // get the current value and interpret it
            currentValue = getValue( rc );
            ValueEntry[] ventries = parameter.getValueEntries();
            
            int i; // index of current value
            // Values are matched by exact double equality, so i ends at the first matching entry
            // or at ventries.length.
            for ( i = 0; i < ventries.length && currentValue != ventries[ i ].getValue(); i++ )
                ;
            
            // An unknown value is added as an extra item on an editable combo, so index i points
            // at it; a fixed menu falls back to the first entry.
            if ( i == ventries.length ) // setting not found
                {
                if ( choice.isEditable() )
                    choice.addItem( new ValueEntry( currentValue, parameter.labelFor( currentValue ) ) );
                else
                    i = 0;
                }
            
            // The guard stops an out-of-range index when the menu has fewer items than value
            // entries.
            if ( i < choice.getItemCount() )
                {
                // Selecting fires actionPerformed; showing a value must not write it.
                choice.removeActionListener( this );
                choice.setSelectedIndex( i );
                choice.addActionListener( this );
                }
            }
        }

    /**
     * ActionListener for the menu. Read user selection and set configuration
     * value.
     */
    @Override
    public void actionPerformed( ActionEvent ae )
        {
        // An edited combo also fires a comboBoxChanged event; only that event is acted on, so the
        // value is sent once.
        if ( "comboBoxEdited".equals( ae.getActionCommand() ) ) // combo box event we don't care about
            return;
            
        try
            {
            double selectedValue = currentValue;
            Object selectedItem = choice.getSelectedItem();
            if ( selectedItem instanceof ValueEntry )
                {
                selectedValue = ( (ValueEntry)selectedItem ).getValue();
                }
            else if ( selectedItem instanceof String )
                {
                String newValue = (String)selectedItem;
                selectedValue = parameter.parseValue( newValue );
                }
            else
                Toolbox.logFine( "unexpected class in EnumerationPanel.actionPerformed " + selectedItem.getClass() + " : " + selectedItem );

            // currentValue is updated only after setValue succeeds, so a failed write is retried
            // on the next selection.
            if ( selectedValue != currentValue )
                {
                try
                    {
                    showBusy();
                    setValue( selectedValue );
                    currentValue = selectedValue;
                    }
                finally
                    {
                    endBusy( Toolbox.isAutoClose( ae ) );
                    }
                }
            }
        catch( Exception e )
            {
            Toolbox.showError( e );
            }
        }
    }
