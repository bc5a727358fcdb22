/*
 * Sweeps an input parameter across its range on a background thread, samples an output parameter
 * at each step, then passes the samples to PlotterDialog.drawPlot. PlotterDialog.startPlot
 * supplies the count, range and step already worked out. For each step, run sets ip, waits period
 * milliseconds, reads op and updates the lowest and highest readings.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

/**
 * Collects the plot data on a separate thread, then shows the plot.
 */
class PlotTask implements Runnable {
				final int count;
				final double min;
				final double step;
				final Parameter ip;
				final long period;
				final Parameter op;
				final double max;
				final PlotterDialog dialog;
				
				PlotTask(PlotterDialog dialog, int count, double min, double step, Parameter ip, long period, Parameter op, double max) {
								this.count = count;
								this.min = min;
								this.step = step;
								this.ip = ip;
								this.period = period;
								this.op = op;
								this.max = max;
								this.dialog = dialog;
				}
				
				public void run() {
								try {
												double[] y = new double[count];
												// Both extremes start at zero, so the recorded range
												// always includes zero even when every sample is
												// positive or every one is negative.
												double lowest = 0;
												double highest = 0;
												ProgressMonitor monitor = new ProgressMonitor(1);
												monitor.begin("Getting data for plot");
												try {
																for (int i=0; i<count; i++) {
																				// A cancel breaks the loop early and leaves the
																				// remaining y entries at 0.0; the partial array is
																				// still plotted.
																				if (monitor.isCancelled(i, count)) {break;}
																				double x = min + i * step;
																				ip.setValue(x);
																				Thread.sleep(period);
																				y[i] = op.getValue();
																				if (y[i] < lowest) {lowest = y[i];}
																				if (y[i] > highest) {highest = y[i];}
																}
												}
												finally {
																monitor.end();
												}
												PlotterDialog.drawPlot(y, min, max, step, lowest, highest);
								}
								catch (Exception ex) {
												Toolbox.handleException(ex, dialog);
								}
				}
}
