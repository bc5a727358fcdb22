/*
 * A modal picker that filters device models by phase and voltage and hands the chosen one back to
 * its LTPBModelSelector owner. Radio-button clicks rebuild the list through refreshModels. A list
 * selection updates the description and enables OK. OK writes the model into the owner's US or
 * international combo box, depending on owner.usSelected. The source list is the 60 Hz set when
 * usSelected is true and the standard set otherwise.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceLTPB;
import com.briririx.savvy.model.DeviceModel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ModelSelectorDialog extends JDialog implements ActionListener, ListSelectionListener {

    /**
     * Backs modelList; refreshModels clears and refills it on every filter change.
     */
    private DefaultListModel listModel = new DefaultListModel();
    /**
     * Left package-visible because ModelCellRenderer reads it to pick each model's label.
     */
    JRadioButton singlePhaseButton;
    private JRadioButton threePhaseButton;
    private JRadioButton volts230Button;
    private JRadioButton volts460Button;
    private JRadioButton volts525Button;
    private JRadioButton volts600Button;
    private JList modelList;
    private JLabel descriptionLabel;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Null whenever nothing is selected; OK is enabled only while this is non-null.
     */
    private DeviceModel selectedModel = null;

    final LTPBModelSelector owner;

    ModelSelectorDialog( LTPBModelSelector p_owner, JDialog p_parent ) {
        // Modal on the parent dialog, so the constructor's final setVisible call blocks until this
        // dialog is disposed.
        super( p_parent, true );
        owner = p_owner;

        setTitle( Toolbox.getString( "DIALOG_MODEL_SELECTOR" ));
        setResizable( false );
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

        Container container = getContentPane();
        container.setLayout( new GridBagLayout());

        singlePhaseButton = new JRadioButton( Toolbox.getString( "DIALOG_1_PHASE" ));
        singlePhaseButton.addActionListener( this );
        threePhaseButton = new JRadioButton( Toolbox.getString( "DIALOG_3_PHASE" ));
        threePhaseButton.addActionListener( this );
        ButtonGroup group = new ButtonGroup();
        group.add( singlePhaseButton );
        group.add( threePhaseButton );

        volts230Button = new JRadioButton( Toolbox.getString( "DIALOG_230V" ));
        volts230Button.addActionListener( this );
        volts460Button = new JRadioButton( Toolbox.getString( "DIALOG_460V" ));
        volts460Button.addActionListener( this );
        volts525Button = new JRadioButton( Toolbox.getString( "DIALOG_525V" ));
        volts525Button.addActionListener( this );
        volts600Button = new JRadioButton( Toolbox.getString( "DIALOG_600V" ));
        volts600Button.addActionListener( this );
        group = new ButtonGroup();
        group.add( volts230Button );
        group.add( volts460Button );
        group.add( volts525Button );
        group.add( volts600Button );

        modelList = new JList();
        modelList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        modelList.setModel( listModel );
        modelList.setCellRenderer( new ModelCellRenderer( this ));
        modelList.addListSelectionListener( this );
        JScrollPane listScroller = new JScrollPane( modelList );
        
        descriptionLabel = new JLabel();

        okButton = new JButton( Toolbox.getString( "BUTTON_OK" ));
        okButton.addActionListener( this );
        // Makes OK the default button, so pressing Enter in the dialog triggers it.
        getRootPane().setDefaultButton( okButton );
        cancelButton = new JButton( Toolbox.getString( "BUTTON_CANCEL" ));
        cancelButton.addActionListener( this );

        // Starts with exactly one button selected in each group, three-phase and 460 V, so the
        // filters in refreshModels apply one phase condition and one voltage condition.
        threePhaseButton.setSelected( true );
        volts460Button.setSelected( true );

        Box line = new Box( BoxLayout.Y_AXIS );
        line.setBorder( ModelSelector.inputBorder );
        line.add( singlePhaseButton );
        line.add( Box.createVerticalStrut( 2 ));
        line.add( threePhaseButton );
        line.add( Box.createVerticalStrut( 10 ));
        line.add( volts230Button );
        line.add( Box.createVerticalStrut( 2 ));
        line.add( volts460Button );
        line.add( Box.createVerticalStrut( 2 ));
        line.add( volts525Button );
        line.add( Box.createVerticalStrut( 2 ));
        line.add( volts600Button );
        line.add( Box.createVerticalGlue());

        Box listBox = new Box( BoxLayout.Y_AXIS );
        listBox.setBorder( ModelSelector.motorBorder );
        listBox.add( listScroller );
        listBox.add( Box.createVerticalGlue());

        Box buttonLine = new Box( BoxLayout.X_AXIS );
        buttonLine.add( Box.createHorizontalGlue());
        buttonLine.add( cancelButton );
        buttonLine.add( Box.createHorizontalStrut( 5 ));
        buttonLine.add( okButton );
        buttonLine.add( Box.createHorizontalStrut( 5 ));

        // Column 0 holds the filter buttons and the description, and column 1 holds the model list
        // and the OK/Cancel line; both bottom cells share grid row 2.
        GridBagConstraints cons = new GridBagConstraints();
        cons.insets = new Insets( 5, 5, 5, 5 );
        cons.gridx = 0;
        cons.gridy = 0;
        cons.anchor = GridBagConstraints.NORTH;
        container.add( line, cons );
        cons.gridx = 1;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.BOTH;
        container.add( listBox, cons );
        cons.gridx = 0;
        cons.gridy = 2;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.NORTH;
        container.add( descriptionLabel, cons );
        cons.gridx = 1;
        cons.anchor = GridBagConstraints.CENTER;
        cons.fill = GridBagConstraints.HORIZONTAL;
        // The button line gets a 10 pixel bottom inset, more than the 5 pixels the other cells
        // use.
        cons.insets = new Insets( 2, 2 ,10, 2 );
        container.add( buttonLine, cons );

        // Fill the list with the matching models.
        refreshModels();

        // Place the dialog offset from its parent.
        Rectangle bounds = p_parent.getBounds();
        setLocation( bounds.x + 40, bounds.y + 40 );
        setVisible( true );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        Object source = e.getSource();
        // Cancel closes without touching the owner's combo boxes.
        if ( source == cancelButton ) {
            dispose();
        } else if ( source == okButton ) {
            // OK can be clicked only while a model is selected, so this passes a non-null model to
            // the chosen combo box.
            if ( owner.usSelected ) {
                owner.usCombo.setSelectedItem( selectedModel );
            } else {
                owner.internationalCombo.setSelectedItem( selectedModel );
            }
            dispose();
        } else {
            // Any other source is one of the six radio buttons, so a filter change rebuilds the
            // list.
            refreshModels();
        }
    }

    /**
     * React to a change in the model selection.
     */
    @Override
    public void valueChanged( ListSelectionEvent e ) {

        // Skips the intermediate events sent while the user drags the selection, and acts only
        // once it settles.
        if ( !e.getValueIsAdjusting() ) {
            // Make sure the new selection is visible.
            modelList.ensureIndexIsVisible( modelList.getSelectedIndex() );
 
            // A cleared selection gives null, which blanks the description and disables OK.
            selectedModel = (DeviceModel)modelList.getSelectedValue();
            descriptionLabel.setText( selectedModel == null ? "" : selectedModel.toString());
            okButton.setEnabled( selectedModel != null );

            // Repacks so the dialog grows or shrinks to fit the new description text.
            pack();
        }
    }

    /**
     * Display only the models that match the checkbox selects
     **/
    private void refreshModels() {

        // Disable the OK button until a model is selected again.
        selectedModel = null;
        descriptionLabel.setText( "" );
        okButton.setEnabled( false );

        listModel.clear();

        DeviceModel[] models =
            owner.usSelected ? DeviceLTPB.get60HzModels()
                : DeviceLTPB.getStandardModels();

        // A model passes when, for each radio button, the button is unselected or the model has
        // that button's property. With three-phase and 460 V selected, a model is listed only if
        // isThreePhase and is460V are both true; the other four checks pass trivially.
        for ( int i = 0; i < models.length; i++ ) {
            // Filters
            if (!singlePhaseButton.isSelected() || models[i].isSinglePhase()) {
            if (!threePhaseButton.isSelected() || models[i].isThreePhase()) {
            if (!volts230Button.isSelected() || models[i].is230V()) {
            if (!volts460Button.isSelected() || models[i].is460V()) {
            if (!volts525Button.isSelected() || models[i].is525V()) {
            if (!volts600Button.isSelected() || models[i].is600V()) {
                listModel.addElement( models[i] );
            }}}}}}
        }

        // Resize our dialog.
        getContentPane().invalidate();
        // Repacks to the new list contents; WindowManager.ensureOnScreen runs after pack so it
        // sees the final size.
        pack();
        WindowManager.ensureOnScreen( this );
    }
}
