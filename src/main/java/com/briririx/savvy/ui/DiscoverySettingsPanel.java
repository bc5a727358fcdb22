/*
 * Shows and edits the device discovery settings held by AddressUtils: a discovery switch, a group
 * filter and a panel filter with their text, and an AND/OR choice for combining the two filters.
 * Every control starts from the current AddressUtils value, and nothing is written back until
 * save() is called. updateEnabledState keeps the text fields and radio buttons in step with the
 * check boxes and with the panel's own enabled flag. It runs at construction, from setEnabled, and
 * whenever either filter check box fires.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * User interface for editing device discovery filter settings.
 * 
 */
public class DiscoverySettingsPanel extends Box implements ActionListener
    {
    /**
     * Flag set by setEnabled; it gates the dependent fields in updateEnabledState and decides
     * whether save() writes anything.
     */
    private boolean enabled = true;
    
    /**
     * Field initializers run before the constructor body, so these two check boxes already hold
     * the stored values when listeners are attached below. The discovery box gets no listener
     * because no other control depends on it.
     */
    private JCheckBox discoveryBox    = new JCheckBox( Toolbox.getString( "PREFS_DISCOVERY" ),                  AddressUtils.isDiscovering() );
    private JCheckBox filterGroupBox  = new JCheckBox( Toolbox.getString( "LABEL_DISCOVERY_FILTER_GROUP" ),     AddressUtils.isGroupFilterEnabled() );
    private JCheckBox filterPanelBox;
    private JTextField groupField;
    private JRadioButton andButton;
    private JRadioButton orButton;
    private JTextField panelField;


    public DiscoverySettingsPanel()
        {
        super( BoxLayout.Y_AXIS );

        filterGroupBox.addActionListener( this );
        groupField = new JTextField( AddressUtils.getGroupFilter() );
        filterPanelBox = new JCheckBox( Toolbox.getString( "LABEL_DISCOVERY_FILTER_PANEL" ), AddressUtils.isPanelFilterEnabled() );
        filterPanelBox.addActionListener( this );
        panelField = new JTextField( AddressUtils.getPanelFilter() );
        // The ButtonGroup makes AND and OR mutually exclusive; their initial states are
        // complements of isFilterAnd, so exactly one starts selected.
        ButtonGroup bg = new ButtonGroup();
        andButton = new JRadioButton( Toolbox.getString( "LABEL_DISCOVERY_FILTER_AND" ), AddressUtils.isFilterAnd() );
        bg.add( andButton );
        orButton = new JRadioButton( Toolbox.getString( "LABEL_DISCOVERY_FILTER_OR" ), !AddressUtils.isFilterAnd() );
        bg.add( orButton );

        // Must run after every control it touches exists; called earlier, groupField, panelField
        // or the radio buttons would still be null.
        updateEnabledState();

        Box hbox0 = new Box( BoxLayout.X_AXIS );
        hbox0.add( discoveryBox );
        hbox0.add( Box.createHorizontalGlue() );

        Box hbox1 = new Box( BoxLayout.X_AXIS );
        hbox1.add( filterGroupBox );
        hbox1.add( Box.createHorizontalStrut( 5 ) );
        hbox1.add( groupField );
        hbox1.add( Box.createHorizontalGlue() );

        Box hbox2 = new Box( BoxLayout.X_AXIS );
        hbox2.add( andButton );
        hbox2.add( Box.createHorizontalStrut( 5 ) );
        hbox2.add( orButton );
        hbox2.add( Box.createHorizontalGlue() );

        Box hbox3 = new Box( BoxLayout.X_AXIS );
        hbox3.add( filterPanelBox );
        hbox3.add( Box.createHorizontalStrut( 5 ) );
        hbox3.add( panelField );
        hbox3.add( Box.createHorizontalGlue() );

        Box vbox1 = new Box( BoxLayout.Y_AXIS );
        vbox1.add( hbox1 );
        vbox1.add( Box.createVerticalStrut( 5 ) );
        vbox1.add( hbox2 );
        vbox1.add( Box.createVerticalStrut( 5 ) );
        vbox1.add( hbox3 );
        vbox1.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString( "LABEL_DISCOVER_FILTER" ) ),
                                                             BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

        add( hbox0 );
        add( Box.createVerticalStrut( 5 ) );
        add( vbox1 );
        add( Box.createVerticalGlue() );
        }

        
    /**
     * Only records the flag and reapplies it: the two text fields and the radio buttons follow it,
     * while the three check boxes keep their state. While the flag is false, save() writes
     * nothing.
     */
    @Override
    public void setEnabled( boolean f )
        {
        enabled = f;
        updateEnabledState();
        }


    /**
     * Registered only on the two filter check boxes, so toggling either one re-evaluates which
     * fields are editable.
     */
    @Override
    public void actionPerformed( ActionEvent ae )
        {
        updateEnabledState();
        }


    private void updateEnabledState()
        {
        groupField.setEnabled( enabled && filterGroupBox.isSelected() );
        
        panelField.setEnabled( enabled && filterPanelBox.isSelected() );
        
        // AND/OR matters only when both filters are on. For example, group on and panel off leaves
        // f false, and both radio buttons are disabled whatever their selection.
        boolean f = enabled && filterGroupBox.isSelected() && filterPanelBox.isSelected();
        andButton.setEnabled( f );
        orButton.setEnabled( f );
        }
        
        
    /**
     * Update preferences.
     */
    public void save()
        {
        // Writes all six values in one call; OR is conveyed as andButton being unselected. While
        // disabled, the call is skipped entirely and the stored filters stay untouched.
        if ( enabled )
            AddressUtils.saveFilters( discoveryBox.isSelected(),
                                     filterGroupBox.isSelected(),
                                     groupField.getText(),
                                     filterPanelBox.isSelected(),
                                     panelField.getText(),
                                     andButton.isSelected() );
        }


   }
