/*
 * Writes every point of every series in the owning TraceChart to a CSV file as one time-ordered
 * table. Points from all series are pooled and sorted by timestamp. The header holds a timestamp
 * column, then one column per series that had points. Each point becomes a row in which its own
 * series shows the new value, while every other column repeats that series' last value, kept in a
 * ColumnState, or stays empty before the series' first point. Cancelling in the progress dialog
 * ends the export early; the file is closed and the dialog finished either way, and exceptions are
 * reported.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.TimestampFormat;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class ExportPointsTask implements Runnable {

	final TraceChart owner;
	final File file;
	final TimestampFormat fmt;

	ExportPointsTask(TraceChart owner, File file, TimestampFormat fmt) {
		this.owner = owner;
		this.file = file;
		this.fmt = fmt;
	}


	@Override
	public void run() {
		try {
			ProgressDialog progressMonitor = new ProgressDialog(3);
			PrintWriter out = null;
			try {
				out = new PrintWriter(new FileOutputStream(file));
				ArrayList ts = new ArrayList();
				ArrayList records = new ArrayList();
				int k, I, cols = 0;
				AuxTrace tr;
				for (k = 0; k < owner.series.length; k++) {
					tr = owner.series[k];
					// build array of trace points
					ArrayList samples = tr.getPoints();
					// A series whose point list is null gets no column, so records, and with them
					// the column order, follow only the series that have points.
					if (samples != null) {
						ts.addAll(samples);
						records.add(new ColumnState(tr.parameter));
					}
				}
				progressMonitor.beginStep(1);
				// sort the samples of all parameters by time stamp
				Collections.sort(ts, TraceChart.byTimestamp);

				out.print("\"");
				out.print(Toolbox.getString("EXPORT_HEADER_TIMESTAMP"));
				ColumnState rec;
				for (Iterator iRec = records.iterator(); iRec.hasNext(); ) {
					// for each parameter with a sample list, append record title
					rec = (ColumnState)iRec.next();
					out.print("\",\"");
					out.print(TraceChart.parameterName(rec.parameter));
				}
				out.print("\"");
				out.print("\r\n");

				progressMonitor.beginStep(2);
				// in each iteration, write one line in CSV file
				Iterator iter;
				TracePoint ts2;
				I = 0;
				for (iter = ts.iterator(); iter.hasNext(); ) {
					// A true result means the user cancelled. The return still runs the finally
					// block, which leaves the rows written so far in the file.
					if (progressMonitor.updateProgress(I++, ts.size()))
						return;
					ts2 = (TracePoint)iter.next();
					out.print("\"");
					out.print(fmt.format(ts2.time));
					// one column per record: the new value, or the last known one
					for (Iterator iRec = records.iterator(); iRec.hasNext(); ) {
						out.print("\",\"");
						rec = (ColumnState)iRec.next();
						if (ts2.getParameter().equals(rec.parameter)) {
							out.print(TraceChart.formatValue(ts2.getParameter(), ts2.value));
							rec.hasValue = true;
							rec.lastValue = ts2.value;
						} else {
							if (rec.hasValue) {
								out.print(TraceChart.formatValue(rec.parameter, rec.lastValue));
							}
						}
					}
					out.print("\"");
					out.print("\r\n"); 
				}
			} finally {
				progressMonitor.finish();
				if (out != null) out.close();
			}
		} catch (Exception ex) {
			Toolbox.reportException(ex);
		}

	}
}
