package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/** The blocking plot process that runs in its own thread */
class PlotTask implements Runnable {

    final int count;
    final double minimum;
    final double step;
    final Parameter input;
    final long period;
    final Parameter output;
    final double maximum;
    final PlotterDialog dialog;

    PlotTask( PlotterDialog ancestor,
              int n,
              double minimum,
              double step,
              Parameter in,
              long period,
              Parameter out,
              double maximum )
    {
        dialog = ancestor;
        count = n;
        this.minimum = minimum;
        this.step = step;
        input = in;
        this.period = period;
        output = out;
        this.maximum = maximum;
    }

    /** Step the input parameter from its minimum towards its maximum,
     * sample the output parameter after each step, then convert the
     * samples into a graph with frame, grid, axes and data line.
     */
    public void run() {
        try {
            // count comes from startPlot and is at least 1, so result always has a first sample
            // for drawPlot.
            double[] result = new double[count];
            // Both Y bounds start at 0, so the plotted Y range always includes zero, even when
            // every sample is positive.
            double minY = 0;
            double maxY = 0;
            ProgressDialog progress = new ProgressDialog( 1 );
            progress.setStatus( "Getting data for plot" );
            try {
                for ( int i = 0; i < count; i++ ) {
                    // A true return from updateProgress ends sampling early; the slots not reached stay 0
                    // and are still plotted.
                    if ( progress.updateProgress( i, count )) {
                        break;
                    }
                    // Each input value is computed from minimum and the index, so the sweep does
                    // not drift from repeated addition.
                    double now = minimum + (i * step);
                    input.setValue( now );
                    // The sleep gives the device time to respond to the new input before the
                    // output is read.
                    Thread.sleep( period );
                    result[i] = output.getValue();
                    if ( result[i] < minY ) {
                        minY = result[i];
                    }
                    if ( result[i] > maxY ) {
                        maxY = result[i];
                    }
                }
            }
            finally {
                // The progress dialog is closed even when a set, get or sleep call throws.
                progress.finish();
            }
            PlotterDialog.drawPlot( result, minimum, maximum, step, minY, maxY );
        }
        catch ( Exception x ) {
            // Errors, including an interrupted sleep, are reported against the dialog that
            // launched the plot.
            Toolbox.showErrorDialog( x, dialog );
        }
    }

}
