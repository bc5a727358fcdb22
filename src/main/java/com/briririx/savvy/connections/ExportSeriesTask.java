/*
 * Resamples every series of the owning TraceChart at a fixed step and writes the values to a CSV
 * file, with one quoted column per series and no timestamp column. The rows cover the span of
 * duration that ends at getEndTime(). Cancellation or an exception ends the export with the file
 * closed.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

class ExportSeriesTask implements Runnable {

	final TraceChart owner;
	final File file;
	final int duration, rate;

	ExportSeriesTask(TraceChart owner, File file, int duration, int rate) {
		this.owner = owner;
		this.file = file;
		this.duration = duration;
		this.rate = rate;
	}


	@Override
	public void run() {
		try {
			ProgressDialog progressMonitor = new ProgressDialog(1);
			PrintWriter out = null;
			try {
				out = new PrintWriter(new FileOutputStream(file));
				int k;
				out.print("\"");			
				for (k = 0; k < owner.series.length; k++) {
					out.print(TraceChart.parameterName(owner.series[k].parameter));
					if (k < owner.series.length - 1){
						out.print("\",\"");
					}
				}
				out.print("\"");				
				out.print("\r\n");

				// For duration 10000 and rate 500, total is 20, and samples are taken at
				// end-10000, end-9500 and so on up to end-500; the end time itself is left out. A
				// rate of zero throws ArithmeticException here, which the outer catch reports.
				int count, total = duration / rate;
				count = 0;
				long r = owner.getEndTime();
				for (long t = r - duration; t < r; t += rate) {
					if (progressMonitor.updateProgress(count++, total))
						return;
					/* for each sample, write a line to the file */
					out.print("\"");
					for (k = 0; k < owner.series.length; k++) {
						out.print(TraceChart.formatValue(owner.series[k].parameter, owner.series[k].valueAt(t)));
						if (k < owner.series.length - 1)
							out.print("\",\"");
					}
					out.print("\"");
					out.print("\r\n"); 				}
			} finally {
				progressMonitor.finish();
				if (out != null) out.close();
			}
		} catch (Exception ex) {
			Toolbox.reportException(ex);
		}

	}
}
