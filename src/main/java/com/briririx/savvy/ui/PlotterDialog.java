package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Plot the sampled response of one parameter against another.
 */
public class PlotterDialog extends JFrame implements ActionListener {

    private Device device;
    private JTextField inputField;
    private JTextField outputField;
    private JTextField stepField;
    private JTextField periodField;
    private JButton plotButton;


    /** Construct the Plotter dialog
     * @param device  The Drive we'll be plotting
     */
    public PlotterDialog(Device device)
    {
        super("Basic Plotter");
        this.device = device;
        this.setLocation( 20, 30 );
        this.setSize( 300, 230 );
        this.setBackground( Palette.WHITE );
        setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        this.setResizable( false );

        // Create and configure the various UI controls
        JLabel inputLabel = new JLabel( "Input Param ID:", SwingConstants.RIGHT );
        inputField = new JTextField( "", 30 );
        JLabel outputLabel = new JLabel( "Output Param ID:", SwingConstants.RIGHT );
        outputField = new JTextField( "", 30 );
        JLabel stepLabel = new JLabel( "step size:", SwingConstants.RIGHT );
        // Default of 500 sits inside the 1 to 10000 range that actionPerformed enforces for the
        // step.
        stepField = new JTextField( "500", 20 );  // 1 - 10000
        JLabel periodLabel = new JLabel( "period (ms):", SwingConstants.RIGHT );
        // Default of 50 sits inside the 10 to 1000 millisecond range that actionPerformed enforces
        // for the period.
        periodField = new JTextField( "50", 20 );  // 10 - 1000
        plotButton = new JButton( "Plot" );
        // Pressing Enter in any field triggers the plot, the same as clicking the button.
        this.getRootPane().setDefaultButton( plotButton );
        plotButton.setActionCommand( "plot" );
        plotButton.addActionListener( this );

        // Lay out the widgets
        Container cp = getContentPane();
        // The null layout means every widget needs explicit bounds; the fixed frame size and
        // setResizable(false) keep them on screen.
        cp.setLayout( null );
        int x = 5;
        int y = 5;
        int w = 120;
        int h = 28;
        int i = 5;
        inputLabel.setBounds( x, y, w, h );
        cp.add( inputLabel );
        inputField.setBounds( x+w+i, y, 160, h );
        cp.add( inputField );
        y += h + 12;
        outputLabel.setBounds( x, y, w, h );
        cp.add( outputLabel );
        outputField.setBounds( x+w+i, y, 160, h );
        cp.add( outputField );
        y += h + 12;
        stepLabel.setBounds( x, y, w, h );
        cp.add( stepLabel );
        stepField.setBounds( x+w+i, y, 160, h );
        cp.add( stepField );
        y += h + 12;
        periodLabel.setBounds( x, y, w, h );
        cp.add( periodLabel );
        periodField.setBounds( x+w+i, y, 160, h );
        cp.add( periodField );
        y += h + 12;
        // The button is right-aligned with the text fields: its right edge lands at x+w+i+160, the
        // fields' right edge.
        plotButton.setBounds( x+w+i+160-70, y, 70, 28 );
        cp.add( plotButton );
        setVisible(true);
    }

    // Handle user actions from dialog controls
    public void actionPerformed( ActionEvent e )
    {
        try {
            String command = e.getActionCommand();
            if ( command.equals( "plot" )) {
                // Integer.decode accepts decimal, "0x" hex and leading-zero octal IDs; bad text
                // throws NumberFormatException, which goes to the error dialog below.
                Integer iObj = Integer.decode( inputField.getText() );
                int input = iObj.intValue();
                // IDs must fit in 0..65535, an unsigned 16-bit range; anything else is rejected
                // before any device access.
                if ( input < 0 || input > 65535 ) {
                    throw new Exception( "input ID range error: " + iObj );
                }
                iObj = Integer.decode( outputField.getText() );
                int output = iObj.intValue();
                if ( output < 0 || output > 65535 ) {
                    throw new Exception( "output ID range error: " + iObj );
                }
                // The step may be fractional, and the lower bound of 1 keeps the sample count in
                // startPlot finite.
                double step = Double.parseDouble( stepField.getText() );
                if ( step < 1 || step > 10000 ) {
                    throw new Exception( "step range error: " + step );
                }
                long period = Long.parseLong( periodField.getText() );
                if ( period < 10 || period > 1000 ) {
                    throw new Exception( "period range error: " + period );
                }
                startPlot( input, output, step, period );
                // The dialog closes only after the plot thread starts; on any validation failure
                // it stays open so the user can correct the input.
                dispose();
            }
            else {
                throw new Exception( "unhandled Action command in PlotterDialog: " + command );
            }
        }
        catch ( Exception x ) {
            Toolbox.showErrorDialog( x, this );
        }
    }

    /** Create, configure and start the Runnable object that
     * runs the actual plot task.
     * @param input parameter ID of sweep parameter, id is not otherwise validated
     * @param output parameter ID of output parameter, id is not otherwise validated
     * @param step beginning with the minimum of the sweep parameter,
     *             sample this many units apart, up to the maximum
     * @param period in milliseconds, time to wait between increments
     */
    private void startPlot( int input, int output, double step, long period )
    {
        // A null result for either ID would fail here or at the first getMinimum call, and the
        // exception is shown by actionPerformed.
        Parameter in = device.getParameter( input );
        Parameter out = device.getParameter( output );
        double minimum = in.getMinimum();
        double maximum = in.getMaximum();
        // Samples include both ends when the range divides evenly, e.g. min 0, max 1000, step 500
        // gives 1 + 2 = 3 samples at 0, 500 and 1000; any remainder is truncated.
        int n = (int)(1.0 + (maximum - minimum) / step);
        PlotTask runner = new PlotTask(this,  n,
                                       minimum,
                                       step,
                                       in,
                                       period,
                                       out,
                                       maximum);
        // Sampling sleeps between steps, so it runs on its own thread to keep the event dispatch
        // thread responsive.
        Thread runnerThread = new Thread( runner );
        runnerThread.setName( "plotter" );
        runnerThread.start();
    }


    /** Make a plot array (an array of Y values, starting at minX, incrementing by step for each entry)
     * into a WindowFrame plot. The plot is scaled so that the X range spans 1000 units,
     * and Y uses the same scale.
     * @param samples  array of sampled Y values
     * @param minX  X coordinate value of the first sample
     * @param maxX  upper end of the X range
     * @param step  X displacement between samples
     * @param minY  minimum y to plot
     * @param maxY  maximum y to plot
     */
    static void drawPlot(double[] samples,
                         double minX,
                         double maxX,
                         double step,
                         double minY,
                         double maxY)
    {
        // X is scaled so its range spans 1000 units, e.g. X from 0 to 4000 gives scale 0.25. Equal
        // minX and maxX divide by zero and give an infinite scale.
        double scale = 1000/(maxX-minX);

        // Frame shape covers the plotted range, scaled
        Rectangle2D.Double frameShape =
            new Rectangle2D.Double(scale*minX, scale*minY, 1000.0, scale*(maxY-minY));

        // Data shape has the same coordinates as the data
        GeneralPath dataShape = new GeneralPath(GeneralPath.WIND_NON_ZERO, samples.length);
        // samples must hold at least one entry or this index throws.
        dataShape.moveTo( (float)(scale*minX), (float)(scale*samples[0]));
        for ( int i = 1; i < samples.length; i++ ) {
            // X is recomputed from minX and the index rather than accumulated, so rounding error
            // does not build up along the line.
            dataShape.lineTo( (float)(scale*(minX + (i * step))), (float)(scale*samples[i]));
        }

        // Axis shape is a cross on 0,0
        GeneralPath axisShape = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // The horizontal axis is drawn only when zero lies strictly inside the Y range.
        if ( minY < 0 && maxY > 0 ) {
            axisShape.moveTo( (float)(scale*minX),  0);
            axisShape.lineTo( (float)(scale*maxX),  0);
        }
        // Likewise, the vertical axis is drawn only when zero lies strictly inside the X range.
        if ( minX < 0 && maxX > 0 ) {
            axisShape.moveTo( 0, (float)(scale*minY)  );
            axisShape.lineTo( 0, (float)(scale*maxY) );
        }

        // Draw a grid at intervals of 1000 from inside the plot bounds
        GeneralPath gridShape = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // Grid lines fall only on multiples of 1000 between -32000 and 32000, and only strictly
        // inside the data range, so values outside that span get no grid.
        for ( int v = -32000; v <= 32000; v += 1000 ) {
            if ( v > minY && v < maxY ) {
                gridShape.moveTo( (float)(scale*minX), (float)(scale*v) );
                gridShape.lineTo( (float)(scale*maxX), (float)(scale*v) );
            }
            if ( v > minX && v < maxX ) {
                gridShape.moveTo( (float)(scale*v), (float)(scale*minY) );
                gridShape.lineTo( (float)(scale*v), (float)(scale*maxY) );
            }

        }

        // The list order is the draw order: frame, grid, axes, then data on top.
        ArrayList elements = new ArrayList();
        elements.add( new DShape( frameShape, PaintStyle.PLOT_FRAME ));
        elements.add( new DShape( gridShape, PaintStyle.PLOT_GRID, true ));
        elements.add( new DShape( axisShape, PaintStyle.PLOT_AXIS, true ));
        elements.add( new DShape( dataShape, PaintStyle.PLOT_DATA, true ));
        WindowFrame window = new WindowFrame();
        window.setTitle( "Plot" );
        AutoscrollPanel panel = window.getMainPanel();
        // flipYRule makes Y increase upward, as on a graph, rather than downward as on screen.
        panel.setModel(new RenderContext( new Symbol( elements ), RenderRule.flipYRule ));
        panel.zoomToFit();
    }

}
