/*
 * Runs on its own thread to sweep one parameter and sample another, then hands the samples to
 * PlotterDialog.drawPlot. Each point i sets the input to startValue + i*stepValue, waits periodMs,
 * reads the output, and widens the running min and max. The fields hold the sweep settings passed
 * in by startPlot, and they are final so the thread sees them fixed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

class PlotDataTask implements Runnable {
    final int pointCount;
    final double startValue;
    final double stepValue;
    final Parameter inputParameter;
    final long periodMs;
    final Parameter outputParameter;
    final double endValue;
    final PlotterDialog owner;

    PlotDataTask(PlotterDialog dlg, int n, double sa, double sv, Parameter inputP, long precise, Parameter outputP, double ev) {
        owner = dlg;
        pointCount = n;
        startValue = sa;
        stepValue = sv;
        inputParameter = inputP;
        periodMs = precise;
        outputParameter = outputP;
        endValue = ev;
    }

    public void run() {
    // get a data set
        try {
                    double[] output = new double[pointCount];
                    // Min and max start at 0, so the plotted output range always includes zero:
                    // outputs of 5 and 12 give a range of 0 to 12.
                    double minima = 0.;
                    double maxima = 0.;
                    double value;
                    ProgressDialog pmon = new ProgressDialog(1);
                    pmon.setStatus("Getting data for plot");
                    try {
                        for (int i=0;i<pointCount;i++) {
                            // Cancelling in the progress dialog stops the sweep early; the entries
                            // not yet read stay 0 and are still plotted.
                            if (pmon.updateProgress(i, pointCount))
                	    		break;
                	    	value = startValue + (i * stepValue);
                            inputParameter.setValue(value);
                            // The wait gives the output time to respond before it is read; an
                            // interrupt throws InterruptedException, which the outer catch
                            // reports.
                            Thread.sleep(periodMs);
                            output[i] = outputParameter.getValue();
                            if (output[i] < minima) minima = output[i];
                            if (output[i] > maxima) maxima = output[i];
                        }
                    } finally {
    		            // The progress dialog is closed even when setting or reading a parameter
    		            // throws.
    		            pmon.finish();
                    }


		// The plot is drawn with the configured end value even after an early stop, so the x range
		// does not shrink.
		PlotterDialog.drawPlot(output, startValue, endValue, stepValue, minima, maxima);
        } catch (Exception ex) {
            Toolbox.showException(ex, owner);
        }
    }
}
