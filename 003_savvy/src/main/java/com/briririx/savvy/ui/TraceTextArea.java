/*
 * A read-only monospaced text area that polls the device for state-change records every 300 ms on
 * a daemon thread while tracing is on. Each record is listed as a time and a state name, oldest
 * first. Records are kept in a map keyed by their time in nanoseconds, so a record read twice is
 * stored once and the text is rebuilt only when a new key arrives. Turning tracing off clears the
 * thread field, and the loop then ends, empties the map and clears the text.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Font;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** A text area that polls the device for state trace records and lists them. */
class TraceTextArea extends JTextArea implements Runnable {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	private Thread tracerThread = null;
	/**
	 * Long nanosecond keys map to Integer state numbers; the tree map keeps them sorted by time.
	 */
	private TreeMap samples = new TreeMap();
	final GeneralProgrammerEditor editor;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	TraceTextArea(GeneralProgrammerEditor editor) {
		super();
		this.editor = editor;
		Objects.requireNonNull(editor);
		setFont(new Font("monospaced", Font.PLAIN, 14));
		setEditable(false);
	}
	
	// -----------------------------------------------------------------
	// * refreshText

	private void refreshText() {
		StringBuffer text = new StringBuffer();
		Iterator i = samples.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			long time = ((Long)e.getKey()).longValue();
			int state = ((Integer)e.getValue()).intValue();
			// Dividing nanoseconds by a million gives milliseconds for formatTime.
			text.append(Toolbox.formatTime(time / 1000000));
			text.append("\t");
			text.append(GeneralProgrammerEditor.lookupStateName(editor.p, state));
			text.append("\n");
		}
		// Replaces the whole text and then moves the caret to the end, so the newest record stays
		// in view; the text area is changed on the event thread only.
		final String lines = text.toString();
		SwingUtilities.invokeLater(() -> {
			selectAll();
			replaceSelection(lines);
			setCaretPosition(getDocument().getLength());
		});
	}

	// -----------------------------------------------------------------
	// * setTracing

	final void setTracing(boolean tracing) {
		if (tracing) {
			// Calling this again while a thread is running does nothing.
			if (tracerThread == null) {
				tracerThread = new Thread(this);
				tracerThread.setName(editor.p + " tracer");
				// Priority 3 is below the normal priority of 5.
				tracerThread.setPriority(3);
				tracerThread.setDaemon(true);
				tracerThread.start();
			}
		} else {
			// The running loop sees the null field and stops after its current pass.
			tracerThread = null;
		}
	}

	// -----------------------------------------------------------------
	// * run

	/* override for Runnable */
	public void run() {
		/* WHILE TRACING */
		while (tracerThread != null) {
			try {
				boolean changed = false;
				/* FETCH TRACE DATA */
				byte[] data = editor.p.device.getConnection().readData(editor.p.id);
				// Byte 0 holds the first slot to read and byte 4 the number of records. The
				// records sit in 42 slots of 12 bytes each, starting at byte 8.
				int start = data[0] & 0xff;
				int count = data[4] & 0xff;
				for (int i = 0; i < count; ++i) {
					int slot = start + i;
					// For example, start 40 with count 4 reads slots 40, 41, 0 and 1.
					if (slot >= 42) {
						slot -= 42; // wrap
					}
					// For example, slot 3 starts at 8 + 36 = 44.
					int l = 8 + 12 * slot;
					// Each field is four bytes, lowest byte first.
					int secs
						= ((int)(data[l+3] & 0xff) << 24) 
						| ((int)(data[l+2] & 0xff) << 16) 
						| ((int)(data[l+1] & 0xff) << 8)
						| ((int)(data[l+0] & 0xff));
					int nanos
						= ((int)(data[l+7] & 0xff) << 24) 
						| ((int)(data[l+6] & 0xff) << 16) 
						| ((int)(data[l+5] & 0xff) << 8)
						| ((int)(data[l+4] & 0xff));
					int state
						= ((int)(data[l+11] & 0xff) << 24) 
						| ((int)(data[l+10] & 0xff) << 16) 
						| ((int)(data[l+9] & 0xff) << 8)
						| ((int)(data[l+8] & 0xff));
					// The long literal makes the product a long, so 2 seconds and 500 nanoseconds
					// give the key 2000000500.
					long key = secs * 1000000000L + nanos;
					if (samples.put(key, state) == null) { // new sample
						changed = true;
					}
				}
				/* UPDATE DISPLAY */
				if (changed) {
					refreshText();
				}
				// Waiting also happens after an exception, so a failing connection is retried
				// every 300 ms rather than in a tight loop.
				Thread.sleep(300);
			} catch (Exception e) {
				Toolbox.logException(e);
				try { Thread.sleep(300); } catch (InterruptedException ie) { }
			}
		}
		/* CLEANUP */
		tracerThread = null;
		// Emptying the map and refreshing clears the text once tracing stops.
		samples.clear();
		refreshText();
	}

}
