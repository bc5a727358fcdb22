/*
 * Runnable whose run only calls zoomToFit on the preview panel given at construction; it also
 * keeps a TaskOwner in a final field.
 */
package com.briririx.savvy.ui;

class TaskRunnable implements Runnable {

	final TaskOwner owner;
	final ZoomPanel previewPanel;
	
	TaskRunnable(TaskOwner owner, ZoomPanel previewPanel) {
		this.owner = owner;
		this.previewPanel = previewPanel;
	}
	
	@Override
	public void run() {
		previewPanel.zoomToFit();
	}
}
