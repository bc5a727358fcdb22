/*
 * Builds and shows a modal note dialog entirely inside the constructor, then on OK writes the
 * edited text, font, color, panel link and page back to the UserData. The constructor first
 * settles the note's page and, for a new note, builds a starting TextGraphic from stored
 * preference defaults; the controls are then filled from that graphic. While the dialog is open,
 * each text edit is pushed into UserData.setNoteText, and rejected text shows a warning icon. The
 * style getters turn the controls back into font family, style bits, size and color. Both the OK
 * path and the set-default button use them; the button writes them to the same preference keys
 * read for new notes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.PageChoice;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.TextGraphic;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text note editing component.
 *
 */
public class UserNoteEditor implements ActionListener, DocumentListener
    {            
    
    private static final Font defaultFont = new Font( "sansserif", Font.PLAIN, 16 );

    /**
     * Data the note belongs to. Text edits are written into it while the dialog is open, and the
     * remaining changes are applied on OK.
     */
    private UserData userData;
    
    /**
     * Stores the current style choices as defaults for later new notes; see actionPerformed.
     */
    private JButton defaultButton;
    
    
    // note text
    private JTextArea noteText;
    private JLabel    warningLabel;
    
    // font/style
    private JComboBox fontChooser;
    /**
     * Built from int arguments, so its values are Integers; getFontSize casts on that basis.
     */
    private SpinnerModel sizeModel;
    private JCheckBox boldBox;
    private JCheckBox italicBox;
    private JComboBox colorChooser;
    
    // panel link
    private JCheckBox panelLinkBox;
    /**
     * Enabled only while panelLinkBox is checked; actionPerformed keeps the two in step.
     */
    private JComboBox panelChooser;
    
    // location
    private JCheckBox allPagesBox;
    
    
    
    /**
     * Construct from new note point or to edit existing note.
     * 
     * @param component Relative to which to locate the dialog.
     * @param data The parent user data. If note text has been edited, it will already have been updated.
     * @param graphic The graphic of the note to edit. If <code>null</code>, a new note is created.
     * @param point Location of new note, ignored if editing.
     */
    public UserNoteEditor( Component component,
                           UserData data,
                           TextGraphic graphic,
                           UserGraphicPoint point )
        {
        userData = data;

        
        // setup note if new
        boolean isNew = ( graphic == null );
        // Page is resolved in this order: the existing graphic's page; else the new point's page;
        // else the current page of a ZoomPanel whose model is an SfdEditor; else 0.
        int page = 0; // default location
        if ( !isNew )
            {
            page = graphic.getPoint().page;
            }
        else
            {
            if ( point != null )
                {
                page = point.page;
                }
            else
                if ( component instanceof ZoomPanel )
                    {
                    RenderContext rc = ((ZoomPanel)component).getModel();
                    if ( rc instanceof SfdEditor )
                        page = ( (SfdEditor)rc ).getPageIndex();
                    }
            }


            
        if ( isNew )
            {
            // For a new note, the starting graphic takes its font family, style, size and color
            // from preferences. These fall back to sansserif, plain, 16 and black. The -1 panel is
            // the same value used on OK when no panel is linked.
            graphic = data.createNote( point,
                                       "",
                                       new Font( Toolbox.prefs.get( "usernote-fontname", "sansserif" ),
                                                 Toolbox.prefs.getInt( "usernote-fontface", Font.PLAIN ),
                                                 Toolbox.prefs.getInt( "usernote-fontsize", 16 ) ),
                                       PaletteColor.fromIndex( Toolbox.prefs.getInt( "usernote-fontcolor",
                                                                                     PaletteColor.BLACK.index ) ),
                                       -1 );
            }
        
        
        // set default button
        defaultButton = new JButton( Toolbox.getString("LABEL_SET_DEFAULT") );
        defaultButton.addActionListener( this );
        
        
        // text style group
        Font nf = graphic.getFont();
        String name = nf.getName();
        // The choices are localized labels, so selection goes by index: 0 sansserif, 1 serif, 2
        // monospaced. getFontFamily reverses the same mapping. Any font name other than serif or
        // monospaced falls to index 0.
        fontChooser = new JComboBox( new String[ ]
            {
            Toolbox.getString( "SANSSERIF" ),
            Toolbox.getString( "SERIF" ),
            Toolbox.getString( "MONOSPACED" )
            } );
        if ( name.equals( "serif" ) )
            fontChooser.setSelectedIndex( 1 );
        else
            if ( name.equals( "monospaced" ) )
                fontChooser.setSelectedIndex( 2 );
            else
                fontChooser.setSelectedIndex( 0 );
        // Range is 1 to 256 in steps of 1. SpinnerNumberModel rejects a starting size outside that
        // range with IllegalArgumentException.
        sizeModel = new SpinnerNumberModel( nf.getSize(), 1, 256, 1 );
        JSpinner sizeSpinner = new JSpinner( sizeModel );
        boldBox = new JCheckBox( Toolbox.getString( "BOLD" ), nf.isBold() );
        italicBox = new JCheckBox( Toolbox.getString( "ITALIC" ), nf.isItalic() );
        colorChooser = new JComboBox( PaletteColor.VALUES );
        colorChooser.setSelectedItem( graphic.getStyle() );
        
        Box styleRow1 = new Box( BoxLayout.X_AXIS );
        styleRow1.add( fontChooser );
        styleRow1.add( Box.createHorizontalStrut( 10 ) );
        styleRow1.add( sizeSpinner );
        styleRow1.add( Box.createHorizontalStrut( 10 ) );
        styleRow1.add( colorChooser );
        styleRow1.add( Box.createHorizontalGlue() );
        
        Box styleRow2 = new Box( BoxLayout.X_AXIS );
        styleRow2.add( boldBox );
        styleRow2.add( Box.createHorizontalStrut( 10 ) );
        styleRow2.add( italicBox );
        styleRow2.add( Box.createHorizontalGlue() );
        styleRow2.add( defaultButton );
        
        Box styleBox = new Box( BoxLayout.Y_AXIS );
        styleBox.add( styleRow1 );
        styleBox.add( Box.createVerticalStrut( 10 ) );
        styleBox.add( styleRow2 );
        styleBox.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString( "LABEL_STYLE" ) ),
                                                                BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
                

        // text box - note scroller and warning label
        noteText = new JTextArea();
        noteText.setText( graphic.getName2() );
        noteText.setLineWrap( true );
        noteText.setWrapStyleWord( true );
        // Added after setText, so loading the existing text does not trigger updateWarning; every
        // later insert, removal or change does.
        noteText.getDocument().addDocumentListener( this );
        JScrollPane scroller = new JScrollPane( noteText );
        scroller.setPreferredSize( new Dimension( 200, 100 ) );
        
        // Stays empty until updateWarning finds the text rejected.
        warningLabel = new JLabel();
        
        Box textBox = new Box( BoxLayout.X_AXIS );
        textBox.add( warningLabel );
        textBox.add( scroller );
        textBox.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString( "LABEL_TEXT" ) ),
                                                               BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );


        // link to panel group
        panelLinkBox = new JCheckBox( Toolbox.getString("PANEL_LINK"), graphic.isUnderlined() );
        panelLinkBox.addActionListener( this );
        // Choices come from the panel name of the device's firmware.
        panelChooser = new JComboBox( PanelData.getPageChoices( userData.getDevice().getFirmware2().getPanelName() ) );
        // JComboBox matches this by equals against its entries. The PageChoice built from getSize
        // with a null second argument must equal one of them; otherwise the current selection is
        // left as it is.
        if ( graphic.isUnderlined() )
            panelChooser.setSelectedItem( new PageChoice( graphic.getSize(), null ) );
        panelChooser.setEnabled( panelLinkBox.isSelected() );
        
        Box panelLinkBox2 = new Box( BoxLayout.X_AXIS );
        panelLinkBox2.add( panelLinkBox );
        panelLinkBox2.add( Box.createHorizontalStrut( 10 ) );
        panelLinkBox2.add( panelChooser );
        panelLinkBox2.add( Box.createHorizontalGlue() );
        panelLinkBox2.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString( "LABEL_PANEL_LINK" ) ),
                                                     BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );                               


        // location group; page 255 shows the note on all pages
        allPagesBox = new JCheckBox( Toolbox.getString("ALL_PAGES"), page == 255 );

        Box locationBox1 = new Box( BoxLayout.X_AXIS );
        locationBox1.add( allPagesBox );
        locationBox1.add( Box.createHorizontalGlue() );
        locationBox1.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString( "LABEL_LOCATION" ) ),
                                                                    BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );                               

        
        Box vbox = new Box( BoxLayout.Y_AXIS );
        vbox.add( styleBox );
        vbox.add( Box.createVerticalStrut( 10 ) );
        vbox.add( textBox );
        vbox.add( Box.createVerticalStrut( 10 ) );
        vbox.add( panelLinkBox2 );
        vbox.add( Box.createVerticalStrut( 10 ) );
        vbox.add( locationBox1 );
        vbox.add( Box.createVerticalGlue() );
        

        // show dialog
        int opt = JOptionPane.showOptionDialog( component,
                                                vbox,
                                                Toolbox.getString( "DIALOG_USER_NOTE_TITLE" ),
                                                JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                Toolbox.getIcon( "wrenchQuery.jpg" ),
                                                null, null );
                                                
        // showOptionDialog is modal, so this runs after the user closes it. On Cancel or window
        // close, only the text already pushed by updateWarning has reached userData.
        if ( opt == JOptionPane.OK_OPTION )
            {
            // get user input            
            // text
            String text = noteText.getText();
            // Repeats the last live update. If setNoteText throws here, the exception leaves the
            // constructor and nothing below runs.
            userData.setNoteText( text );
            
            // font
            Font font = new Font( getFontFamily(),
                                  getFontStyle(),
                                  getFontSize() );
                              
            // font color
            PaletteColor color = getSelectedColor();

            // panel link
            int panel = -1;
            // panel stays -1 when the link is unchecked or the chooser has no selection.
            if ( panelLinkBox.isSelected() )
                {
                PageChoice choice = (PageChoice)panelChooser.getSelectedItem();
                if ( choice != null )
                    panel = choice.getPage();
                }
                
            // page
            int actualPage = page;
            // All pages is encoded as page 255; otherwise the page resolved at the start is kept.
            if ( allPagesBox.isSelected() )
                actualPage = 255;
                
            // A new note with no point is placed at the origin of the chosen page.
            if ( isNew )
                {
                // new note - move the point if the page changed
                if ( point == null )
                    point = new UserGraphicPoint( 0, 0, actualPage );
                else if ( point.page != actualPage )
                    point = new UserGraphicPoint( point.x, point.y, actualPage );
                    
                // For a new note the text is added only here; in this code the graphic from
                // createNote served only to seed the controls.
                userData.addText( point, text, font, color, panel );
                }
            else
                {
                // modify existing graphic
                graphic = userData.updateText( graphic, text, font, color, panel );
                // The point is read from the graphic that updateText returned. A page change moves
                // the note to the new page while keeping its x and y.
                UserGraphicPoint p = graphic.getPoint();
                if ( p.page != actualPage )
                    userData.moveText( graphic, new UserGraphicPoint( p.x, p.y, actualPage ) );
                }

            // update
            userData.notifyChanged();
            // Listeners get this event only after notifyChanged has run.
            userData.fireEvent( new DeviceEvent( userData,
                                                 8 ) );
            }                                                
        }

        
    @Override
    public void changedUpdate( DocumentEvent de )
        {
        updateWarning();
        }

        
    @Override
    public void insertUpdate( DocumentEvent de )
        {
        updateWarning();
        }

        
    @Override
    public void removeUpdate( DocumentEvent de )
        {
        updateWarning();
        }


    /**
     * Pushes the whole text into userData on every edit, and any exception marks it invalid. For
     * example, text that setNoteText rejects shows warn-yellow.gif with the ERR_STRING_TOO_LONG
     * tooltip, and the next accepted edit clears both.
     */
    private void updateWarning()
        {
        boolean valid = true;
        try
            {
            userData.setNoteText( noteText.getText() );
            }
        catch ( Exception e )
            {
            valid = false;
            }
            
        if ( valid )
            {
            warningLabel.setToolTipText( "" );
            warningLabel.setIcon( null );
            }
        else
            {
            warningLabel.setToolTipText( Toolbox.getString( "ERR_STRING_TOO_LONG" ) );
            warningLabel.setIcon( Toolbox.getIcon( "warn-yellow.gif" ) );
            }                                           
        }
        
        
    /**
     * @return Entered font size.
     */
    private int getFontSize()
        {
        // The cast holds because the model was built from int arguments.
        return (Integer)sizeModel.getValue();
        }


    /**
     * @return Entered font styles.
     */
    private int getFontStyle()
        {
        // Font.PLAIN is 0, BOLD 1 and ITALIC 2, so the sums are the style bits: bold alone gives
        // 1, italic alone 2, and both give 3, which equals BOLD|ITALIC.
        int i = Font.PLAIN;
        if ( boldBox.isSelected() )
            i++;
        if ( italicBox.isSelected() )
            i += 2;
        return i;
        }
        
        
    /**
     * @return Entered font family.
     */
    private String getFontFamily()
        {
        // Any index other than 1 or 2, including -1 for no selection, yields sansserif.
        int index = fontChooser.getSelectedIndex();
        if ( index == 1 )
            return "serif";
        else
            if ( index == 2 )
                return "monospaced";
            else
                return "sansserif";
        }
        
        
    /**
     * @return The selected text color.
     */
    private PaletteColor getSelectedColor()
        {
        // The cast matches PaletteColor.VALUES, from which the chooser was built.
        return (PaletteColor)colorChooser.getSelectedItem();
        }


    @Override
    public void actionPerformed( ActionEvent ae )
        {
        if ( ae.getSource() == defaultButton )
            {
            // These are the keys the constructor reads when seeding a new note, so the next new
            // note starts with this style. Existing notes and the note being edited are not
            // changed by this.
            Toolbox.prefs.put( "usernote-fontname", getFontFamily() );
            Toolbox.prefs.putInt( "usernote-fontface", getFontStyle() );
            Toolbox.prefs.putInt( "usernote-fontsize", getFontSize() );
            Toolbox.prefs.putInt( "usernote-fontcolor", getSelectedColor().index );            
            }
        else
            if ( ae.getSource() == panelLinkBox )
                panelChooser.setEnabled( panelLinkBox.isSelected() );
        }

    }
