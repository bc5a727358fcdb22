/*
 * Editor frame that remembers the loaded document's file and its modification time. A background
 * thread polls that file about once a second. When the time differs, it runs FileReloadTask on the
 * Swing event thread with invokeAndWait; the reload goes back through loadDocument, which records
 * the new time. dispose nulls the thread reference, so the loop stops after its current pass.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceContext;

import java.io.File;
import java.net.URL;

import javax.swing.SwingUtilities;

public class FileEditorFrame extends AbstractFrame implements Runnable {
	private DeviceContext currentDocument = null;
	File file = null;
	private long lastModified = 0;
	/**
	 * Non-null while monitoring; run checks it on every pass.
	 */
	private Thread monitorThread = null;
	public FileEditorFrame() {
		super();
		setVisible(true);
		monitorThread = new Thread(this);
		monitorThread.setName("editor monitor");
		monitorThread.start();
	}
	public void dispose() {
		monitorThread = null;
		super.dispose();
	}
	protected void reloadUrl(URL url) {
		loadUrl(url, currentDocument);
	}
	protected void loadUrl(URL url, DeviceContext document) {
		loadDocument(url, document, true);
	}
	protected void loadDocument(
		URL url, DeviceContext document, boolean reload)
	{
		try
		{
			currentDocument = document;
			file = new File(url.toURI());
			// Recorded before loading, so the monitor compares against the time seen at load.
			lastModified = file.lastModified();
			super.loadDocument(url, document, true);
		}
		catch (Throwable thrown)
		{
			// Checked exceptions from URI conversion or loading pass up unchanged, even though no
			// throws clause declares them.
			throw sneakyThrow(thrown);
		}
	}
	public void setTitle(String t) {
		super.setTitle(Toolbox.getString("EDIT:") + t);
	}
	boolean hasActiveView() { return true; }
	public void run() {
		// Failures, including interruption of sleep and reload errors, are logged and polling goes
		// on.
		while (monitorThread != null) {
			try {
				if (file != null) {
					if (lastModified != file.lastModified()) {
						SwingUtilities.invokeAndWait(
							new FileReloadTask(this));
					}
				}
				Thread.sleep(1000);
			} catch (Exception x) {
				Toolbox.logException(x);
			}
		}
	}
	// Rethrows any exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
