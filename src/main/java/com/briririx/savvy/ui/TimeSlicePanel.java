/*
 * Shows three adjoining colored bars whose widths, set by dragging two nested split-pane dividers,
 * divide a whole into three percentages. Two 16-bit ratios, read low byte first from data bytes 2
 * to 5, give the starting divider positions. These are applied in ancestorAdded once the panel is
 * shown. Dragging a divider then fires propertyChange, which refreshes the percentage labels and
 * stores new ratios that getRatioA and getRatioB turn back into 16-bit values.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * TimeSlicePanel contains draggable panel dividers used to set the
 * three time slice ratios.
 */
class TimeSlicePanel extends Box implements PropertyChangeListener, AncestorListener 
{

    /**
     * Formats a fraction as a whole percentage, so 0.333 prints as 33%.
     */
    static final DecimalFormat percentFormat = new DecimalFormat( "##0%" );

    private static final Color trackColor1 = new Color( 0xa0a0f0 );
    private static final Color trackColor2 = new Color( 0x9090d0 );
    private static final Color trackColor3 = new Color( 0x8080b0 );
    private static final Color backgroundColor = new Color( 0xd0d0d0 );
    private static final Dimension minimumSize = new Dimension( 300, 150 );
    private static final Dimension preferredSize = new Dimension( 1000, 150 );

    /**
     * ratioA is the first bar's share of the whole width. ratioB is the second bar's share of the
     * width left for bars two and three, which matches the inner split's proportional divider
     * location.
     */
    private double ratioA;
    private double ratioB;

    private JSplitPane outerSplit;
    private JSplitPane innerSplit;

    private JLabel percentLabel1;
    private JLabel percentLabel2;
    private JLabel percentLabel3;

    private JPanel slice1Panel = new ColorBar( trackColor1 );
    private JPanel slice2Panel = new ColorBar( trackColor2 );
    private JPanel slice3Panel = new ColorBar( trackColor3 );

    /** 
     * Constructs a new TimeSlicePanel whose layout is based
     * on a byte array.
     *
     * @param data   the byte array
     */
    TimeSlicePanel( byte [] data )
    {
        super( BoxLayout.Y_AXIS );

        // Each ratio is stored low byte first, so data[2] = 0x00 and data[3] = 0x80 give 0x8000 =
        // 32768.
        int ratioAraw = ( ( data [ 3 ] & 0xff ) << 8 ) | ( data [ 2 ] & 0xff );
        int ratioBraw = ( ( data [ 5 ] & 0xff ) << 8 ) | ( data [ 4 ] & 0xff );

        // The stored value is inverted, so 0 means a full share and 65535 means none. For example,
        // 32768 gives 1 - 32768/65535, which is about 0.5.
        ratioA = 1.0 - ( (double) ratioAraw / 65535.0 );
        ratioB = 1.0 - ( (double) ratioBraw / 65535.0 );

        // A proportional divider location only takes effect once the split pane is realized on
        // screen, so the ratios are applied in ancestorAdded rather than here.
        addAncestorListener( this );

        // Set up the percentage labels
        percentLabel1 = new JLabel();
        percentLabel1.setBorder( BorderFactory.createCompoundBorder( 
            BorderFactory.createTitledBorder( Toolbox.getString( "TITLE_TAB_MBTM_P1" ) ),
            BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
        percentLabel2 = new JLabel();
        percentLabel2.setBorder( BorderFactory.createCompoundBorder( 
            BorderFactory.createTitledBorder( Toolbox.getString( "TITLE_TAB_MBTM_P2" ) ),
            BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
        percentLabel3 = new JLabel();
        percentLabel3.setBorder( BorderFactory.createCompoundBorder( 
            BorderFactory.createTitledBorder( Toolbox.getString( "TITLE_TAB_MBTM_P3" ) ),
            BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

        JPanel grid = new JPanel( new GridLayout( 1, 3 ) );
        grid.add( percentLabel1 );
        grid.add( percentLabel2 );
        grid.add( percentLabel3 );

        // Set up the draggable dividers
        innerSplit = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, slice2Panel, slice3Panel );
        innerSplit.setBackground( backgroundColor );
        // A resize weight of 0.5 shares any extra width equally between the two sides when the
        // pane is resized.
        innerSplit.setResizeWeight( 0.5 );
        innerSplit.setBorder( null );

        // Nesting the inner split as the right side of the outer one gives three bars from two
        // dividers. The outer divider sets the first bar's share, and the inner divider splits the
        // rest.
        outerSplit = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, slice1Panel, innerSplit );
        outerSplit.setBackground( backgroundColor );
        outerSplit.setResizeWeight( 0.5 );
        outerSplit.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );

        JPanel cp = new JPanel( new BorderLayout() );
        cp.add( outerSplit, BorderLayout.CENTER );
        add( cp );
        
        add( Box.createVerticalStrut( 10 ) );
        
        add( grid );
        add( Box.createVerticalGlue() );

        setBorder( BorderFactory.createCompoundBorder( 
            BorderFactory.createCompoundBorder( 
                BorderFactory.createTitledBorder( Toolbox.getString( "TITLE_MBTM_TIMESLICE" ) ),
                BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ),
            BorderFactory.createEtchedBorder()  ) );
    }
        
    public int getRatioA()
    {
        // Inverts the stored encoding, so a ratioA of 0.25 gives round(0.75 * 65535) = 49151.
        return (int) Math.round( ( 1.0 - ratioA ) * 65535.0 );
    }

    public int getRatioB()
    {
        return (int) Math.round( ( 1.0 - ratioB ) * 65535.0 );
    }

    /** 
     * Sets the divider locations once the panel has been added.
     *
     * @param event the <code>AncestorEvent</code>
     * @see javax.swing.event.AncestorListener
     */
    @Override
    public void ancestorAdded( AncestorEvent event )
    {
        // With ratioA 0.5 and ratioB 0.5, the bars come out at about 50%, 25% and 25% of the
        // width.
        outerSplit.setDividerLocation( ratioA );
        innerSplit.setDividerLocation( ratioB );

        // Listen for changes in the split panes' divider locations
        innerSplit.addPropertyChangeListener( "dividerLocation", this );
        // Both listeners are attached after the initial locations are set, so those two calls do
        // not reach propertyChange.
        outerSplit.addPropertyChangeListener( "dividerLocation", this );
    }

    @Override
    public void ancestorMoved( AncestorEvent event ) {}
    @Override
    public void ancestorRemoved( AncestorEvent event ) {}

    /** 
     * Updates the panel's percentage labels for a divider location change. 
     *
     * @param e the <code>PropertyChangeEvent</code>
     * @see java.beans.PropertyChangeListener
     */
    @Override
    public void propertyChange( PropertyChangeEvent e )
    {
        // Uses bar widths rather than divider positions, so the divider thickness is left out and
        // the three shares add up to one. For example, widths 300, 200 and 100 give 50%, 33% and
        // 17%.
        double w1 = slice1Panel.getWidth();
        double w2 = slice2Panel.getWidth();
        double w3 = slice3Panel.getWidth();
        double sum = w1 + w2 + w3;

        percentLabel1.setText( percentFormat.format( w1 / sum ) );
        percentLabel2.setText( percentFormat.format( w2 / sum ) );
        percentLabel3.setText( percentFormat.format( w3 / sum ) );

        // ratioB is measured against bars two and three only, the form ancestorAdded hands to the
        // inner split. Widths 200 and 100 give 200/300, about 0.67.
        ratioA = w1 / sum;
        ratioB = w2 / ( w2 + w3 );
    }

    /**
     * Gets the minimum size of the panel.
     *
     * @return the minimum size
     */
    @Override
    public Dimension getMinimumSize()
    {
        // Returns the shared static Dimension itself, so a caller that changes it would change the
        // size for every instance.
        return minimumSize;
    }

    /**
     * Gets the preferred size of the panel.
     *
     * @return the preferred size
     */
    @Override
    public Dimension getPreferredSize()
    {
        // Also the shared static Dimension, 1000 by 150, so it is returned as is and must not be
        // modified.
        return preferredSize;
    }

}
